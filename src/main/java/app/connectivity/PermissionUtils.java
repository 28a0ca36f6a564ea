/*
 * Checks runtime permissions through ContextCompat, treating the Bluetooth connect and advertise
 * permissions as granted before API 31, where they do not exist.
 */
package app.connectivity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class PermissionUtils {

    public static boolean hasBluetoothPermissions(Context context) {
        // From API 31 both permissions must be granted for this to return true.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) ||
                (checkPermission(context, Manifest.permission.BLUETOOTH_CONNECT) &&
                checkPermission(context, Manifest.permission.BLUETOOTH_ADVERTISE));
    }

    public static boolean hasPermission(Context context, String permission) {
        switch (permission) {
            // Both cases share one block; from API 31 control falls through to break and then to
            // the normal check like any other permission.
            case Manifest.permission.BLUETOOTH_CONNECT:
            case Manifest.permission.BLUETOOTH_ADVERTISE: {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    // No Bluetooth permissions needed before Android 12
                    return true;
                }
            }
            break;
        }
        return checkPermission(context, permission);
    }

    private static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
