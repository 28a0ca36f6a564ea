/*
 * A mutable record the manager keeps for each unfinished download: the executor future used for
 * cancelling, the source URL and the last progress percentage reported.
 */
package app.download;

import java.net.URL;
import java.util.concurrent.Future;

class DownloadRecord {

	private final Future<?> future;
	private final URL url;

	private int progress;

	public DownloadRecord(Future<?> future, URL url) {
		this.future = future;
		this.url = url;
	}

	Future<?> getFuture() {
		return future;
	}

	public int getProgress() {
		return progress;
	}

	public URL getUrl() {
		return url;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

}
