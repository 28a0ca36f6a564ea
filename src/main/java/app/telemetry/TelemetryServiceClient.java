package app.telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import app.client.BaseClient;
import app.client.ClientSettings;
import app.client.TelemetryData;
import app.client.callbacks.ConnectionCallbacks;
import app.client.callbacks.OnConnectionFailedListener;
import app.common.Feature;
import app.ipc.Features;

/**
 * Binder client for the telemetry service; its TelemetryData is attached as extra arguments to
 * each service request.
 */
public final class TelemetryServiceClient extends BaseClient {
    private final TelemetryData data;

    public TelemetryServiceClient(Context context, Looper looper, ClientSettings clientSettings, TelemetryData data, ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
        super(context, looper, 270, clientSettings, callbacks, listener);
        this.data = data;
    }

    @Override
    protected final String getServiceDescriptor() {
        // Must stay equal to the descriptor queried in createServiceInterface.
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    protected final String getStartServiceAction() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    protected final boolean usesClientTelemetry() {
        return true;
    }

    @Override
    public final int getMinApkVersion() {
        return 203400000;
    }

    @Override
    protected final IInterface createServiceInterface(IBinder binder) {
        TelemetryServiceProxy proxy;
        if (binder == null) {
            proxy = null;
            return proxy;
        } else {
            IInterface iface = binder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
            if (iface instanceof TelemetryServiceProxy) {
                proxy = (TelemetryServiceProxy) iface;
                return proxy;
            } else {
                proxy = new TelemetryServiceProxy(binder);
                return proxy;
            }
        }
    }

    @Override
    public final Feature[] getRequiredFeatures() {
        return Features.ALL;
    }

    @Override
    protected final Bundle getGetServiceRequestExtraArgs() {
        return this.data.toBundle();
    }
}
