/*
 * Turns raw sensor degrees into a steady 0, 90, 180 or 270, with hysteresis so small wobbles near
 * a boundary do not flip the value. disable() resets it to unknown.
 */
package app.connectivity;

import android.content.Context;
import android.view.OrientationEventListener;

public class OrientationListener extends OrientationEventListener {

    private int orientation = ORIENTATION_UNKNOWN;

    public OrientationListener(Context context) {
        super(context);
    }

    private static int snapToRightAngle(int orientation, int lastOrientation) {
        boolean isOutOfCenter = true;
        if (lastOrientation != ORIENTATION_UNKNOWN) {
            // Check if the orientation is far from last orientation.
            int diff = Math.abs(orientation - lastOrientation);
            isOutOfCenter = Math.min(diff, 360 - diff) >= 50;
        }
        // Snaps to the nearest multiple of 90 only after a move of at least 50 degrees, measured
        // the short way round. Example: from 0, a raw 44 or 316 stays 0 and a raw 60 gives 90;
        // from unknown, 350 gives (395/90*90)%360 = 0.
        return isOutOfCenter ? (orientation + 45) / 90 * 90 % 360 : lastOrientation;
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public void disable() {
        super.disable();
        orientation = ORIENTATION_UNKNOWN;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Unknown readings, such as a device lying flat, keep the last value instead of clearing
        // it.
        if (orientation != ORIENTATION_UNKNOWN) {
            this.orientation = snapToRightAngle(orientation, this.orientation);
        }
    }
}
