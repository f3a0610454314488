/*
 * Runs a tank system's loop on a daemon thread and steers its valves and pump through three
 * phases. It checks that liquid moves between the four tanks as expected while the total stays at
 * 2500. Each phase polls for a target state before it asserts.
 */
package solrerio.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.Test;

import solrerio.TankType;
import solrerio.Valve;

public class TankSystemTest {
    /**
     * Polls every 10 ms and fails with "timed out" if the condition is still false after 20
     * seconds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean();) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private static double total(TankSystem ts) {
        double total = 0;
        for (TankType t : TankType.values())
            total += ts.getTank(t).getLiquid();
        return total;
    }

    @Test
    public void liquidMovesBetweenTheTanksAndStays2500() throws Exception {
        TankSystem ts = new TankSystem();
        ts.attachGUI(new GUI(ts));
        ts.attachEventServer(new EventServer());
        // The assertions assume that reset leaves 2500 units in total across the tanks.
        ts.reset();
        ts.setFlowRate(100);
        Thread loop = new Thread(ts::run);
        loop.setDaemon(true);
        loop.start();
        Tank bottom = ts.getTank(TankType.BOTTOM), left = ts.getTank(TankType.LEFT), right = ts.getTank(TankType.RIGHT),
                top = ts.getTank(TankType.TOP);

        // pump off, bottom valve open: the top runs back; open lower valves drain the sides
        bottom.openValve(Valve.LOWER);
        left.openValve(Valve.LOWER);
        right.openValve(Valve.LOWER);
        waitFor(() -> top.isEmpty() && left.isEmpty() && right.isEmpty());
        assertEquals(2500, bottom.getLiquid(), 1e-6);

        // pump on: the bottom is pumped up to the top
        left.closeValve(Valve.LOWER);
        right.closeValve(Valve.LOWER);
        ts.startPump();
        waitFor(bottom::isEmpty);
        assertEquals(2500, top.getLiquid(), 1e-6);

        // the left upper valve fills the left tank from the top; its overflow goes to the bottom
        ts.stopPump();
        bottom.closeValve(Valve.LOWER);
        left.openValve(Valve.UPPER);
        // The bottom is empty after the pump phase and its valve is now closed, the pump is off
        // and the right tank stays shut. Liquid over 100 in the bottom can therefore only be
        // overflow from the left tank.
        waitFor(() -> bottom.getLiquid() > 100);
        left.closeValve(Valve.UPPER);
        // A short pause lets the loop finish its current step before the levels are read.
        Thread.sleep(100);
        assertEquals(left.getCapacity(), left.getLiquid(), 1e-6);
        assertEquals(0, right.getLiquid(), 1e-6);
        assertEquals(2500, total(ts), 1e-6);
    }
}
