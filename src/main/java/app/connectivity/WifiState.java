/*
 * Four Wi-Fi states reported by WifiStateLiveData, from off to connected.
 */
package app.connectivity;

public enum WifiState {
    OFF,
    NO_NETWORK,
    CONNECTED,
    CONNECTED_TO_UNKNOWN
}
