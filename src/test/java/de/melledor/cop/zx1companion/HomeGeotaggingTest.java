/*
 * Runs the home screen against a BleLocationService prepared by GeotaggingPhone, with
 * CameraGattServer installed as a shadow. It walks the geotagging row through activating, a
 * cancelled deactivate and a confirmed one. GeotaggingLiveData is switched through static calls
 * that outlive a single test, so teardown turns it off, then destroys the screen before the
 * service.
 */
package de.melledor.cop.zx1companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import app.location.GeotaggingLiveData;
import de.melledor.cop.zx1companion.googleplay.R;
import de.melledor.cop.zx1companion.location.BleLocationService;
import de.melledor.cop.zx1companion.location.CameraGattServer;
import de.melledor.cop.zx1companion.location.GeotaggingPhone;
import de.melledor.cop.zx1companion.pairing.LocationPairingActivity;
import de.melledor.cop.zx1companion.pairing.StatusIconView;

/** Home's geotagging row: activate, its status while the service runs, deactivate only after a confirm. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraGattServer.class)
public class HomeGeotaggingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<BleLocationService> service;
    private ActivityController<HomeScreenActivity> screen;

    @Before
    public void phoneAllowsGeotagging() {
        // The phone is prepared and the service made bindable before the test builds
        // HomeScreenActivity, so the screen finds them when it starts.
        GeotaggingPhone.ready(app);
        service = GeotaggingPhone.serviceForScreens(app);
    }

    @After
    public void geotaggingOff() {
        GeotaggingLiveData.setEnabled(false);
        screen.destroy();
        service.destroy();
    }

    /** Two clock steps: what is due runs in the first, the frames (and rebinds) it asked for in the second. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void confirm(HomeScreenActivity home, int button) {
        // The confirm dialog is found by its fragment tag, so this string has to match the tag the
        // home screen shows it under.
        DialogFragment confirm = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("deactivate_geotagging_fragment");
        ((AlertDialog) confirm.getDialog()).getButton(button).performClick();
        // The button's click and the state changes it causes need both clock steps before the next
        // check.
        idle();
    }

    @Test
    public void activateOpensTheWizardAndDeactivateTurnsGeotaggingOffAfterTheConfirm() {
        screen = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        HomeScreenActivity home = screen.get();
        // Lets the service bind and the first LiveData values arrive before the starting state is
        // read.
        idle();
        View activate = home.findViewById(R.id.geotaggingActivateButton);
        View deactivate = home.findViewById(R.id.geotaggingDeactivateButton);
        StatusIconView icon = home.findViewById(R.id.geotaggingStatusIcon);
        // Starting state with geotagging off: only activate shows and the icon is inactive.
        assertEquals(View.VISIBLE, activate.getVisibility());
        assertEquals(View.GONE, deactivate.getVisibility());
        assertFalse(icon.isActive());

        activate.performClick();
        idle();
        // Activating both turns geotagging on and starts the pairing wizard; the started intent is
        // consumed here, so the later assertNull sees only what happens after this point.
        assertTrue(GeotaggingLiveData.isEnabled());
        assertEquals(LocationPairingActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, activate.getVisibility());
        assertEquals(View.VISIBLE, deactivate.getVisibility());
        // While enabled with no camera found yet, the searching text shows.
        assertEquals(View.VISIBLE, home.findViewById(R.id.geotaggingSearchingText).getVisibility());
        assertTrue(icon.isActive());

        deactivate.performClick();
        idle();
        // The negative button cancels: geotagging stays on and deactivate is still offered.
        confirm(home, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(GeotaggingLiveData.isEnabled());
        assertEquals(View.VISIBLE, deactivate.getVisibility());

        // The status icon asks first too.
        icon.performClick();
        idle();
        // Clicking the active icon starts no activity; it only opens the same confirm.
        assertNull(shadowOf(home).getNextStartedActivity());
        confirm(home, DialogInterface.BUTTON_POSITIVE);
        // Only the positive button turns geotagging off, and the row goes back to its starting
        // state.
        assertFalse(GeotaggingLiveData.isEnabled());
        assertEquals(View.VISIBLE, activate.getVisibility());
        assertFalse(icon.isActive());
    }
}
