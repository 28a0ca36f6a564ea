/*
 * Exposes a connection's current status and a way to close it.
 */
package connection;

import io.Status;

public interface ConnectionHandle {

	Status getStatus();

	void close();
}
