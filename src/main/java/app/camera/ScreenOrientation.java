package app.camera;

import android.content.res.Configuration;
import android.view.Surface;

import app.connectivity.Logger;

/** Screen orientation wrapper. */
public enum ScreenOrientation {

    LANDSCAPE,

    PORTRAIT,

    REVERSE_LANDSCAPE,

    REVERSE_PORTRAIT;

    /**
     * Only ORIENTATION_PORTRAIT gives PORTRAIT. Every other code, including undefined, gives
     * LANDSCAPE, and reverse variants are never returned.
     */
    public static ScreenOrientation fromOrientationCode(int orientation) {

        if (orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {

            return PORTRAIT;
        }else {

            return LANDSCAPE;
        }
    }

    /**
     * Returns the screen orientation from a configuration orientation and the display rotation.
     * Rotations other than 0 and 90 degrees give the reverse variant.
     * @param orientation Configuration orientation.
     * @param rotation Display rotation.
     */
    public static ScreenOrientation fromDisplayAndSensor(int orientation, int rotation) {

        // Any orientation other than landscape, including undefined, takes the portrait branch.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // ROTATION_180, ROTATION_270 or any unknown rotation gives the reverse variant; for
            // example, landscape at ROTATION_270 gives REVERSE_LANDSCAPE.
            if (rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_90) {
                return ScreenOrientation.REVERSE_LANDSCAPE;
            }
            return ScreenOrientation.LANDSCAPE;
        }else{

            if (rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_90) {
                return ScreenOrientation.REVERSE_PORTRAIT;
            }
            return ScreenOrientation.PORTRAIT;
        }
    }

    /**
     * Converts an orientation string given in degrees, if possible.
     * @param value String representation of degrees, eg. '0','90','180','270'
     * @param reverse Specifies if the reverse orientations may be returned.
     * @return Either one of the ScreenOrientation values, or null in case nothing can be guessed.
     */
    public static ScreenOrientation fromDegreesString(String value, boolean reverse) {

        // A null value returns null without logging, while a non-numeric string is logged and also
        // returns null.
        try {
            if (value != null) {
                // For example, "270" with reverse false gives PORTRAIT, while "90.0" or " 90"
                // throws and yields null.
                int number = Integer.parseInt(value);
                return fromDegrees(number, reverse);
            }
        }catch (NumberFormatException ex) {
            Logger.warn("Orientation", "Unknown orientation value: " + value);
            return null;
        }

        return null;
    }

    /**
     * Converts an orientation given in degrees, if possible.
     * @param degrees Value of degrees, eg. 0, 90, 180, 270.
     * @param reverse Specifies if the reverse orientations may be returned.
     * @return Either one of the ScreenOrientation values, or null in case nothing can be guessed.
     */
    public static ScreenOrientation fromDegrees(int degrees, boolean reverse) {

        // Only exactly 0, 90, 180 and 270 match. Values such as -90 or 360 are not normalised and
        // give null.
        switch (degrees) {
            // Landscape
            case 0:
                return ScreenOrientation.LANDSCAPE;

            // Portrait
            case 90:
                return ScreenOrientation.PORTRAIT;

            // Reverse landscape in reverse mode, plain landscape otherwise
            case 180:
                return reverse ? ScreenOrientation.REVERSE_LANDSCAPE : ScreenOrientation.LANDSCAPE;

            // Reverse portrait in reverse mode, plain portrait otherwise
            case 270:
                return reverse ? ScreenOrientation.REVERSE_PORTRAIT : ScreenOrientation.PORTRAIT;
        }

        Logger.warn("Orientation", "Unknown orientation value: " + degrees);
        return null;
    }
}
