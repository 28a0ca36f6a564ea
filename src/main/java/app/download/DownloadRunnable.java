/*
 * Downloads one request's URL into a MediaOutput on the executor thread. Every outcome reaches the
 * listener by posting to the handler, so the listener runs on the handler's thread. run opens the
 * connection, checks for interruption and accepts only HTTP 200. It then streams the body in 8 KB
 * chunks and posts a throttled progress, then a completion, cancel or error. Exceptions are mapped
 * to error codes, and the finally block closes the output, which discards the content unless
 * getUri has already finished it.
 */
package app.download;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

import app.connectivity.Logger;

class DownloadRunnable implements Runnable {

	private final Context context;
	private final DownloadRequest request;
	private final Handler handler;
	private final DownloadListener listener;
	// keep track of the last progress to prevent excessive handler interaction
	private int lastProgress;
	private long lastUpdateTime;

	DownloadRunnable(Context context, DownloadRequest request, Handler handler, DownloadListener listener) {
		this.context = context;
		this.request = request;
		this.handler = handler;
		this.listener = listener;
	}

	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				Logger.warn("DownloadTask", "Failed to close " + closeable, e);
			}
		}
	}

	private void reportCanceled() {
		listener.onCanceled(request.getId());
	}

	private void reportCompleted(Uri uri) {
		listener.onCompleted(request.getId(), uri);
	}

	private void reportError(int errorCode) {
		listener.onError(request.getId(), errorCode);
	}

	private void reportProgress(int progress) {
		listener.onProgress(request.getId(), progress);
	}

	private void postCanceled() {
		handler.post(this::reportCanceled);
	}

	private void postCompleted(Uri uri) {
		handler.post(() -> reportCompleted(uri));
	}

	private void postError(int errorCode) {
		handler.post(() -> reportError(errorCode));
	}

	/**
	 * Please be aware that this method may not report exactly 100%
	 * only because the download has finished.
	 */
	private void updateProgress(int readBytes, int contentLength) {
		// Float arithmetic avoids int overflow in the multiplication, and the cast truncates. For
		// example, 8191 of 8192 bytes gives 99.98, which reports 99, while 4096 of 8192 gives 50.
		int progress = (int) (100f * readBytes / contentLength);
		long now = now();

		// prevent excessive callbacks and report 100% definitely
		if (progress != lastProgress && (progress == 100 || lastUpdateTime + 1000 < now)) {
			this.lastProgress = progress;
			this.lastUpdateTime = now;

			handler.post(() -> reportProgress(progress));
		}
	}

    /**
     * Uses a MediaStore entry on Android 10 (Q) and later, and a file under the public pictures
     * directory before that. contentLength is passed only to the older path, which uses it for its
     * free-space check.
     */
    MediaOutput createOutput(String contentType, int contentLength) throws IOException {
		// the content type is only needed for the MediaStore entry
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new MediaStoreOutput(context, contentType, request.getDirectory(), request.getFileName());
        } else {
            return new LegacyFileOutput(context, request.getDirectory(), request.getFileName(), contentLength);
        }
    }

	/**
	 * Uses {@link SystemClock#elapsedRealtime}.
	 */
    long now() {
        return SystemClock.elapsedRealtime();
    }

    HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Both timeouts are 10 seconds. A read timeout surfaces as a SocketTimeoutException, which
        // run reports as error 10.
        connection.setReadTimeout(10000);
        connection.setConnectTimeout(10000);

        return connection;
    }

    @Override
    public void run() {
        InputStream in = null;
        MediaOutput out = null;
        HttpURLConnection connection = null;

        try {
            connection = openConnection(request.getUrl());
            Logger.debug("DownloadTask", "Connecting to " + request.getUrl().toExternalForm());
            connection.connect();

            // in case the task was already canceled while connecting
            if (Thread.currentThread().isInterrupted()) {
                postCanceled();
                return;
            }

            int status = connection.getResponseCode();
            Logger.debug("DownloadTask", "HTTP status code: " + status);

            // Only 200 goes on to the download. 404 posts error 1, and any other status, other 2xx
            // codes included, posts error 10.
            switch (status) {
                case HttpURLConnection.HTTP_OK:
                    break; // fine
                case HttpURLConnection.HTTP_NOT_FOUND:
                    postError(1);
                    return;
                default:
                    postError(10);
                    return;
            }

            // This is -1 when the server sends no length, and then progress is never reported.
            int contentLength = connection.getContentLength();
            in = connection.getInputStream();
            out = createOutput(connection.getContentType(), contentLength);
            int readBytes = 0;
            byte[] buffer = new byte[8192];

            while (true) {
                int read = in.read(buffer);

                if (read == -1) {
                    break;
                }

                // Checked after each successful read and before that chunk is written, so a
                // cancelled download stops within one buffer.
                if (Thread.currentThread().isInterrupted()) {
                    postCanceled();
                    return;
                }

                out.write(buffer, 0, read);

                if (contentLength != -1) {
                    readBytes += read;
                    updateProgress(readBytes, contentLength);
                }
            }

            // getUri finishes the output before the close in finally, so the content is kept. On
            // every earlier return it is not called, and close discards the content.
            postCompleted(out.getUri());
        } catch (InterruptedIOException e) {
            // either a timeout occurred or the task was cancelled
            Logger.debug("DownloadTask", "Download failed", e);

            // A SocketException cause is reported as an error, like a timeout. Any other
            // interrupted I/O is taken as a cancel.
            if (e instanceof SocketTimeoutException || e.getCause() instanceof SocketException) {
                postError(10);
            } else {
                postCanceled();
            }
        } catch (InsufficientSpaceException e) {
            Logger.debug("DownloadTask", "Download failed", e);
            postError(13);
        } catch (IOException e) {
            Logger.debug("DownloadTask", "Download failed", e);
            postError(10);
        } catch (Throwable t) {
            Logger.debug("DownloadTask", "Download failed", t);
            postError(8);
        } finally {
            // out is still null if createOutput failed, and closeQuietly skips nulls.
            closeQuietly(in);
            closeQuietly(out); // delete file in case of an exception

            if (connection != null) { // null in case openConnection() fails
                connection.disconnect();
            }
        }
    }

}
