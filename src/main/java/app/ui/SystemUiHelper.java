/*
 * Switches an activity's window between normal and immersive full-screen mode by flipping system
 * UI visibility flags on its decor view.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

public class SystemUiHelper {

    @NonNull
    private final Activity activity;

    public SystemUiHelper(@NonNull Activity activity) {
        this.activity = activity;
    }

    public void toggleFullscreen() {
        // XOR flips each of the five flags, so a second call restores the earlier state. A flag
        // already set before the first call gets cleared: if only FULLSCREEN was set, the result
        // has the other four set and FULLSCREEN clear.
        int visibility = activity.getWindow().getDecorView().getSystemUiVisibility()
                ^ View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                ^ View.SYSTEM_UI_FLAG_FULLSCREEN
                ^ View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                ^ View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                ^ View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        activity.getWindow().getDecorView().setSystemUiVisibility(visibility);
    }



}
