/*
 * Starts the program: sends the "Solrerio" logger to server.log at FINE level, builds the tank
 * system and its window, starts the event and command server threads, then runs the simulation
 * loop on the main thread, which never returns.
 */
package solrerio.server;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class Simulation {
    private static Logger logger = Logger.getLogger("Solrerio");

    public static void main(String[] argv) {
        try {
            logger.setLevel(Level.FINE);
            FileHandler handler = new FileHandler("server.log");
            handler.setFormatter(new SimpleFormatter());
            logger.addHandler(handler);
            // Turning off parent handlers keeps log records out of the console.
            logger.setUseParentHandlers(false);
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }

        TankSystem ts = new TankSystem();
        ts.attachGUI(new GUI(ts));

        EventServer es = new EventServer();
        // Must come before es.start and ts.run, because tanks report sensor changes and
        // TankSystem.reset calls the event server without a null check.
        ts.attachEventServer(es);
        es.start();

        CommandServer cs = new CommandServer(ts);
        cs.start();

        ts.run();
    }
}
