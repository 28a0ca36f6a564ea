/*
 * Factory that Google Play services calls to build the connection for the telemetry Api. It casts
 * the Api options to TelemetryData and passes them, with the looper, settings and callbacks, into
 * a new TelemetryServiceClient.
 */
package app.telemetry;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;

import app.client.TelemetryData;

final class TelemetryClientBuilder extends Api.AbstractClientBuilder {

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options, ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
        return new TelemetryServiceClient(context, looper, clientSettings, (TelemetryData) options, callbacks, listener);
    }
}
