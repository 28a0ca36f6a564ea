/*
 * An immutable snapshot of a download's state, built only through the four factory methods. A
 * completed result carries 100 and its Uri, and an error carries its code with progress 0.
 * Canceled and progress results have no Uri and error code 0.
 */
package app.download;

import android.net.Uri;

public class DownloadResult {

	public enum Status {
		// initial state/in progress
		PROGRESS,

		// finished state
		COMPLETED, ERROR, CANCELED
	}

	private final Status status;
	private final int progress;
	private final int errorCode;
	private final Uri uri;

	private DownloadResult(Status status, int progress, int errorCode) {
		this.status = status;
		this.progress = progress;
		this.errorCode = errorCode;
		this.uri = null;
	}

	private DownloadResult(Status status, int progress, Uri uri) {
		this.status = status;
		this.progress = progress;
		this.errorCode = 0;
		this.uri = uri;
	}

	public static DownloadResult canceled() {
		// The null literal selects the Uri constructor, because an int parameter cannot take null.
		return new DownloadResult(Status.CANCELED, 0, null);
	}

	public static DownloadResult completed(Uri uri) {
		return new DownloadResult(Status.COMPLETED, 100, uri);
	}

	public static DownloadResult error(int errorCode) {
		return new DownloadResult(Status.ERROR, 0, errorCode);
	}

	public static DownloadResult progress(int progress) {
		return new DownloadResult(Status.PROGRESS, progress, null);
	}

	/**
	 * the error code in case of an error
	 */
	public int getErrorCode() {
		return errorCode;
	}

	public Uri getUri() {
		return uri;
	}

	/**
	 * The current progress in percent (0..100)
	 */
	public int getProgress() {
		return progress;
	}

	public Status getStatus() {
		return status;
	}

}
