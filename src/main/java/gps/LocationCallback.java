/*
 * Two-method callback through which a position tracker hands over either a position, possibly
 * null, or a LocationError.
 */
package gps;

import android.location.Location;

import app.location.LocationError;

/**
 * Receives the positions and errors of a position tracker on the main thread.
 */
public interface LocationCallback {
    /**
     * A null location means that no fix is available, so a previously sent position must be
     * cleared.
     */
    void onLocationUpdated(Location location);

    void onError(LocationError error);
}
