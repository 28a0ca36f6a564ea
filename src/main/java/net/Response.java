package net;

/**
 * A response, which {@link connection.DeviceController} also passes around as a device.
 */
public interface Response {
}
