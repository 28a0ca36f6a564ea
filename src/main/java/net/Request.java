package net;

/**
 * A request that a {@link connection.DeviceController} fetches or sends.
 */
public interface Request {
}
