/*
 * Implementations turn their options into a Bundle with toBundle, the form sent with requests.
 */
package app.client;

import android.os.Bundle;

import com.google.android.gms.common.api.Api;

/**
 * Options of the client telemetry API, sent as extra arguments with each service request.
 */
public interface TelemetryData extends Api.ApiOptions {

    Bundle toBundle();
}
