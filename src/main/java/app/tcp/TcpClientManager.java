/*
 * Owns at most one TcpSocketClient at a time behind synchronized methods: it creates one on
 * connect, and either closes or disposes it. Listener events are posted through the given Handler,
 * so they run on that handler's thread rather than on the socket threads.
 */
package app.tcp;

import android.os.Handler;

import app.connectivity.Logger;

import de.melledor.cop.zx1companion.messaging.CompanionMessage;

/**
 * Manages a single TcpSocketClient and replaces it when a new connection is requested.
 */
public class TcpClientManager
{

    private final TcpClientListener listener;
    private final Handler handler;
    private TcpSocketClient client;


    public TcpClientManager(final TcpClientListener listener, final Handler returningHandler)
    {
        this.listener = listener;
        this.handler = returningHandler;
    }

    /**
     * Returns true only when a new client is built. While the current one is connected or still
     * connecting (its reader reports running), the call does nothing and returns false. A finished
     * client is closed before it is replaced.
     */
    public synchronized boolean connect()
    {
        if (client == null || (!client.isConnected() && !client.isReaderRunning()))
        {
            if (client != null)
            {
                client.close();
            }
            client = new TcpSocketClient(listener, handler);
            return true;
        }
        return false;
    }

    /**
     * Closing posts onConnectionChanged(false) if the listener is still set. release differs:
     * dispose clears the listener first, so no event follows.
     */
    public synchronized void disconnect()
    {
        if (client != null)
        {
            client.close();
            client = null;
        }
    }

    public synchronized boolean isConnected()
    {
        return client != null && client.isConnected();
    }

    public synchronized boolean isReaderRunning()
    {
        return client != null && client.isReaderRunning();
    }

    /**
     * A true result means the message was queued on the client's executor; the real outcome
     * arrives later through the listener.
     */
    public synchronized boolean send(CompanionMessage message)
    {
        if (client != null && client.isConnected())
        {
            return client.sendMessage(message);
        }

        Logger.warn("TcpClient", "Not connected -> failed to send message: " +  message.getMessageId());
        return false;
    }

    public synchronized void release()
    {
        if (client != null)
        {
            client.dispose();
            client = null;
        }
    }


}
