/*
 * Handles a bound service's binder for a GmsServiceClient. On success it checks that the binder's
 * interface descriptor matches the one the client expects, wraps the binder in the client's
 * service interface and moves the client to state 4. It then passes the client's connection hint
 * to the connection callbacks. On failure the result goes to the failed listener, if one is set,
 * and then to the client's own failure handling.
 */
package app.client;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.Preconditions;

public final class ServiceConnectedHandler extends ResultHandler {

    final GmsServiceClient client;
    public final IBinder binder;

    public ServiceConnectedHandler(GmsServiceClient client, int statusCode, IBinder binder, Bundle bundle) {
        super(client, statusCode, bundle);
        this.client = client;
        this.binder = binder;
    }

    @Override
    protected final void deliverResult(ConnectionResult result) {
        if (GmsServiceClient.getConnectionFailedListener(this.client) != null) {
            GmsServiceClient.getConnectionFailedListener(this.client).onConnectionFailed(result);
        }

        this.client.handleConnectionFailed(result);
    }

    @Override
    protected final boolean handleSuccess() {
        String descriptor;
        Bundle hint;
        try {
            // A null binder throws from this check rather than returning false. Only a
            // RemoteException while reading the descriptor is treated as a dead service and yields
            // false.
            Preconditions.checkNotNull(this.binder);
            descriptor = this.binder.getInterfaceDescriptor();
        } catch (RemoteException e) {
            Log.w("GmsClient", "service probably died");
            return false;
        }

        String expected;
        if (this.client.getServiceDescriptor().equals(descriptor)) {
            IInterface service = this.client.createServiceInterface(this.binder);
            // The state moves to 4 only from 2 or from 3, and 2 is tried first. If neither
            // matches, or no interface was created, control falls through to return false.
            if (service != null && (GmsServiceClient.compareAndSetState(this.client, 2, 4, service) || GmsServiceClient.compareAndSetState(this.client, 3, 4, service))) {
                // Clears the stored last connection result once connected.
                GmsServiceClient.setLastConnectionResult(this.client, null);
                hint = this.client.getConnectionHint();
                if (GmsServiceClient.getConnectionCallbacks(this.client) != null) {
                    GmsServiceClient.getConnectionCallbacks(this.client).onConnected(hint);
                }

                return true;
            }
        } else {
            expected = this.client.getServiceDescriptor();
            // The capacity is both lengths plus 34 for the fixed text (29 characters plus 5 for "
            // vs. "). String.valueOf keeps a null descriptor from throwing and counts it as the
            // four characters of "null".
            StringBuilder message = new StringBuilder(String.valueOf(expected).length() + 34 + String.valueOf(descriptor).length());
            message.append("service descriptor mismatch: ");
            message.append(expected);
            message.append(" vs. ");
            message.append(descriptor);
            expected = message.toString();
            Log.w("GmsClient", expected);
        }

        return false;
    }
}
