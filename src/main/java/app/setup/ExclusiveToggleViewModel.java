/*
 * Holds three switch states and two status streams for a settings screen, and keeps the Wi-Fi and
 * hotspot switches mutually exclusive. The constructor registers one callback on both switches,
 * and onCleared removes it. Turning one switch on turns the other off, while turning one off
 * leaves the other alone. The geotagging switch gets no callback, so it changes independently.
 */
package app.setup;

import android.app.Application;

import androidx.databinding.Observable;
import androidx.databinding.ObservableBoolean;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.nsd.NsdData;
import app.nsd.NsdLiveData;
import app.connectivity.DeviceStatus;
import app.connectivity.LocationStatusLiveData;

public class ExclusiveToggleViewModel extends AndroidViewModel {

    // toggles

    public final ObservableBoolean wifiToggle = new ObservableBoolean();
    public final ObservableBoolean hotspotToggle = new ObservableBoolean();
    public final ObservableBoolean geotaggingToggle = new ObservableBoolean();

    // status

    public final LiveData<NsdData> statusData;
    public final LiveData<DeviceStatus> pairingData;

    // private

    private final Observable.OnPropertyChangedCallback toggleListener = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            // Only a switch turning on acts here. When wifiToggle goes true,
            // hotspotToggle.set(false) fires this callback again for hotspot. That call stops here
            // because its value is false, so the pair never loops.
            if (!(sender instanceof ObservableBoolean)) return;
            if (!((ObservableBoolean) sender).get()) return;

            ObservableBoolean otherToggle;

            if (sender.equals(wifiToggle)) {
                otherToggle = hotspotToggle;
            } else if (sender.equals(hotspotToggle)) {
                otherToggle = wifiToggle;
            } else {
                return;
            }

            otherToggle.set(false);
        }
    };

    public ExclusiveToggleViewModel(Application app) {
        super(app);

        statusData = new NsdLiveData(app);
        pairingData = new LocationStatusLiveData(app);

        wifiToggle.addOnPropertyChangedCallback(toggleListener);
        hotspotToggle.addOnPropertyChangedCallback(toggleListener);
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        wifiToggle.removeOnPropertyChangedCallback(toggleListener);
        hotspotToggle.removeOnPropertyChangedCallback(toggleListener);
    }
}
