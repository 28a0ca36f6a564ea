package app.client;

import android.os.Parcelable;

/**
 * The telemetry record handed to the client telemetry service.
 */
public interface TelemetryOptions extends Parcelable {
}
