/*
 * Callbacks posted through the client's Handler for connection changes, per-message send outcomes
 * and parsed incoming messages.
 */
package app.tcp;

import de.melledor.cop.zx1companion.messaging.CompanionMessage;

public interface TcpClientListener
{

    void onConnectionChanged(boolean connected);

    void onMessageSent(CompanionMessage message);

    void onMessageFailed(CompanionMessage message);

    void onMessageReceived(CompanionMessage message);

}
