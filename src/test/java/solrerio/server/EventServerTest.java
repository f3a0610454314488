package solrerio.server;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import solrerio.T;

public class EventServerTest {
    @Test
    public void clientsGetResetReadyAndSensorLinesAfterAnotherWentAway() throws Exception {
        TankSystem ts = new TankSystem();
        EventServer es = new EventServer();
        ts.attachEventServer(es);
        es.start();
        Tank left = ts.getTank(T.LEFT);
        left.flowOut(left.getLiquid());
        try (Client gone = new Client(EventServer.PORT); Client client = new Client(EventServer.PORT)) {
            Thread.sleep(500); // the server registers both clients
            gone.close();
            ts.reset();
            left.flowIn(60);
            assertEquals("reset", client.readLine());
            assertEquals("ready", client.readLine());
            assertEquals("sensor_left_empty on", client.readLine());
        }
    }
}
