/*
 * Handles the outcome of a service connection attempt for a GmsServiceClient. On success it
 * reports a success binding result to the client's result callbacks. On failure it either starts
 * the client's fallback path or reports the failure and passes it on.
 */
package app.client;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public final class DisconnectHandler extends ResultHandler {

    final GmsServiceClient client;

    public DisconnectHandler(GmsServiceClient client, int statusCode, Bundle bundle) {
        super(client, statusCode, null);
        this.client = client;
    }

    @Override
    protected final void deliverResult(ConnectionResult result) {
        // Fallback runs only when the client allows it and one is available. Otherwise the failure
        // is reported first and then handled.
        if (this.client.isFallbackEnabled() && GmsServiceClient.hasFallback(this.client)) {
            GmsServiceClient.startFallback(this.client, 16);
        } else {
            this.client.resultCallbacks.onReportServiceBinding(result);
            this.client.handleConnectionFailed(result);
        }
    }

    @Override
    protected final boolean handleSuccess() {
        this.client.resultCallbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
        return true;
    }
}
