/*
 * Creates a location client just to run its settings check, passing a callback that forwards the
 * three settings outcomes to the caller's LocationSettingsCallbacks and ignores location updates.
 */
package app.location.settings;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import app.connectivity.Logger;
import app.geo.LocationClientCallback;
import app.geo.LocationSettings;
import app.location.LocationError;
import location.client.BaseLocationClient;

/**
 * Runs the settings check of the location client in use and maps its outcome to
 * LocationSettingsCallbacks. When a system resolution dialog is started, the answer comes back
 * through the activity's onActivityResult with the given request code instead.
 */
public class LocationSettingsHelper {
    private final Context context;

    public LocationSettingsHelper(Context context) {
        this.context = context;
    }

    public void checkSettings(Activity activity, int requestCode, final LocationSettingsCallbacks callbacks) {
        // A new client is created on every call; its update callbacks are empty, so any update,
        // error or stop report from this client is dropped.
        BaseLocationClient client = BaseLocationClient.create(this.context, new LocationSettings(), new LocationClientCallback() {
            @Override
            public void onLocationUpdated(Location location) {
            }

            @Override
            public void onLocationError(LocationError error) {
            }

            @Override
            public void onLocationUpdatesStopped() {
            }

            @Override
            public void onSettingsOk() {
                callbacks.onLocationSettingsOk();
            }

            @Override
            public void onSettingsError(LocationError error) {
                callbacks.onLocationSettingsError(error);
            }

            @Override
            public void onSettingsDialogCanceled() {
                // A canceled dialog is reported as an unspecified result, not as an error.
                callbacks.onLocationSettingsResultUnspecified();
            }
        });
        Logger.debug("LocationSettingsHelper", "checkSettings(" + requestCode + ")");
        // Runs only after the client exists, so the forwarding callback above is in place before
        // any outcome can arrive.
        client.checkSettings(activity, requestCode);
    }
}
