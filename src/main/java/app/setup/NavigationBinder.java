/*
 * Builder that looks up views and attaches click listeners that start activities, send intents or
 * finish the activity. Set a fragment or an activity, and optionally a root view, before binding.
 * Views are searched in the root view when one is set, otherwise in the activity. An activity set
 * directly takes precedence over the fragment's.
 */
package app.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.Objects;

public class NavigationBinder {

    private Fragment fragment;
    private Activity activity;
    private View view;

    private View findViewById(int id) {
        return view != null
                ? view.findViewById(id)
                : requireActivity().findViewById(id);
    }

    public NavigationBinder setFragment(Fragment fragment) {
        this.fragment = fragment;
        return this;
    }

    public NavigationBinder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public NavigationBinder setView(View view) {
        this.view = view;
        return this;
    }

    private Context getContext() {
        // Throws NullPointerException when neither an activity nor a fragment was set. A fragment
        // with no context yields null, which startIntent then ignores.
        return (activity != null) ? activity : Objects.requireNonNull(fragment).getContext();
    }

    private Activity getActivity() {
        return (activity != null) ? activity : Objects.requireNonNull(fragment).getActivity();
    }

    private Activity requireActivity() {
        return Objects.requireNonNull(getActivity());
    }

    public NavigationBinder bindClick(int viewId, View.OnClickListener listener) {
        View target = findViewById(viewId);
        // A missing id leaves bindClick a no-op, so one chain can serve layouts that lack some
        // buttons.
        if (target != null) {
            target.setOnClickListener(listener);
        }
        return this;
    }

    public View.OnClickListener intentListener(Intent intent) {
        return v -> startIntent(intent, v);
    }

    public View.OnClickListener activityListener(Class<? extends Activity> cls) {
        // The Intent is built now, so an activity must be available at bind time, or
        // requireActivity throws.
        return intentListener(new Intent(requireActivity(), cls));
    }

    public View.OnClickListener actionListener(String action) {
        return intentListener(new Intent(action));
    }

    public View.OnClickListener finishListener() {
        return this::finishActivity;
    }

    private void startIntent(Intent intent, View view) {
        Context ctx = getContext();
        if (ctx != null) {
            ctx.startActivity(intent);
        }
    }

    private void finishActivity(View view) {
        Activity a = getActivity();
        if (a != null) {
            a.finish();
        }
    }
}
