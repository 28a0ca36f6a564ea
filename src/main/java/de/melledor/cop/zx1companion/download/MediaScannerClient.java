/*
 * Queues file URIs for the platform media scanner and records the content URI that each scan
 * produces. The scanner connection follows the lifecycle: it connects in onStart and disconnects
 * in onStop. scan queues a URI and tries to flush the queue at once; URIs queued while
 * disconnected wait until onMediaScannerConnected flushes them. Results are keyed by the file URI
 * rebuilt from the scanned path, so getContentUri only finds a result when given a file URI for
 * that same path.
 */
package de.melledor.cop.zx1companion.download;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import app.connectivity.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class MediaScannerClient implements DefaultLifecycleObserver, MediaScannerConnection.MediaScannerConnectionClient {
	private final MediaScannerConnection connection;
	private final Queue<Uri> pendingUris = new LinkedList<Uri>();
	/**
	 * Maps the file URI of each scanned path to the content URI the scanner reported; entries stay
	 * until clearResults.
	 */
	private final Map<Uri, Uri> scannedUris = new HashMap<Uri, Uri>();
	
	public MediaScannerClient(Context context, Lifecycle lifecycle) {
		connection = new MediaScannerConnection(context, this);
		lifecycle.addObserver(this);
	}

	@Override
	public void onStop(LifecycleOwner lifecycleOwner) {
		Logger.debug("MediaScannerClient", "onStop()");
		connection.disconnect();
	}

	@Override
	public void onStart(LifecycleOwner lifecycleOwner) {
		Logger.debug("MediaScannerClient", "onStart()");
		connection.connect();
	}
	
	private List<Uri> drainPendingUris() {
		synchronized (pendingUris) {
			// Copying and clearing under the lock lets the scan calls in scanPendingUris run
			// without holding it.
			List<Uri> pending = new ArrayList<Uri>(pendingUris);
			pendingUris.clear();
			return pending;
		}
	}
	
	private void scanPendingUris() {
		// While disconnected, the URIs stay queued and no scan is started.
		if (connection.isConnected()) {
			List<Uri> pending = drainPendingUris();
			for (Uri uri : pending) {
				Logger.debug("MediaScannerClient", "scanFile(" + uri.getPath());
				// A null MIME type lets the scanner infer the type from the file.
				connection.scanFile(uri.getPath(), null);
			}
		}
	}

	@Override
	public void onMediaScannerConnected() {
		Logger.debug("MediaScannerClient", "onMediaScannerConnected()");
		scanPendingUris();
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		Logger.debug("MediaScannerClient", "onScanCompleted(" + path + ", " + uri + ")");
		synchronized (scannedUris) {
			scannedUris.put(Uri.fromFile(new File(path)), uri);
		}
	}
	
	public void clearResults() {
		Logger.debug("MediaScannerClient", "clearResults()");
		synchronized (scannedUris) {
			scannedUris.clear();
		}
	}
	
	public Uri getContentUri(Uri uri) {
		Logger.debug("MediaScannerClient", "getContentUri(" + uri + ")");
		synchronized (scannedUris) {
			return scannedUris.get(uri);
		}
	}
	
	public void scan(Uri uri) {
		Logger.debug("MediaScannerClient", "scan(" + uri + ")");
		synchronized (pendingUris) {
			pendingUris.add(uri);
		}
		scanPendingUris();
	}
}
