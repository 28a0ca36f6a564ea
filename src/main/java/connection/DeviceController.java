/*
 * Declares operations to fetch responses, send requests, replace devices, open connections, reset
 * state and register a listener.
 */
package connection;

import net.Request;
import net.Response;

public interface DeviceController {

	Response fetchResponse(Request request);

	void replaceDevice(Response oldDevice, Response newDevice);

	ConnectionHandle createConnection(Response response);

	void reset();

	void setListener(Listener listener);

	void sendRequest(Request request);
}
