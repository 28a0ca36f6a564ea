/*
 * Builds the first of two pages of the same-Wi-Fi pairing walkthrough, in the same way as the
 * hotspot pages. A data-bound layout receives the activity-scoped HotspotViewModel, so this flow
 * reuses that model rather than having its own. Navigation clicks go through StepNavigator and
 * NavigationBinder, and the Wi-Fi enable button is relayed to the hosting PairingActivity.
 */
package de.melledor.cop.zx1companion.pairing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.databinding.FragmentSameWifiFirstStepBinding;
import app.setup.HotspotViewModel;
import app.setup.NavigationBinder;
import app.setup.StepNavigator;

import de.melledor.cop.zx1companion.googleplay.R;
import de.melledor.cop.zx1companion.settings.MenuActivity;

public class SameWifiFirstStepFragment extends Fragment
{
    public SameWifiFirstStepFragment()
    {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState)
    {
        // The view is not attached here; returning it lets the fragment manager place it in the
        // container.
        var binding = DataBindingUtil.<FragmentSameWifiFirstStepBinding>inflate(inflater,
                                                                  R.layout.fragment_same_wifi_first_step,
                                                                  container,
                                                                  false);

        // With the activity as owner, this page and the other walkthrough pages read one shared
        // HotspotViewModel; this layout names the variable viewModel, where the hotspot step names
        // it state.
        binding.setViewModel(
            new ViewModelProvider(requireActivity()).get(HotspotViewModel.class));
        // Bound LiveData follows the view lifecycle, so updates stop when the view is torn down
        // even if the fragment stays.
        binding.setLifecycleOwner(getViewLifecycleOwner());

        var rootView = binding.getRoot();
        // Shows this page as step 1 of 2, matching the two pages of SameWifiPairingPagerAdapter.
        StepNavigator.setStepNumber(rootView, 1, 2);

        var navigationBinder = new NavigationBinder()
            .setFragment(this)
            .setView(rootView);
        // navigationBinder is kept in a variable because its own activityListener and
        // actionListener build the menu and Wi-Fi picker listeners inside the chain.
        navigationBinder.bindClick(
                R.id.backButton,
                StepNavigator.backListener(this))
            .bindClick(
                R.id.menuButton,
                navigationBinder.activityListener(MenuActivity.class))
            .bindClick(
                R.id.wifiNameLink,
                navigationBinder.actionListener("android.net.wifi.PICK_WIFI_NETWORK"))
            .bindClick(
                R.id.wifiNameEnableButton,
                createWifiNameEnableClickListener())
            .bindClick(
                R.id.skipLink,
                StepNavigator.skipListener(this))
            .bindClick(
                R.id.nextBtn,
                StepNavigator.nextListener(this));

        return rootView;
    }

    private View.OnClickListener createWifiNameEnableClickListener()
    {
        return this::onWifiNameEnableClicked;
    }

    /**
     * Forwards the Wi-Fi enable click to the host. It does nothing if the fragment is detached or
     * the host is not a PairingActivity.
     */
    private void onWifiNameEnableClicked(View view)
    {
        var activity = getActivity();
        if (activity instanceof PairingActivity pairingActivity)
        {
            pairingActivity.onWifiNameEnableClicked();
        }
    }
}
