/*
 * Draws the tank system in an AWT window and lets the user change it with the mouse. paint reads
 * levels, valves, sensors, lamps and the pump state from TankSystem, draws them into an off-screen
 * image and then copies that image to the window. Shapes are placed in a coordinate system with
 * its origin at the window centre and y pointing up, which paintRectangle and paintCircle convert
 * to AWT pixels; onMouse converts clicks back into the same system and toggles the pump, valve or
 * lamp whose shape was hit. A scrollbar sets the simulation speed and a button resets the system.
 */
package solrerio.server;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import solrerio.Lamp;
import solrerio.Sensor;
import solrerio.TankType;
import solrerio.Valve;

public class GUI extends Frame {
    private static final int WIDTH = 400;

    private static final int HEIGHT = 600;

    private TankSystem tankSystem;

    private Image image;

    private Graphics graphics;

    public GUI(TankSystem tankSystem) {
        super("SOLRERIO - Simple Tank System");
        this.tankSystem = tankSystem;
        setBackground(Color.BLACK);
        // With a null layout the scrollbar and button are placed only by their setBounds pixel
        // positions.
        setLayout(null);
        setSize(WIDTH, HEIGHT);
        setResizable(false);
        setVisible(true);

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent event) {
                // Closing the window exits the JVM, which also stops the server threads and the
                // simulation loop.
                System.exit(0);
            }
        });

        // Value range is 0 to 9, since the maximum 10 includes the visible amount 1.
        Scrollbar flow = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, 10);
        flow.setBounds(40, HEIGHT - 50, 70, 20);
        flow.setBackground(Color.LIGHT_GRAY);
        add(flow);
        flow.addAdjustmentListener(new AdjustmentListener() {
            @Override
            public void adjustmentValueChanged(AdjustmentEvent event) {
                // Maps the scrollbar to a flow rate of 1 to 10, e.g. value 4 gives rate 5, which
                // TankSystem.run turns into a 20 ms step.
                GUI.this.tankSystem.setFlowRate(1 + event.getValue());
            }
        });

        Button reset = new Button("Reset");
        reset.setBounds(WIDTH - 100, HEIGHT - 50, 50, 25);
        reset.setBackground(Color.LIGHT_GRAY);
        add(reset);
        reset.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                GUI.this.tankSystem.reset();
            }
        });

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                GUI.this.onMouse(event.getX(), event.getY());
            }
        });
    }

    @Override
    public void update(Graphics g) {
        // Skips the default clear-then-paint, so the frame is not blanked before each copy of the
        // buffer.
        paint(g);
    }

    @Override
    public void paint(Graphics g) {
        Dimension d = getSize();
        // The buffer is made once, on first paint, at the frame's size, which cannot change
        // because the frame is not resizable.
        if (image == null) {
            image = createImage(d.width, d.height);
            graphics = image.getGraphics();
        }
        graphics.clearRect(0, 0, d.width, d.height);

        // bottom tank
        Tank bottomTank = tankSystem.getTank(TankType.BOTTOM);
        Tank topTank = tankSystem.getTank(TankType.TOP);
        double level = bottomTank.getLevel();
        // A white 110-pixel outline, then a blue fill 100 × level tall, e.g. level 0.4 fills 40
        // pixels up from the base at y = -200.
        paintRectangle(0, -200, 100, 110, Color.WHITE);
        paintRectangle(0, -200, 100, (int) (100.0 * level), Color.BLUE);
        // The bottom tank has only an EMPTY sensor, shown as this small square, blue when the
        // sensor sees liquid.
        Color color = bottomTank.hasSensorLiquid(Sensor.EMPTY) ? Color.BLUE : Color.WHITE;
        paintRectangle(-60, -200, 10, 10, color);

        // top tank
        level = topTank.getLevel();
        paintRectangle(0, 100, 100, 110, Color.WHITE);
        paintRectangle(0, 100, 100, (int) (100.0 * level), Color.BLUE);
 
        // pump
        boolean bottomTank2top = !bottomTank.isEmpty() && tankSystem.isPumpRunning();
        boolean top2bottomTank = !topTank.isEmpty();
        boolean valveLowerOpen = bottomTank.isValveOpen(Valve.LOWER);
        // The pipe from the bottom tank up to the top is blue while pumping, or while top liquid
        // drains back through the open bottom valve.
        color = (bottomTank2top || top2bottomTank && valveLowerOpen) ? Color.BLUE : Color.WHITE;
        paintRectangle(0, -200, 10, 200 + 60, color);
        color = tankSystem.isPumpRunning() ? Color.BLUE : Color.GRAY;
        // The pump circle sits at y = -55 with radius 15; onMouse accepts clicks within 15 of x =
        // 0 and 20 of y = -60.
        paintCircle(0, -200 + 145, 15, color);

        // valve top lower
        color = (top2bottomTank || bottomTank2top && valveLowerOpen) ? Color.BLUE : Color.WHITE;
        paintRectangle(0, 60, 10, 40, color);
        color = bottomTank.isValveOpen(Valve.LOWER) ? Color.BLUE : Color.GRAY;
        // The bottom tank's lower valve is drawn at (0, 60), which onMouse's 50 to 70 band
        // targets.
        paintCircle(0, 60, 10, color);

        for (Tank tank : new Tank[] { tankSystem.getTank(TankType.LEFT), tankSystem.getTank(TankType.RIGHT) }) {
            // k mirrors positions, -1 for the left tank and +1 for the right, so k * 100 puts the
            // tanks at x = -100 and x = 100.
            int k = (tank == tankSystem.getTank(TankType.LEFT)) ? -1 : 1;
            // flow top to upper valve
            boolean toUpperValve = top2bottomTank || bottomTank2top && valveLowerOpen;
            color = (toUpperValve) ? Color.BLUE : Color.WHITE;
            // Horizontal pipe from the top tank out to this side's upper valve.
            paintRectangle(k * 75, 100, 50, 10, color);

            // flow upper valve to tank
            boolean toTankUpper = toUpperValve && tank.isValveOpen(Valve.UPPER);
            color = (toTankUpper) ? Color.BLUE : Color.WHITE;
            paintRectangle(k * 100, 50, 10, 50, color);
            // valve upper
            paintCircle(k * 100, 100 + 5, 10, tank.isValveOpen(Valve.UPPER) ? Color.BLUE : Color.GRAY);

            // tank level
            level = tank.getLevel();
            paintRectangle(k * 100, -50, 40, 110, Color.WHITE);
            paintRectangle(k * 100, -50, 40, (int) (100.0 * level), Color.BLUE);

            // overflow
            color = (toTankUpper && tank.isFull()) ? Color.BLUE : Color.WHITE;
            paintRectangle(k * 55, 50, 50, 10, color);
            paintRectangle(k * 35, -50 - 50, 10, 160, color);
            // flow tank to lower valve
            boolean toLowerValve = (toTankUpper || !tank.isEmpty());
            color = toLowerValve ? Color.BLUE : Color.WHITE;
            paintRectangle(k * 100, -50 - 50, 10, 50, color);
            // Liquid reaches the bottom tank only through an open lower valve.
            boolean toBottomTank = toLowerValve && tank.isValveOpen(Valve.LOWER);
            color = (toBottomTank) ? Color.BLUE : Color.WHITE;
            paintRectangle(k * 75, -50 - 50, 50, 10, color);
            // valve lower
            paintCircle(k * 100, -50 - 45, 10, tank.isValveOpen(Valve.LOWER) ? Color.BLUE : Color.GRAY);
            // sensors
            color = tank.hasSensorLiquid(Sensor.EMPTY) ? Color.BLUE : Color.GRAY;
            // Three sensor squares stacked at y = -50, -5 and 40, for EMPTY, HALF and FULL.
            paintRectangle(k * 130, -50, 10, 10, color);
            color = tank.hasSensorLiquid(Sensor.HALF) ? Color.BLUE : Color.GRAY;
            paintRectangle(k * 130, -5, 10, 10, color);
            color = tank.hasSensorLiquid(Sensor.FULL) ? Color.BLUE : Color.GRAY;
            paintRectangle(k * 130, 45 - 5, 10, 10, color);
            // lamps
            color = tank.isLampOn(Lamp.LOWER) ? Color.RED : Color.GRAY;
            // Lamps are drawn at (±70, ±30) with radius 5, matching onMouse's 5-pixel bands.
            paintCircle(k * 70, -30, 5, color);
            color = tank.isLampOn(Lamp.UPPER) ? Color.RED : Color.GRAY;
            paintCircle(k * 70, +30, 5, color);
        }

        // Copies the finished buffer to the window in one step.
        g.drawImage(image, 0, 0, this);
    }

    private void paintRectangle(int locationX, int locationY, int width, int height, Color color) {
        // Converts the bottom-centre of a shape in centre coordinates to the AWT top-left corner,
        // e.g. paintRectangle(0, -200, 100, 110) gives x = 200 + 0 - 50 = 150 and y = 300 + 200 -
        // 110 = 390, so the shape ends at pixel row 500.
        locationX = WIDTH / 2 + locationX - width / 2;
        locationY = HEIGHT / 2 - locationY - height;
        graphics.setColor(color);
        graphics.fillRect(locationX, locationY, width, height);
        graphics.setColor(Color.BLACK);
        graphics.drawRect(locationX, locationY, width, height);
    }

    private void paintCircle(int locationX, int locationY, int radius, Color color) {
        // Converts a circle centre to its bounding box corner, e.g. paintCircle(0, 60, 10) gives
        // (190, 230).
        locationX = WIDTH / 2 + locationX - radius;
        locationY = HEIGHT / 2 - locationY - radius;
        graphics.setColor(color);
        graphics.fillOval(locationX, locationY, 2 * radius, 2 * radius);
        graphics.setColor(Color.BLACK);
        graphics.drawOval(locationX, locationY, 2 * radius, 2 * radius);
    }

    private void onMouse(int x, int y) {
        x -= WIDTH / 2;
        // Inverse of the paint transform: a click at window pixel (200, 240) becomes (0, 60), the
        // bottom tank's lower valve.
        y = HEIGHT / 2 - y;
        if (x > -15 && x < 15) {
            Tank bottomTank = tankSystem.getTank(TankType.BOTTOM);
            // Bands are open intervals around each shape's centre; side valves are drawn at y =
            // -95 and y = 105, matching the checks below.
            if (y > -60 - 20 && y < -60 + 20)
                tankSystem.togglePump();
            if (y > 60 - 10 && y < 60 + 10)
                bottomTank.toggleValve(Valve.LOWER);
        }
        if (x > -100 - 10 && x < -100 + 10) {
            Tank tank = tankSystem.getTank(TankType.LEFT);
            if (y > -95 - 10 && y < -95 + 10)
                tank.toggleValve(Valve.LOWER);
            if (y > 105 - 10 && y < 105 + 10)
                tank.toggleValve(Valve.UPPER);
        }
        if (x > 100 - 10 && x < 100 + 10) {
            Tank tank = tankSystem.getTank(TankType.RIGHT);
            if (y > -95 - 10 && y < -95 + 10)
                tank.toggleValve(Valve.LOWER);
            if (y > 105 - 10 && y < 105 + 10)
                tank.toggleValve(Valve.UPPER);
        }
        if (x > -70 - 5 && x < -70 + 5) {
            Tank tank = tankSystem.getTank(TankType.LEFT);
            if (y > -30 - 5 && y < -30 + 5)
                tank.toggleLamp(Lamp.LOWER);
            if (y > +30 - 5 && y < +30 + 5)
                tank.toggleLamp(Lamp.UPPER);
        }
        if (x > 70 - 5 && x < 70 + 5) {
            Tank tank = tankSystem.getTank(TankType.RIGHT);
            if (y > -30 - 5 && y < -30 + 5)
                tank.toggleLamp(Lamp.LOWER);
            if (y > +30 - 5 && y < +30 + 5)
                tank.toggleLamp(Lamp.UPPER);
        }
    }
}
