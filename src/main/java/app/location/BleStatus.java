/*
 * Six Bluetooth status constants with no fields or methods.
 */
package app.location;

public enum BleStatus {
    NONE,
    BLE_NOT_SUPPORTED,
    BLUETOOTH_DISABLED,
    BLE_MULTI_ADV_NOT_SUPPORTED,
    BLUETOOTH_PERMISSION_DENIED,
    OTHER_ERROR
}
