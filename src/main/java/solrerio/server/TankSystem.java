/*
 * Owns the four tanks and the pump and runs the simulation loop on the calling thread. Each step
 * pumps bottom to top or lets top drain to bottom through the bottom tank's lower valve, feeds the
 * left and right tanks from top through their upper valves, drains them through their lower valves
 * into bottom, returns any overflow, then repaints the GUI and sleeps 100 / flowRate ms.
 * attachEventServer and attachGUI must precede run and reset, which use those references without
 * null checks. The command and GUI threads change the pump, valves and flow rate while the loop
 * runs; these fields have no synchronization.
 */
package solrerio.server;

import java.util.HashMap;
import java.util.Map;

import solrerio.TankType;
import solrerio.Valve;

public class TankSystem {
    /**
     * Liquid is conserved: the initial split sums to this total and flow only moves amounts
     * between tanks.
     */
    private static final double TOTAL_LIQUID = 2500.0;

    private static final double BOTTOM_CAPACITY = 2500.0;

    private static final double LEFT_CAPACITY = 1000.0;

    private static final double RIGHT_CAPACITY = 1000.0;

    private static final double TOP_CAPACITY = 2500.0;

    private Map<TankType, Tank> tanks;

    private boolean ready;

    private double flowRate;

    private boolean pumpRunning;

    private EventServer eventServer;

    private GUI gui;

    public TankSystem() {
        tanks = new HashMap<TankType, Tank>();

        // randomly initialize liquid in the tanks
        double liquid = TOTAL_LIQUID;
        // Each tank takes a random share of what is left, capped by its capacity, and top gets the
        // rest, e.g. random values 0.4, 0.5, 0.2 give bottom 1000, left 750, right 150 and top
        // 600.
        double liquidInBottom = Math.min(liquid * Math.random(), BOTTOM_CAPACITY);
        tanks.put(TankType.BOTTOM, new Tank(TankType.BOTTOM, BOTTOM_CAPACITY, liquidInBottom));

        liquid -= liquidInBottom;
        double liquidLeft = Math.min(liquid * Math.random(), LEFT_CAPACITY);
        tanks.put(TankType.LEFT, new Tank(TankType.LEFT, LEFT_CAPACITY, liquidLeft));

        liquid -= liquidLeft;
        double liquidRight = Math.min(liquid * Math.random(), RIGHT_CAPACITY);
        tanks.put(TankType.RIGHT, new Tank(TankType.RIGHT, RIGHT_CAPACITY, liquidRight));

        liquid -= liquidRight;
        tanks.put(TankType.TOP, new Tank(TankType.TOP, TOP_CAPACITY, liquid));

        ready = true;

        flowRate = 1.0;

        pumpRunning = Math.random() < 0.5;
    }

    public void attachEventServer(EventServer eventServer) {
        this.eventServer = eventServer;
        // Each tank gets the server too, since sensor changes are reported from
        // Tank.updateSensors.
        for (Tank tank : tanks.values())
            tank.attachEventServer(eventServer);
    }

    public void attachGUI(GUI gui) {
        this.gui = gui;
    }

    public void setFlowRate(double flowRate) {
        this.flowRate = flowRate;
    }

    public Tank getTank(TankType t) {
        return tanks.get(t);
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isPumpRunning() {
        return pumpRunning;
    }

    public void reset() {
        // ready is false between the "reset" and "ready" messages sent to event clients.
        ready = false;
        eventServer.onReset();
        for (Tank tank : tanks.values())
            tank.reset();
        pumpRunning = false;
        ready = true;
        eventServer.onReady();
    }

    public void startPump() {
        pumpRunning = true;
    }

    public void stopPump() {
        pumpRunning = false;
    }

    public void togglePump() {
        pumpRunning = !pumpRunning;
    }

    public void run() {
        Tank bottom = tanks.get(TankType.BOTTOM);
        Tank left = tanks.get(TankType.LEFT);
        Tank right = tanks.get(TankType.RIGHT);
        Tank top = tanks.get(TankType.TOP);
        while (true) {
            // With the bottom valve open, a running pump moves twice the bottom outflow rate
            // upward; a stopped pump lets top drain down at the bottom inflow rate. With that
            // valve closed, neither happens.
            if (pumpRunning && bottom.isValveOpen(Valve.LOWER))
                flow(bottom, top, 2.0 * bottom.getOutflowRate());
            if (!pumpRunning && bottom.isValveOpen(Valve.LOWER))
                flow(top, bottom, bottom.getInflowRate());
            // Scales upper-valve inflow when top holds less than both side tanks would draw
            // together, e.g. top 5.5 with rates 5.5 + 5.5 gives 0.5, so each open tank gets half
            // its rate.
            double level = Math.min(1.0, top.getLiquid() / (left.getInflowRate() + right.getInflowRate()));
            for (Tank tank : new Tank[] { left, right }) {
                if (tank.isValveOpen(Valve.UPPER))
                    flow(top, tank, level * tank.getInflowRate());
                if (tank.isValveOpen(Valve.LOWER))
                    flow(tank, bottom, tank.getOutflowRate());
                // Liquid above capacity goes straight back to bottom in the same step.
                if (tank.getLevel() > 1.0)
                    flow(tank, bottom, tank.getLiquid() - tank.getCapacity());
            }
            gui.repaint();
            try {
                // Steps last 100 ms at flow rate 1, down to 10 ms at rate 10, truncated to whole
                // milliseconds.
                Thread.sleep((int) (100.0 / flowRate));
            }
            catch (InterruptedException e) {
                // nothing to do here
            }
        }
    }

    private void flow(Tank from, Tank to, double liquid) {
        // Capping at the source's liquid keeps it from going negative, so a drained tank passes on
        // only what it holds.
        liquid = Math.min(liquid, from.getLiquid());
        from.flowOut(liquid);
        to.flowIn(liquid);
    }
}
