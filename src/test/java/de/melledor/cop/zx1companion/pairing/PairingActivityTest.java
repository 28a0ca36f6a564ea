/*
 * Tests the Wi-Fi pairing wizard end to end: joining Wi-Fi, a camera pairing over HTTP, the
 * waiting dots, the notification access prompt and the hand-off to the location wizard. Each test
 * starts as if in a new process, with all three app services unbindable. Each ends by forgetting
 * the sticky pairing broadcast, so the next wizard cannot read this test's result. joinWifi fakes
 * the network with shadows. cameraPairs runs the real NsdHelperService and calls its advertised
 * port over loopback with a key the service accepts. The clock moves only through idle() because
 * frames are paused.
 */
package de.melledor.cop.zx1companion.pairing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import app.nsd.DeviceNameProvider;
import app.connectivity.BroadcastHelper;
import app.connectivity.WifiList;
import app.connectivity.WifiNetwork;
import de.melledor.cop.zx1companion.HomeScreenActivity;
import de.melledor.cop.zx1companion.NsdHelperService;
import de.melledor.cop.zx1companion.filetransfer.FileTransferService;
import de.melledor.cop.zx1companion.googleplay.R;
import de.melledor.cop.zx1companion.location.BleLocationService;
import de.melledor.cop.zx1companion.notification.CompanionNotificationListenerService;
import de.melledor.cop.zx1companion.settings.HelpActivity;

@RunWith(RobolectricTestRunner.class)
public class PairingActivityTest {

    /**
     * Used both when joining and when checking the saved network, so the remembered entry is the
     * one joined.
     */
    private static final String CAMERA_BSSID = "02:11:22:33:44:55";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Created only by the pairing test; cameraPairs needs its instance for the name scrambling.
     */
    private ServiceController<NsdHelperService> nsdService;

    /**
     * The wizard reads the pairing state from broadcasts; it needs no service bound. Frames come
     * only as the clock is advanced, since the waiting dots animate without end. The view-model
     * factory keeps the first test's Application in a static; each test starts as a new process.
     */
    @Before
    public void freshProcess() {
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        ShadowChoreographer.setPaused(true);
        // With every service unbindable, the wizard can learn the pairing state only from
        // broadcasts; the pairing test creates NsdHelperService directly.
        for (Class<?> service : new Class<?>[] {
                BleLocationService.class, NsdHelperService.class, FileTransferService.class}) {
            shadowOf(RuntimeEnvironment.getApplication())
                    .declareComponentUnbindable(new ComponentName(context, service));
        }
    }

    @After
    public void forgetPairingState() {
        // Sticky intents are replayed to new receivers, so without this the next test's wizard
        // would start from this test's pairing state.
        BroadcastHelper.getInstance(context).forgetStickyIntents("NsdHelperService.action.STATE_CHANGED");
    }

    private static void idle() {
        // Advances the paused clock by 500 ms, running whatever falls due in that span, including
        // frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static ActivityController<PairingActivity> wizard(boolean hotspot) {
        // The hotspot extra decides between the three-page and two-page wizard.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PairingActivity.class)
                .putExtra(PairingActivity.EXTRA_HOTSPOT_PAIRING, hotspot);
        ActivityController<PairingActivity> controller =
                Robolectric.buildActivity(PairingActivity.class, intent).setup();
        idle();
        return controller;
    }

    private static View pageView(PairingActivity activity, int position, int id) {
        // Pages are tagged f plus their position; the page must already exist, or this throws.
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("f" + position);
        return page.requireView().findViewById(id);
    }

    private static void next(PairingActivity activity, int position) {
        pageView(activity, position, R.id.nextBtn).performClick();
        idle();
    }

    /** Puts the phone on a Wi-Fi network as the system would, and tells the app's listeners. */
    private void joinWifi() {
        WifiManager wifi = context.getSystemService(WifiManager.class);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID and BSSID are what WifiList records for the camera's network after pairing.
        shadowOf(info).setSSID("CameraNet");
        shadowOf(info).setBSSID(CAMERA_BSSID);
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Wi-Fi transport only, with no internet capability.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // Wi-Fi is switched on last and then announced, so listeners reacting to
        // WIFI_STATE_CHANGED find the whole connection already in place.
        wifi.setWifiEnabled(true);
        context.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        idle();
    }

    @Test
    public void hotspotStepTwoEnablesNextOnlyOnWifi() {
        // Wi-Fi is off, so step two starts with next disabled.
        context.getSystemService(WifiManager.class).setWifiEnabled(false);
        PairingActivity activity = wizard(true).get();
        next(activity, 0);
        View nextButton = pageView(activity, 1, R.id.nextBtn);
        assertFalse(nextButton.isEnabled());
        // The enable button sends the user to the system's Wi-Fi picker.
        pageView(activity, 1, R.id.wifiNameEnableButton).performClick();
        assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK,
                shadowOf(activity).getNextStartedActivity().getAction());

        // The broadcast from joinWifi makes step two check again; the same button object is
        // asserted.
        joinWifi();
        assertTrue(nextButton.isEnabled());
        assertEquals("CameraNet", ((TextView) pageView(activity, 1, R.id.wifiNameLink)).getText().toString());
        assertEquals(context.getString(R.string.setup_wifi_connected),
                ((TextView) pageView(activity, 1, R.id.wifiMessageText)).getText().toString());
    }

    /** Pairs the way the camera does: finds the advertised service and calls it on loopback. */
    private void cameraPairs() throws Exception {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        Network network = cm.getActiveNetwork();
        // Tells every network callback the app registered that the active network is available, as
        // the system would once Wi-Fi is up.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }
        idle();
        // Rebuilds the name the app advertises under, using the same provider.
        String name = new DeviceNameProvider(context).getDeviceName();
        NsdServiceInfo query = new NsdServiceInfo();
        query.setServiceName(name);
        query.setServiceType("_http._tcp.");
        NsdManager nsd = context.getSystemService(NsdManager.class);
        // The port comes from the app's registration with NsdManager, found by name and type; this
        // fails if nothing was registered under them.
        int port = shadowOf(nsd).getRegisteredServiceInfo(shadowOf(nsd).getRegistrationListener(query)).getPort();

        // scrambleServiceName is private, so it is reached by reflection and run on the live
        // service instance.
        Method scramble = NsdHelperService.class.getDeclaredMethod("scrambleServiceName", String.class);
        scramble.setAccessible(true);
        String timeStamp = "1700000000";
        // The key is SHA-256 over the scrambled name followed by the timestamp, encoded as UTF-8.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                (scramble.invoke(nsdService.get(), name) + timeStamp).getBytes(StandardCharsets.UTF_8));
        StringBuilder authKey = new StringBuilder();
        // Each byte becomes two uppercase hex digits, negative bytes as unsigned: -1 gives FF, 10
        // gives 0A, so 32 bytes make a 64-character key.
        for (byte b : digest) {
            authKey.append(String.format("%02X", b));
        }
        HttpURLConnection call = (HttpURLConnection) new URL("http://127.0.0.1:" + port
                + "/?AuthKey=" + authKey + "&TimeStamp=" + timeStamp + "&Status=Alive").openConnection();
        // A 200 means the service accepted the key and timestamp.
        assertEquals(200, call.getResponseCode());
        call.disconnect();
        // Lets the resulting pairing state reach the wizard.
        idle();
    }

    @Test
    public void hotspotStepThreeShowsFinishOnceTheCameraHasPaired() throws Exception {
        joinWifi();
        // Wi-Fi is joined and the service created before the wizard, so the wizard opens with both
        // in place.
        nsdService = Robolectric.buildService(NsdHelperService.class).create();
        try {
            PairingActivity activity = wizard(true).get();
            next(activity, 0);
            // Page 1 is the Wi-Fi step, already satisfied, so next leads on to page 2.
            next(activity, 1);
            View finish = pageView(activity, 2, R.id.finishBtn);
            assertEquals(View.GONE, finish.getVisibility());

            cameraPairs();
            assertEquals(View.VISIBLE, finish.getVisibility());
            // Pairing puts the joined network first in WifiList.
            assertEquals(new WifiNetwork("CameraNet", CAMERA_BSSID), new WifiList(context).get(0));
            finish.performClick();
            Intent home = shadowOf(activity).getNextStartedActivity();
            assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
        } finally {
            // Destroyed in finally, so its HTTP server and registration do not outlive a failing
            // test.
            nsdService.destroy();
        }
    }

    @Test
    public void waitingDotsStayStillOnceStopped() {
        joinWifi();
        ActivityController<PairingActivity> controller = wizard(false);
        next(controller.get(), 0);
        View dot = pageView(controller.get(), 1, R.id.progressDot1);
        Set<Float> heights = new HashSet<>();
        // Twelve 100 ms steps; more than two distinct offsets shows the dots kept moving rather
        // than being set once.
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            heights.add(dot.getTranslationY());
        }
        assertTrue(heights.size() > 2);

        // Pausing the activity must stop the animation where it is.
        controller.pause();
        float stopped = dot.getTranslationY();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Zero tolerance: any movement after the pause fails.
            assertEquals(stopped, dot.getTranslationY(), 0f);
        }
    }

    @Test
    public void freshSetupOffersNotificationAccessUntilItIsGranted() {
        Intent intent = new Intent(context, PairingActivity.class)
                .putExtra(PairingActivity.EXTRA_FRESH_SETUP, true);
        PairingActivity activity = Robolectric.buildActivity(PairingActivity.class, intent).setup().get();
        // Called directly, as Robolectric plays no transition that would end in it; the prompt is
        // expected after it.
        activity.onEnterAnimationComplete();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button leads to the system's notification listener settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());

        // Lists this app's listener in the secure setting of enabled notification listeners, which
        // counts as access granted.
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(context, CompanionNotificationListenerService.class).flattenToString());
        // Cleared so getLatestDialog can only see a dialog from the second activity.
        ShadowDialog.reset();
        PairingActivity again = Robolectric.buildActivity(PairingActivity.class, intent).setup().get();
        again.onEnterAnimationComplete();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withGeotaggingSkipAndFinishGoOnToTheLocationWizard() {
        Intent intent = new Intent(context, PairingActivity.class)
                .putExtra(PairingActivity.EXTRA_LOCATION_PAIRING, true);
        PairingActivity activity = Robolectric.buildActivity(PairingActivity.class, intent).setup().get();
        idle();
        // Skip on the first page goes straight to the location wizard.
        pageView(activity, 0, R.id.skipLink).performClick();
        assertEquals(LocationPairingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Wi-Fi is joined so page 0's next works; without the hotspot extra, page 1 is the last
        // page.
        joinWifi();
        next(activity, 0);
        pageView(activity, 1, R.id.helpBtn).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // Help opens on the Wi-Fi connection topic, passed as a serializable extra.
        assertEquals(HelpActivity.HelpTopic.WIFI_CONNECTION, help.getSerializableExtra("HelpActivity.extra.TOPIC"));
        // Finish on the last page also leads to the location wizard rather than to home.
        pageView(activity, 1, R.id.finishBtn).performClick();
        assertEquals(LocationPairingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
