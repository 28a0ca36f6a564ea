/*
 * Robolectric tests of the menu screen, a RecyclerView of entries that start other screens. Here
 * the real NsdHelperService is created and its binder is handed to bindService, so the menu calls
 * a live service. A test listener records each cancelAll flag. Pairing state reaches the menu as a
 * sticky STATE_CHANGED broadcast through BroadcastHelper. Tests send it before or after the menu
 * starts, and the sticky copy is dropped after each test so it cannot leak into the next one. Rows
 * are found by their title after a manual layout.
 */
package de.melledor.cop.zx1companion.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import app.nsd.NsdState;
import app.connectivity.BroadcastHelper;
import de.melledor.cop.zx1companion.HomeScreenActivity;
import de.melledor.cop.zx1companion.NsdHelperService;
import de.melledor.cop.zx1companion.filetransfer.FileTransferService;
import de.melledor.cop.zx1companion.location.BleLocationService;
import de.melledor.cop.zx1companion.googleplay.R;
import de.melledor.cop.zx1companion.pairing.ConnectionSetupActivity;
import de.melledor.cop.zx1companion.remotecontrol.CameraStreamActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    /**
     * Must equal the action NsdHelperService broadcasts, since the menu learns the pairing state
     * through it.
     */
    private static final String STATE_CHANGED = "NsdHelperService.action.STATE_CHANGED";

    /**
     * One entry per cancelAll call, holding its deleteFromStore argument, in call order.
     */
    private final List<Boolean> cancelledUploads = new ArrayList<>();
    private ServiceController<NsdHelperService> nsdService;

    /** The real NSD service is bound; the other two stay out of reach. */
    @Before
    public void bindNsdService() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.declareComponentUnbindable(new ComponentName(app, BleLocationService.class));
        shadowApp.declareComponentUnbindable(new ComponentName(app, FileTransferService.class));
        Intent intent = new Intent(app, NsdHelperService.class);
        // create() runs only onCreate; the service is never started, only bound.
        nsdService = Robolectric.buildService(NsdHelperService.class, intent).create();
        NsdHelperService service = nsdService.get();
        service.setListener(new NsdHelperService.NsdEventListener() {
            @Override public void onHttpBaseUrlChanged(String baseUrl) { }
            @Override public void onUploadProgress(int pending, int total) { }
            @Override public void cancelAll(boolean deleteFromStore) { cancelledUploads.add(deleteFromStore); }
        });
        // Robolectric answers any bindService with an equal intent with this binder, so the menu
        // reaches this very service instance.
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, NsdHelperService.class), service.onBind(intent));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void forgetPairingState() {
        nsdService.destroy();
        // Sticky intents stay in the BroadcastHelper singleton after the test ends; forgetting
        // them keeps a paired state from reaching the next test's menu.
        BroadcastHelper.getInstance(RuntimeEnvironment.getApplication()).forgetStickyIntents(STATE_CHANGED);
    }

    /** The intent NsdHelperService.broadcastState sends while started. */
    private static void broadcastPaired(boolean paired) {
        Intent intent = new Intent(STATE_CHANGED);
        intent.putExtra(".extra.STATE", NsdState.STARTED);
        intent.putExtra(".extra.PAIRED", paired);
        intent.putExtra(".extra.WIFI_IS_HOTSPOT", false);
        // Sent sticky so that a menu registering later still receives the last state; the idle
        // delivers it to one already running.
        BroadcastHelper.getInstance(RuntimeEnvironment.getApplication()).sendSticky(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MenuActivity startMenu() {
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static TextView row(MenuActivity activity, int titleRes) {
        RecyclerView list = activity.findViewById(R.id.menuItemList);
        // Without change animations a changed row is rebound in place on the next layout.
        list.setItemAnimator(null);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        String title = activity.getString(titleRes);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.menuItem);
            // contentEquals compares characters, so a styled label still matches the plain title
            // string.
            if (title.contentEquals(label.getText())) {
                return label;
            }
        }
        // Throwing, not returning null, makes a missing row fail right away and name the title it
        // looked for.
        throw new AssertionError("no menu row " + title);
    }

    private static Intent clickAndGetStarted(MenuActivity activity, int titleRes) {
        row(activity, titleRes).performClick();
        // The click must start its screen synchronously for the intent to be there.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachEntryOpensItsScreen() {
        broadcastPaired(true);
        MenuActivity menu = startMenu();

        Intent home = clickAndGetStarted(menu, R.string.home);
        assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
        // Exact equality forbids any extra flag; NEW_TASK with CLEAR_TASK puts the home screen in
        // place of the whole task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertEquals(HelpActivity.class.getName(),
                clickAndGetStarted(menu, R.string.help).getComponent().getClassName());
        Intent notice = clickAndGetStarted(menu, R.string.data_protection_notice);
        assertEquals(WebViewActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("file:///android_asset/data_protection_notice.html",
                notice.getStringExtra(WebViewActivity.EXTRA_URL));
        assertEquals(AboutActivity.class.getName(),
                clickAndGetStarted(menu, R.string.about).getComponent().getClassName());
        // Help, the notice and about open on top of the menu without finishing it.
        assertFalse(menu.isFinishing());

        menu.findViewById(R.id.visitMelledorLink).performClick();
        Intent visit = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, visit.getAction());
        assertEquals(menu.getString(R.string.melledor_home_url), visit.getDataString());
        menu.findViewById(R.id.closeBtn).performClick();
        assertTrue(menu.isFinishing());

        // Live view and connections finish the menu, so each is tried on a new menu instance.
        MenuActivity liveView = startMenu();
        assertEquals(CameraStreamActivity.class.getName(),
                clickAndGetStarted(liveView, R.string.live_view).getComponent().getClassName());
        // The NSD service is told that the stream starts: pending uploads are cancelled.
        assertEquals(Collections.singletonList(false), cancelledUploads);
        // The list holds exactly one call, whose deleteFromStore argument was false.
        assertTrue(liveView.isFinishing());

        MenuActivity connections = startMenu();
        assertEquals(ConnectionSetupActivity.class.getName(),
                clickAndGetStarted(connections, R.string.connections).getComponent().getClassName());
        assertTrue(connections.isFinishing());
    }

    @Test
    public void liveViewIsEnabledOnlyWhilePaired() {
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MenuActivity menu = controller.get();
        // Before any STATE_CHANGED is sent the menu counts as unpaired. Live view is disabled
        // then, while rows such as help stay enabled.
        assertFalse(row(menu, R.string.live_view).isEnabled());
        assertTrue(row(menu, R.string.help).isEnabled());

        broadcastPaired(true);
        // broadcastPaired idles the looper, so the receiver has already run. row() lays out again
        // to pick up the rebound row.
        assertTrue(row(menu, R.string.live_view).isEnabled());

        broadcastPaired(false);
        assertFalse(row(menu, R.string.live_view).isEnabled());

        // A pairing that happens while the menu is stopped shows on its return.
        controller.stop();
        broadcastPaired(true);
        // Starting again and idling lets the menu take up the sticky state that was sent while it
        // was stopped.
        controller.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(row(menu, R.string.live_view).isEnabled());
        // Null means becoming enabled started no screen by itself.
        assertNull(shadowOf(menu).getNextStartedActivity());
    }
}
