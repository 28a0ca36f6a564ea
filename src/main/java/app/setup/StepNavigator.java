/*
 * Static helpers that turn fragment clicks into step-flow actions. Next, skip and finish look up
 * the fragment's activity as a FlowHost at click time, and do nothing when it is missing or not a
 * FlowHost. Back forwards to the activity's onBackPressed. setStepNumber writes the step label
 * into a view with the id stepNumber.
 */
package app.setup;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import de.melledor.cop.zx1companion.googleplay.R;

public class StepNavigator {

    public static void goBack(Fragment current) {
        Activity a = current.getActivity();
        if (a != null) {
            a.onBackPressed();
        }
    }

    public static void nextStep(Fragment current) {
        FlowHost flow = getHost(current);
        if (flow != null) {
            flow.nextStep();
        }
    }

    public static void skipStep(Fragment current) {
        FlowHost flow = getHost(current);
        if (flow != null) {
            flow.skipStep();
        }
    }

    public static void finishFlow(Fragment current) {
        FlowHost flow = getHost(current);
        if (flow != null) {
            flow.finishFlow();
        }
    }

    public static void setStepNumber(View view, int currentStep, int totalSteps) {
        TextView stepView = view.findViewById(R.id.stepNumber);
        if (stepView != null) {
            Context ctx = stepView.getContext();
            // Formats the step_x_of_y string with both numbers, e.g. (2, 3) for the second of
            // three steps. A layout without stepNumber is left unchanged.
            stepView.setText(ctx.getString(R.string.step_x_of_y,
                    currentStep, totalSteps));
        }
    }

    public static View.OnClickListener backListener(Fragment current) {
        // The listener keeps the fragment, not its activity, so it looks up the activity on each
        // click rather than when the listener is built.
        return v -> StepNavigator.onBack(current, v);
    }

    public static View.OnClickListener nextListener(Fragment current) {
        return v -> StepNavigator.onNext(current, v);
    }

    public static View.OnClickListener skipListener(Fragment current) {
        return v -> StepNavigator.onSkip(current, v);
    }

    public static View.OnClickListener finishListener(Fragment current) {
        return v -> StepNavigator.onFinish(current, v);
    }

    public static FlowHost getHost(Fragment fragment) {
        FragmentActivity a = fragment.getActivity();
        // Null for a detached fragment as well as for an activity that does not implement
        // FlowHost.
        return (a instanceof FlowHost) ? (FlowHost) a : null;
    }

    private static void onNext(Fragment current, View view) {
        StepNavigator.nextStep(current);
    }

    private static void onSkip(Fragment current, View view) {
        StepNavigator.skipStep(current);
    }

    private static void onBack(Fragment current, View view) {
        StepNavigator.goBack(current);
    }

    private static void onFinish(Fragment current, View view) {
        StepNavigator.finishFlow(current);
    }
}
