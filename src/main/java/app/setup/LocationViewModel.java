/*
 * Exposes location status as LiveData for the location pairing screens, created once per view
 * model from the application.
 */
package app.setup;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.connectivity.DeviceStatus;
import app.connectivity.LocationStatusLiveData;

public class LocationViewModel extends AndroidViewModel {

    public final LiveData<DeviceStatus> locationData;

    public LocationViewModel(Application app) {
        super(app);

        locationData = new LocationStatusLiveData(app);
    }
}
