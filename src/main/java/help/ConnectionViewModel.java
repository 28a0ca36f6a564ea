/*
 * Holds one connection-state LiveData built from the application, so observers share the same
 * instance while the ViewModel survives configuration changes.
 */
package help;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.nsd.NsdData;
import app.nsd.NsdLiveData;

public class ConnectionViewModel extends AndroidViewModel {

    public final LiveData<NsdData> connectionState;

    public ConnectionViewModel(Application application) {
        super(application);
        connectionState = new NsdLiveData(application);
    }
}
