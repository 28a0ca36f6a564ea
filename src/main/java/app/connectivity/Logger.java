/*
 * Wraps android.util.Log behind one static flag, so every call does nothing and returns 0 while it
 * is false. logJson prints a JSON object with four-space indentation, replacing overlong string
 * values with their length.
 */
package app.connectivity;

import android.text.TextUtils;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Logger {

    private static boolean enabled;

    public static int debug(String tag, String message) {
        // Returns what Log.d returns, or 0 when logging is disabled.
        return enabled ? Log.d(tag, message) : 0;
    }

    public static int debug(String tag, String message, Throwable throwable) {
        return enabled ? Log.d(tag, message, throwable) : 0;
    }

    public static void logJson(String tag, String message, JSONObject params) {
        // The default limit is 200 characters per string value.
        logJsonInternal(tag, message, params, 200);
    }

    static void logJsonInternal(String tag, String message, JSONObject params, int maxStringLength) {
        if (!isEnabled()) {
            return;
        }
        // A non-empty message goes on its own line before the JSON; an empty or null message adds
        // nothing.
        StringBuilder log = new StringBuilder(TextUtils.isEmpty(message) ? "" : (message + "\n"));
        try {
            if (params == null) {
                log.append("null");
                debug(tag, log.toString());
                return;
            }

            // A limit of zero or less turns trimming off and prints the whole object.
            if (maxStringLength <= 0) {
                log.append(params.toString(4));
                debug(tag, log.toString());
                return;
            }

            // Only top-level string values are trimmed; nested objects and arrays are copied as
            // they are. Example: with a limit of 200, a 500-character value becomes "<500 chars>".
            JSONObject trimmedObject = new JSONObject();
            for (Iterator<String> it = params.keys(); it.hasNext(); ) {
                String id = it.next();
                Object value = params.get(id);
                if (value instanceof String) {
                    int size = ((String) value).length();
                    if (size > maxStringLength) {
                        value = "<" + size + " chars>";
                    }
                }
                trimmedObject.put(id, value);
            }
            log.append(trimmedObject.toString(4));
        } catch (JSONException e) {
            // On a JSON error, whatever was built so far is still logged, followed by the error
            // message.
            log.append("Failed log JSON: ").append(e.getMessage());
        }
        // Calls Log.d directly because the enabled check already ran on entry.
        Log.d(tag, log.toString());
    }

    public static int error(String tag, String message) {
        return enabled ? Log.e(tag, message) : 0;
    }

    public static int error(String tag, String message, Throwable throwable) {
        return enabled ? Log.e(tag, message, throwable) : 0;
    }

    public static int info(String tag, String message) {
        return enabled ? Log.i(tag, message) : 0;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static int warn(String tag, String message) {
        return enabled ? Log.w(tag, message) : 0;
    }

    public static int warn(String tag, String message, Throwable throwable) {
        return enabled ? Log.w(tag, message, throwable) : 0;
    }
}
