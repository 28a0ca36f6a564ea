/*
 * Callback interface with two groups: update events (position, error, stopped) and settings-check
 * outcomes (ok, error, dialog canceled).
 */
package app.geo;

import android.location.Location;

import app.location.LocationError;

/**
 * Receives everything a location client reports: positions and errors while updates run, and the
 * outcome of a settings check.
 */
public interface LocationClientCallback {
    /**
     * A null location means that the client has no fix.
     */
    void onLocationUpdated(Location location);

    /**
     * Errors during updates arrive here; settings-check errors go to onSettingsError instead.
     */
    void onLocationError(LocationError error);

    void onLocationUpdatesStopped();

    void onSettingsOk();

    void onSettingsError(LocationError error);

    /**
     * The in-app dialog asking to enable location was dismissed without an answer.
     */
    void onSettingsDialogCanceled();
}
