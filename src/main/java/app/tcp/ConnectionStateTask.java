/*
 * Handler task that delivers a connection-state change to the client's listener through
 * onConnectionChanged, if that listener is still reachable when run.
 */
package app.tcp;

class ConnectionStateTask extends TcpSocketClient.ListenerTask
{

    final TcpSocketClient client;

    final boolean connected;

    ConnectionStateTask(final TcpSocketClient client, final boolean connected)
    {
        client.super();
        this.client = client;
        this.connected = connected;
    }

    @Override
    void dispatch(final TcpClientListener listener)
    {
        listener.onConnectionChanged(connected);
    }

}
