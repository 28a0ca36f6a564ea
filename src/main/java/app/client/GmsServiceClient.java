/*
 * Declares the client state and hooks that a connection result handler needs: the registered
 * callbacks, the last connection result, a fallback path and a state change that takes an expected
 * value. The static accessors take the client as an argument, so other code in this package can
 * read and set these members without subclassing. Each accessor only reads or writes a field, or
 * forwards to the matching abstract method. Subclasses supply the service descriptor, the
 * conversion from binder to interface, the connection hint, and the fallback and failure
 * behaviour.
 */
package app.client;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.BaseGmsClient;

/**
 * The side of a service client that its result handlers reach. The library keeps these members
 * package-private in BaseGmsClient, so only what the handlers here call is declared.
 */
public abstract class GmsServiceClient {

    /**
     * This class never assigns these fields, so the static getters return whatever a subclass has
     * set, and null until then.
     */
    protected BaseGmsClient.ConnectionProgressReportCallbacks resultCallbacks;
    protected BaseGmsClient.BaseConnectionCallbacks connectionCallbacks;
    protected BaseGmsClient.BaseOnConnectionFailedListener connectionFailedListener;
    protected ConnectionResult lastConnectionResult;

    protected abstract String getServiceDescriptor();

    protected abstract IInterface createServiceInterface(IBinder binder);

    public abstract Bundle getConnectionHint();

    protected abstract boolean isFallbackEnabled();

    protected abstract void handleConnectionFailed(ConnectionResult result);

    protected abstract boolean hasFallback();

    protected abstract void startFallback(int cause);

    protected abstract boolean compareAndSetState(int expectedState, int newState, IInterface service);

    static BaseGmsClient.BaseConnectionCallbacks getConnectionCallbacks(GmsServiceClient client) {
        return client.connectionCallbacks;
    }

    static BaseGmsClient.BaseOnConnectionFailedListener getConnectionFailedListener(GmsServiceClient client) {
        return client.connectionFailedListener;
    }

    static void setLastConnectionResult(GmsServiceClient client, ConnectionResult result) {
        client.lastConnectionResult = result;
    }

    static boolean hasFallback(GmsServiceClient client) {
        return client.hasFallback();
    }

    static void startFallback(GmsServiceClient client, int cause) {
        client.startFallback(cause);
    }

    static boolean compareAndSetState(GmsServiceClient client, int expectedState, int newState, IInterface service) {
        return client.compareAndSetState(expectedState, newState, service);
    }
}
