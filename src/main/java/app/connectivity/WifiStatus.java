/*
 * Immutable snapshot of Wi-Fi state, network name, address and location error, with value equality
 * and a string resource id for the state. The public constructors set either name and address or a
 * location error, never both, with "" and NONE filling the rest.
 */
package app.connectivity;

import de.melledor.cop.zx1companion.googleplay.R;

import app.location.LocationError;

public class WifiStatus {
    public final WifiState state;
    public final String name;
    public final String address;
    public final LocationError locationError;

    public WifiStatus(WifiState state) {
        this(state, "", "", LocationError.NONE);
    }

    public WifiStatus(WifiState state, String name, String address) {
        this(state, name, address, LocationError.NONE);
    }

    private WifiStatus(WifiState state, String name, String address, LocationError locationError) {
        this.state = state;
        this.name = name;
        this.address = address;
        this.locationError = locationError;
    }

    public WifiStatus(WifiState state, LocationError locationError) {
        this(state, "", "", locationError);
    }

    public int getMessageResId() {
        // Depends only on state; name, address and location error do not affect the message. Any
        // state not listed throws IllegalArgumentException.
        switch (state) {
            case OFF:
                return R.string.setup_wifi_off;
            case NO_NETWORK:
                return R.string.setup_wifi_not_connected;
            case CONNECTED:
                return R.string.setup_wifi_connected;
            case CONNECTED_TO_UNKNOWN:
                return R.string.setup_wifi_name_unavailable;
            default:
                throw new IllegalArgumentException("Unknown state: " + state);
        }
    }

    public boolean isConnected() {
        // Being connected to a network whose name is unknown still counts as connected.
        return state == WifiState.CONNECTED || state == WifiState.CONNECTED_TO_UNKNOWN;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        WifiStatus that = (WifiStatus) obj;
        if (state != that.state) return false;
        // Name and address are compared with equals, so they must be non-null. The public
        // constructors default them to "" but pass values from the caller through as given.
        if (!name.equals(that.name)) return false;
        if (!address.equals(that.address)) return false;
        return locationError == that.locationError;
    }

    @Override
    public int hashCode() {
        // Built from the same four fields as equals, so equal statuses give equal hash codes.
        int result = state.hashCode();
        result = 31 * result + name.hashCode();
        result = 31 * result + address.hashCode();
        result = 31 * result + locationError.hashCode();
        return result;
    }
}
