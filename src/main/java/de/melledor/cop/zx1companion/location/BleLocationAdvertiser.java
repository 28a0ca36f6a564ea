/*
 * Runs a Bluetooth LE peripheral that publishes a position to connected centrals through one
 * readable, notifiable GATT characteristic. start() keeps the listener and then checks the adapter
 * state, multi-advertisement support and permissions. If all pass, it opens the GATT server, adds
 * the service and begins connectable advertising; close() stops both and forgets every device.
 * updatePosition() encodes coordinates into the shared characteristic and pushes them to each
 * device the server callback has recorded as connected, and reads are answered from that same
 * stored value. Errors and connection changes are posted to the main looper and reach the listener
 * there.
 */
package de.melledor.cop.zx1companion.location;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Handler;
import android.os.ParcelUuid;

import java.util.Arrays;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

import app.connectivity.Logger;
import app.connectivity.PermissionUtils;

import app.location.BleStatus;

public class BleLocationAdvertiser {

    /**
     * These UUIDs are used both to build the GATT service and to advertise it, so a central that
     * filters scans by SERVICE_UUID finds the same service it later connects to.
     */
    private static final UUID SERVICE_UUID = UUID.fromString("00001819-0000-1000-8000-00805f9b34fb");
    private static final UUID CHARACTERISTIC_UUID = UUID.fromString("00002a67-0000-1000-8000-00805f9b34fb");
    private static final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Both callbacks are always delivered on the main thread, because they are only invoked from
     * runnables posted to the main-looper handler.
     */
    public interface AdvertiserListener {
        void onConnectionChanged(boolean connected);
        void onError(BleStatus error);
    }

    /**
     * Written by start() and close() and read only inside posted runnables. Each dispatch copies
     * it into a local first, so a concurrent close() cannot null it between the check and the
     * call.
     */
    private AdvertiserListener listener;

    private final Context context;
    private final Handler handler;
    private final BluetoothManager bluetoothManager;
    private final BluetoothAdapter bluetoothAdapter;
    /**
     * Non-null between a successful openGattServer and stopAdvertising(). It doubles as the
     * "started" flag: startAdvertising() does nothing while it is set, and notifyDevice() and
     * sendResponse() do nothing while it is null.
     */
    private BluetoothGattServer gattServer;
    private BluetoothLeAdvertiser advertiser;
    /**
     * Built once in the constructor and reused across every start/stop cycle. The last value set
     * survives a restart and is what a newly connected device is sent or reads.
     */
    private final BluetoothGattCharacteristic locationCharacteristic;
    /**
     * Devices that get every position notification. It is filled and emptied only by
     * onConnectionStateChange and cleared by close(). Those run on a binder thread while positions
     * are sent from another, so each send walks a snapshot of the set.
     */
    private final Set<BluetoothDevice> connectedDevices;
    /**
     * Last connection state reported to the listener, used by setConnected() so that only real
     * changes are posted.
     */
    private boolean connected;

    /**
     * Never touches the radio. If the system has no BluetoothManager, the adapter is null as well
     * and the failure is reported only when start() runs, as BLE_NOT_SUPPORTED.
     */
    public BleLocationAdvertiser(Context ctx) {
        context = ctx;
        handler = new Handler(context.getMainLooper());
        bluetoothManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = (bluetoothManager != null) ? bluetoothManager.getAdapter() : null;
        locationCharacteristic = buildCharacteristic();
        connectedDevices = new CopyOnWriteArraySet<>();
    }

    public void close() {
        // The listener is cleared first so that runnables already queued, and the
        // setConnected(false) posted below, find it null when they run and are dropped.
        listener = null;
        stopAdvertising();
        // This must run after stopAdvertising(), whose clearPosition() still needs these devices
        // to send the zero value.
        connectedDevices.clear();
        setConnected(false);
    }

    /**
     * Safe to call before start(): the value is kept in the characteristic even when no device or
     * server exists yet, and it is sent when a device next connects.
     */
    public void updatePosition(double latitude, double longitude) {
        locationCharacteristic.setValue(encodePosition(latitude, longitude));
        notifyAllDevices(locationCharacteristic);
    }

    /**
     * Leaves only the two flag bytes, both zero, with no coordinates. stopAdvertising() uses this
     * so subscribers see the position withdrawn before the server closes.
     */
    public void clearPosition() {
        locationCharacteristic.setValue(new byte[]{0, 0});
        notifyAllDevices(locationCharacteristic);
    }

    /**
     * If a server is already open, a second call only replaces the listener and does not restart
     * advertising.
     */
    public void start(AdvertiserListener connListener) {
        listener = connListener;
        startAdvertising();
    }

    private synchronized void startAdvertising() {
        Logger.debug("BleLocationHelper","startAdvertising()");
        // Checks run from cheapest to most invasive. Each failure posts one specific BleStatus and
        // returns before a server is opened, so a later start() can try again.
        if (gattServer == null) {
            if (bluetoothManager != null && bluetoothAdapter != null) {
                if (!bluetoothAdapter.isEnabled()) {
                    notifyError(BleStatus.BLUETOOTH_DISABLED);
                    return;
                }
                if (!bluetoothAdapter.isMultipleAdvertisementSupported()) {
                    notifyError(BleStatus.BLE_MULTI_ADV_NOT_SUPPORTED);
                    return;
                }
                if (!PermissionUtils.hasBluetoothPermissions(context)) {
                    notifyError(BleStatus.BLUETOOTH_PERMISSION_DENIED);
                    return;
                }
                // The GATT server must exist and hold the service before advertising begins,
                // otherwise a central could connect to an advertised service that is not there
                // yet.
                gattServer = bluetoothManager.openGattServer(context, gattServerCallback);
                if (gattServer == null || !gattServer.addService(buildService(locationCharacteristic))) {
                    notifyError(BleStatus.OTHER_ERROR);
                    return;
                }
                advertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
                if (advertiser == null) {
                    notifyError(BleStatus.BLE_MULTI_ADV_NOT_SUPPORTED);
                    return;
                }
                // Success or failure arrives later on advertiseCallback; this call does not report
                // it.
                advertiser.startAdvertising(buildAdvertiseSettings(), buildAdvertiseData(), buildScanResponseData(), advertiseCallback);
            } else {
                notifyError(BleStatus.BLE_NOT_SUPPORTED);
            }
        }
    }

    /**
     * Synchronized on the same monitor as startAdvertising(), so a start and stop cannot
     * interleave. clearPosition() re-enters that monitor through notifyDevice(), which Java locks
     * allow.
     */
    private synchronized void stopAdvertising() {
        Logger.debug("BleLocationHelper","stopAdvertising()");
        if (gattServer != null) {
            // Must precede gattServer.close(), because notifyDevice() sends nothing once the
            // server is gone.
            clearPosition();
            gattServer.close();
            gattServer = null;
        }
        if (advertiser != null) {
            advertiser.stopAdvertising(advertiseCallback);
            advertiser = null;
        }
    }

    // Private

    private AdvertiseData buildAdvertiseData() {
        // The main packet carries the service UUID and TX power. The device name goes into the
        // separate scan response, which keeps each packet smaller.
        AdvertiseData.Builder dataBuilder = new AdvertiseData.Builder();
        dataBuilder.setIncludeTxPowerLevel(true);
        dataBuilder.addServiceUuid(new ParcelUuid(SERVICE_UUID));
        return dataBuilder.build();
    }

    private AdvertiseSettings buildAdvertiseSettings() {
        AdvertiseSettings.Builder settingsBuilder = new AdvertiseSettings.Builder();
        settingsBuilder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED);
        settingsBuilder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM);
        // Connectable advertising is required for centrals to open the GATT connection that reads
        // and subscriptions use.
        settingsBuilder.setConnectable(true);
        return settingsBuilder.build();
    }


    private BluetoothGattService buildService(BluetoothGattCharacteristic characteristic) {
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic);
        return service;
    }

    /**
     * Offers notify and read but not indicate. notifyAllDevices() therefore always sends
     * unconfirmed notifications for this characteristic.
     */
    private BluetoothGattCharacteristic buildCharacteristic() {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC_UUID,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
            BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.addDescriptor(buildDescriptor());
        // The initial value matches what clearPosition() writes, so a read before any position
        // arrives returns the same "no position" bytes.
        characteristic.setValue(new byte[]{0, 0});
        return characteristic;
    }

    /**
     * One descriptor object belongs to the single characteristic, so a write from any central
     * replaces the value every central then reads.
     */
    private static BluetoothGattDescriptor buildDescriptor() {
        BluetoothGattDescriptor descriptor = new BluetoothGattDescriptor(DESCRIPTOR_UUID,
            BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ);
        descriptor.setValue(new byte[]{0, 0});
        return descriptor;
    }

    private AdvertiseData buildScanResponseData() {
        AdvertiseData.Builder dataBuilder = new AdvertiseData.Builder();
        dataBuilder.setIncludeDeviceName(true);
        return dataBuilder.build();
    }

    // Flags (2 bytes) followed by latitude and longitude in 1e-7 degrees, little-endian
    private byte[] encodePosition(double latitude, double longitude) {
        // The cast truncates toward zero and clamps at the int limits. At 1e-7 degrees an int
        // covers about ±214.7 degrees, which holds every valid latitude and longitude.
        int lati = (int)(latitude * 10000000.0);
        int loni = (int)(longitude * 10000000.0);

        // Ten bytes in all: two flag bytes plus four for each coordinate.
        byte[] res = new byte[10];
        res[0] = 4;
        res[1] = 0;

        // Worked example: latitude 52.5 gives 525000000 = 0x1F4ADD40, stored as 0x40, 0xDD, 0x4A,
        // 0x1F. For negative values the arithmetic shift fills with ones, but the byte cast keeps
        // only the low eight bits, so two's complement bytes come out correctly.
        res[2] = (byte)(lati & 0x000000ff);
        res[3] = (byte)((lati & 0x0000ff00) >> 8);
        res[4] = (byte)((lati & 0x00ff0000) >> 16);
        res[5] = (byte)((lati & 0xff000000) >> 24);

        res[6] = (byte)(loni & 0x000000ff);
        res[7] = (byte)((loni & 0x0000ff00) >> 8);
        res[8] = (byte)((loni & 0x00ff0000) >> 16);
        res[9] = (byte)((loni & 0xff000000) >> 24);

        return res;
    }

    /**
     * Errors from the stack are logged and swallowed, so one failing device does not stop
     * notifyAllDevices() from reaching the rest.
     */
    private synchronized void notifyDevice(BluetoothDevice device, BluetoothGattCharacteristic characteristic, boolean confirm) {
        if (gattServer != null) {
            try {
                gattServer.notifyCharacteristicChanged(device, characteristic, confirm);
                Logger.debug("BleLocationHelper", "Characteristic change notified to " + device);
            } catch (Exception ex) {
                Logger.error("BleLocationHelper", "Failed to notify characteristic change to " + device, ex);
            }
        }
    }

    /**
     * Like notifyDevice(), this does nothing once the server is closed and swallows exceptions
     * after logging them.
     */
    private synchronized void sendResponse(BluetoothDevice device, int requestId, int status, int offset, byte[] value) {
        if (gattServer != null) {
            try {
                gattServer.sendResponse(device, requestId, status, offset, value);
                Logger.debug("BleLocationHelper", "Response send to " + device);
            } catch (Exception ex) {
                Logger.error("BleLocationHelper", "Failed to send response to " + device, ex);
            }
        }
    }

    private final AdvertiseCallback advertiseCallback = new AdvertiseCallback() {

        @Override
        public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);
            Logger.error("BleLocationHelper","Not broadcasting: " + errorCode);
            // The switch only chooses a log message. Every failure code, including unknown ones,
            // reaches the listener as OTHER_ERROR.
            switch (errorCode) {
                case AdvertiseCallback.ADVERTISE_FAILED_ALREADY_STARTED:
                    Logger.debug("BleLocationHelper","onStartFailure ADVERTISE_FAILED_ALREADY_STARTED");
                    break;
                case AdvertiseCallback.ADVERTISE_FAILED_DATA_TOO_LARGE:
                    Logger.debug("BleLocationHelper","onStartFailure ADVERTISE_FAILED_DATA_TOO_LARGE");
                    break;
                case AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED:
                    Logger.debug("BleLocationHelper","onStartFailure ADVERTISE_FAILED_FEATURE_UNSUPPORTED");
                    break;
                case AdvertiseCallback.ADVERTISE_FAILED_INTERNAL_ERROR:
                    Logger.debug("BleLocationHelper","onStartFailure ADVERTISE_FAILED_INTERNAL_ERROR");
                    break;
                case AdvertiseCallback.ADVERTISE_FAILED_TOO_MANY_ADVERTISERS:
                    Logger.debug("BleLocationHelper","onStartFailure ADVERTISE_FAILED_TOO_MANY_ADVERTISERS");
                    break;
                default:
                    Logger.debug("BleLocationHelper","onStartFailure Unhandled error: " + errorCode);
                    break;
            }
            notifyError(BleStatus.OTHER_ERROR);
        }

        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
            Logger.debug("BleLocationHelper","onStartSuccess Advertising successfully started");
        }
    };

    /**
     * The stack invokes these methods on its own binder thread, not on the main looper. Shared
     * state is therefore kept in the concurrent device set and in synchronized helpers.
     */
    private final BluetoothGattServerCallback gattServerCallback = new BluetoothGattServerCallback() {

        @Override
        public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicReadRequest(device, requestId, offset, characteristic);
            Logger.debug("BleLocationHelper", "Device tried to read characteristic: " + characteristic.getUuid());
            // Any nonzero offset is refused with GATT_INVALID_OFFSET and no data. A central must
            // therefore read the whole value, at most ten bytes, in one request.
            sendResponse(device, requestId, (offset != 0) ? BluetoothGatt.GATT_INVALID_OFFSET : BluetoothGatt.GATT_SUCCESS, offset, (offset != 0)
                ? null : characteristic.getValue());
        }

        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            super.onConnectionStateChange(device, status, newState);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    // After adding the device, the current stored value is pushed to every
                    // connected device, not only the new one, so it gets a position without
                    // waiting for the next update.
                    connectedDevices.add(device);
                    Logger.debug("BleLocationHelper", "Connected to device: " + device.getAddress());
                    // notify
                    notifyAllDevices(locationCharacteristic);
                } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    connectedDevices.remove(device);
                    Logger.debug("BleLocationHelper", "Disconnected from device");
                }
            } else {
                // A non-success status removes the device whatever newState says, so a failed link
                // is never left in the set.
                connectedDevices.remove(device);
                Logger.debug("BleLocationHelper", "Error when connecting: " + status);
            }
            // Derived from the set rather than toggled per event. The listener hears "connected"
            // on the first device and "disconnected" only when the last one leaves.
            setConnected(!connectedDevices.isEmpty());
        }

        @Override
        public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor) {
            Logger.debug("BleLocationHelper", "Device tried to read descriptor: " + descriptor.getUuid());
            super.onDescriptorReadRequest(device, requestId, offset, descriptor);
            sendResponse(device, requestId, (offset != 0) ? BluetoothGatt.GATT_INVALID_OFFSET : BluetoothGatt.GATT_SUCCESS, offset, (offset != 0)
                ? null : descriptor.getValue());
        }

        @Override
        public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded,
            int offset, byte[] value) {
            Logger.debug("BleLocationHelper", "Descriptor Write Request " + descriptor.getUuid() + " " + Arrays.toString(value));
            super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value);
            // The written value is stored on the shared descriptor and returned by later
            // descriptor reads. notifyAllDevices() still sends to every connected device
            // regardless of it.
            descriptor.setValue(value);
            if (responseNeeded) {
                sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, null);
            }
        }

        @Override
        public void onNotificationSent(BluetoothDevice device, int status) {
            super.onNotificationSent(device, status);
            Logger.debug("BleLocationHelper", "Notification sent. Status: " + status);
        }
    };

    /**
     * Runs on the main thread from a posted runnable, and reads the listener at that moment rather
     * than when the event was raised.
     */
    private void dispatchConnectionState(boolean connected) {
        AdvertiserListener l = listener;
        if (l != null) {
            l.onConnectionChanged(connected);
        }
    }

    private void dispatchError(BleStatus error) {
        AdvertiserListener l = listener;
        if (l != null) {
            l.onError(error);
        }
    }

    /**
     * Posting makes delivery asynchronous even when the caller is already on the main thread, so
     * listener code never runs inside startAdvertising() or close().
     */
    private void postConnectionState(boolean connected) {
        Logger.debug("BleLocationHelper","notifyConnectionState(" + connected + ")");
        handler.post(() -> dispatchConnectionState(connected));
    }

    /**
     * Also used for failures found synchronously in startAdvertising(). The listener receives them
     * only after that method has returned.
     */
    private void notifyError(BleStatus error) {
        Logger.warn("BleLocationHelper","notifyError(" + error + ")");
        handler.post(() -> dispatchError(error));
    }

    private void notifyAllDevices(BluetoothGattCharacteristic characteristic) {
        // True only when the characteristic declares PROPERTY_INDICATE, which asks each central to
        // acknowledge the value. For locationCharacteristic this is false.
        boolean confirm = ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE)
            == BluetoothGattCharacteristic.PROPERTY_INDICATE);
        // Iteration works on a snapshot of the copy-on-write set, so connects and disconnects on
        // the binder thread during a send neither throw nor alter this loop.
        for (BluetoothDevice connectedDevice : connectedDevices) {
            notifyDevice(connectedDevice, characteristic, confirm);
        }
    }

    /**
     * Called from both close() and the binder thread. The comparison suppresses repeat events, for
     * example a second device connecting while already connected.
     */
    private void setConnected(boolean value) {
        if (connected != value) {
            connected = value;
            postConnectionState(value);
        }
    }
}
