/*
 * Holds the status code and bundle passed at construction, both fixed for the handler's life. What
 * each outcome does is left to subclasses through the two abstract methods.
 */
package app.client;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/**
 * Base of the handlers that report how a service client's connection attempt ended: a success
 * goes to handleSuccess, a failure to deliverResult. The library keeps its own one package-private
 * in BaseGmsClient, so only what the handlers here need is declared.
 */
public abstract class ResultHandler {

    private final int statusCode;
    private final Bundle bundle;

    protected ResultHandler(GmsServiceClient client, int statusCode, Bundle bundle) {
        this.statusCode = statusCode;
        this.bundle = bundle;
    }

    protected abstract void deliverResult(ConnectionResult result);

    protected abstract boolean handleSuccess();
}
