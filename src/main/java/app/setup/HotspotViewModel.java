/*
 * Exposes two LiveData sources for hotspot setup screens, Wi-Fi state and discovery status, each
 * created from the application once per view model instance.
 */
package app.setup;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.nsd.NsdData;
import app.nsd.NsdLiveData;
import app.connectivity.WifiStateLiveData;

public class HotspotViewModel extends AndroidViewModel {

    public final WifiStateLiveData wifiStateData;
    public final LiveData<NsdData> statusData;

    public HotspotViewModel(Application app) {
        super(app);

        wifiStateData = new WifiStateLiveData(app);
        statusData = new NsdLiveData(app);
    }
}
