/*
 * Relays positions from a location client to a LocationCallback. start() stores the callback and
 * creates a client through BaseLocationClient.create, passing this tracker as the client's
 * callback, then starts it. The client's location and error reports come back through the
 * overrides below and are reposted to a main-looper handler. Each posted task reads the callback
 * field when it runs, not when it was posted. stop() clears the client and callback, removes
 * queued tasks and only then stops the client.
 */
package de.melledor.cop.zx1companion.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import app.connectivity.Logger;
import app.geo.LocationClientCallback;
import app.geo.LocationSettings;
import app.location.LocationError;
import gps.LocationCallback;
import location.client.BaseLocationClient;

/**
 * Tracks the phone's position with the location client that fits the device (the fused one where
 * Play services are available, else the LocationManager one) and hands positions and errors to a
 * LocationCallback. Both are posted to the main thread, so a caller never gets them while start()
 * is still running, and none arrives after stop().
 */
public class PositionTracker implements LocationClientCallback {
    private static final String TAG = "PositionTracker";

    private final Context context;
    private final Handler handler;
    private BaseLocationClient client;
    /**
     * Null whenever the tracker is stopped. Posted tasks check it at run time, which is what
     * silences reports that arrive during or after stop().
     */
    private LocationCallback callback;

    public PositionTracker(Context context) {
        this.context = context;
        this.handler = new Handler(context.getMainLooper());
    }

    /**
     * Does nothing while already started.
     */
    public void start(LocationCallback locationCallback) {
        if (this.client == null) {
            Logger.debug(TAG, "start()");
            this.callback = locationCallback;
            this.client = BaseLocationClient.create(this.context, new LocationSettings(), this);
            this.client.start();
        }
    }

    /**
     * May be called at any time, also when not started.
     */
    public void stop() {
        BaseLocationClient running = this.client;
        if (running != null) {
            Logger.debug(TAG, "stop()");
            this.client = null;
            this.callback = null;
            // Runs before running.stop(), so a report the client sends while stopping is still
            // posted, but it finds the callback null and is dropped.
            this.handler.removeCallbacksAndMessages(null);
            running.stop();
        }
    }

    @Override
    public void onLocationUpdated(Location location) {
        // The location is passed on unchanged, including null, which LocationCallback treats as
        // "no fix".
        this.handler.post(() -> {
            if (this.callback != null) {
                this.callback.onLocationUpdated(location);
            }
        });
    }

    @Override
    public void onLocationError(LocationError error) {
        this.handler.post(() -> {
            if (this.callback != null) {
                this.callback.onError(error);
            }
        });
    }

    @Override
    public void onLocationUpdatesStopped() {
        // Only logged. The stored callback is not told that updates stopped.
        Logger.debug(TAG, "onLocationUpdatesStopped()");
    }

    // The service checks the location settings itself before it starts tracking, so the outcome
    // of a client's settings check is not used here.
    @Override
    public void onSettingsOk() {
    }

    @Override
    public void onSettingsError(LocationError error) {
    }

    @Override
    public void onSettingsDialogCanceled() {
    }
}
