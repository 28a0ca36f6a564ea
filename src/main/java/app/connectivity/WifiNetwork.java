/*
 * Immutable pair of SSID and BSSID. id and name are set to bssid and ssid in the constructor and
 * can never differ from them afterwards.
 */
package app.connectivity;

import java.util.Objects;

/**
 * A Wi-Fi network as stored in WifiList. The BSSID identifies the network (id) and the SSID is the
 * name shown (name). equals and hashCode cover both values.
 */
public class WifiNetwork {
    public final String ssid;
    public final String bssid;
    public final String id;
    public final String name;

    public WifiNetwork(String ssid, String bssid) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.id = bssid;
        this.name = ssid;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        WifiNetwork that = (WifiNetwork) obj;
        // Objects.equals treats two nulls as equal, so two networks with null SSIDs and the same
        // BSSID compare equal.
        return Objects.equals(ssid, that.ssid) && Objects.equals(bssid, that.bssid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ssid, bssid);
    }
}
