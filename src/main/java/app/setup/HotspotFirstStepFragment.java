/*
 * Inflates the first hotspot setup screen and wires its buttons. Back, skip and next go through
 * StepNavigator to the hosting activity, and the menu button opens MenuActivity.
 */
package app.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import app.databinding.HotspotFirstStepBinding;
import de.melledor.cop.zx1companion.googleplay.R;
import de.melledor.cop.zx1companion.settings.MenuActivity;

public class HotspotFirstStepFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        HotspotFirstStepBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_hotspot_first_step,
                container, false);

        // navigation
        View view = binding.getRoot();
        // Fills the stepNumber text, if the layout has one, as step 1 of 3.
        StepNavigator.setStepNumber(view, 1, 3);

        NavigationBinder binder = new NavigationBinder()
                .setFragment(this)
                .setView(view);
        // bindClick skips ids that are missing from the layout, so each binding is optional.
        binder.bindClick(R.id.backButton, StepNavigator.backListener(this))
                .bindClick(R.id.menuButton, binder.activityListener(MenuActivity.class))
                .bindClick(R.id.skipLink, StepNavigator.skipListener(this))
                .bindClick(R.id.nextBtn, StepNavigator.nextListener(this))
        ;

        return view;
    }
}
