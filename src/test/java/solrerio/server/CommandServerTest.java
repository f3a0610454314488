/*
 * Drives a command server over its port against one tank system shared by all tests, and checks
 * both the text replies and the pump, valve and lamp states they cause. Because the state is
 * shared, each test sets or resets what it relies on. Replies are expected to echo the request
 * with either spaces or underscores. Malformed lines are expected to answer "invalid request: "
 * followed by the line.
 */
package solrerio.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import solrerio.Lamp;
import solrerio.Sensor;
import solrerio.TankType;
import solrerio.Valve;

public class CommandServerTest {
    private static TankSystem ts;

    @BeforeClass
    public static void start() {
        ts = new TankSystem();
        ts.attachEventServer(new EventServer());
        new CommandServer(ts).start();
    }

    @Test
    public void resetAnswersReadyAndClosesEverything() throws Exception {
        // Puts the system in a busy state first, so the reset request has something to undo.
        ts.startPump();
        ts.getTank(TankType.BOTTOM).openValve(Valve.LOWER);
        ts.getTank(TankType.LEFT).openValve(Valve.UPPER);
        ts.getTank(TankType.RIGHT).turnLampOn(Lamp.LOWER);
        try (Client c = new Client(CommandServer.PORT)) {
            assertEquals("ready", c.ask("reset"));
        }
        // These checks rely on the server applying the reset before it answers "ready".
        assertFalse(ts.isPumpRunning());
        assertFalse(ts.getTank(TankType.BOTTOM).isValveOpen(Valve.LOWER));
        for (TankType t : new TankType[] { TankType.LEFT, TankType.RIGHT }) {
            for (Valve v : Valve.values())
                assertFalse(ts.getTank(t).isValveOpen(v));
            for (Lamp l : Lamp.values())
                assertFalse(ts.getTank(t).isLampOn(l));
        }
    }

    @Test
    public void getSensorAnswersTheTankStateInBothSpellings() throws Exception {
        Tank left = ts.getTank(TankType.LEFT);
        // Emptying first makes the level exactly 600, whatever earlier tests left behind. At that
        // level the full sensor reads off and the half sensor reads on.
        left.flowOut(left.getLiquid());
        left.flowIn(600);
        try (Client c = new Client(CommandServer.PORT)) {
            assertEquals("sensor left full off", c.ask("get sensor left full"));
            assertEquals("sensor_left_half on", c.ask("get_sensor_left_half"));
        }
    }

    @Test
    public void setChangesTheTankSystemAndAnswersTheRequest() throws Exception {
        // Resets so the pump starts off and no valve or lamp is left on by an earlier test.
        ts.reset();
        try (Client c = new Client(CommandServer.PORT)) {
            assertEquals("pump on", c.ask("set pump on"));
            assertTrue(ts.isPumpRunning());
            assertEquals("pump_off", c.ask("set_pump_off"));
            assertFalse(ts.isPumpRunning());
            assertEquals("valve right upper on", c.ask("set valve right upper on"));
            assertTrue(ts.getTank(TankType.RIGHT).isValveOpen(Valve.UPPER));
            assertEquals("valve right upper off", c.ask("set valve right upper off"));
            assertFalse(ts.getTank(TankType.RIGHT).isValveOpen(Valve.UPPER));
            assertEquals("lamp left lower on", c.ask("set lamp left lower on"));
            assertTrue(ts.getTank(TankType.LEFT).isLampOn(Lamp.LOWER));
            assertEquals("lamp left lower off", c.ask("set lamp left lower off"));
            assertFalse(ts.getTank(TankType.LEFT).isLampOn(Lamp.LOWER));
        }
    }

    @Test
    public void unknownAndEmptyLinesAreInvalid() throws Exception {
        try (Client c = new Client(CommandServer.PORT)) {
            // Each of these lines is expected to be echoed after the prefix: an unknown verb, an
            // empty line, a missing level, a sensor the top tank lacks (see TankTest) and an
            // unknown tank name.
            assertEquals("invalid request: open all", c.ask("open all"));
            assertEquals("invalid request: ", c.ask(""));
            assertEquals("invalid request: get sensor", c.ask("get sensor"));
            assertEquals("invalid request: get sensor top empty", c.ask("get sensor top empty"));
            assertEquals("invalid request: set valve middle upper on", c.ask("set valve middle upper on"));
        }
    }
}
