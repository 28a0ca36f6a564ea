/*
 * Gathers three LiveData sources for the UI: NSD service state, device status and file-transfer
 * state. Each is built once from the application context when the view model is created, so it
 * survives activity recreation. They are exposed as LiveData, whose setter is not public, so the
 * UI can only observe them.
 */
package app.nsd;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.connectivity.DeviceStatus;
import app.connectivity.LocationStatusLiveData;
import app.filetransfer.FileTransferLiveData;
import app.filetransfer.FileTransferState;

public class NsdViewModel extends AndroidViewModel {

    public final LiveData<NsdData> nsdState;
    public final LiveData<DeviceStatus> connectionState;
    public final LiveData<FileTransferState> transferState;

    public NsdViewModel(Application application) {
        super(application);
        nsdState = new NsdLiveData(application);
        connectionState = new LocationStatusLiveData(application);
        transferState = new FileTransferLiveData(application);
    }
}
