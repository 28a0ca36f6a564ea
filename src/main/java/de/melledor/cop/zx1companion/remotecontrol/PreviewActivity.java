/*
 * Shows one media item from the camera and lets the user download the full file, delete it on the
 * camera, or return to shooting, all through a bound TcpClientService. PreviewViewModel holds the
 * state that must survive recreation: the MediaInfo session, the thumbnail and its scaled flag,
 * the screen orientation and rotation, and whether the button bar is visible. onCreate picks a
 * layout per orientation and wires dialog result listeners. onStart binds the service and
 * registers a local broadcast receiver, and onStop undoes both. When the service connects, a
 * download listener is added and any tracked or active download is resumed. A finished download
 * stores the file Uri and starts ImageLoadTask, whose bitmap reaches onThumbnailLoaded, which
 * dismisses the progress dialog.
 */
package de.melledor.cop.zx1companion.remotecontrol;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.util.Pair;
import android.util.Size;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ui.ErrorDialogHelper;
import app.nsd.NsdPairingObserver;
import app.ui.SystemUiHelper;
import app.camera.AnimatorSetBuilder;
import app.camera.BitmapUtils;
import app.camera.DownloadFragment;
import app.camera.ScreenOrientation;
import app.connectivity.ConnectionErrors;
import app.connectivity.DialogResult;
import app.connectivity.DialogUtils;
import app.connectivity.DisplayUtils;
import app.connectivity.Logger;
import app.connectivity.MediaInfo;
import app.connectivity.MessageDialogFragment;
import app.connectivity.NotificationChannels;
import app.connectivity.WifiUtils;
import app.download.DownloadListener;
import app.download.DownloadResult;
import app.download.ResultCache;
import app.location.LocationSettingsActivity;

import de.melledor.cop.zx1companion.googleplay.R;
import de.melledor.cop.zx1companion.messaging.TcpClientService;
import de.melledor.cop.zx1companion.settings.HelpActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Objects;

/**
 * The permission helpers (hasPermissions, requestAppPermissions, onPermissionsGranted,
 * getRationale) and getLogTag come from LocationSettingsActivity. Swipes arrive in onSwipe, and a
 * lost pairing arrives in onUnpaired.
 */
public class PreviewActivity extends LocationSettingsActivity implements SwipeListener.SwipeCallback, NsdPairingObserver.PairingListener {
    /**
     * Requested only below Android Q (see onDownloadClicked). onPermissionsGranted starts the
     * download only once both are held.
     */
    private static final String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private TouchImageView previewImage;
    private ImageButton shootModeButton;
    private ImageButton deleteButton;
    private ImageButton downloadButton;
    private View buttonsLayout;
    private PreviewViewModel viewModel;
    private Handler mainHandler;
    /**
     * At most one decode is referenced at a time. startImageLoad either keeps it or replaces it,
     * and cancelImageTask drops it.
     */
    private AsyncTask<Void, Void, Bitmap> imageTask;
    /**
     * Display rotation in degrees from before an orientation change. onContentViewUpdated consumes
     * it once to animate the buttons, and null means no animation is pending.
     */
    private Integer pendingRotation;
    /**
     * 0 means no download is tracked. The id comes from tcpService.startDownload or findActiveId,
     * and it is reset on success, error or cancel.
     */
    private int downloadId = 0;
    private TcpClientService tcpService;
    private ResultCache downloadTracker;
    /**
     * Set from bindService's return value, so it can be true before onServiceConnected runs. Code
     * that uses the service checks tcpService instead.
     */
    private boolean serviceBound = false;
    private boolean receiverRegistered;
    private boolean callbackRegistered;
    /**
     * Starts at 0, so the first updateLayout call always sets a content view.
     */
    private int layoutResId;
    /**
     * Stays null until a CAMERA_SET_TO_FOREGROUND broadcast arrives. Only a received value is put
     * into the result intent.
     */
    private Boolean cameraInForeground;
    /**
     * Filled lazily by getNotificationChannelId. The empty string covers both pre-O devices and a
     * null channel.
     */
    private String channelId;

    /**
     * Accepts only "translationX" and "translationY", and any other name throws. Null views are
     * skipped. initViews uses it to park a hidden bar off-screen at the offset that a later
     * slide-in starts from.
     */
    private static void setViewTranslation(String attr, float distance, View... v) {
        for (View view : v) {
            if (view != null) {
                switch (attr) {
                    case "translationX":
                        view.setTranslationX(distance);
                        break;
                    case "translationY":
                        view.setTranslationY(distance);
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown property: " + attr);
                }
            }
        }
    }

    // Modulo that never returns a negative value
    private static int wrapIndex(int i, int max) {
        // Java's % keeps the sign of the dividend, so the value is shifted by max once more.
        // Example: i = -90, max = 360 gives -90 % 360 = -90, then (-90 + 360) % 360 = 270.
        return ((i % max) + max) % max;
    }

    // Signed shortest difference between two angles, in the range [-180, 180)
    private static int getRotationDelta(int rotationOld, int rotationNew) {
        // Example: old 270, new 0 gives (0 - 270) + 180 = -90, which wraps to 270, and 270 - 180 =
        // 90. Swapping the arguments gives -90.
        return wrapIndex((rotationNew - rotationOld) + 180, 360) - 180;
    }

    /**
     * Each of the four orientations has its own layout, so a change from portrait to reverse
     * portrait also swaps the content view.
     */
    private static int getLayoutForOrientation(ScreenOrientation orientation) {
        switch (orientation) {
            case PORTRAIT:
                return R.layout.activity_preview_port;
            case LANDSCAPE:
                return R.layout.activity_preview_land;
            case REVERSE_PORTRAIT:
                return R.layout.activity_preview_reverse_port;
            case REVERSE_LANDSCAPE:
                return R.layout.activity_preview_reverse_land;
            default:
                throw new IllegalArgumentException("Unknown orientation " + orientation);
        }
    }

    /**
     * The channel is created or looked up only once per activity instance. Below Android O the
     * platform does not use the channel id, so an empty string is passed there.
     */
    private String getNotificationChannelId() {
        if (channelId == null) {
            String value;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = NotificationChannels.getOrCreateNotificationChannel(this);
                value = channel != null ? channel.getId() : "";
            } else {
                value = "";
            }
            channelId = value;
        }
        return channelId;
    }

    /**
     * Called on the main thread from ImageLoadTask.onPostExecute. A null bitmap leaves the current
     * thumbnail alone, but the download dialog is still dismissed. The true flag marks the
     * thumbnail as the full decode, and only that version enables the preview view.
     */
    public void onThumbnailLoaded(Bitmap thumbnail) {
        if (thumbnail != null) {
            viewModel.setThumbnail(thumbnail, true);
            previewImage.setImageBitmap(thumbnail);
            previewImage.setEnabled(true);
        }
        // The dialog is closed only after the new image is in place, so the user sees the result
        // appear under it.
        if (DialogUtils.isDialogShowing(this, "download")) {
            scheduleDismissDownload();
        }
    }

    /**
     * On a fresh session the local file at info.getFile() is decoded synchronously as a quick
     * placeholder, with the flag set to false. If the full file is already on the device, a
     * background load is started straight away.
     */
    private void initPreviewImage() {
        previewImage = findViewById(R.id.previewImage);
        previewImage.setTransitionName("activity_image_transition");
        if (!viewModel.hasThumbnail()) {
            MediaInfo info = viewModel.getSession();
            Bitmap thumbnail = BitmapFactory.decodeFile(info.getFile().getPath());
            viewModel.setThumbnail(thumbnail, false);
            if (info.getUri() != null && MediaInfo.MediaType.IMAGE == info.getMediaType()) {
                startImageLoad(false);
            }
        }
        // Runs on every call, so after recreation the bitmap kept by the view model is put into
        // the new view without decoding again.
        if (viewModel.hasThumbnail()) {
            previewImage.setImageBitmap(viewModel.getThumbnail());
        }
        // The view stays disabled until ImageLoadTask delivers a bitmap, because only
        // onThumbnailLoaded sets the scaled flag to true.
        previewImage.setEnabled(viewModel.isThumbnailScaled());
    }

    /**
     * Runs after every setContentView, so each view field points at the current layout. The bar's
     * hidden state is taken from the view model rather than from the new layout's defaults.
     */
    private void initViews() {
        buttonsLayout = findViewById(R.id.buttonsLayout);
        buttonsLayout.setTransitionName("activity_buttonslayout_transition");
        initPreviewImage();
        initButtons();
        setupSwipeArea();
        // The bar is placed at the same off-screen offset that onSwipe slides it in from, so the
        // next slide-in starts from the correct edge.
        if (!viewModel.isVisible()) {
            buttonsLayout.setVisibility(View.GONE);
            Pair<String, Float> offset = getHiddenBarOffset();
            setViewTranslation(offset.first, offset.second, buttonsLayout);
        }
    }

    /**
     * PENDING or RUNNING counts as running. A FINISHED task does not, so a finished task can be
     * replaced without forcing.
     */
    private boolean isImageTaskRunning() {
        return imageTask != null
                && (imageTask.getStatus() == AsyncTask.Status.PENDING
                || imageTask.getStatus() == AsyncTask.Status.RUNNING);
    }

    /**
     * cancel(true) may interrupt the background thread, and a cancelled task does not deliver
     * through onPostExecute. Clearing the field lets startImageLoad start a new task.
     */
    private void cancelImageTask() {
        if (imageTask != null) {
            imageTask.cancel(true);
            imageTask = null;
        }
    }

    /**
     * Returns true when a load is already running or has just been started. It returns false when
     * there is no image Uri, and the caller then dismisses the dialog itself because no
     * onThumbnailLoaded will follow. With force set, a running task is cancelled, so a newly
     * downloaded Uri is always decoded.
     */
    private boolean startImageLoad(boolean force) {
        if (isImageTaskRunning()) {
            if (force) {
                cancelImageTask();
            } else {
                return true;
            }
        }
        MediaInfo info = viewModel.getSession();
        Uri imageUri = info.getUri();
        if (imageUri != null && MediaInfo.MediaType.IMAGE == info.getMediaType()) {
            // The screen size is the decode target, so a large photo is subsampled toward display
            // resolution rather than decoded at full size.
            imageTask = new ImageLoadTask(this, imageUri, DisplayUtils.getScreenSize(this));
            imageTask.execute();
            return true;
        }
        return false;
    }

    private void initButtons() {
        shootModeButton = findViewById(R.id.shootMode);
        shootModeButton.setOnClickListener(this::onShootModeClicked);
        deleteButton = findViewById(R.id.delete);
        deleteButton.setOnClickListener(this::onDeleteClicked);
        downloadButton = findViewById(R.id.download);
        downloadButton.setOnClickListener(this::onDownloadClicked);
        // Applies the deleted, downloaded and dialog state to the new buttons straight away, so a
        // swapped layout does not show stale states.
        updateButtons();
    }

    private static boolean isGone(View v) {
        return v.getVisibility() == View.GONE;
    }

    private static boolean isVisible(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    /**
     * Puts the session into an OK result before finishing, then lets the shared-element transition
     * run back to the caller.
     */
    private void onShootModeClicked(View v) {
        Logger.debug("PreviewActivity", "clicked shootMode");
        finishWithResult();
        finishAfterTransition();
    }

    /**
     * The answer comes back through deleteResultListener under the request key registered in
     * onCreate. The fragment tag "delete" lets showErrorDialog dismiss this dialog.
     */
    private void onDeleteClicked(View v) {
        Logger.debug("PreviewActivity", "clicked delete");
        new MessageDialogFragment.Builder()
                .setRequestKey("PreviewActivity.confirm_delete_request_key")
                .setTitle(getString(R.string.deleteTitle))
                .setMessage(getString(R.string.deleteFile))
                .setNegativeButton(getString(R.string.cancel_btn))
                .setPositiveButton(getString(R.string.error_ok))
                .build()
                .show(getSupportFragmentManager(), "delete");
    }

    private void onDownloadClicked(View v) {
        Logger.debug("PreviewActivity", "clicked download");
        // From Android Q on, no storage permission is requested. Below it, a grant is routed
        // through onPermissionsGranted, which then starts the download.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !hasPermissions(storagePermissions)) {
            requestAppPermissions(getString(R.string.storage_permission_request_rationale), storagePermissions);
        } else {
            startDownload();
        }
    }

    private void dismissDownloadFragment() {
        DialogUtils.dismissDialogFragment(this, "download");
    }

    /**
     * A null error code makes setResultData return RESULT_OK with the current session, including
     * any Uri or deleted flag set here.
     */
    private void finishWithResult() {
        setResultData(null);
    }

    private void onConfirmDeleteResult(String requestKey, Bundle result) {
        Logger.debug(getLogTag(), "onFragmentResult(" + requestKey + ", " + result + ")");
        if ("PreviewActivity.confirm_delete_request_key".equals(requestKey)) {
            DialogResult dialogResult = MessageDialogFragment.getResultCode(result);
            // Only the positive button deletes. Cancel or any other result leaves the item
            // untouched.
            if (DialogResult.POSITIVE.equals(dialogResult)) {
                confirmDelete();
            }
        }
    }

    private void showButtons() {
        setButtonsVisible(true);
    }

    private void hideButtons() {
        setButtonsVisible(false);
    }

    private void scheduleDismissDownload() {
        // Each call posts its own dismissal after 500 ms on the main handler. Dismissing by tag
        // simply finds nothing if the dialog is already gone.
        mainHandler.postDelayed(this::dismissDownloadFragment, 500);
    }

    /**
     * Runs once after the new layout's first layout pass. pendingRotation is read and cleared so
     * the animation cannot repeat. The buttons start turned by -delta and rotate back to 0, so
     * they appear to keep their old screen angle and then turn. Example: old 270 and current 0
     * give a delta of 90, so they animate from -90° to 0° over 500 ms.
     */
    private void onContentViewUpdated() {
        Logger.debug("PreviewActivity", "onContentViewUpdated()");
        Integer rotationOld = pendingRotation;
        pendingRotation = null;
        if (rotationOld != null) {
            int currentRotation = DisplayUtils.getRotationDegrees(this);
            int rotationDelta = getRotationDelta(rotationOld, currentRotation);
            if (rotationDelta != 0) {
                new AnimatorSetBuilder()
                        .animateFloat("rotation", -rotationDelta, 0f,
                                shootModeButton, deleteButton, downloadButton)
                        .setDurationMs(500)
                        .build()
                        .start();
            }
        }
    }

    /**
     * Returns null for a malformed URL after logging it. startDownload then stops without starting
     * anything.
     */
    private URL parseUrl(String url) {
        URL result = null;
        try {
            result = new URL(url);
        } catch (MalformedURLException e) {
            Logger.warn("PreviewActivity", "Failed to parse " + url, e);
        }
        return result;
    }

    /**
     * Storing the Uri in the session makes updateButtons show the check icon and lets onStart
     * reload the image later. The load is forced so that an earlier decode of another Uri is
     * replaced.
     */
    private void onFileDownloadSuccess(Uri fileUri) {
        Logger.debug("PreviewActivity", "fileDownloadSuccess(" + fileUri + ")");
        downloadId = 0;
        viewModel.getSession().setUri(fileUri);
        if (!startImageLoad(true)) {
            scheduleDismissDownload();
        }
    }

    /**
     * Clearing downloadId stops onResume and onServiceConnected from resuming the failed download.
     * showErrorDialog also closes the download dialog.
     */
    void onError(String errorCause) {
        Logger.debug("PreviewActivity", "onError(" + errorCause + ")");
        downloadId = 0;
        showErrorDialog(errorCause);
    }

    /**
     * Only layouts that contain a swipeArea view get swipe handling, and the others return
     * quietly.
     */
    public void setupSwipeArea() {
        View swipeArea = findViewById(R.id.swipeArea);
        if (swipeArea != null) {
            new SwipeListener(swipeArea, this);
        }
    }

    /**
     * Delete is greyed while the item is deleted or any dialog is open. Download turns into a
     * check once a Uri exists or the item is deleted, and otherwise greys only while a dialog is
     * open. The preview is dimmed to 0.7 alpha only while the download dialog shows.
     * fragmentCallbacks calls this each time a fragment starts or detaches.
     */
    public void updateButtons() {
        MediaInfo mediaInfo = viewModel.getSession();
        boolean anyOpened = DialogUtils.isAnyDialogShowing(this);
        if (mediaInfo.isDeleted() || anyOpened) {
            deleteButton.setClickable(false);
            deleteButton.setColorFilter(getResources().getColor(R.color.color_light_gray));
            deleteButton.invalidate();
        } else {
            deleteButton.setClickable(true);
            deleteButton.clearColorFilter();
        }
        if (mediaInfo.getUri() != null || mediaInfo.isDeleted()) {
            downloadButton.setImageResource(R.drawable.remotecontrol_icon_check);
            downloadButton.setClickable(false);
        } else {
            if (anyOpened) {
                downloadButton.setClickable(false);
                downloadButton.setColorFilter(getResources().getColor(R.color.color_light_gray));
                downloadButton.invalidate();
            } else {
                downloadButton.setClickable(true);
                downloadButton.clearColorFilter();
            }
        }
        previewImage.setAlpha(DialogUtils.isDialogShowing(this, "download") ? 0.7f : 1f);
    }

    /**
     * After the state is saved, showing a fragment would commit an illegal transaction, so the
     * call is skipped. onResume shows the dialog again if the download is still in progress. The
     * tag check keeps a second progress dialog from stacking.
     */
    private void showDownloadFragment(int progress) {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.isStateSaved()) {
            Logger.debug("PreviewActivity", "FragmentManager's state saved, ignore showDownloadFragment()");
        } else if (DialogUtils.isDialogShowing(this, "download")) {
            Logger.debug("PreviewActivity", "Download fragment already showing, ignore showDownloadFragment()");
        } else {
            // The dialog is told whether the download is an image; any other media type counts as
            // non-image.
            boolean imageDownload = MediaInfo.MediaType.IMAGE == viewModel.getSession().getMediaType();
            DownloadFragment.newInstance(imageDownload, progress).show(manager, "download");
        }
    }

    /**
     * animate is false when the dialog is only being brought up to date after a rebind, and true
     * for live progress events.
     */
    private void updateDownloadProgress(int progress, boolean animate) {
        androidx.fragment.app.DialogFragment fragment = DialogUtils.findDialogFragment(this, "download");
        if (fragment instanceof DownloadFragment) {
            ((DownloadFragment) fragment).onProgress(progress, animate);
        } else {
            Logger.warn("PreviewActivity", "Got onProgress() callback but no DownloadFragment");
        }
    }

    @Override
    protected String getLogTag() {
        return "PreviewActivity";
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> permissions) {
        super.onPermissionsGranted(requestCode, permissions);
        // The check covers both permissions again, so a partial grant does not start the download.
        if (hasPermissions(storagePermissions)) {
            startDownload();
        }
    }

    @Override
    protected String getRationale(String permission) {
        // Every permission gets the same permanently-denied text.
        return getString(R.string.storage_permission_denied_permanently);
    }

    /**
     * Needs a connected service and a parseable URL, and returns silently without either. The
     * saved file keeps the last path segment of the camera-side path and goes into a fixed
     * directory. The dialog opens at 0% and is updated by downloadCallback.onProgress.
     */
    private void startDownload() {
        if (tcpService == null) {
            Logger.warn("PreviewActivity", "Not bound to TcpClientService");
            return;
        }

        MediaInfo info = viewModel.getSession();
        String url = info.getUrl();
        URL imageUrl = parseUrl(url);
        if (imageUrl == null) {
            return;
        }

        String filePath = info.getFilePath();
        String sourceFileName = new File(filePath).getName();
        String directory = "ZX1";
        NotificationCompat.Builder notificationBuilder = buildDownloadNotification();
        downloadId = tcpService.startDownload(imageUrl, directory, sourceFileName, notificationBuilder);
        showDownloadFragment(0);
    }

    /**
     * Video downloads get their own title, and all other media types use the generic one. The
     * notification is ongoing, low priority, and starts at 0 of 100 so the service can move the
     * progress bar.
     */
    private NotificationCompat.Builder buildDownloadNotification() {
        MediaInfo mediaInfo = viewModel.getSession();

        boolean isVideoDownload = mediaInfo.getMediaType() == MediaInfo.MediaType.VIDEO;
        int notificationTitleResId = isVideoDownload
                ? R.string.download_title_video
                : R.string.download_title;
        return new NotificationCompat.Builder(this, getNotificationChannelId())
                .setSmallIcon(R.drawable.c_icon_notification_downloading)
                .setContentTitle(getString(notificationTitleResId))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                .setOngoing(true)
                .setContentIntent(createContentIntent())
                .setProgress(100, 0, false);
    }

    private PendingIntent createContentIntent() {
        Intent intent = new Intent(this, PreviewActivity.class);
        // Reuse a running instance by closing the activities above it
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Pass the media info in the intent
        intent.putExtra("MEDIA_INFO", viewModel.getSession());
        // Request code 0 with FLAG_UPDATE_CURRENT makes each new PendingIntent replace the extras
        // of the previous one. FLAG_IMMUTABLE is added from Android M, where it exists.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getActivity(this, 0, intent, flags);
    }

    /**
     * A swipe away from the bar's edge shows a hidden bar, and a swipe toward that edge hides a
     * visible one. Any other combination is ignored. Example in portrait: the hidden bar sits at
     * translationY = +length, and a bottom-to-top swipe animates it from length to 0. In reverse
     * orientations the signs flip, because the bar sits on the opposite edge.
     */
    @Override
    public void onSwipe(View view, SwipeListener.SwipeDirection direction) {
        ScreenOrientation screenConfig = viewModel.requireOrientation();
        float length = getResources().getDimension(R.dimen.live_btn_bar_height);
        if ((screenConfig == ScreenOrientation.LANDSCAPE) && (direction == SwipeListener.SwipeDirection.RIGHT_TO_LEFT) && isGone(buttonsLayout)) {
            animateSlideIn("translationX", length, 0.0f);
        } else if ((screenConfig == ScreenOrientation.PORTRAIT) && (direction == SwipeListener.SwipeDirection.BOTTOM_TO_TOP) && isGone(buttonsLayout)) {
            animateSlideIn("translationY", length, 0.0f);
        } else if ((screenConfig == ScreenOrientation.REVERSE_LANDSCAPE) && (direction == SwipeListener.SwipeDirection.LEFT_TO_RIGHT) && isGone(buttonsLayout)) {
            animateSlideIn("translationX", -length, 0.0f);
        } else if ((screenConfig == ScreenOrientation.REVERSE_PORTRAIT) && (direction == SwipeListener.SwipeDirection.TOP_TO_BOTTOM) && isGone(buttonsLayout)) {
            animateSlideIn("translationY", -length, 0.0f);
        } else if ((screenConfig == ScreenOrientation.LANDSCAPE) && (direction == SwipeListener.SwipeDirection.LEFT_TO_RIGHT) && isVisible(buttonsLayout)) {
            animateSlideOut("translationX", 0.0f, length);
        } else if ((screenConfig == ScreenOrientation.PORTRAIT) && (direction == SwipeListener.SwipeDirection.TOP_TO_BOTTOM) && isVisible(buttonsLayout)) {
            animateSlideOut("translationY", 0.0f, length);
        } else if ((screenConfig == ScreenOrientation.REVERSE_LANDSCAPE) && (direction == SwipeListener.SwipeDirection.RIGHT_TO_LEFT) && isVisible(buttonsLayout)) {
            animateSlideOut("translationX", 0.0f, -length);
        } else if ((screenConfig == ScreenOrientation.REVERSE_PORTRAIT) && (direction == SwipeListener.SwipeDirection.BOTTOM_TO_TOP) && isVisible(buttonsLayout)) {
            animateSlideOut("translationY", 0.0f, -length);
        }
    }

    /**
     * Returns the same property and offset that onSwipe slides from or to for the current
     * orientation, so the values stay in step with the swipe code.
     */
    private Pair<String, Float> getHiddenBarOffset() {
        ScreenOrientation orientation = viewModel.requireOrientation();
        float length = getResources().getDimension(R.dimen.live_btn_bar_height);
        switch (orientation) {
            case PORTRAIT:
                return new Pair<>("translationY", length);
            case LANDSCAPE:
                return new Pair<>("translationX", length);
            case REVERSE_PORTRAIT:
                return new Pair<>("translationY", -length);
            case REVERSE_LANDSCAPE:
                return new Pair<>("translationX", -length);
            default:
                throw new IllegalArgumentException("Unknown orientation: " + orientation);
        }
    }

    private void animateSlideIn(String attr, float from, float to) {
        // The bar is marked visible, in both the view and the view model, only when the animation
        // ends.
        new AnimatorSetBuilder().animateFloat(attr, from, to, buttonsLayout)
                .withEndAction(this::showButtons).build().start();
    }

    /**
     * The bar stays shown while it slides out and is marked hidden when the slide-out ends.
     */
    private void animateSlideOut(String attr, float from, float to) {
        new AnimatorSetBuilder().animateFloat(attr, from, to, buttonsLayout)
                .withEndAction(this::hideButtons).build().start();
    }

    @Override
    public void onBackPressed() {
        Logger.debug("PreviewActivity", "onBackPressed()");
        // The OK result must be set before super.onBackPressed, or the caller would receive no
        // session data.
        finishWithResult();
        super.onBackPressed();
    }

    /**
     * The layout is swapped only when the orientation maps to a different resource, which keeps
     * views and listeners intact otherwise. The one-shot global layout listener is added before
     * initViews, so onContentViewUpdated sees the new views already measured. Removing the
     * listener in the callback stops it from firing on every later layout pass.
     */
    private void updateLayout() {
        ScreenOrientation currentOrientation = viewModel.requireOrientation();
        int layoutResId = getLayoutForOrientation(currentOrientation);
        if (layoutResId != this.layoutResId) {
            this.layoutResId = layoutResId;
            setContentView(layoutResId);
            View mainFrame = findViewById(R.id.mainFrame);
            ViewTreeObserver observer = mainFrame.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mainFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    onContentViewUpdated();
                }
            });
            initViews();
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        Logger.debug("PreviewActivity", "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
        // oldRotation must be read before setRotation overwrites it with the new rotation. Otherwise
        // pendingRotation would equal the current rotation and the delta would be 0.
        ScreenOrientation oldOrientation = viewModel.requireOrientation();
        // The rotation stored by the view model is used, not the current display rotation.
        int oldRotation = viewModel.getRotation();
        int displayRotation = DisplayUtils.getDisplayRotation(this);
        ScreenOrientation newOrientation = ScreenOrientation.fromDisplayAndSensor(newConfig.orientation, displayRotation);
        // Nothing happens unless setOrientation returns true, so configuration changes that keep
        // the orientation do not swap the layout.
        if (viewModel.setOrientation(newOrientation)) {
            Logger.debug("PreviewActivity", "Orientation changed: " + oldOrientation + " -> " + newOrientation);
            // The new rotation is stored so that a later change or recreation has the correct
            // starting angle.
            int currentRotation = DisplayUtils.getRotationDegrees(this);
            viewModel.setRotation(currentRotation);
            pendingRotation = oldRotation;
            updateLayout();
        }
    }

    /**
     * On a fresh instance the layout is always set here, because layoutResId starts at 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug("PreviewActivity", "onCreate()");
        super.onCreate(savedInstanceState);
        new SystemUiHelper(this).toggleFullscreen();
        // Replaces the window's own rotation animation with an instant cut, which leaves only the
        // button rotation in onContentViewUpdated visible.
        setRotationAnimation(WindowManager.LayoutParams.ROTATION_ANIMATION_JUMPCUT);

        mainHandler = new Handler(getMainLooper());
        viewModel = new ViewModelProvider(this).get(PreviewViewModel.class);
        // The session is read from the intent only once. After recreation the view model already
        // holds it. Missing extras or a missing MEDIA_INFO parcel throw at once.
        if (!viewModel.hasSession()) {
            Bundle bundle = Objects.requireNonNull(getIntent().getExtras());
            MediaInfo session = Objects.requireNonNull(bundle.getParcelable("MEDIA_INFO"));
            viewModel.setSession(session);
        }

        Configuration config = getResources().getConfiguration();
        ScreenOrientation currentOrientation = ScreenOrientation.fromOrientationCode(config.orientation);
        ScreenOrientation orientation = viewModel.getOrientation();
        // A null stored orientation means a first launch, so there is nothing to animate. A
        // changed orientation after recreation keeps the old rotation for onContentViewUpdated.
        if ((orientation != null) && (orientation != currentOrientation)) {
            pendingRotation = viewModel.getRotation();
        }
        viewModel.setOrientation(currentOrientation);

        updateLayout();

        // false means only this manager's own fragments trigger updateButtons, not nested child
        // fragments.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(fragmentCallbacks, false);
        getSupportFragmentManager().setFragmentResultListener("PreviewActivity.error_request_key", this, errorResultListener);
        getSupportFragmentManager().setFragmentResultListener("PreviewActivity.confirm_delete_request_key", this, deleteResultListener);
        // Holds the shared ResultCache instance until onDestroy clears the reference.
        downloadTracker = ResultCache.getInstance();

        // The observer is handed this activity as its PairingListener, and onUnpaired is that
        // listener's callback.
        viewModel.stateLive.observe(this, new NsdPairingObserver(this));
    }

    /**
     * Window attributes must be written back with setAttributes for the changed field to take
     * effect.
     */
    private void setRotationAnimation(int windowRotationAnimation) {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.rotationAnimation = windowRotationAnimation;
        window.setAttributes(layoutParams);
    }

    @Override
    public void onDestroy() {
        Logger.debug("PreviewActivity", "onDestroy()");
        downloadTracker = null;
        // Pairs with the registration in onCreate, so a destroyed instance gets no more
        // updateButtons calls.
        getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(fragmentCallbacks);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Logger.debug("PreviewActivity", "onResume()");
        super.onResume();
        // Restores the progress dialog when a download is still in progress but its dialog is
        // missing, for example after showDownloadFragment was skipped because the state was saved.
        if (downloadId != 0) {
            boolean downloadOpen = DialogUtils.isDialogShowing(this, "download");
            if (!downloadOpen && tcpService != null) {
                DownloadResult result = tcpService.getDownloadManager().getStatus(downloadId);
                if (result != null && DownloadResult.Status.PROGRESS.equals(result.getStatus())) {
                    showDownloadFragment(result.getProgress());
                }
            }
        }
    }

    @Override
    public void onStart() {
        Logger.debug("PreviewActivity", "onStart()");
        super.onStart();
        // Registration and binding are paired with onStop, and their flags make repeated calls
        // harmless. The image load is restarted because onStop cancelled any running decode.
        registerMessageReceiver();
        bindTcpService();
        MediaInfo mediaInfo = viewModel.getSession();
        if (mediaInfo.getUri() != null && MediaInfo.MediaType.IMAGE == mediaInfo.getMediaType()) {
            startImageLoad(false);
        }
    }

    @Override
    public void onStop() {
        Logger.debug("PreviewActivity", "onStop()");
        // Cancelling first stops a finished decode from reaching a stopped activity. The download
        // listener is removed while tcpService is still set, and the service is unbound only after
        // that.
        cancelImageTask();
        unregisterDownloadCallback();
        unbindTcpService();
        unregisterMessageReceiver();
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Immersive mode is applied again each time the window regains focus, for example
            // after a dialog closes.
            DialogUtils.enableImmersiveMode(this);
        }
    }

    private void setButtonsVisible(boolean visible) {
        // The view model copy lets initViews restore the bar's state after a layout swap or
        // recreation.
        buttonsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        viewModel.setVisible(visible);
    }

    @Override
    public void onUnpaired() {
        // No error dialog is shown for a pairing loss while the activity is already finishing.
        if (!isFinishing()) {
            Logger.debug("PreviewActivity", "NSD pairing lost -> show dialog");
            onError("CONNECTION_LOST");
        }
    }

    // region DownloadListener
    private final DownloadListener downloadCallback = new DownloadListener() {
        // Any completed download goes through the success path. The id given here is only logged.
        @Override
        public void onCompleted(int id, Uri location) {
            Logger.debug("PreviewActivity", "onCompleted(id=" + id + ", location=" + location + ")");
            onFileDownloadSuccess(location);
        }

        @Override
        public void onCanceled(int id) {
            // A cancel only logs. cancelDownload has already cleared downloadId.
            Logger.debug("PreviewActivity", "onCanceled(id=" + id + ")");
        }

        @Override
        public void onError(int id, int errorCode) {
            Logger.debug("PreviewActivity", "onError(id=" + id + ", errorCode=" + errorCode + ")");
            // The numeric code is turned into a cause string and shown through the activity's own
            // onError.
            PreviewActivity.this.onError(DialogUtils.describeCause(errorCode));
        }

        @Override
        public void onProgress(int id, int percent) {
            // The listener is only attached while bound, so these updates arrive between
            // onServiceConnected and onStop.
            updateDownloadProgress(percent, true);
        }
    };

    private void registerDownloadCallback() {
        // The flag keeps the listener from being added twice on a rebind. Without a service
        // nothing is registered, and onServiceConnected tries again.
        if (!callbackRegistered && (tcpService != null)) {
            tcpService.getDownloadManager().addListener(downloadCallback);
            callbackRegistered = true;
        }
    }

    private void unregisterDownloadCallback() {
        // Does nothing once tcpService is null, which is why onStop calls it before unbinding.
        if (callbackRegistered && (tcpService != null)) {
            tcpService.getDownloadManager().removeListener(downloadCallback);
            callbackRegistered = false;
        }
    }
    // endregion

    // region BroadcastReceiver
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        // Registered only between onStart and onStop, so broadcasts are handled only while the
        // activity is started.
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "CAMERA_SET_TO_FOREGROUND":
                        cameraInForeground = intent.getBooleanExtra("EXTRA_CAMERA_APP_IN_FOREGROUND", false);
                        break;
                    case "DELETE_RESPONSE":
                        Logger.debug("PreviewActivity", "DELETE_RESPONSE");
                        // A missing extra gives -1 and counts as failure. Only 0 confirms the
                        // deletion.
                        int errorCode = intent.getIntExtra("CAUSE_CODE", -1);
                        if (errorCode == 0) {
                            Logger.debug("PreviewActivity", "DELETE_RESPONSE OK");
                            viewModel.getSession().setDeleted(true);
                            updateButtons();
                        } else {
                            Logger.debug("PreviewActivity", "DELETE_RESPONSE fail reason: " + errorCode);
                            // confirmDelete marked the item deleted before the answer, but it is
                            // still on the camera.
                            viewModel.getSession().setDeleted(false);
                            showErrorDialog(DialogUtils.describeCause(errorCode));
                        }
                        break;
                    case ConnectivityManager.CONNECTIVITY_ACTION:
                        // Only a loss of Wi-Fi is reported. Regaining a connection is ignored.
                        if (!WifiUtils.isWifiConnected(ctx)) {
                            Logger.debug("PreviewActivity", "Network lost");
                            onError("WIFI_LOST");
                        }
                        break;
                }
            }
        }
    };

    /**
     * The guard flag makes repeated onStart calls register only once.
     */
    private void registerMessageReceiver() {
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("DELETE_RESPONSE");
            filter.addAction("CAMERA_SET_TO_FOREGROUND");
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, filter);
            receiverRegistered = true;
        }
    }

    private void unregisterMessageReceiver() {
        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
            receiverRegistered = false;
        }
    }
    // endregion

    private void setResultData(String errorCode) {
        // A null errorCode produces RESULT_OK with the session. Otherwise RESULT_FIRST_USER
        // carries the cause under "ErrorCase". The camera foreground flag is added only after a
        // broadcast has set it.
        Intent intent = new Intent();
        if (errorCode == null) {
            intent.putExtra("MEDIA_INFO", viewModel.getSession());
        } else {
            intent.putExtra("ErrorCase", errorCode);
        }
        if (cameraInForeground != null) {
            intent.putExtra("EXTRA_CAMERA_APP_IN_FOREGROUND", cameraInForeground);
        }
        setResult(errorCode == null ? Activity.RESULT_OK : Activity.RESULT_FIRST_USER, intent);
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The service is assumed to be local, so its binder is cast to
            // TcpClientService.LocalBinder.
            TcpClientService.LocalBinder binder = (TcpClientService.LocalBinder) service;
            tcpService = binder.getService();
            serviceBound = true;
            Logger.debug("PreviewActivity", "bound TcpClientService");
            // If we're now connected to the service need to register for download events
            registerDownloadCallback();

            // If a download is tracked, its status is read back. Progress updates the open dialog
            // without animation. Completed and error statuses take their usual paths. Any other
            // non-cancelled status returns and leaves everything as it is. A null or cancelled
            // status falls through to clear the id and close the dialog.
            if (downloadId != 0) {
                DownloadResult result = tcpService.getDownloadManager().getStatus(downloadId);
                if (result != null && result.getStatus() != DownloadResult.Status.CANCELED) {
                    switch (result.getStatus()) {
                        case PROGRESS:
                            updateDownloadProgress(result.getProgress(), false);
                            return;
                        case COMPLETED:
                            onFileDownloadSuccess(Objects.requireNonNull(result.getUri()));
                            return;
                        case ERROR:
                            onError(DialogUtils.describeCause(result.getErrorCode()));
                            return;
                        default:
                            return;
                    }
                }
                updateButtons();
                downloadId = 0;
            } else {
                // downloadId lives in the activity, not the view model, so a recreated instance
                // starts at 0. Any download the manager still reports as active is adopted here,
                // and its dialog is reopened at the current progress.
                Integer activeId = tcpService.getDownloadManager().findActiveId();
                if (activeId != null) {
                    downloadId = activeId;
                    int progress = tcpService.getDownloadManager().getProgress(downloadId);
                    showDownloadFragment(progress);
                    return;
                }
            }
            // Reached when no download is running, so a leftover progress dialog from an earlier
            // instance is closed.
            DialogUtils.dismissDialogFragment(PreviewActivity.this, "download");
        }

        public void onServiceDisconnected(ComponentName className) {
            // The listener is removed while tcpService is still set. The flags are then cleared so
            // that bindTcpService can bind again.
            unregisterDownloadCallback();
            tcpService = null;
            serviceBound = false;
        }
    };

    /**
     * Closes the delete and download dialogs so the error is the only dialog showing. Only one
     * error dialog exists at a time, and a null cause shows nothing.
     */
    private void showErrorDialog(String errorCause) {
        DialogUtils.dismissDialogFragment(this, "delete");
        DialogUtils.dismissDialogFragment(this, "download");
        Logger.debug("PreviewActivity", "showErrorDialogFragment(" + errorCause + ")");
        if (DialogUtils.findDialogFragment(this, "error") == null && errorCause != null) {
            new ErrorDialogHelper.Builder(getResources())
                    .setRequestKey("PreviewActivity.error_request_key")
                    .setErrorCause(errorCause)
                    .build()
                    .show(getSupportFragmentManager(), "error");
        }
    }

    /**
     * The neutral button opens help and finishes. With any other button, a connection error is
     * returned as an error result and the activity finishes. Other causes only close the dialog
     * and keep the activity open.
     */
    private final FragmentResultListener errorResultListener = new FragmentResultListener() {
        @Override
        public void onFragmentResult(String requestKey, Bundle result) {
            Logger.debug(getLogTag(), "onFragmentResult(" + requestKey + ", " + result + ")");
            if ("PreviewActivity.error_request_key".equals(requestKey)) {
                DialogResult dialogResult = MessageDialogFragment.getResultCode(result);
                if (DialogResult.NEUTRAL.equals(dialogResult)) {
                    startActivity(new Intent(PreviewActivity.this, HelpActivity.class));
                } else {
                    String errorCause = getErrorCase(result);
                    if (!ConnectionErrors.isConnectionError(errorCause)) {
                        return;
                    }
                    setResultData(errorCause);
                }
                finish();
            }
        }

        // The cause travels in the dialog's additional result data under "ErrorCase". Null is
        // returned when that data is missing or is not a Bundle.
        private String getErrorCase(Bundle result) {
            String errorCase = null;
            Parcelable data = MessageDialogFragment.getAdditionalResultData(result);
            if (data instanceof Bundle) {
                errorCase = ((Bundle) data).getString("ErrorCase");
            }
            return errorCase;
        }
    };

    /**
     * A field keeps the listener reference that is registered in onCreate.
     */
    private final FragmentResultListener deleteResultListener = this::onConfirmDeleteResult;

    private void bindTcpService() {
        if (!serviceBound) {
            Intent intent = new Intent(this, TcpClientService.class);
            // BIND_AUTO_CREATE creates the service if it is not running. If bindService returns
            // false, the flag stays false and the next onStart tries again.
            serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void unbindTcpService() {
        if (serviceBound) {
            // Only called while the flag is true, so unbindService is never called for a binding
            // that was refused.
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * The id is cleared even without a service, so the activity stops tracking the download either
     * way.
     */
    public void cancelDownload() {
        Logger.debug("PreviewActivity", "cancelDownload()");
        if (downloadId != 0) {
            if (tcpService != null) {
                tcpService.getDownloadManager().cancel(downloadId);
            }
            downloadId = 0;
        }
    }

    /**
     * The item is marked deleted and its button greyed before any answer arrives. The
     * DELETE_RESPONSE broadcast then confirms this or sets deleted back to false and shows an
     * error.
     */
    public void confirmDelete() {
        MediaInfo mediaInfo = viewModel.getSession();
        mediaInfo.setDeleted(true);
        deleteButton.setClickable(false);
        deleteButton.setColorFilter(getResources().getColor(R.color.color_light_gray));
        deleteButton.invalidate();
        tcpService.sendDeleteMediaFile(mediaInfo.getFilePath());
    }

    /**
     * Holds the activity only weakly, so a pending decode does not keep a destroyed activity in
     * memory.
     */
    private static class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final WeakReference<PreviewActivity> activityRef;
        private final Uri imageUri;
        private final Size targetSize;

        ImageLoadTask(PreviewActivity activity, Uri imageUri, Size targetSize) {
            this.activityRef = new WeakReference<>(activity);
            this.imageUri = imageUri;
            this.targetSize = targetSize;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Context context = activityRef.get();
            if (context != null) {
                ContentResolver resolver = context.getContentResolver();
                Size inputSize = BitmapUtils.readImageSizeFromUri(resolver, imageUri);
                if (inputSize != null) {
                    int rotation = BitmapUtils.readExifOrientationFromUri(resolver, imageUri);
                    Size rotatedSize = BitmapUtils.getRotatedSize(inputSize, rotation);
                    int sampleSize = BitmapUtils.calculateInSampleSize(rotatedSize, targetSize);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = sampleSize;
                    Bitmap bitmap = BitmapUtils.decodeUri(resolver, imageUri, options);
                    return BitmapUtils.rotateBitmap(bitmap, rotation);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (!isCancelled()) {
                PreviewActivity activity = activityRef.get();
                if (activity != null) {
                    activity.onThumbnailLoaded(bitmap);
                }
            }
        }
    }

    /**
     * Every fragment start or detach, including dialogs opening and closing, refreshes the button
     * states so greying and dimming follow the dialogs.
     */
    private final FragmentManager.FragmentLifecycleCallbacks fragmentCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentDetached(FragmentManager fm, Fragment f) {
            updateButtons();
        }

        @Override
        public void onFragmentStarted(FragmentManager fm, Fragment f) {
            updateButtons();
        }
    };
}
