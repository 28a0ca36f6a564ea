/*
 * Google Play services client API for sending telemetry options. A static Api ties the client key
 * to TelemetryClientBuilder, which creates TelemetryServiceClient instances. send wraps the
 * options in a TelemetryCallback inside a write TaskApiCall that requires the TELEMETRY feature,
 * and returns the resulting Task.
 */
package app.telemetry;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.Task;

import app.client.TelemetryClientApi;
import app.client.TelemetryData;
import app.client.TelemetryOptions;
import app.ipc.Features;

public final class TelemetryClient extends GoogleApi<TelemetryData> implements TelemetryClientApi {
    private static final Api.ClientKey<TelemetryServiceClient> CLIENT_KEY = new Api.ClientKey<>();
    private static final Api.AbstractClientBuilder<TelemetryServiceClient, TelemetryData> CLIENT_BUILDER = new TelemetryClientBuilder();
    private static final Api<TelemetryData> API;

    public static final int DEFAULT_FLAGS = 0;

    static {
        API = new Api<>("ClientTelemetry.API", CLIENT_BUILDER, CLIENT_KEY);
    }

    public TelemetryClient(Context context, TelemetryData data) {
        super(context, API, data, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    @Override
    public final Task<Void> send(TelemetryOptions options) {
        TaskApiCall.Builder builder = TaskApiCall.builder();
        builder.setFeatures(Features.TELEMETRY);
        // With auto-resolution off, a service lacking the feature fails the task instead of
        // prompting for an update.
        builder.setAutoResolveMissingFeatures(false);
        builder.run(new TelemetryCallback(options));
        return doWrite(builder.build());
    }
}
