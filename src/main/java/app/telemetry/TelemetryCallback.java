/*
 * Remote call run for TelemetryClient.send. It casts its arguments to the telemetry client and
 * task source, sends the stored options through the service proxy, and completes the task with a
 * null result.
 */
package app.telemetry;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

import app.client.TelemetryOptions;

public final class TelemetryCallback implements RemoteCall {
    public final TelemetryOptions options;

    public TelemetryCallback(TelemetryOptions options) {
        this.options = options;
    }

    @Override
    public final void accept(Object client, Object taskSource) throws RemoteException {
        TelemetryServiceClient telemetryClient = (TelemetryServiceClient) client;
        TaskCompletionSource source = (TaskCompletionSource) taskSource;
        ((TelemetryServiceProxy) telemetryClient.getService()).sendOptions(options);
        source.setResult(null);
    }
}
