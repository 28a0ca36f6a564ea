/*
 * Shows the first location pairing step. The bound LocationViewModel supplies location status, and
 * the Bluetooth and location icons and enable buttons hand off to the hosting
 * LocationPairingActivity for permission and settings checks. Navigation buttons go through
 * StepNavigator, and the menu button opens MenuActivity.
 */
package app.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.databinding.FragmentLocationFirstStepBinding;
import de.melledor.cop.zx1companion.googleplay.R;
import de.melledor.cop.zx1companion.pairing.LocationPairingActivity;
import de.melledor.cop.zx1companion.settings.MenuActivity;

public class LocationFirstStepFragment extends Fragment {

    /**
     * Built once per fragment and shared by the status icon and enable button, so both react the
     * same way.
     */
    private final View.OnClickListener bluetoothListener
            = this::onBluetoothClicked;

    private final View.OnClickListener locationListener
            = this::onLocationClicked;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentLocationFirstStepBinding binding = DataBindingUtil.inflate(inflater,
                R.layout.fragment_location_first_step, container, false);

        // view model
        LocationViewModel model = new ViewModelProvider(requireActivity())
                .get(LocationViewModel.class);
        // Shares the activity-scoped LocationViewModel, the same instance the second step gets.
        binding.setViewModel(model);

        // lifecycle
        binding.setLifecycleOwner(getViewLifecycleOwner());

        // navigation
        View view = binding.getRoot();
        // Step 1 of 2 in the location flow; LocationSecondStepFragment shows 2 of 2.
        StepNavigator.setStepNumber(view, 1, 2);

        NavigationBinder binder = new NavigationBinder()
                .setFragment(this)
                .setView(view);
        binder.bindClick(R.id.backButton, StepNavigator.backListener(this))
                .bindClick(R.id.menuButton, binder.activityListener(MenuActivity.class))
                .bindClick(R.id.skipLink, StepNavigator.skipListener(this))
                .bindClick(R.id.nextBtn, StepNavigator.nextListener(this))
                .bindClick(R.id.bluetoothStatusIcon, bluetoothListener)
                .bindClick(R.id.bluetoothEnableButton, bluetoothListener)
                .bindClick(R.id.locationStatusIcon, locationListener)
                .bindClick(R.id.locationEnableButton, locationListener)
        ;

        return view;
    }

    private void onBluetoothClicked(View v) {
        // Does nothing when the fragment is detached; otherwise it casts the host activity to
        // LocationPairingActivity.
        FragmentActivity a = getActivity();
        if (a == null) return;
        ((LocationPairingActivity) a).checkBluetoothPermissionsAndSettings();
    }

    private void onLocationClicked(View v) {
        // The instanceof test also covers a null activity, so the click does nothing for a
        // detached fragment or a different host.
        FragmentActivity a = getActivity();
        if (!(a instanceof LocationPairingActivity)) return;
        ((LocationPairingActivity) a).checkLocationPermissionsAndSettings(false);
    }
}
