/*
 * Shows the last step of the same-Wi-Fi setup. The activity-scoped HotspotViewModel feeds Wi-Fi
 * state and discovery status to the layout, and three dots bounce while the screen is resumed.
 * Buttons lead back, to the menu, to Wi-Fi connection help, to skip or to finish the flow.
 */
package app.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.databinding.FragmentSameWifiSecondStepBinding;
import de.melledor.cop.zx1companion.googleplay.R;
import de.melledor.cop.zx1companion.settings.HelpActivity;
import de.melledor.cop.zx1companion.settings.MenuActivity;

public class SameWifiSecondStepFragment extends Fragment {

    /**
     * Assigned in onResume and stopped in onPause; the Android lifecycle runs onResume before each
     * onPause, so the field is set when it is stopped.
     */
    private ProgressDotsAnimator progressAnimator;

    @Override
    public void onPause() {
        progressAnimator.stop();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilt on every onResume call. Set the bounce height before any addDot, or addDot throws
        // IllegalStateException for a zero or negative height.
        progressAnimator = new ProgressDotsAnimator()
                .setBounceHeight(getResources().getDimension(R.dimen.progress_dot_bounce_height))
                .addDot(requireView().findViewById(R.id.progressDot1))
                .addDot(requireView().findViewById(R.id.progressDot2))
                .addDot(requireView().findViewById(R.id.progressDot3));
        progressAnimator.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentSameWifiSecondStepBinding binding = DataBindingUtil.inflate(
                inflater, R.layout.fragment_same_wifi_second_step, container, false);

        // view model
        HotspotViewModel model = new ViewModelProvider(requireActivity())
                .get(HotspotViewModel.class);
        // Uses the HotspotViewModel shared through the activity, the same class
        // HotspotThirdStepFragment binds.
        binding.setViewModel(model);

        // lifecycle
        binding.setLifecycleOwner(getViewLifecycleOwner());

        // navigation
        View view = binding.getRoot();
        // Step 2 of 2, so this is the last screen, and it offers finish rather than next.
        StepNavigator.setStepNumber(view, 2, 2);

        NavigationBinder binder = new NavigationBinder()
                .setFragment(this)
                .setView(view);
        binder.bindClick(R.id.backButton, StepNavigator.backListener(this))
                .bindClick(R.id.menuButton, binder.activityListener(MenuActivity.class))
                .bindClick(R.id.skipLink, StepNavigator.skipListener(this))
                .bindClick(R.id.helpBtn, binder.intentListener(createHelpIntent()))
                .bindClick(R.id.finishBtn, StepNavigator.finishListener(this))
        ;

        return view;
    }

    /**
     * Built once during onCreateView, which requires an attached activity; every help click starts
     * this same Intent.
     */
    private Intent createHelpIntent() {
        Intent intent = new Intent(requireActivity(), HelpActivity.class);
        intent.putExtra(HelpActivity.EXTRA_HELP_TOPIC,
                HelpActivity.HelpTopic.WIFI_CONNECTION);
        return intent;
    }
}
