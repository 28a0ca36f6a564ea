/*
 * Immutable snapshot of the NSD service state plus two flags, pairing and whether Wi-Fi is a
 * hotspot. equals, hashCode and toString each cover all three fields, so two snapshots with equal
 * fields compare and hash alike.
 */
package app.nsd;

import androidx.annotation.NonNull;

public class NsdData {
    public final NsdState state;
    public final boolean paired;
    public final boolean wifiIsHotspot;

    /**
     * For states that carry no pairing detail; both flags default to false.
     */
    public NsdData(@NonNull NsdState state) {
        this(state, false, false);
    }

    public NsdData(@NonNull NsdState state, boolean paired, boolean wifiIsHotspot) {
        this.state = state;
        this.paired = paired;
        this.wifiIsHotspot = wifiIsHotspot;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means a subclass instance never equals a plain NsdData.
        if (o == null || getClass() != o.getClass()) return false;
        NsdData nsdData = (NsdData) o;
        if (paired != nsdData.paired) return false;
        if (wifiIsHotspot != nsdData.wifiIsHotspot) return false;
        // Identity comparison is enough because NsdState is an enum.
        return state == nsdData.state;
    }

    @Override
    public int hashCode() {
        // A null state, passed despite @NonNull, would throw NullPointerException here. For
        // STARTED, paired and not a hotspot, the result is (h*31+1)*31+0, where h is the state's
        // hash.
        int result = state.hashCode();
        result = 31 * result + (paired ? 1 : 0);
        result = 31 * result + (wifiIsHotspot ? 1 : 0);
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        return "NsdData{" +
                "state=" + state +
                ", paired=" + paired +
                ", wifiIsHotspot=" + wifiIsHotspot +
                '}';
    }

}
