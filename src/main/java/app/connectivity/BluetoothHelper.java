/*
 * Tracks whether the device's Bluetooth adapter is on, and reports each change to one callback
 * while monitoring is active. startMonitoring seeds the cached state from the adapter and
 * registers a receiver for adapter state broadcasts. The receiver maps each state to
 * setBluetoothEnabled, which calls the listener only when the value differs from the cached one.
 * stopMonitoring clears the listener and the cache, after which isBluetoothEnabled asks the
 * adapter directly again. The other public methods answer one-off capability and permission
 * questions.
 */
package app.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

public class BluetoothHelper {
    private final Context context;
    private final BluetoothAdapter adapter;
    /**
     * Null whenever monitoring is off. While monitoring, holds the last value passed to the
     * listener, or the value read at start.
     */
    private Boolean lastEnabled;
    private boolean autoEnable;
    private BooleanCallback listener;

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.debug("BluetoothHelper", "onReceive(): " + action);
            if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action) && intent.hasExtra("android.bluetooth.adapter.extra.STATE")) {
                int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE);
                // With autoEnable false, TURNING_ON already reports true and TURNING_OFF reports
                // false, so the final ON or OFF repeats that value and is dropped. With autoEnable
                // true, the transitional states are ignored and only the final states report.
                switch(state) {
                    case BluetoothAdapter.STATE_OFF:
                        BluetoothHelper.this.setBluetoothEnabled(false);
                        return;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        if (!BluetoothHelper.this.autoEnable) {
                            BluetoothHelper.this.setBluetoothEnabled(true);
                            return;
                        }
                        return;
                    case BluetoothAdapter.STATE_ON:
                        BluetoothHelper.this.setBluetoothEnabled(true);
                        return;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        if (!BluetoothHelper.this.autoEnable) {
                            BluetoothHelper.this.setBluetoothEnabled(false);
                            return;
                        }
                        return;
                    default:
                        Logger.error("BluetoothHelper", "Unknown Bluetooth adapter state: " + state);
                }
            }
        }
    };

    public BluetoothHelper(Context context) {
        this.context = context;
        BluetoothManager bluetoothManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter stays null when the system gives no Bluetooth service. Every adapter use
        // below checks for null, so such a device reads as disabled and unable to advertise.
        this.adapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
    }

    private PackageManager packageManager() {
        return context.getPackageManager();
    }

    private static boolean isAdapterEnabled(BluetoothAdapter adapter) {
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Compares against the constants, so null or any other name gives false.
     */
    public static boolean isBluetoothPermission(String permission) {
        return "android.permission.BLUETOOTH_CONNECT".equals(permission) || "android.permission.BLUETOOTH_ADVERTISE".equals(permission);
    }

    private void notifyListener(boolean enabled) {
        // A local copy means the null check and the call use the same reference, even if
        // stopMonitoring clears the field in between.
        BooleanCallback listener = this.listener;
        if (listener != null) {
            listener.onResult(enabled);
        }
    }

    private void setBluetoothEnabled(boolean enabled) {
        Boolean lastEnabled = this.lastEnabled;
        // Null counts as a change, so the first value after a reset is delivered. Example: cached
        // false, STATE_ON arrives, true is stored and the listener is called; a second STATE_ON is
        // then dropped.
        if (lastEnabled == null || enabled != lastEnabled) {
            Logger.debug("BluetoothHelper", "setBluetoothEnabled(" + enabled + ")");
            this.lastEnabled = enabled;
            notifyListener(enabled);
        }
    }

    public boolean hasBluetoothPermission() {
        return PermissionUtils.hasBluetoothPermissions(context);
    }

    public boolean hasBleFeature() {
        return packageManager().hasSystemFeature("android.hardware.bluetooth_le");
    }

    public boolean isBluetoothEnabled() {
        Boolean lastEnabled = this.lastEnabled;
        // While monitoring, the cached value is returned, and with autoEnable false it may already
        // be true during TURNING_ON. Otherwise the adapter is queried on each call.
        return lastEnabled != null ? lastEnabled : BluetoothHelper.isAdapterEnabled(this.adapter);
    }

    public boolean supportsAdvertising() {
        // All three are needed: the BLE system feature, an adapter, and multiple-advertisement
        // support.
        if (hasBleFeature() && adapter != null && adapter.isMultipleAdvertisementSupported()) {
            return true;
        }
        return false;
    }

    public void startMonitoring(BooleanCallback listener, boolean autoEnable) {
        // A second call while monitoring is ignored, keeping the first listener and autoEnable
        // setting.
        if (this.listener == null) {
            this.listener = listener;
            this.autoEnable = autoEnable;
            // The cache is seeded before the receiver is registered, so a broadcast that repeats
            // the current state causes no callback.
            this.lastEnabled = BluetoothHelper.isAdapterEnabled(this.adapter);
            this.context.registerReceiver(this.stateReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
        }
    }

    public void stopMonitoring() {
        if (listener != null) {
            listener = null;
            // Resetting to null makes isBluetoothEnabled fall back to the live adapter state, and
            // lets the next startMonitoring start fresh.
            lastEnabled = null;
            context.unregisterReceiver(stateReceiver);
        }
    }
}
