/*
 * Wraps one java.net.Socket with line-oriented text I/O. connect opens the socket with a timeout
 * and then creates the writer and reader; writeLine and readLine exchange newline-terminated
 * strings; close tears everything down. The socket object doubles as the lock that keeps close,
 * stream creation and isConnected consistent, because connecting, reading, writing and closing may
 * run on different threads. An instance is single-use: once the socket is closed, connect skips
 * the connection attempt.
 */
package app.tcp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import app.connectivity.Logger;

class TcpSocket implements AutoCloseable
{

    private final Socket socket;
    private final InetAddress address;
    private final int port;

    private PrintWriter writer;
    private BufferedReader reader;

    TcpSocket(final InetAddress inetAddress, final int port)
    {
        this(new Socket(), inetAddress, port);
    }

    TcpSocket(final Socket socket, final InetAddress inetAddress, final int port)
    {
        this.socket = socket;
        this.address = inetAddress;
        this.port = port;
    }

    private void closeReader()
    {
        if (reader != null)
        {
            try
            {
                reader.close();
            }
            catch (IOException exIO)
            {
                Logger.warn("TcpSocket", "Failed to close reader", exIO);
            }
            reader = null;
        }
    }

    private void closeSocket()
    {
        try
        {
            socket.close();
        }
        catch (IOException exIO)
        {
            Logger.warn("TcpSocket", "Failed to close socket", exIO);
        }
    }

    private void closeWriter()
    {
        if (writer != null)
        {
            writer.close();
            writer = null;
        }
    }

    @Override
    public void close()
    {
        // Closing the socket first makes any thread blocked in connect or readLine fail with an
        // IOException. Repeated calls are harmless because the stream fields are nulled.
        synchronized (socket)
        {
            if (!socket.isClosed())
            {
                Logger.debug("TcpSocket", "Closing the socket");
            }
            closeSocket();
            closeWriter();
            closeReader();
        }
    }

    void connect() throws IOException
    {
        if (this.address == null)
        {
            Logger.warn("TcpSocket", "Can not connect: InetAddress not available");
            throw new IOException("InetAddress not available");
        }
        else if (this.port == 0)
        {
            Logger.warn("TcpSocket", "Can not connect: invalid port number");
            throw new IOException("Invalid port number: " + this.port);
        }

        if (!socket.isConnected() && !socket.isClosed())
        {
            try
            {
                Logger.debug("TcpSocket", "Connecting to [" + address.getHostAddress() + ":" + this.port + "]");
                // Blocks for up to 10000 ms (10 seconds) outside the lock, so close can run
                // meanwhile and abort the attempt.
                socket.connect(new InetSocketAddress(this.address, this.port), 10000);
                synchronized (socket)
                {
                    // close may have run after connect returned; streams must not be created on a
                    // closed socket.
                    if (socket.isClosed())
                    {
                        return;
                    }

                    if (!socket.isConnected())
                    {
                        throw new IOException("Failed to connect");
                    }

                    // Auto-flush applies only to println, printf and format; writeLine relies on
                    // checkError to flush instead.
                    this.writer = new PrintWriter(socket.getOutputStream(), true);
                    this.reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                }
            }
            catch (IOException exIO)
            {
                // Any failure, including a timeout or a concurrent close, leaves the socket closed
                // and unusable before the exception reaches the caller.
                this.close();
                throw exIO;
            }
        }
    }

    boolean isConnected()
    {
        synchronized (socket)
        {
            // The stream fields are non-null only between a successful connect and close, so this
            // stays false while a connection attempt is still pending.
            return reader != null
                    && writer != null
                    && !socket.isClosed()
                    && socket.isConnected();
        }
    }

    String readLine()
    {
        final String cause;
        // The field is read once because close may null it from another thread. A read blocked
        // here ends with an IOException once the socket is closed.
        final BufferedReader localReader = this.reader;

        if (localReader != null && isConnected())
        {
            try
            {
                // Returns null at end of stream; callers treat that like a failure.
                return localReader.readLine();
            }
            catch (IOException exIO)
            {
                cause = "Failed to read message: " + exIO.getMessage();
            }
        }
        else
        {
            cause = "Failed to read message: socket not active";
        }
        Logger.warn("TcpSocket", cause);
        return null;
    }

    boolean writeLine(final String line)
    {
        final PrintWriter localWriter;
        if ((localWriter = this.writer) != null && isConnected())
        {
            // Appending '\n' instead of calling println keeps the terminator independent of the
            // platform line separator.
            localWriter.write(line + '\n');
            // PrintWriter.checkError flushes the stream and reports any earlier write error, so
            // false means the line may not have gone out.
            return !localWriter.checkError();
        }
        Logger.warn("TcpSocket", "Failed to send message: socket not active");
        return false;
    }

}
