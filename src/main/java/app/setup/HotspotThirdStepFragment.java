/*
 * Shows the last hotspot setup step. A bound HotspotViewModel supplies Wi-Fi state and discovery
 * status, and three dots bounce while the screen is resumed. Buttons lead back, to the menu, to a
 * help topic, to skip or to finish the flow. The view model comes from the activity's provider, so
 * fragments of the same activity that ask for HotspotViewModel share one instance and its
 * LiveData.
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

import app.databinding.FragmentHotspotThirdStepBinding;
import de.melledor.cop.zx1companion.googleplay.R;
import de.melledor.cop.zx1companion.settings.HelpActivity;
import de.melledor.cop.zx1companion.settings.MenuActivity;

public class HotspotThirdStepFragment extends Fragment {

    /**
     * Created in onResume and stopped in onPause, so it is set whenever onPause runs after a
     * resume.
     */
    private ProgressDotsAnimator progressAnimator;

    @Override
    public void onPause() {
        // Stopping first ends the repeat loop; the next resume builds a new animator.
        progressAnimator.stop();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilt on every onResume call. setBounceHeight must come before addDot, which throws
        // IllegalStateException when the height is zero or negative.
        progressAnimator = new ProgressDotsAnimator()
                .setBounceHeight(getResources().getDimension(R.dimen.progress_dot_bounce_height))
                .addDot(requireView().findViewById(R.id.progressDot1))
                .addDot(requireView().findViewById(R.id.progressDot2))
                .addDot(requireView().findViewById(R.id.progressDot3));
        progressAnimator.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentHotspotThirdStepBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_hotspot_third_step,
                container, false);

        // view model
        HotspotViewModel model = new ViewModelProvider(requireActivity())
                .get(HotspotViewModel.class);
        binding.setState(model);

        // lifecycle
        binding.setLifecycleOwner(getViewLifecycleOwner());

        // navigation
        View view = binding.getRoot();
        StepNavigator.setStepNumber(view, 3, 3);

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
     * The help intent is built at bind time, which needs the fragment attached to an activity, and
     * every click reuses the same Intent.
     */
    private Intent createHelpIntent() {
        Intent intent = new Intent(requireActivity(), HelpActivity.class);
        intent.putExtra(HelpActivity.EXTRA_HELP_TOPIC,
                HelpActivity.HelpTopic.CAMERA_AS_HOTSPOT);
        return intent;
    }
}
