/*
 * Watches the device's location setting and tells a single listener when it turns on or off.
 * start() registers a receiver for provider-change broadcasts and stores the current state. Each
 * broadcast cancels any pending check and schedules a new one a second later on a main-looper
 * handler, so a burst of broadcasts leads to one check. That check compares the live setting with
 * the stored state and calls the listener only if they differ. stop() unregisters the receiver and
 * cancels the pending check.
 */
package de.melledor.cop.zx1companion.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Handler;

import app.location.LocationUtils;

/**
 * Reports changes in the location setting to a listener on the main thread, coalescing bursts of
 * provider broadcasts.
 */
public class LocationEnabledMonitor {

    private final Context context;
    private final Handler handler;

    public interface ProviderListener {
        void onEnabledChanged(boolean enabled);
    }

    private ProviderListener listener;
    /**
     * Last state seen. It is written by start() and by updateState(), and it is the baseline each
     * refresh compares against.
     */
    private boolean enabled;

    public LocationEnabledMonitor(Context context) {
        this.context = context;
        // The main looper runs every delayed refresh, so updateState() and the listener callback
        // always run on the main thread.
        handler = new Handler(context.getMainLooper());
    }

    public boolean isLocationEnabled() {
        return LocationUtils.isLocationEnabled(context);
    }

    /**
     * A non-null listener also marks the monitor as started, so repeated calls do not register the
     * receiver twice.
     */
    public void start(ProviderListener newListener) {
        if (listener == null) {
            listener = newListener;
            context.registerReceiver(receiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
            // The snapshot is taken here so that the first refresh reports only a real change.
            enabled = isLocationEnabled();
        }
    }

    public void stop() {
        if (listener != null) {
            context.unregisterReceiver(receiver);
            // Drops any pending refresh so that no callback runs after stop().
            handler.removeCallbacksAndMessages(null);
            listener = null;
        }
    }

    // Private

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
                // Debounce bursts of provider changes
                handler.removeCallbacksAndMessages(null);
                // Example: broadcasts at 0 ms and 400 ms leave only the second post pending, so
                // one refresh runs at 1400 ms.
                handler.postDelayed(this::refresh, 1000);
            }
        }

        private void refresh() {
            updateState();
        }
    };

    private void notifyListener(boolean enabled) {
        // The listener is read once into a local, so the null check and the call use the same
        // reference even if stop() clears the field.
        ProviderListener l = listener;
        if (l != null) {
            l.onEnabledChanged(enabled);
        }
    }

    /**
     * The listener is notified only when the value differs from the last one seen.
     */
    private void updateState() {
        boolean nowEnabled = isLocationEnabled();
        if (nowEnabled != enabled) {
            enabled = nowEnabled;
            notifyListener(nowEnabled);
        }
    }
}
