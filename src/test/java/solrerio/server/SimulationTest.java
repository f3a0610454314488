/*
 * Runs the simulation's main on a daemon thread and checks the whole system end to end. A reset on
 * the command port must be answered with ready, and the event port must stream reset and then
 * ready. A GUI frame must be showing, and server.log must record both ports as ready.
 */
package solrerio.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class SimulationTest {
    @Test
    public void startOpensWindowWritesLogAndAnswersOnBothPorts() throws Exception {
        // Daemon, so a main that keeps running cannot keep the test JVM alive.
        Thread main = new Thread(() -> Simulation.main(new String[0]));
        main.setDaemon(true);
        main.start();
        try (Client events = new Client(EventServer.PORT); Client commands = new Client(CommandServer.PORT)) {
            Thread.sleep(500); // the event server registers its client
            assertEquals("ready", commands.ask("reset"));
            String line;
            // Sensor lines may arrive before and between reset and ready, but any other line fails
            // the test.
            while (!(line = events.readLine()).equals("reset"))
                assertTrue(line, line.startsWith("sensor_"));
            while (!(line = events.readLine()).equals("ready"))
                assertTrue(line, line.startsWith("sensor_"));
        }
        boolean shown = false;
        for (Frame frame : Frame.getFrames())
            shown |= frame instanceof GUI && frame.isShowing();
        assertTrue(shown);
        String log = new String(Files.readAllBytes(Paths.get("server.log")));
        assertTrue(log, log.contains("Ready on port " + CommandServer.PORT));
        assertTrue(log, log.contains("Ready on port " + EventServer.PORT));
    }
}
