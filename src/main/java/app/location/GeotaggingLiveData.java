/*
 * Process-wide boolean flag held in one lazily created LiveData that starts as false. Callers read
 * it with isEnabled, observe it with lifecycle awareness through observeEnabled, and change it
 * with setEnabled. setEnabled only sets the value when it differs, so observers are not notified
 * of repeats.
 */
package app.location;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import app.connectivity.Logger;

public class GeotaggingLiveData extends LiveData<Boolean> {
    private static volatile GeotaggingLiveData sInstance;

    private GeotaggingLiveData() {
        super(false);
    }

    public static void observeEnabled(final LifecycleOwner lifecycleOwner, final Observer<Boolean> observer) {
        getInstance().observe(lifecycleOwner, observer);
    }

    /**
     * Double-checked locking; the volatile field makes the instance published inside the lock
     * visible to other threads.
     */
    private static GeotaggingLiveData getInstance() {
        if (sInstance == null) {
            synchronized (GeotaggingLiveData.class) {
                if (sInstance == null) {
                    sInstance = new GeotaggingLiveData();
                }
            }
        }
        return sInstance;
    }

    public static boolean isEnabled() {
        return getInstance().readEnabled();
    }

    private boolean readEnabled() {
        final Boolean enabled = getInstance().getValue();
        return enabled == null ? false : enabled;
    }

    public static void setEnabled(final boolean enabled) {
        final GeotaggingLiveData geotaggingData = getInstance();
        if (enabled != geotaggingData.readEnabled()) {
            Logger.debug("GeotaggingLiveData", "setEnabled(" + enabled + ")");
            // LiveData.setValue must run on the main thread and throws otherwise.
            geotaggingData.setValue(enabled);
        }
    }
}
