/*
 * Robolectric tests of the screen that lists saved camera Wi-Fi networks, read from the
 * "WIFI_LIST" SharedPreferences under key "wifiIds". Each test seeds that store, starts the screen
 * and finds rows by name after a manual layout. A long press opens a "confirm_forget" dialog, and
 * its buttons decide whether the network leaves both store and list. Names containing commas or
 * semicolons must survive the stored format. The connected network is drawn in the link colour,
 * and a tap on another saved network enables its WifiManager configuration.
 */
package de.melledor.cop.zx1companion.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiSsid;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.connectivity.WifiList;
import app.connectivity.WifiNetwork;
import de.melledor.cop.zx1companion.NsdHelperService;
import de.melledor.cop.zx1companion.filetransfer.FileTransferService;
import de.melledor.cop.zx1companion.googleplay.R;
import de.melledor.cop.zx1companion.location.BleLocationService;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PairedActivityTest {

    /**
     * The screen does not use the services it binds: they stay out of reach. AndroidViewModelFactory
     * keeps the first test's Application in a static field; it is dropped so that the Wi-Fi state
     * is read from this test's system services.
     */
    @Before
    public void servicesOutOfReach() {
        // The field is cleared by its private name through reflection, before anything in this
        // test creates a ViewModel.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        Application app = RuntimeEnvironment.getApplication();
        for (Class<?> service : new Class<?>[] {BleLocationService.class, NsdHelperService.class, FileTransferService.class}) {
            shadowOf(app).declareComponentUnbindable(new ComponentName(app, service));
        }
    }

    private static SharedPreferences storedList() {
        // Same file the screen reads, so writing it before start decides what the list shows.
        return RuntimeEnvironment.getApplication().getSharedPreferences("WIFI_LIST", Context.MODE_PRIVATE);
    }

    private static PairedActivity startPaired() {
        PairedActivity activity = Robolectric.buildActivity(PairedActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static TextView row(PairedActivity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.wifiList);
        // Without change animations a changed row is rebound in place on the next layout.
        list.setItemAnimator(null);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.text);
            if (name.contentEquals(label.getText())) {
                return label;
            }
        }
        // Returning null lets tests assert that a row is gone after a forget.
        return null;
    }

    private static void answerForgetDialog(PairedActivity activity, int button) {
        // Found by the tag the screen shows the dialog under; null means the long press showed
        // nothing.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("confirm_forget");
        assertNotNull("a long press asks first", dialog);
        ((AlertDialog) dialog.requireDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void forgettingAskedAndThenRemovesTheNetworkFromTheStoredList() {
        // Each seeded entry is "bssid,name;", so this string holds Camera-1 and Camera-2. commit()
        // writes at once, so the screen sees both at start.
        storedList().edit().putString("wifiIds", "aa:bb:cc:dd:ee:01,Camera-1;aa:bb:cc:dd:ee:02,Camera-2;").commit();
        PairedActivity activity = startPaired();
        assertNotNull(row(activity, "Camera-1"));

        row(activity, "Camera-1").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling keeps the store as it was, so the row remains.
        answerForgetDialog(activity, AlertDialog.BUTTON_NEGATIVE);
        assertNotNull(row(activity, "Camera-1"));

        // The message links to help and forgets nothing either.
        row(activity, "Camera-1").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("confirm_forget");
        TextView message = dialog.requireDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().endsWith(", see Help."));
        // Tapping the message opens help and leaves the saved list alone.
        message.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(row(activity, "Camera-1"));

        row(activity, "Camera-1").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        answerForgetDialog(activity, AlertDialog.BUTTON_POSITIVE);
        // Only Camera-1's entry is removed. What remains is Camera-2's entry with its trailing
        // semicolon.
        assertEquals("aa:bb:cc:dd:ee:02,Camera-2;", storedList().getString("wifiIds", null));
        assertNull(row(activity, "Camera-1"));
        assertNotNull(row(activity, "Camera-2"));

        row(activity, "Camera-2").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        answerForgetDialog(activity, AlertDialog.BUTTON_POSITIVE);
        // Forgetting the last network hides the list and shows the empty text instead.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyText).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.wifiList).getVisibility());
    }

    @Test
    public void savedNetworkNamesKeepTheirCommasAndSemicolons() {
        // In this stored string the name runs on past its own comma up to the semicolon. So
        // "Camera-1, 2nd floor" must load as a single name.
        storedList().edit().putString("wifiIds", "aa:bb:cc:dd:ee:01,Camera-1, 2nd floor;").commit();
        // A second network is added through WifiList with a semicolon in its name, so the stored
        // form must keep that semicolon from ending the entry.
        new WifiList(RuntimeEnvironment.getApplication()).add(new WifiNetwork("Cafe; guests", "aa:bb:cc:dd:ee:02"));

        PairedActivity activity = startPaired();
        assertNotNull(row(activity, "Camera-1, 2nd floor"));
        assertNotNull(row(activity, "Cafe; guests"));
        // Two items show that neither name was split into extra rows.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.wifiList)).getAdapter().getItemCount());
    }

    @Test
    public void theConnectedNetworkIsHighlightedAndATapJoinsAnother() {
        Context app = RuntimeEnvironment.getApplication();
        // Android reveals the connected SSID only with location permission, so it is granted
        // first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The active network gets Wi-Fi transport so the screen sees a Wi-Fi link as up.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        WifiInfo info = new WifiInfo.Builder()
                .setSsid("Camera-1".getBytes(StandardCharsets.UTF_8))
                .setBssid("aa:bb:cc:dd:ee:01")
                .build();
        shadowOf(wifi).setConnectionInfo(info);
        WifiConfiguration other = new WifiConfiguration();
        // WifiConfiguration keeps SSIDs inside double quotes, so this is the network named
        // Camera-2.
        other.SSID = "\"Camera-2\"";
        // addNetwork returns the id that a tap on Camera-2 is expected to enable.
        int otherId = wifi.addNetwork(other);
        storedList().edit().putString("wifiIds", "aa:bb:cc:dd:ee:01,Camera-1;aa:bb:cc:dd:ee:02,Camera-2;").commit();

        PairedActivity activity = startPaired();
        // Camera-1, the network in the connection info, is drawn in linkTextColor, and the other
        // saved network in the normal textColor.
        assertEquals(ContextCompat.getColor(app, R.color.linkTextColor), row(activity, "Camera-1").getCurrentTextColor());
        assertEquals(ContextCompat.getColor(app, R.color.textColor), row(activity, "Camera-2").getCurrentTextColor());

        row(activity, "Camera-1").performClick();
        // getLastEnabledNetwork stays null while enableNetwork has never been called.
        assertNull("already connected: no join", shadowOf(wifi).getLastEnabledNetwork());
        row(activity, "Camera-2").performClick();
        // The pair's first value is the enabled network id, which must be the one added for
        // Camera-2.
        assertEquals(otherId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
    }
}
