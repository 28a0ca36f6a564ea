/*
 * Sends TelemetryOptions to the remote telemetry service over a binder, as a one-way call that
 * returns nothing.
 */
package app.telemetry;

import android.os.IBinder;
import android.os.Parcel;

import app.client.TelemetryOptions;
import app.ipc.InterfaceProxy;

/**
 * Proxy of the remote client telemetry service.
 */
final class TelemetryServiceProxy extends InterfaceProxy {

    TelemetryServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.common.internal.service.IClientTelemetryService");
    }

    // One-way call: the options follow the non-null marker that AIDL writes before a parcelable.
    void sendOptions(TelemetryOptions options) {
        Parcel data = newRequestParcel();
        data.writeInt(1);
        options.writeToParcel(data, 0);
        // Transaction code 1 selects the remote method; being one-way, the call does not wait for
        // a reply.
        transactOneway(1, data);
    }
}
