/*
 * Holds camera settings as observable fields for data binding: exposure, ISO, aperture and shutter
 * labels, a busy flag and a live RAW+JPG flag. Only the exposure pair has a setter here;
 * setExposureIndex keeps the index and its label in step, while the other fields are written
 * through their own set methods.
 */
package app.camera;

import androidx.databinding.ObservableField;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;
import androidx.lifecycle.MutableLiveData;

import app.connectivity.Logger;

public class CameraParamsViewModel extends androidx.lifecycle.ViewModel {

    // Exposure compensation labels in thirds of a stop, from -3 to +3.
    private static final String exposureLabels[] = {
            "- 3", "- 2" +'\u2154',"- 2" + '\u2153', "- 2", "- 1" + '\u2154',"- 1" + '\u2153', "- 1", "- " + '\u2154', "- " + '\u2153',
            "  0",
            "+ " + '\u2153', "+ " + '\u2154', "+ 1", "+ 1" + '\u2153', "+ 1" + '\u2154', "+ 2","+ 2" + '\u2153', "+ 2" + '\u2154', "+ 3"};

    public final ObservableField<String> exposureLabel = new ObservableField<>();

    public final ObservableInt exposureIndex = new ObservableInt();

    public final ObservableField<String> isoLabel = new ObservableField<>();

    public final ObservableField<String> apertureLabel = new ObservableField<>();
    
    public final ObservableField<String> shutterLabel = new ObservableField<>();

    public final ObservableBoolean busy = new ObservableBoolean();

    // Whether the camera saves RAW and JPG together; starts false until the camera reports it.
    public final MutableLiveData<Boolean> dualModeRawJpg = new MutableLiveData<>(false);

    /**
     * Takes an index into the nineteen labels: 0 is minus three stops, 9 is zero and 18 is plus
     * three, so 12 gives "+ 1".
     */
    public void setExposureIndex(int index) {

        // Indexes out of range, such as -1 or 19, are logged and ignored, so both fields keep
        // their previous values.
        if (index < 0 || index >= exposureLabels.length) {
            Logger.error("CameraParamsViewModel", "Unknown exposure index: " + index);
            return;
        }
        // Index and label are set together so observers of either see matching values.
        this.exposureIndex.set(index);
        this.exposureLabel.set(exposureLabels[index]);
    }
}
