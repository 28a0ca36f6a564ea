/*
 * Reads screen size and rotation from the activity's display, choosing how to get the display by
 * API level. getRotationDegrees converts the Surface rotation constant from getDisplayRotation
 * into degrees.
 */
package app.connectivity;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Display;
import android.view.Surface;

import java.util.Objects;

public class DisplayUtils {

    private static Display getDisplay(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From API 30 the activity's own display is used; requireNonNull throws rather than
            // passing on a null display.
            return Objects.requireNonNull(activity.getDisplay());
        } else {
            return activity.getWindowManager().getDefaultDisplay();
        }
    }

    public static Size getScreenSize(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getDisplay(activity).getMetrics(displayMetrics);
        // Width and height come from DisplayMetrics and are in pixels.
        return new Size(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    public static int getRotationDegrees(Activity activity) {
        return rotationToDegrees(getDisplayRotation(activity));
    }

    public static int getDisplayRotation(Activity activity) {
        return getDisplay(activity).getRotation();
    }

    /**
     * For example ROTATION_270 gives 270; ROTATION_0 and any other value give 0.
     */
    private static int rotationToDegrees(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}
