/*
 * Binds a server socket on every interface and hands it to the caller wrapped in a PortResult,
 * closing it first if the bind fails.
 */
package netio;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

/**
 * Opens listening sockets on all interfaces. Port 0 lets the system pick any free port; the port
 * actually bound is reported by the returned {@link PortResult}.
 */
public class PortFinder {

    public PortResult open(int port) throws IOException {
        ServerSocket serverSocket = new ServerSocket();
        try {
            // Reuse has to be set before bind to take effect, so a port released moments ago can
            // be bound again while old connections linger.
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(port));
        } catch (IOException e) {
            // Closing here keeps a failed bind from leaving an unbound socket open; the caller
            // still gets the original exception.
            serverSocket.close();
            throw e;
        }
        return new PortResult(serverSocket);
    }
}
