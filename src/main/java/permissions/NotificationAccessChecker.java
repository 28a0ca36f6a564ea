/*
 * Decides whether to ask the user for notification access by looking for the app's package among
 * the enabled listener packages. When it is missing, it shows a dialog whose positive button opens
 * the system listener settings and whose cancel button only dismisses it. The activity given at
 * construction runs the check, owns the dialog and starts the settings screen.
 */
package permissions;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;

import de.melledor.cop.zx1companion.googleplay.R;

/**
 * Offers the system's notification access settings while this app's notification listener is not
 * enabled. The listener opens the notification shade for Wi-Fi prompts during pairing.
 */
public class NotificationAccessChecker {

    private final Activity activity;

    public NotificationAccessChecker(Activity activity) {
        this.activity = activity;
    }

    /**
     * Access counts as granted as soon as the package name is listed; no single listener component
     * is checked.
     */
    private boolean isAccessGranted() {
        return NotificationManagerCompat.getEnabledListenerPackages(activity)
                .contains(activity.getPackageName());
    }

    private void openAccessSettings() {
        activity.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
    }

    /**
     * Returns true when the dialog was shown, false when access is already granted.
     */
    public boolean showAccessDialogIfNeeded() {
        if (isAccessGranted()) {
            return false;
        }
        // The user's choice isn't reported back; a caller learns the result only by calling again
        // later.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.notification_access_title)
                .setMessage(R.string.notification_access_message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.notification_access_settings_button,
                        (dialog, which) -> openAccessSettings())
                .show();
        // True only means the dialog was shown, not that access was granted.
        return true;
    }
}
