/*
 * Checks when the notification listener pulls down the notification shade. A shadowed
 * StatusBarManager counts panel expansions, and onCameraWifi fakes a Wi-Fi connection with or
 * without a validated capability. The post helpers hand notifications straight to
 * onNotificationPosted. The shade should open only for the no-internet Wi-Fi notification while
 * Wi-Fi is unvalidated, also when the notification comes unparcelled or its title is uppercase
 * under a Turkish locale.
 */
package de.melledor.cop.zx1companion.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.StatusBarManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcel;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatusBarManager;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Puts the counting shadow behind every StatusBarManager in these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CompanionNotificationListenerServiceTest.CountingStatusBarManager.class)
public class CompanionNotificationListenerServiceTest {

    /** The system's status bar, counting how often the shade is pulled down. */
    @Implements(StatusBarManager.class)
    public static class CountingStatusBarManager extends ShadowStatusBarManager {
        /**
         * Static so the test can read it without holding the shadow instance behind the listener's
         * manager; reset before each test.
         */
        static int expansions;

        @Implementation
        protected void expandNotificationsPanel() {
            // Only counts; no panel is opened.
            expansions++;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private CompanionNotificationListenerService listener;

    /** The phone is on the camera's Wi-Fi; validated says whether that Wi-Fi reaches the internet. */
    private void onCameraWifi(boolean validated) {
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setNetworkId(4);
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Reports the active network as connected Wi-Fi through the older NetworkInfo API as well
        // as through the capabilities below, so both ways of asking agree.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // INTERNET is always present; only VALIDATED varies, which separates a network that claims
        // internet from one known to reach it.
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        if (validated) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        // Tied to the active network, so a capabilities lookup for it returns these.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    private void post(String title) {
        // Posts a notification built in-process, unlike postFromSystem's parcelled copy.
        post(new Notification.Builder(app, "system").setContentTitle(title).build());
    }

    /** Posts the notification as the system hands it over: through a parcel, extras not yet read. */
    private void postFromSystem(String title) {
        Parcel parcel = Parcel.obtain();
        new Notification.Builder(app, "system").setContentTitle(title).build().writeToParcel(parcel, 0);
        // Rewinds to the start, or createFromParcel would read from past the written data.
        parcel.setDataPosition(0);
        post(Notification.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }

    private void post(Notification notification) {
        // Wraps the notification as if posted by the android package under this process's uid and
        // user, with id 1 and no tag.
        listener.onNotificationPosted(new StatusBarNotification("android", "android", 1, null,
                Process.myUid(), 0, notification, Process.myUserHandle(), null, 0L));
    }

    @Before
    public void startListener() {
        // Reset first, as the static counter survives from the previous test.
        CountingStatusBarManager.expansions = 0;
        // Granted so expanding the panel is not refused for lack of the permission.
        shadowOf(app).grantPermissions(Manifest.permission.EXPAND_STATUS_BAR);
        // The tests call onNotificationPosted themselves; create() only runs onCreate.
        listener = Robolectric.buildService(CompanionNotificationListenerService.class).create().get();
    }

    @Test
    public void wifiNotificationWhileWifiHasNoInternetOpensTheShade() {
        onCameraWifi(false);
        post("Wi-Fi has no internet access");
        assertEquals(1, CountingStatusBarManager.expansions);
    }

    @Test
    public void wifiNotificationFromTheSystemOrInTurkishOpensTheShade() {
        onCameraWifi(false);
        postFromSystem("Wi-Fi has no internet access");
        assertEquals(1, CountingStatusBarManager.expansions);

        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        // Restored in finally, so a failing post does not leave Turkish as the default for later
        // tests.
        try {
            post("WI-FI HAS NO INTERNET ACCESS");
        } finally {
            Locale.setDefault(locale);
        }
        // The count is cumulative: one from the parcelled post, one from the Turkish one.
        assertEquals(2, CountingStatusBarManager.expansions);
    }

    @Test
    public void otherNotificationsAndAWifiWithInternetLeaveTheShade() {
        onCameraWifi(false);
        // The Wi-Fi state matches but the title does not, so the shade stays closed.
        post("Battery low");
        assertEquals(0, CountingStatusBarManager.expansions);

        // Now validated, so even a Wi-Fi notification leaves the shade closed.
        onCameraWifi(true);
        post("Connected to Wi-Fi");
        assertEquals(0, CountingStatusBarManager.expansions);
    }
}
