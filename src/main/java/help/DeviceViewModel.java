/*
 * Holds one LiveData of WifiStatus values built from the application, so observers share the same
 * instance while the ViewModel survives configuration changes.
 */
package help;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.connectivity.WifiStatus;
import app.connectivity.WifiStateLiveData;

public class DeviceViewModel extends AndroidViewModel {

    public final LiveData<WifiStatus> deviceState;

    public DeviceViewModel(Application application) {
        super(application);
        deviceState = new WifiStateLiveData(application);
    }
}
