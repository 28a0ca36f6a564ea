/*
 * Activity base that wraps EasyPermissions requests and tracks whether the activity paused during
 * one, so subclasses can tell a return from the system settings screen. requestAppPermissions
 * records the start time and sets requestInProgress. onPause during a request sets
 * pausedDuringRequest. A grant, a denial and the raw result each clear requestInProgress. A denied
 * permission for which shouldShowRationale is true opens an AppSettingsDialog with the subclass's
 * rationale.
 */
package app.location;

import android.os.SystemClock;

import java.util.List;

import androidx.appcompat.app.AppCompatActivity;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import app.connectivity.Logger;

public abstract class PermissionActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Reset only by the next request, so isReturnedFromSettings keeps answering for the most
     * recent one.
     */
    private boolean pausedDuringRequest;
    private boolean requestInProgress;
    /**
     * Elapsed-realtime milliseconds at the last request; 0 means no request yet.
     */
    private long requestStartTime = 0;

    protected static String joinArray(String[] array) {
        StringBuilder result = new StringBuilder();
        for (String p : array) {
            if (result.length() > 0) {
                result.append(", ");
            }
            result.append(p);
        }
        return result.toString();
    }

    protected static String joinList(List<String> list) {
        StringBuilder result = new StringBuilder();
        for (String p : list) {
            if (result.length() > 0) {
                result.append(", ");
            }
            result.append(p);
        }
        return result.toString();
    }

    protected abstract String getLogTag();

    protected abstract String getRationale(String permission);

    protected boolean hasPermissions(String... perms) {
        return EasyPermissions.hasPermissions(this, perms);
    }

    protected void requestAppPermissions(String rationale, String... perms) {
        if (Logger.isEnabled()) {
            Logger.debug(getLogTag(), "requestPermissions(" + joinArray(perms) + ")");
        }
        this.pausedDuringRequest = false;
        this.requestInProgress = true;
        this.requestStartTime = SystemClock.elapsedRealtime();
        // Every request uses request code 1, so results cannot be told apart by code.
        EasyPermissions.requestPermissions(this, rationale, 1, perms);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (Logger.isEnabled()) {
            Logger.debug(getLogTag(), "onPermissionsGranted(" + joinList(perms) + ")");
        }
        this.requestInProgress = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.requestInProgress) {
            this.pausedDuringRequest = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        this.requestInProgress = false;
        // EasyPermissions then splits the result into onPermissionsGranted and onPermissionsDenied
        // calls.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (Logger.isEnabled()) {
            Logger.debug(getLogTag(), "onPermissionsDenied(" + joinList(perms) + ")");
        }
        this.requestInProgress = false;
        // Only the first permanently denied permission opens the settings dialog.
        for (String perm : perms) {
            if (shouldShowRationale(perm)) {
                String rationale = getRationale(perm);
                new AppSettingsDialog.Builder(this).setRationale(rationale).build().show();
                return;
            }
        }
    }

    protected boolean shouldShowRationale(String permission) {
        // By default only permanently denied permissions lead to the settings dialog; subclasses
        // may narrow this.
        return EasyPermissions.permissionPermanentlyDenied(this, permission);
    }

    // True when the activity was paused during a request that has been running for more than 500 ms
    protected boolean isReturnedFromSettings() {
        // Example: request at 10000 ms, then a pause; a check at 10800 ms gives 800 > 500, so
        // true, and a check at 10300 ms gives false.
        return this.pausedDuringRequest && this.requestStartTime > 0 && SystemClock.elapsedRealtime() - this.requestStartTime > 500;
    }
}
