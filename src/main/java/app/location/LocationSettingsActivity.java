/*
 * Activity base that leads the user through location and Bluetooth permissions and system
 * settings. For location, checkLocationPermissionsAndSettings requests permissions when needed;
 * once they are held or granted, LocationSettingsHelper checks settings with request code 2.
 * Results come back through the LocationSettingsCallbacks methods or onActivityResult. For
 * Bluetooth, checkBluetoothPermissionsAndSettings requests connect and advertise permissions, then
 * launches the system enable request if the adapter is off. Grants and settings success are
 * forwarded to BleLocationService when ServiceClient returns it. onCreate must run before any
 * check, since it creates both helpers and the ServiceClient.
 */
package app.location;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import de.melledor.cop.zx1companion.NsdHelperService;
import de.melledor.cop.zx1companion.common.ServiceClient;
import de.melledor.cop.zx1companion.filetransfer.FileTransferService;
import de.melledor.cop.zx1companion.googleplay.R;
import de.melledor.cop.zx1companion.location.BleLocationService;

import java.util.List;

import app.connectivity.BluetoothHelper;
import app.connectivity.Logger;
import app.location.settings.LocationSettingsCallbacks;
import app.location.settings.LocationSettingsHelper;

public abstract class LocationSettingsActivity extends PermissionActivity implements LocationSettingsCallbacks {
    /**
     * Requested together in one EasyPermissions request; see checkLocationPermissionsAndSettings
     * for when holding only one is enough.
     */
    private static final String[] LOCATION_PERMISSIONS = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
    private static final String[] BLUETOOTH_PERMISSIONS = new String[]{"android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_ADVERTISE"};

    private BluetoothHelper bluetooth;
    private LocationSettingsHelper locationSettings;

    protected ServiceClient serviceClient;

    private final ActivityResultCallback<ActivityResult> bluetoothEnableCallback = result -> this.onBluetoothEnableResult(result);
    /**
     * Registered during field initialization, before the activity starts, as the Activity Result
     * API requires.
     */
    private final ActivityResultLauncher<Intent> bluetoothEnableLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this.bluetoothEnableCallback);

    /**
     * Returns at once if Bluetooth is on. With permission, it launches the system enable request,
     * whose result is only logged. Without permission, it just logs a warning.
     */
    private void checkBluetoothSettings() {
        if (this.bluetooth.isBluetoothEnabled()) {
            Logger.debug(getLogTag(), "checkBluetoothSettings(): Bluetooth enabled");
            return;
        }
        if (this.bluetooth.hasBluetoothPermission()) {
            Logger.debug(getLogTag(), "checkBluetoothSettings(): Try to enable Bluetooth");
            Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
            this.bluetoothEnableLauncher.launch(intent, null);
            return;
        }
        Logger.warn(getLogTag(), "checkBluetoothSettings(): No permissions to enable Bluetooth");
    }

    /**
     * Returns true when permissions are already held. Otherwise it starts a request and returns
     * false, so the settings check waits until onPermissionsGranted reports the grant.
     */
    private boolean checkBluetoothPermissions() {
        if (this.bluetooth.hasBluetoothPermission()) {
            Logger.debug(getLogTag(), "checkBluetoothPermissions(): permissions granted");
            return true;
        }
        Logger.debug(getLogTag(), "checkBluetoothPermissions(): request permissions");
        requestAppPermissions(getBluetoothPermissionRationale(), BLUETOOTH_PERMISSIONS);
        return false;
    }

    private String getBluetoothPermissionRationale() {
        return getString(R.string.bluetooth_permission_request_rationale);
    }

    private String getLocationPermissionRationale() {
        // On API 28+ it picks the geotagging_and_network_name text when GeotaggingLiveData is
        // enabled and network_name otherwise; below API 28 it always picks the geotagging text.
        return getString(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? GeotaggingLiveData.isEnabled() ? R.string.location_permission_request_rationale_geotagging_and_network_name : R.string.location_permission_request_rationale_network_name : R.string.location_permission_request_rationale_geotagging);
    }

    private void onBluetoothEnableResult(ActivityResult result) {
        Logger.debug(getLogTag(), "Bluetooth enable callback: resultCode=" + result.getResultCode());
    }

    private void onBluetoothPermissionsGranted() {
        // When getService yields null, the service is not told and only the settings check runs.
        BleLocationService service = this.serviceClient.getService(BleLocationService.class);
        if (service != null) {
            service.onBluetoothPermissionGranted();
        }
        checkBluetoothSettings();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Runs first so PermissionActivity logs the grant and marks the request finished.
        super.onPermissionsGranted(requestCode, perms);
        // Location grants take precedence. Example: [BLUETOOTH_CONNECT] goes to
        // onBluetoothPermissionsGranted, but [ACCESS_FINE_LOCATION, BLUETOOTH_CONNECT] goes only
        // to onLocationPermissionsGranted, and a list with neither kind does nothing.
        if (!perms.contains("android.permission.ACCESS_COARSE_LOCATION") && !perms.contains("android.permission.ACCESS_FINE_LOCATION")) {
            if (perms.contains("android.permission.BLUETOOTH_CONNECT") || perms.contains("android.permission.BLUETOOTH_ADVERTISE")) {
                onBluetoothPermissionsGranted();
                return;
            }
            return;
        }
        onLocationPermissionsGranted();
    }

    @Override
    public void onLocationSettingsError(LocationError status) {
        // Only logged; no service is told about errors.
        Logger.debug(getLogTag(), "onLocationSettingsError(" + status + ")");
    }

    @Override
    public void onLocationSettingsResultUnspecified() {
        Logger.debug(getLogTag(), "onLocationSettingsResultUnspecified()");
    }

    // No rationale for fine location when the user has just come back from the system settings
    @Override
    protected boolean shouldShowRationale(String permission) {
        boolean shouldShow = super.shouldShowRationale(permission);
        return (shouldShow && "android.permission.ACCESS_FINE_LOCATION".equals(permission) && isReturnedFromSettings()) ? false : shouldShow;
    }

    public void checkBluetoothPermissionsAndSettings() {
        Logger.debug(getLogTag(), "checkBluetoothPermissionsAndSettings()");
        if (checkBluetoothPermissions()) {
            checkBluetoothSettings();
        }
    }

    public void checkLocationPermissionsAndSettings(boolean force) {
        Logger.debug(getLogTag(), "checkLocationPermissionsAndSettings()");
        // Fine location held: settings check. Only coarse held: settings check, unless force is
        // true, which requests again. Neither held: request.
        if (!hasPermissions("android.permission.ACCESS_FINE_LOCATION") && (!hasPermissions("android.permission.ACCESS_COARSE_LOCATION") || force)) {
            requestAppPermissions(getLocationPermissionRationale(), LOCATION_PERMISSIONS);
        } else {
            checkLocationSettings();
        }
    }

    protected void checkLocationSettings() {
        Logger.debug(getLogTag(), "checkLocationSettings()");
        // The same request code 2 is matched in onActivityResult to route the resolution result
        // back here.
        this.locationSettings.checkSettings(this, 2, this);
    }

    public void onLocationPermissionsGranted() {
        BleLocationService service = this.serviceClient.getService(BleLocationService.class);
        if (service != null) {
            service.onLocationPermissionGranted();
        }
        checkLocationSettings();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2) {
            // Any other result, cancel included, is reported as location services disabled.
            if (resultCode == RESULT_OK) {
                onLocationSettingsOk();
            } else {
                onLocationSettingsError(LocationError.LOCATION_SERVICES_DISABLED);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.locationSettings = new LocationSettingsHelper(this);
        this.bluetooth = new BluetoothHelper(this);
        // Passes null where ServiceBoundActivity passes itself as ServiceCallback, so this class
        // looks services up with getService when it needs them.
        this.serviceClient = new ServiceClient(this, getLifecycle(), null, BleLocationService.class, NsdHelperService.class, FileTransferService.class);
    }

    @Override
    public void onLocationSettingsOk() {
        Logger.debug(getLogTag(), "onLocationSettingsOk()");
        // Reached from LocationSettingsHelper and from onActivityResult with RESULT_OK; without a
        // service, success is only logged.
        BleLocationService service = this.serviceClient.getService(BleLocationService.class);
        if (service != null) {
            service.onLocationSettingsOk();
        }
    }
}
