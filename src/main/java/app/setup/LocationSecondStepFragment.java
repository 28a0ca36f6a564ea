/*
 * Shows the final location pairing step. The activity-scoped LocationViewModel feeds the layout,
 * and three dots bounce while the screen is resumed. Buttons lead back, to the menu, to geotagging
 * help, to skip or to finish. The animator lives only between onResume and onPause, and
 * onCreateView builds the help intent once.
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

import app.databinding.FragmentLocationSecondStepBinding;
import de.melledor.cop.zx1companion.googleplay.R;
import de.melledor.cop.zx1companion.settings.HelpActivity;
import de.melledor.cop.zx1companion.settings.MenuActivity;

public class LocationSecondStepFragment extends Fragment {

    private ProgressDotsAnimator progressAnimator;

    @Override
    public void onPause() {
        // Stopped before super.onPause so the loop ends as the screen leaves the foreground;
        // onResume replaces this animator with a fresh one.
        progressAnimator.stop();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new animator is built on every onResume call. Set the bounce height before the first addDot,
        // or addDot throws IllegalStateException.
        progressAnimator = new ProgressDotsAnimator()
                .setBounceHeight(getResources().getDimension(R.dimen.progress_dot_bounce_height))
                .addDot(requireView().findViewById(R.id.progressDot1))
                .addDot(requireView().findViewById(R.id.progressDot2))
                .addDot(requireView().findViewById(R.id.progressDot3));
        progressAnimator.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentLocationSecondStepBinding binding = DataBindingUtil.inflate(inflater,
                R.layout.fragment_location_second_step, container, false);

        // view model
        LocationViewModel model = new ViewModelProvider(requireActivity())
                .get(LocationViewModel.class);
        // Same LocationViewModel instance as the first step, because both fragments ask the
        // activity's ViewModelProvider.
        binding.setViewModel(model);

        // lifecycle
        binding.setLifecycleOwner(getViewLifecycleOwner());

        // navigation
        View view = binding.getRoot();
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

    private Intent createHelpIntent() {
        Intent intent = new Intent(requireActivity(), HelpActivity.class);
        intent.putExtra(HelpActivity.EXTRA_HELP_TOPIC,
                HelpActivity.HelpTopic.GEOTAGGING);
        return intent;
    }
}
