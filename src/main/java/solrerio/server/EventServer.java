/*
 * Broadcasts simulation events as text lines to every client connected on TCP port 2009. The run
 * thread only accepts connections and adds them to the socket list, while TankSystem and Tank call
 * onReset, onReady and onSensor from their own threads. The list add and send both synchronize on
 * this server object, so the accept thread and senders never change the list at the same time. A
 * client whose write fails is closed and dropped from the list during the broadcast.
 */
package solrerio.server;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import solrerio.Sensor;
import solrerio.TankType;

public class EventServer extends Thread {
    private static Logger logger = Logger.getLogger("Solrerio");

    public static final int PORT = 2009;

    /**
     * Currently connected clients; guarded by this object's monitor.
     */
    private List<Socket> sockets = new ArrayList<Socket>();

    @Override
    public void run() {
        try {
            @SuppressWarnings("resource")
            ServerSocket ss = new ServerSocket(PORT);
            logger.info("Ready on port " + PORT);
            while (true) {
                Socket soc = ss.accept();
                synchronized (this) {
                    sockets.add(soc);
                }
                logger.info("Connected by " + soc.getInetAddress().getHostName());
            }
        }
        catch (IOException e) {
            logger.severe(e.toString());
            throw new RuntimeException(e);
        }
    }

    public void onReset() {
        send("reset");
    }

    public void onReady() {
        send("ready");
    }

    public void onSensor(TankType t, Sensor s, boolean on) {
        String state = on ? "on" : "off";
        // Message has the form "sensor_<tank>_<sensor> on|off", using the enums' toString forms.
        send("sensor_" + t + "_" + s + " " + state);
    }

    private synchronized void send(String message) {
        logger.fine("Message: " + message);
        for (Iterator<Socket> itr = sockets.iterator(); itr.hasNext();) {
            Socket soc = itr.next();
            try {
                // A new autoflushing writer is made per message, so println sends the line at
                // once.
                PrintWriter out = new PrintWriter(soc.getOutputStream(), true);
                out.println(message);
                // PrintWriter swallows IOExceptions, so checkError is how a broken connection
                // shows up; closing and throwing routes it to the catch, which removes the socket
                // through the iterator, the only way to remove during this loop.
                if (out.checkError()) {
                    soc.close();
                    throw new SocketException("Connection reset");
                }
            }
            catch (IOException e) {
                logger.severe(e.toString());
                itr.remove();
            }
        }
    }
}
