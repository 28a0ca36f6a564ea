/*
 * Base for a service that stays bound while clients are attached and moves to the foreground when
 * they leave. Each bind or rebind starts the service so it survives unbinding, calls
 * stopTracking() and removes any foreground notification. On unbind it does one of two things.
 * After a configuration change, or when shouldRunInForeground() is false, it stops itself;
 * otherwise it calls startForeground with the subclass's notification. Removing the task stops
 * tracking and then the service. Subclasses supply the notification, binder, id, intent and
 * tracking behavior through the abstract hooks.
 */
package app.location;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.IBinder;

import androidx.lifecycle.LifecycleService;

import app.connectivity.Logger;
import app.connectivity.NotificationChannels;

public abstract class ForegroundLocationService extends LifecycleService {

    /**
     * Set by onConfigurationChanged and cleared on every bind and rebind.
     */
    private boolean configurationChanging = false;
    /**
     * Cached by getNotificationChannelId after its first lookup; null means not resolved yet.
     */
    private String notificationChannelId;

    protected abstract Notification createNotification();

    protected abstract IBinder getBinder();

    protected abstract int getNotificationId();

    protected abstract String getLogTag();

    protected abstract Intent getServiceIntent();

    protected abstract void stopTracking();

    protected abstract boolean shouldRunInForeground();

    // Keeps running in the foreground when the last client unbinds, unless only the configuration changed
    @Override
    public boolean onUnbind(Intent intent) {
        Logger.debug(this.getLogTag(), "onUnbind()");

        if (this.configurationChanging || !this.shouldRunInForeground()) {
            this.stopService(this.getServiceIntent());
        } else {
            this.startForeground(this.getNotificationId(), this.createNotification());
        }

        // Returning true makes the system call onRebind rather than onBind when a client binds
        // again.
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        super.onBind(intent);

        Logger.debug(this.getLogTag(), "onBind()");

        // Starting the service as well as binding it keeps it alive after the last client unbinds,
        // so onUnbind decides what happens next.
        this.startService(this.getServiceIntent());

        this.stopTracking();
        this.stopForeground(true);

        this.configurationChanging = false;

        return this.getBinder();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.configurationChanging = true;
    }

    @Override
    public void onRebind(Intent intent) {
        Logger.debug(this.getLogTag(), "onRebind()");

        this.startService(this.getServiceIntent());

        this.stopTracking();
        this.stopForeground(true);

        this.configurationChanging = false;

        super.onRebind(intent);
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        Logger.debug(this.getLogTag(), "onTaskRemoved()");

        this.stopTracking();

        this.stopForeground(true);
        this.stopService(this.getServiceIntent());

        super.onTaskRemoved(intent);
    }

    /**
     * Resolves the id once and caches it. On API 26+ it asks NotificationChannels; on older
     * releases, or when no channel comes back, it caches and returns an empty string.
     */
    protected String getNotificationChannelId() {
        String channelId = this.notificationChannelId;
        String resolvedId = "";
        if (channelId == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = NotificationChannels.getOrCreateNotificationChannel(this);
                if (notificationChannel != null) {
                    resolvedId = notificationChannel.getId();
                }
                channelId = resolvedId;
            } else {
                channelId = resolvedId;
            }
            this.notificationChannelId = channelId;
        }
        return channelId;
    }
}
