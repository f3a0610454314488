/*
 * Test helper that connects to a localhost port and retries until the server listens. It then
 * exchanges text lines: ask sends one request and reads one reply, and readLine reads lines the
 * server pushes.
 */
package solrerio.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

/** A line client for the servers' ports, waiting for the server to come up. */
class Client implements AutoCloseable {
    private final Socket socket;

    private final BufferedReader in;

    private final PrintWriter out;

    Client(int port) throws Exception {
        Socket s = null;
        // Retries every 100 ms. Once 10 seconds have passed, the last connection error is
        // rethrown.
        for (long end = System.currentTimeMillis() + 10000; s == null;) {
            try {
                s = new Socket("localhost", port);
            }
            catch (IOException e) {
                if (System.currentTimeMillis() > end)
                    throw e;
                Thread.sleep(100);
            }
        }
        socket = s;
        // A read that blocks for over 10 seconds throws SocketTimeoutException, so a silent server
        // fails the test instead of hanging it.
        socket.setSoTimeout(10000);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        out = new PrintWriter(socket.getOutputStream(), true);
    }

    String ask(String request) throws IOException {
        out.println(request);
        return in.readLine();
    }

    String readLine() throws IOException {
        return in.readLine();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
