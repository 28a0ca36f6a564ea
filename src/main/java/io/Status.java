package io;

/**
 * The status of a {@link connection.ConnectionHandle}.
 */
public interface Status {
}
