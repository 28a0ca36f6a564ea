/*
 * Reacts to each posted notification whose extras mention Wi-Fi or WLAN: if the device has no
 * usable Wi-Fi network at that moment, it opens the notification panel. onNotificationPosted
 * drives the flow and filters by text first. isWifiNetworkActive then requires that
 * isWifiConnected reports Wi-Fi enabled and associated, and, on API 23 and above, that the active
 * network is Wi-Fi with validated internet. expandNotificationPanel does nothing without the
 * EXPAND_STATUS_BAR permission; otherwise it calls StatusBarManager.expandNotificationsPanel
 * through reflection and logs any failure.
 */
package de.melledor.cop.zx1companion.notification;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.lang.reflect.Method;
import java.util.Locale;

import app.connectivity.Logger;
import app.connectivity.PermissionUtils;

public class CompanionNotificationListenerService extends NotificationListenerService  {

    /**
     * Reflection is used because expandNotificationsPanel is not in the public SDK. A failed
     * lookup or invocation is caught and logged, and the panel stays as it is.
     */
    private void expandNotificationPanel() {
        if (!PermissionUtils.hasPermission(this, Manifest.permission.EXPAND_STATUS_BAR)) {
            return;
        }

        try {
            Object statusBarService = getSystemService("statusbar");
            @SuppressLint("PrivateApi")
            Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");
            @SuppressLint("DiscouragedPrivateApi")
            Method expandNotification = statusBarManager.getMethod("expandNotificationsPanel");
            expandNotification.invoke(statusBarService);
        } catch (Exception e) {
            Logger.error("CompanionNLS", "expandNotificationBar " + e);
        }
    }

    private static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Returns null when the connectivity service is unavailable, below API 23, when there is no
     * active network, or when the capabilities of that network cannot be read.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static NetworkCapabilities getActiveNetworkCapabilities(Context context) {
        NetworkCapabilities returnValue = null;

        final ConnectivityManager connMgr = getConnectivityManager(context);

        if (connMgr != null) {
            Network activeNetwork = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activeNetwork = connMgr.getActiveNetwork();
            }

            if (activeNetwork != null) {
                returnValue = connMgr.getNetworkCapabilities(activeNetwork);
            }
        }

        return returnValue;
    }

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @SuppressWarnings("deprecation")
    private static boolean isWifiNetworkActive(Context context) {
        final boolean wifiConnected = isWifiConnected(context);
        boolean returnValue = false;

        if (wifiConnected && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Connected state doesn't mean that we can actually use the Wi-Fi network, so it also has to
            // provide validated internet access
            final NetworkCapabilities capabilities = getActiveNetworkCapabilities(context);

            returnValue = capabilities != null &&
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) &&
                    capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }

        return returnValue;
    }

    @SuppressWarnings("deprecation")
    private static boolean isWifiConnected(Context context) {
        boolean returnValue = false;

        final WifiManager wifiManager = getWifiManager(context);

        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            // Note that connected state doesn't mean that we can actually reach the Internet
            final WifiInfo connectionInfo = wifiManager.getConnectionInfo();

            returnValue = connectionInfo != null && connectionInfo.getNetworkId() != -1;
        }

        return returnValue;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        final Bundle extras = sbn.getNotification().extras;

        // The extras arrive parcelled, and toString shows their text only once they are read:
        // isEmpty reads them.
        if (extras == null || extras.isEmpty()) {
            return;
        }

        // Matches case-insensitively against the text of all extras, not only the title. The root
        // locale lowercases the same in every language.
        final String extrasString = extras.toString().toLowerCase(Locale.ROOT);

        // The text is already lowercased, so for example an extras string containing "WLAN
        // connected" matches. A notification from any app that names Wi-Fi can trigger the check.
        if (extrasString.contains("wi-fi") || extrasString.contains("wlan")) {
            // The application context is passed to the static helpers, which look up system
            // services through it.
            final Context context = getApplicationContext();

            if (!isWifiNetworkActive(context)) {
                expandNotificationPanel();
            }
        }
    }
}
