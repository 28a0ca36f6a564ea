/*
 * Three outcomes of a settings check: settings are fine, an error with its LocationError, or no
 * clear answer.
 */
package app.location.settings;

import app.location.LocationError;

/**
 * Outcome of a location settings check.
 */
public interface LocationSettingsCallbacks {
    void onLocationSettingsOk();

    void onLocationSettingsError(LocationError error);

    /**
     * The user left the question open, for example by dismissing the dialog.
     */
    void onLocationSettingsResultUnspecified();
}
