/*
 * send takes one record and reports its outcome only through the returned Task.
 */
package app.client;

import com.google.android.gms.tasks.Task;

/**
 * Sends telemetry records to the client telemetry service.
 */
public interface TelemetryClientApi {

    Task<Void> send(TelemetryOptions options);
}
