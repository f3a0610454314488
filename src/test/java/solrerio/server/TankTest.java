/*
 * Unit tests for a single tank, with no loop running. They check that sensors switch at fixed
 * fractions of capacity and that a tank type reports exact error messages for a sensor, valve or
 * lamp it lacks.
 */
package solrerio.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import solrerio.Lamp;
import solrerio.Sensor;
import solrerio.TankType;
import solrerio.Valve;

public class TankTest {
    @Test
    public void sensorsSwitchAt5And50And95PercentOfCapacity() {
        Tank tank = new Tank(TankType.LEFT, 1000, 0);
        tank.attachEventServer(new EventServer());
        double[] thresholds = { 50, 500, 950 };
        Sensor[] sensors = { Sensor.EMPTY, Sensor.HALF, Sensor.FULL };
        for (int i = 0; i < sensors.length; i++) {
            // Sets the level 0.01 below the threshold, e.g. 50 − 0.01 = 49.99 for capacity 1000,
            // and expects the sensor off. Adding 0.01 reaches exactly 50, which must turn it on,
            // so reaching the threshold counts.
            tank.flowIn(thresholds[i] - 0.01 - tank.getLiquid());
            assertFalse(sensors[i].toString(), tank.hasSensorLiquid(sensors[i]));
            tank.flowIn(0.01);
            assertTrue(sensors[i].toString(), tank.hasSensorLiquid(sensors[i]));
        }
        tank.flowOut(tank.getLiquid());
        for (Sensor s : sensors)
            assertFalse(s.toString(), tank.hasSensorLiquid(s));
    }

    /**
     * Passes only if the action throws a RuntimeException whose message equals the expected text
     * exactly.
     */
    private static void assertFails(String message, Runnable action) {
        try {
            action.run();
            fail("no error: " + message);
        }
        catch (RuntimeException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void aTankFailsForWhatItDoesNotHave() {
        Tank bottom = new Tank(TankType.BOTTOM, 2500, 0);
        Tank top = new Tank(TankType.TOP, 2500, 0);
        // A bottom tank is expected to lack the half sensor, the upper valve and the lower lamp. A
        // top tank is expected to lack the empty sensor and the lower valve.
        assertFails("bottom tank has no half sensor", () -> bottom.hasSensorLiquid(Sensor.HALF));
        assertFails("top tank has no empty sensor", () -> top.hasSensorLiquid(Sensor.EMPTY));
        assertFails("bottom tank has no upper valve", () -> bottom.openValve(Valve.UPPER));
        assertFails("top tank has no lower valve", () -> top.toggleValve(Valve.LOWER));
        assertFails("bottom tank has no lower lamp", () -> bottom.turnLampOn(Lamp.LOWER));
    }
}
