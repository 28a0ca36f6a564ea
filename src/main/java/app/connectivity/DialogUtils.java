/*
 * Static helpers for dialog fragments, immersive full-screen mode and readable cause names. Dialog
 * lookups go through the support fragment manager by tag, so for an activity that is not a
 * FragmentActivity they return null or false, or do nothing. isDialogShowing and
 * dismissDialogFragment both build on findDialogFragment. enableImmersiveMode sets the full-screen
 * flags and installs a listener that sets them again when the system bars come back.
 */
package app.connectivity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class DialogUtils {
    private static final String TAG = "DialogUtils";

    /**
     * Does nothing for activities that are not a FragmentActivity, for unknown tags, and whenever
     * isStateSaved() returns true; that last case is only logged.
     */
    public static void dismissDialogFragment(Activity activity, String name) {
        if (activity instanceof FragmentActivity) {
            // Calling dismiss() after the manager has saved state throws an IllegalStateException,
            // so this check must come before the dismiss call.
            boolean canDismiss = !((FragmentActivity) activity).getSupportFragmentManager().isStateSaved();
            if (canDismiss) {
                DialogFragment dialogFragment = findDialogFragment(activity, name);
                if (dialogFragment != null) {
                    Logger.debug(TAG, "dismissDialogFragment(" + name + ")");
                    dialogFragment.dismiss();
                }
            } else {
                Logger.warn(TAG, "FragmentManager's state saved, ignore dismiss: " + name);
            }
        }
    }

    public static DialogFragment findDialogFragment(Activity activity, String name) {
        if (activity instanceof FragmentActivity) {
            // A fragment found under this tag may not be a DialogFragment; the instanceof check
            // turns that case into null as well.
            Fragment dialogFragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(name);
            if (dialogFragment instanceof DialogFragment) {
                return (DialogFragment) dialogFragment;
            }
        }
        return null;
    }

    /**
     * Maps cause codes 0 to 16 to constant names, e.g. 9 gives CAUSE_CONNECTION_FAIL and 10 gives
     * CAUSE_SOCKET_CLOSED, the two names ConnectionErrors also lists. Any other code, negatives
     * included, gives null, so the result needs a null check before use.
     */
    public static String describeCause(int cause) {
        switch (cause) {
            case 0:
                return "CAUSE_OK";
            case 1:
                return "CAUSE_FILE_NOT_FOUND";
            case 2:
                return "CAUSE_CAMERA_BUSY";
            case 3:
                return "FOCUS_FAILED";
            case 4:
                return "CAUSE_NOT_ENOUGH_MEM";
            case 5:
                return "CAUSE_DEL_FAIL";
            case 6:
                return "CAUSE_VID_TIME_LIMIT";
            case 7:
                return "CAUSE_FILE_READ";
            case 8:
                return "CAUSE_SEND_CANCELLED";
            case 9:
                return "CAUSE_CONNECTION_FAIL";
            case 10:
                return "CAUSE_SOCKET_CLOSED";
            case 11:
                return "CAUSE_NO_RESPONSE_FROM_CAMERA_ON_TIME";
            case 12:
                return "CAUSE_REC_STOPPED_MODE_CHANGE";
            case 13:
                return "CAUSE_STORAGE_FULL";
            case 14:
                return "CAUSE_DOWNLOAD_ONGOING";
            case 15:
                return "CAUSE_DOWNLOAD_VERSION_ERROR";
            case 16:
                return "CAUSE_DOWNLOAD_ONGOING_PREVIEW";
            default:
                return null;
        }
    }

    public static void enableImmersiveMode(Activity activity) {
        // The flags hide the status and navigation bars and lay content out behind them;
        // IMMERSIVE_STICKY makes a swipe show the bars only briefly.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Without this listener, once the system clears the hide flags the bars would stay
        // visible; the listener hands each change to onSystemUiVisibilityChanged.
        activity.getWindow().getDecorView()
                .setOnSystemUiVisibilityChangeListener(visibility -> onSystemUiVisibilityChanged(activity, visibility));
    }

    /**
     * Only fragments directly in the support fragment manager are checked, not child fragments. A
     * DialogFragment whose getDialog() is null counts as not showing.
     */
    public static boolean isAnyDialogShowing(Activity activity) {
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DialogFragment) {
                    Dialog dialog = ((DialogFragment) fragment).getDialog();
                    if (dialog != null && dialog.isShowing()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * False when no dialog fragment has this tag or its dialog has not been created yet.
     */
    public static boolean isDialogShowing(Activity activity, String name) {
        DialogFragment  dialogFragment = findDialogFragment(activity, name);
        if (dialogFragment != null) {
            Dialog dialog = dialogFragment.getDialog();
            if (dialog != null) {
                return dialog.isShowing();
            }
        }
        return false;
    }

    private static void onSystemUiVisibilityChanged(Activity activity, int visibility) {
        // The UI counts as normal if either hide flag has been cleared; nothing is reapplied only
        // while both flags are still set.
        boolean normal = ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) ||
                ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0);
        if (normal) {
            // Must stay the same flag set as in enableImmersiveMode, or the restored mode would
            // differ from the first one.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }
}
