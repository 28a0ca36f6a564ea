/*
 * Sets up a Robolectric phone for the geotagging tests. ready grants every permission and switches
 * on what the BLE location feature needs, then returns the adapter so a test can turn Bluetooth
 * back off. serviceForScreens creates the real BleLocationService and routes an activity's bind to
 * its binder. Call ready first: tests that take something away do so after it, since ready grants
 * everything.
 */
package de.melledor.cop.zx1companion.location;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import de.melledor.cop.zx1companion.NsdHelperService;
import de.melledor.cop.zx1companion.filetransfer.FileTransferService;

/** A phone with BLE advertising, Bluetooth and location on and every permission given. */
public final class GeotaggingPhone {
    /**
     * Location plus the Bluetooth runtime permissions; ready grants all four at once.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADVERTISE};

    private GeotaggingPhone() {
    }

    public static BluetoothAdapter ready(Application app) {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Declares BLE as a system feature, so a hasSystemFeature check for it passes.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // Marks the adapter as able to advertise, on top of being enabled.
        shadowOf(adapter).setIsMultipleAdvertisementSupported(true);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        return adapter;
    }

    /** The real geotagging service, handed to the screens that bind it; the other two stay out of reach. */
    public static ServiceController<BleLocationService> serviceForScreens(Application app) {
        ShadowApplication shadowApp = shadowOf(app);
        // These two are made unbindable, so binds to them fail instead of reaching services the
        // test never built.
        shadowApp.declareComponentUnbindable(new ComponentName(app, NsdHelperService.class));
        shadowApp.declareComponentUnbindable(new ComponentName(app, FileTransferService.class));
        Intent intent = new Intent(app, BleLocationService.class);
        // create() runs onCreate only; the controller is returned so the caller can destroy the
        // service when done.
        ServiceController<BleLocationService> service = Robolectric.buildService(BleLocationService.class, intent).create();
        // An activity binding with an equal intent gets this service's own binder in
        // onServiceConnected.
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, BleLocationService.class), service.get().onBind(intent));
        return service;
    }
}
