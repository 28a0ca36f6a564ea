/*
 * Runs the whole app inside Robolectric the way a user would. It fakes a Wi-Fi network, registers
 * each service's binder, and launches the manifest's launcher activity. It then clicks through
 * setup, the wizard and home while a camera object pairs over loopback on the port found in the
 * app's NSD registration. The main looper and real time move forward together in 100 ms steps, so
 * the app's server and the camera's threads can answer between looper steps. After each step the
 * text on the visible screen is printed.
 */
package de.melledor.cop.zx1companion;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.graphics.Rect;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNsdManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.nsd.DeviceNameProvider;
import camera.CameraStandIn;
import de.melledor.cop.zx1companion.filetransfer.FileTransferService;
import de.melledor.cop.zx1companion.googleplay.R;
import de.melledor.cop.zx1companion.location.BleLocationService;

/**
 * The start command of README, not a test: it asserts nothing, and the default test run leaves
 * it out (its name ends in neither Test nor Tests). It runs the app as a phone would, in its host
 * Robolectric: the Application and the launcher activity from the manifest, the app's services
 * bound as the screens ask, the phone on a Wi-Fi network of Robolectric's shadows, and the camera
 * stand-in pairing over loopback once it has found the app's advertised service. It prints which
 * screen shows and what it says, and ends by itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AppStart {

    @Rule
    public TemporaryFolder media = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        // Done before any activity exists, so the network is already Wi-Fi and the services are
        // already bindable when the first screen asks.
        Network wifi = joinWifi();
        bindAppServices();
        // Every network callback registered so far, including any the services registered when
        // they were created just above, hears that the Wi-Fi network came up.
        for (ConnectivityManager.NetworkCallback callback
                : shadowOf(app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks()) {
            callback.onAvailable(wifi);
        }

        // The first activity is taken from the launch intent, not named in code, so the run starts
        // wherever the manifest points.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
        // Focus is given to the window as it would be for a visible app, since setup alone leaves
        // the window unfocused.
        splash.setup().windowFocusChanged(true);
        show(splash.get());
        // Six seconds of looper and real time let the splash screen move on; open then builds
        // whatever it started.
        runFor(6000);
        Activity setup = open(splash.get());

        // The Wi-Fi choice is clicked before continuing, so the wizard that follows is the Wi-Fi
        // one.
        click(setup, R.id.toggleButtonWifi);
        // From here frames come only as the clock advances: the wizard's dots animate without end.
        ShadowChoreographer.setPaused(true);
        click(setup, R.id.continueBtn);
        Activity wizard = open(setup);
        click(wizard, R.id.nextBtn);
        show(wizard);

        // The camera keeps its media in a JUnit temporary folder that is deleted after the run.
        CameraStandIn camera = new CameraStandIn(media.getRoot());
        // The camera learns the name and port from what the app registered with NsdManager, as a
        // real camera discovering the service would.
        NsdServiceInfo advertised = advertisedService();
        System.out.println("== camera found the service \"" + advertised.getServiceName()
                + "\" on port " + advertised.getPort());
        camera.start("http://127.0.0.1:" + advertised.getPort() + "/", advertised.getServiceName());
        // At most 50 rounds of 100 ms, about five seconds, waiting for the camera to report HTTP
        // 200 for pairing; the run goes on whether or not it paired.
        for (int i = 0; i < 50 && camera.pairingStatus() != 200; i++) {
            runFor(100);
        }
        runFor(500);
        show(wizard);

        click(wizard, R.id.finishBtn);
        Activity home = open(wizard);

        // The camera is stopped before the last pause, so the home screen printed afterwards shows
        // the camera gone.
        camera.stop();
        runFor(500);
        show(home);
    }

    /**
     * Marks the shadow's active network as Wi-Fi transport, turns Wi-Fi on and sets the
     * connection's SSID and BSSID, then returns that network so the callbacks can be told about
     * it.
     */
    private Network joinWifi() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        Network network = cm.getActiveNetwork();
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(network, caps);
        WifiManager wm = app.getSystemService(WifiManager.class);
        wm.setWifiEnabled(true);
        shadowOf(wm).setConnectionInfo(new WifiInfo.Builder()
                .setSsid("ZX1-Camera".getBytes(UTF_8)).setBssid("02:00:00:00:00:01").build());
        return network;
    }

    /** Creates each service the screens bind, as Android does on the first bindService. */
    private void bindAppServices() {
        // These are the three services the screens bind; any other bindService call gets no binder
        // from this setup.
        for (Class<? extends Service> cls : List.of(NsdHelperService.class, BleLocationService.class,
                FileTransferService.class)) {
            Intent intent = new Intent(app, cls);
            // Each service is created once, and the binder from its onBind is registered for its
            // intent, so every later bind gets this instance and does not create another.
            Service service = Robolectric.buildService(cls, intent).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    intent, new ComponentName(app, cls), service.onBind(intent));
        }
    }

    /**
     * The key carries the same name and type the app registers with, because the shadow finds the
     * registration by that service info.
     */
    private NsdServiceInfo advertisedService() {
        NsdServiceInfo key = new NsdServiceInfo();
        key.setServiceName(new DeviceNameProvider(app).getDeviceName());
        key.setServiceType("_http._tcp.");
        ShadowNsdManager nsd = shadowOf(app.getSystemService(NsdManager.class));
        return nsd.getRegisteredServiceInfo(nsd.getRegistrationListener(key));
    }

    /** Starts the activity that the given one started last, as the system would. */
    private Activity open(Activity from) {
        // Consumes a started intent of that activity, so a later open on the same activity does
        // not see it again.
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity activity;
        try {
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Half a second lets the new screen's posted work and first frames run before its text is
        // printed.
        runFor(500);
        show(activity);
        return activity;
    }

    /** Clicks the shown view with that id. */
    private void click(Activity activity, int id) {
        // Only views that are shown are searched, so a hidden view with the same id is never
        // clicked; if nothing matches, no click happens and the run goes on.
        for (View view : shownViews(activity.getWindow().getDecorView())) {
            if (view.getId() == id) {
                view.performClick();
                runFor(500);
                return;
            }
        }
    }

    private static void show(Activity activity) {
        StringBuilder says = new StringBuilder();
        for (View view : shownViews(activity.getWindow().getDecorView())) {
            // getGlobalVisibleRect is false for views clipped or scrolled out of the window, so
            // only text on screen is printed.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0
                    && view.getGlobalVisibleRect(new Rect())) {
                says.append("\n   ").append(((TextView) view).getText());
            }
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:" + says);
    }

    /**
     * Depth first, parent before its children; a view that is not shown is left out together with
     * everything below it.
     */
    private static List<View> shownViews(View view) {
        List<View> views = new ArrayList<>();
        if (view.isShown()) {
            views.add(view);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views.addAll(shownViews(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return views;
    }

    /** Lets the app run for that long: its main looper, and the camera's calls in real time. */
    private static void runFor(int millis) {
        // Whole 100 ms steps only: 500 gives five steps, 250 gives two (200 ms), and anything
        // under 100 gives none.
        for (int i = 0; i < millis / 100; i++) {
            // The looper's clock advances by 100 ms, then real time passes for 100 ms, so threads
            // outside the looper, such as sockets, get to run between looper steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the loop keeps going; every later sleep then
                // throws at once, so the rest of the wait runs on the looper only.
                Thread.currentThread().interrupt();
            }
        }
    }
}
