/*
 * Play services connection to the client telemetry service. It supplies the service descriptor and
 * start action used to bind, and wraps the returned binder in a TelemetryServiceProxy. It sends
 * the TelemetryData as a Bundle with the service request, and declares Features.ALL as required
 * along with a minimum service APK version.
 */
package app.telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

import app.client.TelemetryData;
import app.ipc.Features;

public final class TelemetryServiceClient extends GmsClient {
    /**
     * Read only by getGetServiceRequestExtraArgs; a null value would make that call throw.
     */
    private final TelemetryData data;

    public TelemetryServiceClient(Context context, Looper looper, ClientSettings clientSettings, TelemetryData data, ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
        super(context, looper, 270, clientSettings, callbacks, listener);
        this.data = data;
    }

    @Override
    protected final String getServiceDescriptor() {
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    protected final String getStartServiceAction() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    public final boolean usesClientTelemetry() {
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
            // queryLocalInterface returns the local object when the binder lives in this process;
            // a remote binder yields null or another type and gets a new proxy.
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
        // Called while the service request is built; the Bundle travels as its extras.
        return this.data.toBundle();
    }
}
