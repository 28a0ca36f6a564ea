/*
 * Handler task carrying one parsed incoming message to the client's listener through
 * onMessageReceived, skipped when the listener is no longer reachable at run time.
 */
package app.tcp;

import de.melledor.cop.zx1companion.messaging.CompanionMessage;

class MessageReceivedTask extends TcpSocketClient.ListenerTask
{

    final TcpSocketClient client;

    final CompanionMessage message;

    MessageReceivedTask(final TcpSocketClient client, final CompanionMessage message)
    {
        client.super();
        this.client = client;
        this.message = message;
    }

    @Override
    void dispatch(final TcpClientListener listener)
    {
        listener.onMessageReceived(message);
    }

}
