/*
 * Handler task confirming that a message was written to the socket, calling onMessageSent on the
 * client's listener if it is still reachable.
 */
package app.tcp;

import de.melledor.cop.zx1companion.messaging.CompanionMessage;

class MessageSentTask extends TcpSocketClient.ListenerTask
{

    final TcpSocketClient client;

    final CompanionMessage message;

    MessageSentTask(final TcpSocketClient client, final CompanionMessage message)
    {
        client.super();
        this.client = client;
        this.message = message;
    }

    @Override
    void dispatch(final TcpClientListener listener)
    {
        listener.onMessageSent(message);
    }

}
