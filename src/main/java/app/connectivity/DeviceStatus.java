/*
 * Immutable snapshot of a service state, two detail strings, one Bluetooth error and one location
 * error. Its helpers turn each error into a string resource id and a view visibility for display.
 * Constructors that leave out details or errors fill in empty strings and NONE.
 */
package app.connectivity;

import android.view.View;

import de.melledor.cop.zx1companion.googleplay.R;

import app.location.BleStatus;
import app.location.LocationError;
import app.location.ServiceState;

public class DeviceStatus {
    public final ServiceState state;
    public final String firstDetail;
    public final String secondDetail;
    public final BleStatus bluetoothError;
    public final LocationError locationError;

    public DeviceStatus(ServiceState state) {
        this(state, "", "", BleStatus.NONE, LocationError.NONE);
    }

    public DeviceStatus(ServiceState state, String firstDetail, String secondDetail) {
        this(state, firstDetail, secondDetail, BleStatus.NONE, LocationError.NONE);
    }

    public DeviceStatus(ServiceState state, String firstDetail, String secondDetail, BleStatus bluetoothError, LocationError locationError) {
        this.state = state;
        this.firstDetail = firstDetail;
        this.secondDetail = secondDetail;
        this.bluetoothError = bluetoothError;
        this.locationError = locationError;
    }

    public DeviceStatus(ServiceState state, BleStatus bluetoothError, LocationError locationError) {
        this(state, "", "", bluetoothError, locationError);
    }

    /**
     * NONE and BLUETOOTH_DISABLED map to the empty string resource. Any constant not listed here
     * throws IllegalArgumentException.
     */
    public int getBluetoothErrorMessage() {
        switch (bluetoothError) {
            case NONE:
            case BLUETOOTH_DISABLED:
                return R.string.empty;
            case BLE_NOT_SUPPORTED:
            case BLE_MULTI_ADV_NOT_SUPPORTED:
                return R.string.geotagging_not_supported;
            case BLUETOOTH_PERMISSION_DENIED:
                return R.string.bluetooth_permission_missing;
            case OTHER_ERROR:
                return R.string.general_error_text;
            default:
                throw new IllegalArgumentException(bluetoothError.toString());
        }
    }

    /**
     * VISIBLE exactly for the errors whose message is not empty. NONE, BLUETOOTH_DISABLED and any
     * unlisted constant give GONE, so unlike getBluetoothErrorMessage this method never throws.
     */
    public int getBluetoothErrorVisibility() {
        switch (bluetoothError) {
            case BLE_NOT_SUPPORTED:
            case BLE_MULTI_ADV_NOT_SUPPORTED:
            case BLUETOOTH_PERMISSION_DENIED:
            case OTHER_ERROR:
                return View.VISIBLE;
            default:
                return View.GONE;
        }
    }

    public int getLocationErrorMessage() {
        switch (locationError) {
            case NONE:
            case LOCATION_SERVICES_DISABLED:
                return R.string.empty;
            case LOCATION_PERMISSION_DENIED:
                return R.string.location_permission_missing;
            case OTHER_ERROR:
                return R.string.general_error_text;
            default:
                throw new IllegalArgumentException(locationError.toString());
        }
    }

    /**
     * Same split as the location message: NONE and LOCATION_SERVICES_DISABLED hide the error, and
     * every other value shows it, including values getLocationErrorMessage would reject.
     */
    public int getLocationErrorVisibility() {
        return (locationError == LocationError.NONE || locationError == LocationError.LOCATION_SERVICES_DISABLED) ? View.GONE : View.VISIBLE;
    }

    /**
     * A disabled adapter or disabled location services counts as an error here, even though its
     * message is empty.
     */
    public boolean hasError() {
        return bluetoothError != BleStatus.NONE || locationError != LocationError.NONE;
    }

    /**
     * Only a denied permission or a disabled adapter counts; unsupported hardware and OTHER_ERROR
     * do not.
     */
    public boolean isBluetoothBlocked() {
        return bluetoothError == BleStatus.BLUETOOTH_PERMISSION_DENIED || bluetoothError == BleStatus.BLUETOOTH_DISABLED;
    }

    public boolean isLocationBlocked() {
        return locationError == LocationError.LOCATION_PERMISSION_DENIED || locationError == LocationError.LOCATION_SERVICES_DISABLED;
    }
}
