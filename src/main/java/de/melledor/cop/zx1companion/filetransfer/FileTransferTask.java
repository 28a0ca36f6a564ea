/*
 * Drives one upload item through a fixed chain: report the item to the server as ongoing, download
 * its media file through the shared download manager, then report it as done and tell the
 * listener. Each step is started from the callback of the step before it, so a single call to
 * start runs the whole chain. The listener field doubles as the live flag: cancel clears it, and
 * every server and download callback checks it before acting, so callbacks arriving after cancel
 * do nothing. Results reach the listener on the main thread through a handler.
 */
package de.melledor.cop.zx1companion.filetransfer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import okhttp3.HttpUrl;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.connectivity.Logger;

import app.download.DownloadListener;
import app.download.DownloadManager;

import app.filetransfer.UploadApiClient;
import app.filetransfer.UploadItem;
import app.filetransfer.UploadStatus;

/**
 * Download a remote media file and report the transfer status of the item to the server.
 */
public class FileTransferTask {

    /**
     * Get download success and failure callbacks. Callbacks are run on the main thread.
     */
    public interface Listener {
        /**
         * Called when downloading has completed.
         *
         * @param itemId   Upload item ID which is completing.
         * @param location Location of downloaded content (if any).
         */
        void onCompleted(int itemId, Uri location);

        /**
         * Called when downloading has failed.
         *
         * @param itemId Upload item ID which has failed.
         */
        void onError(int itemId);
    }

    /**
     * Shared download manager; this task registers transferCallback on it and ignores any event
     * whose id is not downloadId.
     */
    private final DownloadManager downloader;
    private final UploadApiClient itemService;
    private final UploadItem uploadParams;
    /**
     * Created for this item's id; it receives the intermediate percentages and is cancelled
     * together with the task.
     */
    private final FileProgressReporter progressNotifier;

    /**
     * Zero means no download has been started; start only proceeds while it is zero, and cancel
     * resets it to zero.
     */
    private int downloadId;
    /**
     * Set from the download completion event and handed to onCompleted once the server has
     * accepted the done status.
     */
    private Uri uploadedLocation;
    private Listener listener;
    /**
     * Holds at most one pending status update; a new update cancels the previous one, and the
     * callbacks clear the field when they finish.
     */
    private Call<Void> updateCall;          // HTTP request for updating item progress
    private final Handler handler;

    /**
     * Create a new download.
     * A download is started by calling {@link #start(Listener)}.
     * A download is cancelled when {@link #cancel()} is called.
     *
     * @param context        Application context.
     * @param dm             Download manager to be used.
     * @param itemService    REST API client.
     * @param uploadParams   Item parameters (values received from server).
     */
    public FileTransferTask(Context context, DownloadManager dm,
                            UploadApiClient itemService, UploadItem uploadParams) {
        // Bound to the main looper so the posted listener calls run on the main thread, whatever
        // thread delivered the network or download event.
        this.handler = new Handler(context.getMainLooper());
        this.itemService = itemService;
        this.downloader = dm;
        this.progressNotifier = new FileProgressReporter(itemService, uploadParams.id);
        this.uploadParams = uploadParams;
        this.downloadId = 0;
    }

    private void cancelUpdateCall() {
        if (updateCall != null) {
            Logger.debug(TAG, "cancelUpdateItemCall()");
            updateCall.cancel();
            updateCall = null;
        }
    }

    private Uri getBaseUri() {
        HttpUrl baseUrl = itemService.getBaseUrl();
        return baseUrl != null ? Uri.parse(baseUrl.toString()) : null;
    }

    private URL buildUrl(String path) {
        Uri baseUri = getBaseUri();
        if (baseUri != null) {
            Uri uri = baseUri.buildUpon()
                    .path(path)
                    .build();
            try {
                return new URL(uri.toString());
            } catch (MalformedURLException e) {
                Logger.warn(TAG, "Failed to convert into URL", e);
            }
        }
        return null;
    }

    private boolean hasNoListener() {
        return listener == null;
    }

    private void notifyCompleted() {
        // The field is read once, so the null check and the call see the same value.
        Listener listener = this.listener;
        if (listener != null) {
            listener.onCompleted(uploadParams.id, uploadedLocation);
        }
    }

    private void notifyError() {
        Listener listener = this.listener;
        if (listener != null) {
            listener.onError(uploadParams.id);
        }
    }

    private void postCompleted() {
        // The listener is looked up when the runnable runs, not when it is posted, so a cancel in
        // between suppresses the callback.
        handler.post(() -> { notifyCompleted(); });
    }

    private void postError() {
        handler.post(() -> { notifyError(); });
    }

    /**
     * Called when the item status has been updated to ongoing; starts the download.
     */
    private final Callback<Void> startUpdateCallback = new Callback<Void>() {
        @Override
        public void onFailure(Call<Void> call, Throwable t) {
            // A null listener means the task was cancelled, so the failure is not reported.
            if (!hasNoListener()) {
                Logger.warn(TAG, "onFailure() when updating item status", t);
                postError();
            }
            // Clearing the field lets start's state check and cancelUpdateCall see that no update
            // is pending.
            updateCall = null;
        }

        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
            if (!hasNoListener()) {
                if (response.isSuccessful()) {
                    // Only an accepted ongoing status leads on to the download; a missing base URL
                    // fails the item at once.
                    if (!startDownloadRequest()) {
                        postError();
                    }
                } else {
                    // HTTP error
                    Logger.warn(TAG, "HTTP error when updating item status: "
                            + response.code());
                    postError();
                }
            }
            updateCall = null;
        }
    };

    /**
     * Called when the item status has been updated to done after the download.
     */
    private final Callback<Void> completeUpdateCallback = new Callback<Void>() {
        @Override
        public void onFailure(Call<Void> call, Throwable t) {
            if (!hasNoListener()) {
                Logger.warn(TAG, "onFailure() when updating item status", t);
                postError();
            }
            updateCall = null;
        }

        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
            if (!hasNoListener()) {
                if (response.isSuccessful()) {
                    // Completion is reported only after the server accepts the done status, so a
                    // failed final update turns a finished download into an error.
                    postCompleted();
                } else {
                    // HTTP error
                    Logger.warn(TAG, "HTTP error when updating item status: "
                            + response.code());
                    postError();
                }
            }
            updateCall = null;
        }
    };

    private boolean startDownloadRequest() {
        // mediaUri is used twice: as the URL path on the server and, through its last path
        // segment, as the local file name; e.g. /media/clip.mp4 is saved as clip.mp4.
        URL url = buildUrl(uploadParams.mediaUri);
        if (url != null) {
            Logger.debug(TAG, "startDownload(): " + url);
            // Registered only once the server has accepted the ongoing status; cancel removes it
            // again.
            downloader.addListener(transferCallback);
            File file = new File(uploadParams.mediaUri);
            downloadId = downloader.startDownload(url, "ZX1", file.getName());
        } else {
            Logger.warn(TAG, "HTTP base URL not set");
            return false;
        }
        return true;
    }

    /**
     * Called when download progress changes.
     */
    private final DownloadListener transferCallback = new DownloadListener() {
        @Override
        public void onProgress(int id, int percent) {
            if (!hasNoListener() && downloadId == id) {
                // 0 and 100 are not forwarded: the start is covered by the ongoing update sent
                // with 0, and the end by the done update sent with 100.
                if (percent > 0 && percent < 100) {
                    progressNotifier.reportProgress(percent);
                }
            }
        }
        @Override
        public void onCompleted(int id, Uri location) {
            if (!hasNoListener() && downloadId == id) {
                Logger.debug(TAG, "onCompleted(location=" + location + ")");
                uploadedLocation = location;
                // Sends done with amount 100 and allDone true; if no request can be created the
                // item fails immediately.
                if (!updateUploadItem(UploadStatus.DONE, 100, true, completeUpdateCallback)) {
                    postError();
                }
            }
        }
        @Override
        public void onError(int id, int errorCode) {
            if (!hasNoListener() && downloadId == id) {
                Logger.debug(TAG, "onError(errorCode=" + errorCode + ")");
                postError();
            }
        }
        @Override
        public void onCanceled(int id) {
            // Not used
        }
    };

    private boolean updateUploadItem(
            UploadStatus status,
            int amountUploaded,
            boolean allDone,
            Callback<Void> callback
    ) {
        // Only one update request is kept in updateCall, so any older one is cancelled before the
        // new one replaces it.
        cancelUpdateCall();

        PartialUploadItem uploadItem = new PartialUploadItem.Builder()
                .setStatus(status)
                .setAmountUploaded(amountUploaded)
                .setAllDone(allDone)
                .build();

        // A null call from the client means no request could be created, and the caller then
        // treats the step as failed.
        updateCall = itemService.updateUploadItem(uploadParams.id, uploadItem);
        if (updateCall != null) {
            updateCall.enqueue(callback);
            return true;
        } else {
            Logger.warn(TAG, "updateUploadItem() returned null");
            return false;
        }
    }

    /**
     * Start the download operation.
     *
     * @param listener Listener for download result callbacks.
     * @return True if successful.
     */
    public boolean start(Listener listener) {
        boolean ok = true;
        // Passes only when there is no listener, no pending update and no download, as on a new or
        // cancelled task; any other call is logged and returns false.
        if (this.listener == null && updateCall == null && downloadId == 0) {
            if (updateUploadItem(UploadStatus.ONGOING, 0, false, startUpdateCallback)) {
                // The listener is stored only when the ongoing update was queued; otherwise start
                // returns false and the task stays unstarted.
                this.listener = listener;
            } else {
                ok = false;
            }
        } else {
            Logger.error(TAG, "start() called in unexpected state");
            ok = false;
        }
        return ok;
    }

    /**
     * Cancel the download.
     */
    public void cancel() {
        // Clearing the listener first turns every callback still in flight into a no-op, since
        // each tests hasNoListener.
        this.listener = null;
        downloader.removeListener(transferCallback);
        if (downloadId != 0) {
            downloader.cancel(downloadId);
            downloadId = 0;
        }
        progressNotifier.cancel();
        cancelUpdateCall();
    }

    private static final String TAG = "FileTransferTask";

}
