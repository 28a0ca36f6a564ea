/*
 * Notifies the listener on each transition from paired to unpaired in the NsdData stream. The
 * first value never triggers it because wasPaired starts false. Several unpaired values in a row
 * produce only one call.
 */
package app.nsd;

import androidx.lifecycle.Observer;

import app.connectivity.Logger;

public class NsdPairingObserver implements Observer<NsdData> {
    public interface PairingListener {
        void onUnpaired();
    }

    private final PairingListener listener;
    private boolean wasPaired;

    public NsdPairingObserver(PairingListener listener) {
        this.listener = listener;
    }

    @Override
    public void onChanged(NsdData nsdData) {
        Logger.debug("NsdPairingObserver", "NSD state change: " + nsdData);
        if (wasPaired && !nsdData.paired){
            listener.onUnpaired();
        }
        wasPaired = nsdData.paired;
    }
}
