/*
 * Hosts the help pages in one fragment container. It starts with the main topic list, or with that
 * topic's question-and-answer page when the launching intent carries a HelpTopic under
 * EXTRA_HELP_TOPIC. HelpMainFragment calls showTopic to swap a topic in, and the back key swaps
 * the main list back in rather than closing the activity. Each swap is a replace with no back
 * stack, so the container holds one fragment at a time. A footer link opens the support web page.
 */
package de.melledor.cop.zx1companion.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.ui.SystemUiHelper;
import app.connectivity.Logger;
import app.connectivity.DialogUtils;
import app.location.ServiceBoundActivity;
import help.HelpFragment;

import de.melledor.cop.zx1companion.googleplay.R;

public class HelpActivity extends ServiceBoundActivity {

    private static final String TAG = "HelpActivity";

    // Settings
    public static final String EXTRA_HELP_TOPIC = "HelpActivity.extra.TOPIC";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "onCreate");

        // Setup view
        setContentView(R.layout.activity_help);

        // Fullscreen mode
        new SystemUiHelper(this).toggleFullscreen();

        // Create initial fragment
        Intent intent = getIntent();
        // A missing extra gives null, which selects the main list below.
        HelpTopic topic = (HelpTopic) intent.getSerializableExtra(EXTRA_HELP_TOPIC);

        Fragment initialFragment;
        if (topic != null) {
            initialFragment = createTopicFragment(topic);
        } else {
            initialFragment = new HelpMainFragment();
        }

        // Setup fragment, unless the fragment manager restored it
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container_view, initialFragment)
                    .commit();
        }

        // Setup help page link
        setupSupportLink();
    }

    private void setupSupportLink() {
        TextView helpPageLink = findViewById(R.id.melledor_support);
        helpPageLink.setOnClickListener(this::openSupportPage);
    }

    /**
     * Maps a topic to its title string and its paired questions and answers arrays, which are
     * handed to HelpFragment. For example, GEOTAGGING yields R.string.geotagging with the
     * geotagging_questions and geotagging_answers arrays. A value not listed in the switch throws
     * IllegalArgumentException.
     */
    private Fragment createTopicFragment(HelpTopic topic) {
        int titleId;
        int questionsId;
        int answersId;
        switch (topic) {
            case WIFI_CONNECTION:
                titleId = R.string.wifi_connection_help;
                questionsId = R.array.wifi_questions;
                answersId = R.array.wifi_answers;
                break;
            case CAMERA_AS_HOTSPOT:
                titleId = R.string.hotspot_help;
                questionsId = R.array.hotspot_questions;
                answersId = R.array.hotspot_answers;
                break;
            case GEOTAGGING:
                titleId = R.string.geotagging;
                questionsId = R.array.geotagging_questions;
                answersId = R.array.geotagging_answers;
                break;
            case REMOTE_CONTROL:
                titleId = R.string.remote_control;
                questionsId = R.array.remote_control_questions;
                answersId = R.array.remote_control_answers;
                break;
            default:
                throw new IllegalArgumentException("Unknown topic: " + topic);
        }
        return HelpFragment.newInstance(titleId, questionsId, answersId);
    }

    private boolean isMainFragmentShown() {
        // Checks the fragment currently in the container, since no back stack is kept.
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container_view) instanceof HelpMainFragment;
    }

    public void showMainFragment() {
        // Replace help topic fragment with main fragment
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.anim_right_in, R.anim.anim_right_out)
                .replace(R.id.fragment_container_view, new HelpMainFragment())
                .commit();
    }

    public void showTopic(HelpTopic topic) {
        // Show new help topic fragment
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.anim_left_in, R.anim.anim_left_out)
                .replace(R.id.fragment_container_view, createTopicFragment(topic))
                .commit();
    }

    private void openSupportPage(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The URL comes from the melledor_support_page string and opens in whichever app handles
        // ACTION_VIEW for it.
        intent.setData(Uri.parse(getString(R.string.melledor_support_page)));
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back on the list finishes the activity. Back on any topic, including one opened from the
        // intent extra, returns to the list instead.
        if (isMainFragmentShown()) {
            // Main fragment shown, close activity
            super.onBackPressed();
        } else {
            showMainFragment();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            DialogUtils.enableImmersiveMode(this);
        }
    }

    public enum HelpTopic {
        WIFI_CONNECTION,
        CAMERA_AS_HOTSPOT,
        GEOTAGGING,
        REMOTE_CONTROL,
    }
}
