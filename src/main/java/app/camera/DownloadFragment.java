/*
 * Shows an undimmed, non-cancelable, non-focusable progress dialog for a download, titled for an
 * image or a video according to the arguments set by newInstance. onCreateDialog builds the window
 * and views, onProgress then drives the progress bar, optionally animated, and the cancel button
 * asks the hosting activity to stop the download before dismissing. At most one progress animation
 * runs at a time; it is held in a field and canceled on pause or when a new one starts.
 */
package app.camera;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;

import app.connectivity.DialogUtils;
import app.connectivity.Logger;

import de.melledor.cop.zx1companion.googleplay.R;
import de.melledor.cop.zx1companion.remotecontrol.PreviewActivity;

import java.util.Objects;

public class DownloadFragment extends DialogFragment {

    /**
     * Assigned only in setupDialog, so onProgress can be used only after onCreateDialog has run.
     */
    private ProgressBar progressBar;
    private View dialogView;
    private Animator animator;

    private void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void setupDialog(Dialog dialog) {
        dialogView = View.inflate(getContext(), R.layout.fragment_download, null);
        dialog.setContentView(dialogView);

        // Back presses and outside touches do not dismiss the dialog; within this class the cancel
        // button is the only path that does.
        setCancelable(false);

        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

            // The overlay is not dimmed.
            layoutParams.dimAmount = 0.f;

            dialog.getWindow().setAttributes(layoutParams);
        }
        int startProgressValue = 0;
        if (getActivity() != null) {
            TextView titleView = dialogView.findViewById(R.id.title);
            Bundle bundle = getArguments();
            if (bundle != null) {
                startProgressValue = bundle.getInt("start_progress_value", 0);
            }
            @StringRes
            int title;
            // Defaults to the image title when no arguments exist; newInstance always stores the
            // flag.
            boolean isImage = true;
            if (bundle != null) {
                isImage = bundle.getBoolean("is_image");
            }
            if (isImage) {
                title = R.string.download_title;
            } else {
                title = R.string.download_title_video;
            }
            titleView.setText(title);
        }
        progressBar = dialogView.findViewById(R.id.image);
        progressBar.setProgress(startProgressValue);
        TextView cancel = dialogView.findViewById(R.id.download_cancel);
        cancel.setOnClickListener(v -> onCancelClicked(dialog, v));
    }

    private void onCancelClicked(Dialog dialog, View view) {
        // The host must be a PreviewActivity or the cast throws; the download is canceled before
        // the dialog is dismissed.
        if (getActivity() != null) {
            ((PreviewActivity) getActivity()).cancelDownload();
        }
        dialog.dismiss();
    }

    /**
     * Stores both values in the arguments bundle, which the fragment framework restores with the
     * fragment, so setupDialog reads them again after recreation.
     */
    public static DownloadFragment newInstance(boolean isImage, int startProgressValue) {
        DownloadFragment downloadFragment = new DownloadFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_image", isImage);
        bundle.putInt("start_progress_value", startProgressValue);
        downloadFragment.setArguments(bundle);
        return downloadFragment;
    }

    private void configureWindow(Dialog dialog) {
        // Skipped when there is no window or host activity; otherwise the transparent background
        // leaves only the inflated layout visible and the flags hide the navigation bar.
        if (dialog.getWindow() == null || getActivity() == null) {
            return;
        }

        ColorDrawable transparent = new ColorDrawable(Color.TRANSPARENT);
        dialog.getWindow().setBackgroundDrawable(transparent);

        int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        dialog.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    private void startAnimator(Animator animator) {
        // Cancels the previous animation first so two animators never write the progress at the
        // same time.
        cancelAnimator();
        this.animator = animator;
        animator.start();
    }

    @Override
    public void onPause() {
        // Canceling leaves the bar at whatever value the animation had reached.
        cancelAnimator();
        Logger.debug("DownloadFragment", "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("DownloadFragment", "onResume");
        if (getActivity() != null) {
            DialogUtils.enableImmersiveMode(getActivity());
        }
        // Reapplies the immersive flags on every resume; requireDialog throws if the dialog does
        // not exist.
        Window window = Objects.requireNonNull(requireDialog().getWindow());

        int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        window.getDecorView().setSystemUiVisibility(flags);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = Objects.requireNonNull(dialog.getWindow());
        // The window is made non-focusable before setupDialog and configureWindow run, so it does
        // not take input focus from the activity.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        setupDialog(dialog);

        if (getActivity() != null) {
            DialogUtils.enableImmersiveMode(getActivity());
        }

        configureWindow(dialog);

        Logger.debug("DownloadFragment", "onCreateDialog");
        return dialog;
    }

    public void onProgress(int progress, final boolean animate) {
        Logger.debug("DownloadFragment", "onProgress(" + progress + ")");
        // the progress bar works at ten times the resolution of the reported progress
        final int scaledProgress = progress * 10;
        // Example: progress 42 becomes 420; with animate set the bar moves from its current value
        // to 420 over one second, slowing towards the end.
        if (animate) {
            ObjectAnimator progressAnimator = ObjectAnimator.ofInt(progressBar, "progress",
                    progressBar.getProgress(), scaledProgress);
            progressAnimator.setDuration(1000);
            progressAnimator.setInterpolator(new DecelerateInterpolator());
            startAnimator(progressAnimator);
        } else {
            progressBar.setProgress(scaledProgress);
        }
    }
}
