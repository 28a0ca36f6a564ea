/*
 * Presents the NSD service state as LiveData by listening for the state-changed broadcast while
 * observers are active. On activation it registers the receiver; a non-null intent returned from
 * registration is handled at once, and otherwise IDLE is posted. Each matching broadcast becomes
 * an NsdData that is posted to observers. On deactivation the receiver is unregistered.
 */
package app.nsd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LiveData;

import app.connectivity.BroadcastHelper;
import app.connectivity.Logger;

public class NsdLiveData extends LiveData<NsdData> {

    private final BroadcastHelper broadcastHelper;

    /**
     * Checks the action again, so deliveries of any other action are dropped.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if ("NsdHelperService.action.STATE_CHANGED".equals(intent.getAction())) {
                dispatchIntent(intent);
            }
        }
    };

    public NsdLiveData(Context context) {
        // Starts at IDLE so getValue is non-null before any broadcast arrives.
        super(new NsdData(NsdState.IDLE));
        this.broadcastHelper = BroadcastHelper.getInstance(context);
    }

    private void dispatchIntent(Intent intent) {
        handleStateIntent(intent);
    }

    private void handleStateIntent(Intent intent) {
        // A missing or null extra leaves the current value unchanged.
        final NsdState state = (NsdState)intent.getSerializableExtra(".extra.STATE");
        Logger.debug("NsdLiveData", "handleActionStateChanged(): " + state);
        if (state != null) {
            switch (state) {
                case STARTED:
                    // Pairing and hotspot flags are read only for STARTED; absent extras count as
                    // false.
                    final boolean paired = intent.getBooleanExtra(".extra.PAIRED", false);
                    final boolean wifiIsHotspot = intent.getBooleanExtra(".extra.WIFI_IS_HOTSPOT", false);
                    postValue(new NsdData(state, paired, wifiIsHotspot));
                    break;
                case IDLE:
                    postValue(new NsdData(state));
                    break;
                default:
                    // Reached only if NsdState gains a constant that is not handled here.
                    throw new IllegalStateException("Unknown state: " + state);
            }
        }
    }

    private Intent registerReceiver(String action) {
        return broadcastHelper.registerForAction(receiver, action);
    }
    private void unregisterReceiver() {
        broadcastHelper.unregisterReceiver(receiver);
    }

    @Override
    protected void onActive() {
        super.onActive();
        // A non-null intent is handled like a received broadcast, so observers get a current state
        // without waiting; null resets to IDLE.
        final Intent intent = registerReceiver("NsdHelperService.action.STATE_CHANGED");
        if (intent != null ) {
            handleStateIntent(intent);
        } else {
            postValue(new NsdData(NsdState.IDLE));
        }
    }

    @Override
    protected void onInactive() {
        // After this no broadcasts arrive until the next activation, and the last posted value is
        // kept.
        unregisterReceiver();
        super.onInactive();
    }

    @Override
    public NsdData getValue() {
        return super.getValue();
    }
}
