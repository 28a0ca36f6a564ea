/*
 * Immutable value holding one download's id, source URL, target directory and file name, visible
 * only within its package.
 */
package app.download;

import java.net.URL;

/**
 * One download: where to fetch it from and the directory and file name to save it under.
 */
class DownloadRequest {

	private final int id;
	private final URL url;
	private final String directory;
	private final String fileName;

	/**
	 * No value is checked, so nulls and repeated ids are stored as given.
	 */
	DownloadRequest(int id, URL url, String directory, String fileName) {
		this.id = id;
		this.url = url;
		this.directory = directory;
		this.fileName = fileName;
	}

	int getId() {
		return id;
	}

	URL getUrl() {
		return url;
	}

	String getDirectory() {
		return directory;
	}

	String getFileName() {
		return fileName;
	}

}
