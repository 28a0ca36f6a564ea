/*
 * Classifies a cause string as a connection error by exact, case-sensitive match against a fixed
 * list of four names.
 */
package app.connectivity;

public class ConnectionErrors {

    public static final String[] causes = {
        "CONNECTION_LOST",
        "WIFI_LOST",
        "CAUSE_CONNECTION_FAIL",
        "CAUSE_SOCKET_CLOSED"
    };

    public static boolean isConnectionError(String cause) {
        // A null cause is never a connection error.
        if (cause == null) {
            return false;
        }
        for (String c : causes) {
            if ( c.equals(cause)) {
                return true;
            }
        }
        return false;
    }
}
