/*
 * Produces the name this device advertises and keeps it in RemotePreferences once made.
 * getDeviceName returns the stored name when there is one. Otherwise it builds a model-based name
 * if remote is enabled, or a Bluetooth-based name if not, then saves it. Both built forms end in "
 * Companion-" and the Android ID.
 */
package app.nsd;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

import app.connectivity.PermissionUtils;
import app.connectivity.RemotePreferences;

public class DeviceNameProvider {
    private final Context context;
    private final RemotePreferences prefs;

    public DeviceNameProvider(Context context) {
        this.context = context;
        // Each provider makes its own RemotePreferences from the context it is given.
        prefs = new RemotePreferences(context);
    }

    @NonNull
    private String bluetoothBasedName() {
        // A Bluetooth name "Pixel" and Android ID "abc" give "Pixel Companion-abc".
        final String btName = this.getBluetoothName();
            // Falls back to the model-based name when the Bluetooth name is null or empty.
            return (!TextUtils.isEmpty(btName)) ? (btName + " Companion-" + getAndroidId(context)) : modelBasedName();
    }

    @NonNull
    private String modelBasedName() {
            return Build.BRAND + " " + Build.MODEL + " Companion-" + getAndroidId(context);
    }

    @SuppressLint("HardwareIds")
    private static String getAndroidId(Context context) {
        // If this lookup returns null, string concatenation appends the text "null" to the name.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Nullable
    private String getBluetoothName() {
        BluetoothAdapter bta;
        // From API 31 on, reading the adapter name needs BLUETOOTH_CONNECT. Without that
        // permission, or without an adapter, this returns null.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.S) // BLUETOOTH_CONNECT does not exist pre-31, so just use the adapter
                || PermissionUtils.hasPermission(context, Manifest.permission.BLUETOOTH_CONNECT)) {
                bta = BluetoothAdapter.getDefaultAdapter();
                if (bta != null) {
                    return bta.getName();
                }
        }
        return null;
    }

    @NonNull
    public String getDeviceName() {
        String name = prefs.getNsdServiceName();
        // A null or empty stored name both trigger generation. Once a name is saved, renaming
        // Bluetooth or toggling remote no longer changes what is returned.
        if (TextUtils.isEmpty(name)) {
            if (prefs.isRemoteEnabled()) {
                name = modelBasedName();
            } else {
                name = bluetoothBasedName();
            }
            // Saving here is what makes the first generated name stick for later calls.
            prefs.setNsdServiceName(name);
        }
        return Objects.requireNonNull(name);
    }
}
