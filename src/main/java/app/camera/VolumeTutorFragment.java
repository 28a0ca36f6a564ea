/*
 * Fragment whose view is only the inflated volume tutorial layout, with no state or behaviour of
 * its own.
 */
package app.camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Fragment showing the volume tutorial layout.
 */
public class VolumeTutorFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(de.melledor.cop.zx1companion.googleplay.R.layout.fragment_volume_tutor, container, false);
    }
}
