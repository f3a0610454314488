package solrerio.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import solrerio.L;
import solrerio.S;
import solrerio.T;
import solrerio.V;

public class TankTest {
    @Test
    public void sensorsSwitchAt5And50And95PercentOfCapacity() {
        Tank tank = new Tank(T.LEFT, 1000, 0);
        tank.attachEventServer(new EventServer());
        double[] thresholds = { 50, 500, 950 };
        S[] sensors = { S.EMPTY, S.HALF, S.FULL };
        for (int i = 0; i < sensors.length; i++) {
            tank.flowIn(thresholds[i] - 0.01 - tank.getLiquid());
            assertFalse(sensors[i].toString(), tank.hasSensorLiquid(sensors[i]));
            tank.flowIn(0.01);
            assertTrue(sensors[i].toString(), tank.hasSensorLiquid(sensors[i]));
        }
        tank.flowOut(tank.getLiquid());
        for (S s : sensors)
            assertFalse(s.toString(), tank.hasSensorLiquid(s));
    }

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
        Tank bottom = new Tank(T.BOTTOM, 2500, 0);
        Tank top = new Tank(T.TOP, 2500, 0);
        assertFails("bottom tank has no half sensor", () -> bottom.hasSensorLiquid(S.HALF));
        assertFails("top tank has no empty sensor", () -> top.hasSensorLiquid(S.EMPTY));
        assertFails("bottom tank has no upper valve", () -> bottom.openValve(V.UPPER));
        assertFails("top tank has no lower valve", () -> top.toggleValve(V.LOWER));
        assertFails("bottom tank has no lower lamp", () -> bottom.turnLampOn(L.LOWER));
    }
}
