package de.melledor.cop.zx1companion.filetransfer;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import de.melledor.cop.zx1companion.googleplay.R;

import app.connectivity.Logger;

import app.filetransfer.TransferProgress;

/**
 * Show or dismiss snackbar (bottom bar)
 */
public class FileTransferSnackbar {

    /**
     * Used only to supply the Context for resources and strings, and to host new bars.
     */
    private final View anchorView;
    private Snackbar snackbar;      // Current bar
    /**
     * Resource id of the icon last applied to the current bar, so a reused bar gets a new icon
     * only when it differs.
     */
    private int iconRes;
    /**
     * True from showProgress until showResult or dismiss; only a swipe during this span blocks
     * later progress bars.
     */
    private boolean progressActive;
    /**
     * Once set, progress bars stay hidden until showResult or dismiss clears it.
     */
    private boolean swipedDismissed;

    /**
     * Whenever a bar goes away, its reference is dropped so the next show builds a fresh bar
     * instead of touching the old one.
     */
    private final BaseTransientBottomBar.BaseCallback<Snackbar> dismissCallback = new BaseTransientBottomBar.BaseCallback<Snackbar>() {
        @Override
        public void onDismissed(Snackbar transientBottomBar, int event) {
            // Other dismiss events, or a swipe on a result bar, leave progress display enabled.
            if (progressActive && event == DISMISS_EVENT_SWIPE) {
                // When the upload is still active and the snackbar is swiped away, we won't
                // allow further progress bars to be shown. After the result has been shown,
                // new progress bars will be shown again.
                swipedDismissed = true;
            }
            // A bar dismissed earlier may report late, after a new bar took its place.
            if (snackbar == transientBottomBar) {
                snackbar = null;
            }
        }
        @Override
        public void onShown(Snackbar transientBottomBar) {
        }
    };

    /**
     * Create a helper showing file transfer snackbars.
     * @param anchorView Use this as an anchor view for snackbar
     */
    public FileTransferSnackbar(View anchorView) {
        this.anchorView = anchorView;
    }

    private Context getContext() {
        return anchorView.getContext();
    }

    /**
     * Returns null if the bar's layout has no TextView with this id; the bar then shows without an
     * icon.
     */
    private TextView findTextView(Snackbar snackbar) {
        View view = snackbar.getView().findViewById(R.id.snackbar_text);
        if (view instanceof TextView) {
            return (TextView) view;
        } else {
            return null;
        }
    }

    private void applyIcon(Snackbar snackbar, int icon) {
        TextView textView = findTextView(snackbar);
        if (textView != null) {
            // The icon goes to the left of the text; zeros clear the other three sides.
            textView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            int iconPadding = getContext().getResources().getDimensionPixelOffset(R.dimen.snackbar_icon_padding);
            textView.setCompoundDrawablePadding(iconPadding);
            // If we have an animated icon, start the animation
            for (Drawable drawable : textView.getCompoundDrawables()) {
                // Animated drawables do not run until started, so each newly applied icon is
                // started here.
                if (drawable instanceof Animatable) {
                    ((Animatable) drawable).start();
                }
            }
        }
    }

    /**
     * Dismisses snackbar immediately.
     */
    public void dismiss() {
        // Both flags are reset so the next transfer shows its progress even if this one was swiped
        // away.
        progressActive = false;
        swipedDismissed = false;
        if (snackbar != null) {
            snackbar.dismiss();
            // Also cleared here, not only in the callback, so a show right after dismiss never
            // reuses this bar.
            snackbar = null;
        }
    }

    private void showSnackbar(int icon, CharSequence message, CharSequence actionText,
                              View.OnClickListener onClickListener) {
        // Updating in place avoids a new bar sliding in on every progress tick.
        if (snackbar != null && snackbar.isShown()) {
            // There's already a snackbar - reuse it if possible
            snackbar.setText(message);
            // An unchanged icon is not set again, which would replace its drawable and start it
            // anew.
            if (icon != iconRes) {
                applyIcon(snackbar, icon);
                iconRes = icon;
            }
            iconRes = icon;
            snackbar.setAction(actionText, onClickListener);
        } else {
            // Indefinite length keeps the bar until it is swiped, dismissed or replaced.
            snackbar = Snackbar.make(
                    anchorView,
                    message,
                    Snackbar.LENGTH_INDEFINITE
            ).setAction(actionText, onClickListener).addCallback(dismissCallback);
            applyIcon(snackbar, icon);
            iconRes = icon;
            snackbar.show();
        }
    }

    /**
     * Show the _final_ result of the uploading/sending operation.
     *
     * @param progress Result of the operation to be reported
     * @param onClickListener User has clicked the snackbar to e.g. open files
     */
    public void showResult(TransferProgress progress, View.OnClickListener onClickListener) {
        // A result is always shown, even after a swipe, and it lifts the block for the next
        // transfer.
        progressActive = false;
        swipedDismissed = false;
        int icon;
        // Any failure, even one of many, gets the warning icon.
        if (progress.failedCount > 0) {
            icon = R.drawable.c_icon_snackbar_warning;
        } else {
            icon = R.drawable.c_icon_snackbar_checkmark;
        }
        CharSequence message = FileTransferTexts.resultText(getContext(), progress);
        CharSequence action = FileTransferTexts.viewFilesText(getContext(), progress);
        showSnackbar(icon, message, action, onClickListener);
    }

    /**
     * Show or update the currently ongoing "progress bar".
     *
     * @param progress Progress of the upload/send operation to be reported.
     * @param onClickListener User has clicked the operation away and should be canceled.
     */
    public void showProgress(TransferProgress progress, View.OnClickListener onClickListener) {
        if (swipedDismissed) {
            // Have already been displayed and has been swiped to dismiss, subsequent progress
            // bars will not be shown until upload/send operation finishes
            Logger.debug("FileTransferSnackbar", "Skip displaying progress" +
                    " (earlier one was swiped to dismiss)");
        } else {
            // From here a swipe will suppress the following progress updates.
            progressActive = true;
            int icon = R.drawable.c_icon_snackbar_progress_anim;
            CharSequence message = FileTransferTexts.progressText(getContext(), progress);
            // The action reads "cancel", so the given listener is expected to cancel the transfer.
            CharSequence action = getContext().getString(R.string.cancel_btn);
            showSnackbar(icon, message, action, onClickListener);
        }
    }

}
