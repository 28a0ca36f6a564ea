package de.melledor.cop.zx1companion.location;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import app.location.GeotaggingLiveData;
import de.melledor.cop.zx1companion.googleplay.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraGattServer.class)
public class BleLocationServiceTest {
    private static final byte[] NO_POSITION = {0, 0};
    // 48.1234567 N, 11.5 E
    private static final byte[] POSITION = {4, 0, (byte) 0x87, 0x0E, (byte) 0xAF, 0x1C, (byte) 0xC0, (byte) 0xC2, (byte) 0xDA, 0x06};

    private final Application app = RuntimeEnvironment.getApplication();
    private BluetoothAdapter adapter;
    private ShadowLocationManager locationManager;
    private ServiceController<BleLocationService> service;

    /** Geotagging switched on, on a phone that allows it, with a screen bound to the service. */
    @Before
    public void phoneReadyForGeotagging() {
        adapter = GeotaggingPhone.ready(app);
        locationManager = shadowOf(app.getSystemService(LocationManager.class));
        GeotaggingLiveData.setEnabled(true);
        service = Robolectric.buildService(BleLocationService.class).create().bind();
        idle();
    }

    @After
    public void geotaggingOff() {
        GeotaggingLiveData.setEnabled(false);
        service.destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Location fix() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.1234567);
        location.setLongitude(11.5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void positionFromTheLocationManagerReachesTheConnectedCamera() {
        CameraGattServer server = CameraGattServer.last;
        assertEquals(UUID.fromString("00001819-0000-1000-8000-00805f9b34fb"), server.service.getUuid());
        assertEquals(1, shadowOf(adapter.getBluetoothLeAdvertiser()).getAdvertisementRequestCount());
        BluetoothDevice camera = adapter.getRemoteDevice("00:11:22:33:44:55");
        server.connect(camera);
        assertArrayEquals(NO_POSITION, server.lastNotified());
        assertArrayEquals(NO_POSITION, server.read(camera));

        Location location = fix();
        locationManager.simulateLocation(location);
        idle();
        assertArrayEquals(POSITION, server.lastNotified());
        assertArrayEquals(POSITION, server.read(camera));
    }

    @Test
    public void aCameraLeavingWhileAPositionIsSentLeavesTheOtherServed() {
        CameraGattServer server = CameraGattServer.last;
        BluetoothDevice camera = adapter.getRemoteDevice("00:11:22:33:44:55");
        BluetoothDevice secondCamera = adapter.getRemoteDevice("00:11:22:33:44:66");
        server.connect(camera);
        server.connect(secondCamera);
        // The system reports one camera leaving on its own thread, while the other is being told.
        server.whileNotifying = told -> {
            Thread binder = new Thread(() -> server.disconnect(told == camera ? secondCamera : camera));
            binder.start();
            try {
                binder.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        };

        locationManager.simulateLocation(fix());
        idle();
        assertArrayEquals(POSITION, server.lastNotified());
        assertArrayEquals(POSITION, server.read(camera));
    }

    @Test
    public void notificationActionTurnsGeotaggingOffAndTellsTheCameraThereIsNoPosition() {
        CameraGattServer server = CameraGattServer.last;
        BluetoothDevice camera = adapter.getRemoteDevice("00:11:22:33:44:55");
        server.connect(camera);
        locationManager.simulateLocation(fix());
        idle();
        service.unbind();
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.location_sending), shadowOf(notification).getContentText().toString());
        Intent action = shadowOf(notification.actions[0].actionIntent).getSavedIntent();

        service.withIntent(action).startCommand(0, 1);
        idle();
        assertFalse(GeotaggingLiveData.isEnabled());
        assertArrayEquals(NO_POSITION, server.lastNotified());
        assertTrue(server.isClosed());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void locationSwitchedOffStopsTheServerAfterTellingTheCameraThereIsNoPosition() {
        CameraGattServer server = CameraGattServer.last;
        server.connect(adapter.getRemoteDevice("00:11:22:33:44:55"));
        locationManager.simulateLocation(fix());
        idle();
        assertArrayEquals(POSITION, server.lastNotified());

        // As on a phone, switching location off also switches its providers off.
        locationManager.setLocationEnabled(false);
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertArrayEquals(NO_POSITION, server.lastNotified());
        assertTrue(server.isClosed());
    }
}
