/*
 * Serves a line-based text protocol on TCP port 2008, one client at a time, turning each request
 * line into calls on the shared TankSystem and its tanks and writing back exactly one response
 * line. The run loop accepts a connection, reads lines until the client closes or the read times
 * out, and hands each line to process. Any RuntimeException from parsing or from a tank (unknown
 * name, too few words, a part the tank lacks) becomes an "invalid request" reply instead of ending
 * the connection. Tank and pump state is changed from this thread while the simulation loop and
 * the GUI read it, with no locking here.
 */
package solrerio.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Logger;

import solrerio.Lamp;
import solrerio.Sensor;
import solrerio.TankType;
import solrerio.Valve;

public class CommandServer extends Thread {
    private static Logger logger = Logger.getLogger("Solrerio");

    public static final int PORT = 2008;

    /**
     * Read timeout in milliseconds for each client socket; if no line arrives within 100 seconds,
     * readLine throws SocketTimeoutException, which the outer catch logs before the server returns
     * to accept.
     */
    private static final int TIMEOUT = 100000;

    private TankSystem tankSystem; // tank system

    public CommandServer(TankSystem tankSystem) {
        this.tankSystem = tankSystem;
    }

    @Override
    public void run() {
        try {
            @SuppressWarnings("resource")
            ServerSocket ss = new ServerSocket(PORT);
            logger.info("Ready on port " + PORT);
            while (true) {
                Socket soc = ss.accept();
                logger.info("Connected by " + soc.getInetAddress().getHostName());
                // Closes the client socket when the read loop breaks or throws, so clients are
                // served strictly one after another and a second client waits in accept until the
                // first is gone.
                try (soc) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(soc.getInputStream()));
                    PrintWriter out = new PrintWriter(soc.getOutputStream(), true);
                    soc.setSoTimeout(TIMEOUT);
                    while (true) {
                        String request = in.readLine();
                        // A null line means the client closed its end of the connection.
                        if (request == null)
                            break;
                        logger.fine("Request: " + request);
                        String response;
                        try {
                            response = process(request);
                        }
                        catch (RuntimeException e) {
                            response = "invalid request: " + request;
                        }
                        out.println(response);
                        logger.fine("Response: " + response);
                    }
                }
                catch (Exception e) {
                    logger.severe(e.toString());
                }
            }
        }
        catch (IOException e) {
            logger.severe(e.toString());
            throw new RuntimeException(e);
        }
    }

    private String process(String request) {
        // Default reply, kept when no branch below matches, e.g. an unknown first word.
        String response = "invalid request: " + request;

        // Splitting on spaces or underscores makes "get sensor_left_half" and "get sensor left
        // half" parse alike, as [get, sensor, left, half].
        String[] words = request.split("[ _]");

        if (words[0].equals("reset")) {
            tankSystem.reset();
            response = "ready";
        }

        if (words[0].equals("get") && words[1].equals("sensor")) {
            // Names are uppercased to match the enum constants; an unknown name throws
            // IllegalArgumentException.
            TankType t = TankType.valueOf(words[2].toUpperCase());
            Sensor s = Sensor.valueOf(words[3].toUpperCase());
            boolean on = tankSystem.getTank(t).hasSensorLiquid(s);
            // Reply drops the leading "get " and appends the state, e.g. "get sensor_left_half"
            // gives "sensor_left_half on"; asking a tank for a sensor it lacks throws from
            // hasSensorLiquid.
            response = request.substring(4) + (on ? " on" : " off");
        }

        if (words[0].equals("set")) {
            if (words[1].equals("pump")) {
                // Any word other than "on", such as "off", stops the pump.
                if (words[2].equals("on"))
                    tankSystem.startPump();
                else
                    tankSystem.stopPump();
            }
            else if (words[1].equals("valve")) {
                TankType t = TankType.valueOf(words[2].toUpperCase());
                Valve v = Valve.valueOf(words[3].toUpperCase());
                if (words[4].equals("on"))
                    tankSystem.getTank(t).openValve(v);
                else
                    tankSystem.getTank(t).closeValve(v);
            }
            else if (words[1].equals("lamp")) {
                TankType t = TankType.valueOf(words[2].toUpperCase());
                Lamp l = Lamp.valueOf(words[3].toUpperCase());
                if (words[4].equals("on"))
                    tankSystem.getTank(t).turnLampOn(l);
                else
                    tankSystem.getTank(t).turnLampOff(l);
            }
            else
                return response;
            // Success reply echoes the request without "set ", e.g. "set valve_left_upper on"
            // gives "valve_left_upper on"; unknown set targets already returned the invalid reply
            // above.
            response = request.substring(4);
        }

        return response;
    }
}
