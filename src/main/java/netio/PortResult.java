/*
 * Owns one bound ServerSocket and hands each call straight to it: reading the bound port, blocking
 * in accept, checking whether it is closed, and closing it.
 */
package netio;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A socket bound by {@link PortFinder}, listening on {@link #getPort()} until closed.
 */
public class PortResult {

    private final ServerSocket serverSocket;

    /**
     * Package-private, so only code in netio creates one, as PortFinder does after a successful
     * bind.
     */
    PortResult(ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
    }

    /**
     * Read from the bound socket, so this is the real port even when 0 was requested.
     */
    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * Blocks until a client connects. Throws once the socket is closed.
     */
    public Socket accept() throws IOException {
        return serverSocket.accept();
    }

    public boolean isClosed() {
        return serverSocket.isClosed();
    }

    /**
     * Releases the port; a blocked {@link #accept()} ends with an exception.
     */
    public void close() {
        // Closing a socket that is already closed does nothing.
        try {
            serverSocket.close();
        } catch (IOException e) {
            // the port is released either way
        }
    }
}
