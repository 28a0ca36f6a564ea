/*
 * Drives the connection setup screen through its toggles and continue button and checks which
 * wizard it starts. Before each test, a created BleLocationService is registered as the only
 * bindable service so the geotagging toggle can reach it. After each test, the static geotagging
 * flag is turned off so it does not leak into the next one. Every click is followed by idling the
 * main looper so posted work has run before asserting. Started intents are replayed into a
 * PairingActivity to read the step counter on its first page.
 */
package de.melledor.cop.zx1companion.pairing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import app.location.GeotaggingLiveData;
import de.melledor.cop.zx1companion.NsdHelperService;
import de.melledor.cop.zx1companion.filetransfer.FileTransferService;
import de.melledor.cop.zx1companion.googleplay.R;
import de.melledor.cop.zx1companion.location.BleLocationService;
import de.melledor.cop.zx1companion.settings.MenuActivity;

@RunWith(RobolectricTestRunner.class)
public class ConnectionSetupActivityTest {

    /** The real geotagging service is what the screen binds; the other two stay out of reach. */
    @Before
    public void bindGeotaggingService() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        // Only the geotagging service answers a bind; the other two are refused.
        shadowApp.declareComponentUnbindable(new ComponentName(app, NsdHelperService.class));
        shadowApp.declareComponentUnbindable(new ComponentName(app, FileTransferService.class));
        Intent intent = new Intent(app, BleLocationService.class);
        // Kept only for its binder; this test never destroys it.
        BleLocationService service = Robolectric.buildService(BleLocationService.class, intent).create().get();
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, BleLocationService.class), service.onBind(intent));
    }

    @After
    public void geotaggingOff() {
        // setEnabled is called statically, so the flag outlives a test unless it is reset here.
        GeotaggingLiveData.setEnabled(false);
    }

    private static void idle() {
        // Runs everything queued on the main looper up to now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ConnectionSetupActivity setUp() {
        ConnectionSetupActivity activity =
                Robolectric.buildActivity(ConnectionSetupActivity.class).setup().get();
        idle();
        return activity;
    }

    private static Intent clickContinue(ConnectionSetupActivity activity) {
        activity.findViewById(R.id.continueBtn).performClick();
        idle();
        // Null when the click started nothing; reading the intent also removes it from
        // Robolectric's queue of started activities.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the wizard the intent names and returns the step text its first page shows. */
    private static String firstStepText(Intent intent) {
        // The intent from continue is replayed into a fresh wizard, so its extras decide how many
        // steps there are.
        PairingActivity pairing = Robolectric.buildActivity(PairingActivity.class, intent).setup().get();
        idle();
        // ViewPager2's FragmentStateAdapter tags each page f followed by its id; f0 is the first
        // page.
        Fragment page = pairing.getSupportFragmentManager().findFragmentByTag("f0");
        return ((TextView) page.requireView().findViewById(R.id.stepNumber)).getText().toString();
    }

    @Test
    public void continueWithHotspotOpensTheThreeStepWizard() {
        ConnectionSetupActivity activity = setUp();
        // Hotspot switched on, so continue should carry the hotspot extra as true.
        activity.findViewById(R.id.toggleButtonHotspot).performClick();
        idle();

        Intent intent = clickContinue(activity);
        assertEquals(PairingActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra(PairingActivity.EXTRA_HOTSPOT_PAIRING, false));
        // step_x_of_y filled with 1 and 3 is the first page's counter in a three-step wizard.
        assertEquals(activity.getString(R.string.step_x_of_y, 1, 3), firstStepText(intent));
    }

    @Test
    public void sameWifiTurnsHotspotOffAndOpensTheTwoStepWizard() {
        ConnectionSetupActivity activity = setUp();
        CompoundButton hotspot = activity.findViewById(R.id.toggleButtonHotspot);
        // Hotspot is checked first, so the test proves that choosing same Wi-Fi unchecks it.
        hotspot.performClick();
        idle();
        activity.findViewById(R.id.toggleButtonWifi).performClick();
        idle();
        assertFalse(hotspot.isChecked());

        Intent intent = clickContinue(activity);
        assertEquals(PairingActivity.class.getName(), intent.getComponent().getClassName());
        // The default passed is true, so this fails unless the extra is present and false.
        assertFalse(intent.getBooleanExtra(PairingActivity.EXTRA_HOTSPOT_PAIRING, true));
        assertEquals(activity.getString(R.string.step_x_of_y, 1, 2), firstStepText(intent));
    }

    @Test
    public void geotaggingToggleFollowsTheServiceFlagAndAloneOpensTheLocationWizard() {
        // Set before the screen is built, so the toggle has to pick the flag up when created.
        GeotaggingLiveData.setEnabled(true);
        ConnectionSetupActivity activity = setUp();
        CompoundButton geotagging = activity.findViewById(R.id.toggleButtonGeotagging);
        assertTrue(geotagging.isChecked());
        // Clicking the toggle writes the flag back through GeotaggingLiveData.
        geotagging.performClick();
        idle();
        assertFalse(GeotaggingLiveData.isEnabled());
        // With geotagging off and no connection mode chosen, continue starts nothing.
        assertNull(clickContinue(activity));
        // No idle is needed here; the menu start is already queued when performClick returns.
        activity.findViewById(R.id.menuButton).performClick();
        assertEquals(MenuActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With geotagging on again and no connection mode chosen, continue goes straight to the
        // location wizard.
        geotagging.performClick();
        idle();
        assertTrue(GeotaggingLiveData.isEnabled());
        Intent intent = clickContinue(activity);
        assertEquals(LocationPairingActivity.class.getName(), intent.getComponent().getClassName());
    }
}
