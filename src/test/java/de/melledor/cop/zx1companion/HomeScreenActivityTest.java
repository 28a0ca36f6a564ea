/*
 * Builds the home screen against a real NsdHelperService on the faked Wi-Fi from CameraCalls. The
 * location and file transfer services are declared unbindable, so pairing is the only service home
 * reaches. Tests pair by sending the camera's HTTP calls and then idle the main looper so the
 * service's new state reaches the screen. They then check the row's views and which activity each
 * control starts.
 */
package de.melledor.cop.zx1companion;

import static de.melledor.cop.zx1companion.CameraCalls.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import de.melledor.cop.zx1companion.filetransfer.FileTransferService;
import de.melledor.cop.zx1companion.googleplay.R;
import de.melledor.cop.zx1companion.location.BleLocationService;
import de.melledor.cop.zx1companion.pairing.ConnectionSetupActivity;
import de.melledor.cop.zx1companion.remotecontrol.CameraStreamActivity;
import de.melledor.cop.zx1companion.settings.MenuActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private CameraCalls camera;

    /** Home binds the real pairing service (on Wi-Fi); the other two stay out of reach. */
    @Before
    public void bindPairingService() {
        ShadowApplication shadowApp = shadowOf(app);
        // Binding to these two fails, so home runs without them.
        shadowApp.declareComponentUnbindable(new ComponentName(app, BleLocationService.class));
        shadowApp.declareComponentUnbindable(new ComponentName(app, FileTransferService.class));
        camera = new CameraCalls(app);
        Intent intent = new Intent(app, NsdHelperService.class);
        // Binding the pairing intent gives the binder of the service CameraCalls created, so home
        // and the camera's calls share one instance.
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, NsdHelperService.class), camera.controller.get().onBind(intent));
    }

    @After
    public void stopPairingService() {
        // Destroying the service stops its server and callbacks before the next test builds a new
        // one.
        camera.controller.destroy();
    }

    private static HomeScreenActivity home() {
        HomeScreenActivity activity = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        // Lets bindings and the first state deliveries finish before any view is read.
        idle();
        return activity;
    }

    @Test
    public void statusShowsPairedOnHotspotAndLiveViewOpensOnceTheCameraGaveItsAddress() throws Exception {
        HomeScreenActivity activity = home();
        View activate = activity.findViewById(R.id.remoteControlActivateButton);
        TextView wifiType = activity.findViewById(R.id.wifiConnectionTypeLink);
        View liveView = activity.findViewById(R.id.liveViewButton);
        // Unpaired start: activate shows, the connection type is hidden and live view is disabled.
        assertEquals(View.VISIBLE, activate.getVisibility());
        assertEquals(View.GONE, wifiType.getVisibility());
        assertFalse(liveView.isEnabled());

        // An Alive that names the hotspot mode pairs, hides activate and shows the
        // camera-as-hotspot label.
        assertEquals(200, camera.call("Alive_WifiIsHotspot", true));
        idle();
        assertEquals(View.GONE, activate.getVisibility());
        assertEquals(View.VISIBLE, wifiType.getVisibility());
        assertEquals(activity.getString(R.string.toggle_camera_as_hotspot), wifiType.getText().toString());
        assertTrue(liveView.isEnabled());

        // Paired but with no server address yet, live view only shows a toast and starts nothing.
        liveView.performClick();
        idle();
        assertEquals(activity.getString(R.string.pairing_start_stream_first), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An Alive carrying ServerUrl gives the address, after which live view opens the stream
        // screen.
        assertEquals(200, camera.call("Alive", true, "ServerUrl", "127.0.0.1:4711"));
        idle();
        liveView.performClick();
        idle();
        assertEquals(CameraStreamActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static String opened(HomeScreenActivity activity, int id) {
        // The control has to be shown first, so each check covers what a user could actually
        // click.
        assertTrue(activity.findViewById(id).isShown());
        activity.findViewById(id).performClick();
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Null when the click started nothing; the intent is consumed, so each call sees only its
        // own click's result.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void buttonsOpenMenuAndSetupAndTheStatusIconOnlyWhileUnpaired() throws Exception {
        HomeScreenActivity activity = home();
        assertEquals(MenuActivity.class.getName(), opened(activity, R.id.menuButton));
        assertEquals(ConnectionSetupActivity.class.getName(), opened(activity, R.id.remoteControlActivateButton));
        assertEquals(ConnectionSetupActivity.class.getName(), opened(activity, R.id.setUpConnectionButton));
        // While unpaired, the status icon opens setup just like the buttons.
        assertEquals(ConnectionSetupActivity.class.getName(), opened(activity, R.id.remoteControlStatusIcon));

        // A plain Alive pairs; from then on the connection type link opens setup and the icon
        // starts nothing.
        assertEquals(200, camera.call("Alive", true));
        idle();
        assertEquals(ConnectionSetupActivity.class.getName(), opened(activity, R.id.wifiConnectionTypeLink));
        assertNull(opened(activity, R.id.remoteControlStatusIcon));
    }
}
