/*
 * Builds the second of three pages of the hotspot pairing walkthrough. It inflates a data-bound
 * layout, binds it to the activity-scoped HotspotViewModel and gives each control a click
 * listener. Back, skip and next go through StepNavigator, and menu and Wi-Fi picker clicks go
 * through NavigationBinder. The Wi-Fi enable button is relayed to the hosting PairingActivity.
 */
package de.melledor.cop.zx1companion.pairing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.databinding.FragmentHotspotSecondStepBinding;
import app.setup.HotspotViewModel;
import app.setup.NavigationBinder;
import app.setup.StepNavigator;

import de.melledor.cop.zx1companion.googleplay.R;
import de.melledor.cop.zx1companion.settings.MenuActivity;

public class HotspotSecondStepFragment extends Fragment
{
    public HotspotSecondStepFragment()
    {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here too would add it twice.
        var binding = DataBindingUtil.<FragmentHotspotSecondStepBinding>inflate(inflater,
                                                                        R.layout.fragment_hotspot_second_step,
                                                                        container,
                                                                        false);

        // Scoping the provider to the activity gives every fragment of that activity the same
        // HotspotViewModel instance rather than a fresh one per page.
        binding.setState(
            new ViewModelProvider(requireActivity()).get(HotspotViewModel.class));
        // Uses the view's lifecycle, not the fragment's, so bound LiveData stops updating the
        // layout once this view is destroyed even if the fragment lives on.
        binding.setLifecycleOwner(getViewLifecycleOwner());

        var rootView = binding.getRoot();
        // Marks this page as step 2 of 3 in the step indicator.
        StepNavigator.setStepNumber(rootView, 2, 3);

        var navigationBinder = new NavigationBinder()
            .setFragment(this)
            .setView(rootView);
        // Each bindClick returns the binder, so the calls chain; the Wi-Fi link passes the Wi-Fi
        // network picker action string to the binder's actionListener.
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
