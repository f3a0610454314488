/*
 * Starts an event server attached to a tank system and checks the lines pushed to connected
 * clients. These are reset, ready and sensor changes, and they must still arrive after another
 * client has disconnected. Clients must also be able to connect while ready events are being
 * broadcast.
 */
package solrerio.server;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.BeforeClass;
import org.junit.Test;

import solrerio.TankType;

public class EventServerTest {
    private static TankSystem ts = new TankSystem();

    private static EventServer es = new EventServer();

    @BeforeClass
    public static void start() {
        ts.attachEventServer(es);
        es.start();
    }

    @Test
    public void clientsGetResetReadyAndSensorLinesAfterAnotherWentAway() throws Exception {
        Tank left = ts.getTank(TankType.LEFT);
        // Draining first means the later flowIn(60) switches the left empty sensor on, which
        // yields exactly one sensor line.
        left.flowOut(left.getLiquid());
        try (Client gone = new Client(EventServer.PORT); Client client = new Client(EventServer.PORT)) {
            Thread.sleep(500); // the server registers both clients
            // Closing one client before any event is sent checks that a dead connection does not
            // block delivery to the other client.
            gone.close();
            ts.reset();
            left.flowIn(60);
            assertEquals("reset", client.readLine());
            assertEquals("ready", client.readLine());
            assertEquals("sensor_left_empty on", client.readLine());
        }
    }

    @Test
    public void clientsCanConnectWhileEventsAreSent() throws Exception {
        List<Client> clients = new ArrayList<>();
        Future<?> connecting = Executors.newSingleThreadExecutor().submit(() -> {
            for (int i = 0; i < 100; i++) {
                clients.add(new Client(EventServer.PORT));
                assertEquals("ready", clients.get(i).readLine()); // the server registered it
            }
            return null;
        });
        // The test thread fires ready events non-stop while another thread connects 100 clients.
        // Each client must still read a ready line.
        while (!connecting.isDone())
            es.onReady();
        connecting.get();
        for (Client c : clients)
            c.close();
    }
}
