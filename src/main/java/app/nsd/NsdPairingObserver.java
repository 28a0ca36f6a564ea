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

    /**
     * Fires only on a paired-to-unpaired transition. The first value never fires because wasPaired
     * starts false. A null value throws.
     */
    @Override
    public void onChanged(NsdData nsdStateInt) {
        Logger.debug("NsdPairingObserver", "NSD state change: " + nsdStateInt);
        if (wasPaired && !nsdStateInt.paired){
            listener.onUnpaired();
        }
        wasPaired = nsdStateInt.paired;
    }
}
