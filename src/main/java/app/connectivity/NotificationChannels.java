/*
 * Looks up the app's notification channel by a fixed ID and creates it with low importance on
 * first use, so later calls return the existing channel.
 */
package app.connectivity;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import de.melledor.cop.zx1companion.googleplay.R;

public class NotificationChannels {
    @TargetApi(Build.VERSION_CODES.O)
    public static NotificationChannel getOrCreateNotificationChannel(Context context) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = null;
        if (manager != null) {
            channel = manager.getNotificationChannel("de.melledor.cop.zx1companion.googleplay");
            if (channel == null) {
                // Create a low-importance channel named after the app.
                channel = new NotificationChannel(
                        "de.melledor.cop.zx1companion.googleplay",
                        context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                manager.createNotificationChannel(channel);
            }
        }
        // Null only when the NotificationManager service cannot be obtained.
        return channel;
    }
}
