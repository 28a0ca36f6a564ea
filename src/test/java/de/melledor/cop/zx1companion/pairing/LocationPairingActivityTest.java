/*
 * Tests the two-page location pairing wizard on a phone prepared by GeotaggingPhone, with
 * CameraGattServer recording the GATT server. Each test readies the phone and turns geotagging on,
 * may then take away Bluetooth or a permission, and only then calls wizard(). That way the first
 * page sees the reduced state when it is created. The choreographer is paused, so screens move
 * only when idle() advances the clock. The second page is driven through CameraGattServer.last to
 * play a camera connecting.
 */
package de.melledor.cop.zx1companion.pairing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import app.location.GeotaggingLiveData;
import de.melledor.cop.zx1companion.HomeScreenActivity;
import de.melledor.cop.zx1companion.googleplay.R;
import de.melledor.cop.zx1companion.location.BleLocationService;
import de.melledor.cop.zx1companion.location.CameraGattServer;
import de.melledor.cop.zx1companion.location.GeotaggingPhone;

/**
 * Swaps in CameraGattServer so the test can drive connections and read notifications.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraGattServer.class)
public class LocationPairingActivityTest {
    /**
     * Listed in the order the wizard requests them; assertArrayEquals below also checks order.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    private static final String[] BLUETOOTH = {Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE};

    private final Application app = RuntimeEnvironment.getApplication();
    private BluetoothAdapter adapter;
    private ServiceController<BleLocationService> service;
    private ActivityController<LocationPairingActivity> screen;

    /** Frames come only as the clock is advanced, since step 2's waiting dots animate without end. */
    @Before
    public void geotaggingOn() {
        ShadowChoreographer.setPaused(true);
        adapter = GeotaggingPhone.ready(app);
        // Every wizard here is built with geotagging already on.
        GeotaggingLiveData.setEnabled(true);
    }

    @After
    public void geotaggingOff() {
        GeotaggingLiveData.setEnabled(false);
        // The screen is destroyed first, so it unbinds while the service still exists; both fields
        // are set by wizard(), which every test must call.
        screen.destroy();
        service.destroy();
    }

    /** Two clock steps: what is due runs in the first, the frames (and rebinds) it asked for in the second. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private LocationPairingActivity wizard() {
        service = GeotaggingPhone.serviceForScreens(app);
        // setup() brings the activity to resumed; the idle after it lets the bind and first frames
        // land.
        screen = Robolectric.buildActivity(LocationPairingActivity.class).setup();
        idle();
        return screen.get();
    }

    private static View page(LocationPairingActivity activity, int index) {
        // Works only once the pager has created that page; otherwise the lookup finds no fragment
        // and throws.
        return activity.getSupportFragmentManager().findFragmentByTag("f" + index).requireView();
    }

    @Test
    public void bluetoothOffAndLocationPermissionMissingShowOnStepOneAndTheirButtonsAskForThem() {
        // Broken before wizard(), so step one sees it when it first draws.
        shadowOf(adapter).setEnabled(false);
        shadowOf(app).denyPermissions(LOCATION);
        LocationPairingActivity activity = wizard();
        View step = page(activity, 0);
        StatusIconView bluetoothIcon = step.findViewById(R.id.bluetoothStatusIcon);
        View bluetoothEnable = step.findViewById(R.id.bluetoothEnableButton);
        TextView locationError = step.findViewById(R.id.locationErrorText);
        View locationEnable = step.findViewById(R.id.locationEnableButton);
        assertEquals(View.VISIBLE, bluetoothEnable.getVisibility());
        assertEquals(View.GONE, step.findViewById(R.id.bluetoothErrorText).getVisibility());
        assertFalse(bluetoothIcon.isActive());
        assertEquals(View.VISIBLE, locationEnable.getVisibility());
        assertEquals(activity.getString(R.string.location_permission_missing), locationError.getText().toString());

        // With Bluetooth off but its permission granted, the button asks the system to enable the
        // adapter for a result.
        bluetoothEnable.performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadow.getNextStartedActivityForResult().intent.getAction());

        locationEnable.performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertArrayEquals(LOCATION, request.requestedPermissions);
        // Robolectric only records the permission request, so the grant is applied and the result
        // is delivered by hand; idle then lets the page refresh.
        shadowOf(app).grantPermissions(LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, LOCATION,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(View.GONE, locationEnable.getVisibility());
        assertEquals(View.GONE, locationError.getVisibility());
    }

    @Test
    public void bluetoothPermissionMissingShowsOnStepOneAndItsButtonRequestsIt() {
        // Only the Bluetooth permissions are taken; location stays granted, so its icon shows
        // active.
        shadowOf(app).denyPermissions(BLUETOOTH);
        LocationPairingActivity activity = wizard();
        View step = page(activity, 0);
        assertEquals(activity.getString(R.string.bluetooth_permission_missing),
                ((TextView) step.findViewById(R.id.bluetoothErrorText)).getText().toString());
        assertTrue(((StatusIconView) step.findViewById(R.id.locationStatusIcon)).isActive());

        // While the permission is missing, the same enable button requests the permissions instead
        // of starting the enable intent.
        step.findViewById(R.id.bluetoothEnableButton).performClick();
        assertArrayEquals(BLUETOOTH, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void stepTwoOffersFinishOnceTheCameraConnectsOverBle() {
        LocationPairingActivity activity = wizard();
        // Next on page 0 moves the pager to page 1, tagged f1.
        page(activity, 0).findViewById(R.id.nextBtn).performClick();
        idle();
        View step = page(activity, 1);
        View finish = step.findViewById(R.id.finishBtn);
        assertEquals(View.GONE, finish.getVisibility());

        // Plays the camera connecting to the app's GATT server through its callback.
        CameraGattServer.last.connect(adapter.getRemoteDevice("00:11:22:33:44:55"));
        // Lets the connection state reach the page before checking it.
        idle();
        assertEquals(View.VISIBLE, finish.getVisibility());
        assertEquals(View.VISIBLE, step.findViewById(R.id.cameraConnectedText).getVisibility());
        finish.performClick();
        assertEquals(HomeScreenActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
