package app.download;

import android.net.Uri;

/**
 * DownloadManager receives these through its handler, so on the main looper's thread.
 */
public interface DownloadListener {

	/**
	 * @param result Provides access to the downloaded file via {@link Uri}
	 */
	void onCompleted(int requestId, Uri result);

	void onCanceled(int requestId);

	/**
	 * @param error the error code
	 */
	void onError(int requestId, int error);

	/**
	 * The progress in percent (0..100)
	 */
	void onProgress(int requestId, int progress);

}
