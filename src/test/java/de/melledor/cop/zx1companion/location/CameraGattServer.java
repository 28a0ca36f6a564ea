/*
 * Lets tests play the camera against the app's Bluetooth GATT server under Robolectric. When the
 * app adds its service, the instance publishes itself through the static last and keeps that
 * service. After that, connect, disconnect and read call the app's own server callback directly,
 * and notifyCharacteristicChanged logs each value and can run a one-shot hook. read depends on
 * addService having run, since it looks the characteristic up in the stored service.
 */
package de.melledor.cop.zx1companion.location;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGattServer;

/**
 * The camera's side of the app's GATT server: keeps the last server the app opened and records
 * each notification it sends, since Robolectric's server drops them.
 */
@Implements(BluetoothGattServer.class)
public class CameraGattServer extends ShadowBluetoothGattServer {
    /**
     * The characteristic read() asks for; it must match what the app's service registers, or
     * getCharacteristic hands read() a null.
     */
    public static final UUID LOCATION_AND_SPEED = UUID.fromString("00002a67-0000-1000-8000-00805f9b34fb");
    /**
     * Static, so each test must trigger the app's server setup before using it; otherwise it still
     * points at an earlier server.
     */
    public static CameraGattServer last;
    /**
     * Values in the order they were sent; lastNotified reads the tail.
     */
    public final List<byte[]> notified = new ArrayList<>();
    public BluetoothGattService service;
    /** Runs once, with the device being notified, inside the next notification. */
    public Consumer<BluetoothDevice> whileNotifying;

    @Implementation
    @Override
    protected boolean addService(BluetoothGattService added) {
        last = this;
        service = added;
        return super.addService(added);
    }

    @Implementation
    protected int notifyCharacteristicChanged(BluetoothDevice device, BluetoothGattCharacteristic characteristic,
            boolean confirm, byte[] value) {
        notified.add(value);
        // The hook is taken and cleared before it runs, so it fires once only, and a notification
        // it causes itself is recorded without rerunning it.
        Consumer<BluetoothDevice> hook = whileNotifying;
        whileNotifying = null;
        if (hook != null) {
            hook.accept(device);
        }
        // Always reports success, so the app treats every notification as delivered.
        return BluetoothGatt.GATT_SUCCESS;
    }

    public void connect(BluetoothDevice camera) {
        // Calls the app's callback straight away on the calling thread, as a successful connect
        // from that device.
        getGattServerCallback().onConnectionStateChange(camera, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    public void disconnect(BluetoothDevice camera) {
        getGattServerCallback().onConnectionStateChange(camera, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
    }

    public byte[] lastNotified() {
        // Gives null rather than throwing when nothing has been sent yet.
        return notified.isEmpty() ? null : notified.get(notified.size() - 1);
    }

    /** Reads the position characteristic the way the camera does and returns the answer. */
    public byte[] read(BluetoothDevice camera) {
        // Earlier responses are cleared so index 0 is the answer to this request, made with a
        // fixed request id and offset 0.
        clearResponses();
        getGattServerCallback().onCharacteristicReadRequest(camera, 1, 0, service.getCharacteristic(LOCATION_AND_SPEED));
        // Expects the app to answer within the callback; with no response recorded, get(0) throws.
        return getResponses().get(0);
    }
}
