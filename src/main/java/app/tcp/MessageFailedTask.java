/*
 * Handler task reporting a message whose send failed; it calls onMessageFailed on the client's
 * listener if that listener is still reachable when the task runs.
 */
package app.tcp;

import de.melledor.cop.zx1companion.messaging.CompanionMessage;

class MessageFailedTask extends TcpSocketClient.ListenerTask
{
    final TcpSocketClient client;

    final CompanionMessage message;

    MessageFailedTask(final TcpSocketClient client, final CompanionMessage message)
    {
        client.super();
        this.client = client;
        this.message = message;
    }

    @Override
    void dispatch(final TcpClientListener listener)
    {
        listener.onMessageFailed(message);
    }

}
