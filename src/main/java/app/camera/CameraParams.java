/*
 * Rewrites camera-setting strings of the form "<label> <value>" into localized text through string
 * resources, returning the input untouched when it is empty or does not fit. Each format method
 * calls its parse method, which splits on whitespace and requires exactly two tokens: a non-empty
 * label without digits and a value accepted by the matching validator.
 */
package app.camera;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import de.melledor.cop.zx1companion.googleplay.R;

public class CameraParams {

    private static boolean containsDigit(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (Character.isDigit(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isApertureValue(String str) {
        // The length check rejects a bare "f/"; the rest must be a plain decimal such as "2.8".
        if (str.startsWith("f/") && str.length() > 2) {
            return isDecimal(str.substring(2));
        }
        return false;
    }

    private static boolean isDecimal(String str) {
        return str.matches("\\d+(\\.\\d+)?");
    }

    private static boolean isFraction(String str) {
        // Accepts a whole number such as "30" or a ratio such as "1/250"; paired with isDecimal,
        // values like "0.5" also count as shutter speeds.
        return str.matches("\\d+(/\\d+)?");
    }

    private static boolean isNonNegativeInteger(String str) {
        boolean success = false;
        try {
            // Values outside the int range throw and count as invalid, as do negative numbers.
            int value = Integer.parseInt(str);
            success = value >= 0;
        } catch (NumberFormatException ignored) {
        }
        return success;
    }

    public static String formatAperture(Context context, String value) {
        if (!TextUtils.isEmpty(value)) {
            String aperture = parseAperture(value);
            if (aperture != null) {
                return context.getString(R.string.camera_params_auto_aperture, aperture);
            }
        }
        return value;
    }

    public static String formatIso(Context context, String value) {
        if (!TextUtils.isEmpty(value)) {
            String iso = parseIso(value);
            if (iso != null) {
                return context.getString(R.string.camera_params_auto_iso, iso);
            }
        }
        return value;
    }

    public static String formatShutterSpeed(Context context, String value) {
        if (!TextUtils.isEmpty(value)) {
            String shutterSpeed = parseShutterSpeed(value);
            if (shutterSpeed != null) {
                return context.getString(R.string.camera_params_auto_shutter_speed, shutterSpeed);
            }
        }
        return value;
    }

    @Nullable
    private static String parseAperture(String value) {
        String[] s = value.split("\\s+");
        String aperture = null;
        // Example: "Auto f/2.8" splits into "Auto" and "f/2.8" and yields "f/2.8"; a leading space
        // produces an empty first token, and "f/2.8" alone produces one token, so both are
        // rejected.
        if (s.length == 2 && !TextUtils.isEmpty(s[0]) && !containsDigit(s[0])
                && isApertureValue(s[1])) {
            aperture = s[1];
        }
        return aperture;
    }

    @Nullable
    private static String parseIso(String value) {
        String[] s = value.split("\\s+");
        String iso = null;
        if (s.length == 2 && !TextUtils.isEmpty(s[0]) && !containsDigit(s[0])
                && isNonNegativeInteger(s[1])) {
            iso = s[1];
        }
        return iso;
    }

    @Nullable
    private static String parseShutterSpeed(String value) {
        String[] s = value.split("\\s+");
        String shutterSpeed = null;
        if (s.length == 2 && !TextUtils.isEmpty(s[0]) && !containsDigit(s[0])
                && (isFraction(s[1]) || isDecimal(s[1]))) {
            shutterSpeed = s[1];
        }
        return shutterSpeed;
    }
}
