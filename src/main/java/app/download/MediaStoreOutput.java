/*
 * Writes downloaded bytes into a new MediaStore entry. The constructor inserts a pending row under
 * Pictures, or under Movies for video MIME types, and opens a write descriptor and stream on it.
 * getUri closes both and clears the pending flag. close without an earlier getUri deletes the row,
 * so a caller must call getUri before close to keep the content.
 */
package app.download;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;

import app.connectivity.Logger;

public class MediaStoreOutput extends MediaOutput {

	private final ParcelFileDescriptor descriptor;
	private final ContentResolver resolver;
	private final FileOutputStream stream;
	private final Uri uri;

	private boolean finished;

	public MediaStoreOutput(Context context, String contentType, String directory, String fileName) throws IOException {
		resolver = context.getContentResolver();
		// If the insert fails, no row exists and the exception simply propagates. Only failures
		// after the insert need the delete below.
		uri = insertEntry(resolver, contentType, directory, fileName);

		try {
			// insertEntry leaves the entry in pending state
			descriptor = openDescriptor(resolver, uri, "w");

			stream = new FileOutputStream(descriptor.getFileDescriptor());
		} catch (IOException e) {
			// Removes the pending row so a failed open leaves no entry behind.
			deleteEntry(resolver, uri);
			throw e;
		}
	}

	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				Logger.warn("MediaStoreOutputStream", "Failed to close " + closeable, e);
			}
		}
	}

	private static Uri getContentUri(boolean isVideo) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			String volume = MediaStore.VOLUME_EXTERNAL_PRIMARY;
			return isVideo ? MediaStore.Video.Media.getContentUri(volume) : MediaStore.Images.Media.getContentUri(volume);
		} else {
			 return isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI: MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		}
	}

	private static String getRelativePath(String subDir, boolean isVideo) {
		// For example, video/mp4 with subDir "clips" gives Movies/clips. Anything else, including
		// a null type, goes under Pictures.
		return (isVideo ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES) + "/" + subDir;
	}

	private static boolean isVideo(String mediaType) {
		// Only the case-sensitive video/ prefix counts, and a null type is treated as an image.
		return mediaType != null && mediaType.startsWith("video/");
	}

	private ParcelFileDescriptor openDescriptor(ContentResolver resolver, Uri uri, String mode) throws IOException {
		// openFileDescriptor can return null, so that case is turned into an IOException like the
		// other open failures.
		ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, mode);

		if (pfd != null) {
			return pfd;
		} else {
			throw new IOException("Failed to open for writing: " + uri);
		}
	}

	/**
	 * Closes the stream and marks the entry as no longer pending.
	 */
	@Override
	public Uri getUri() {
		// The stream is closed before its descriptor. Close failures are only logged, so the entry
		// is still marked complete.
		closeQuietly(stream);
		closeQuietly(descriptor);
		markComplete(resolver, uri);
		// After this flag is set, close only releases the already closed handles and keeps the
		// entry.
		finished = true;

		return uri;
	}

	private static void deleteEntry(ContentResolver resolver, Uri uri) {
		resolver.delete(uri, null, null);
	}

	private static Uri insertEntry(ContentResolver resolver, String mimeType, String directory, String fileName) throws IOException {
		boolean isVideo = isVideo(mimeType);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
		values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
		values.put(MediaStore.MediaColumns.RELATIVE_PATH, getRelativePath(directory, isVideo));

		// mark table entry as pending until getUri is called
		values.put(MediaStore.MediaColumns.IS_PENDING, 1);

		// A null Uri from the resolver becomes an IOException, which DownloadRunnable reports as
		// error 10.
		Uri uri = resolver.insert(getContentUri(isVideo), values);

		if (uri != null) {
			return uri;
		} else {
			throw new IOException("Failed to insert to MediaStore: " + fileName);
		}
	}

	private static void markComplete(ContentResolver resolver, Uri uri) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.IS_PENDING, 0);
		// Setting IS_PENDING to 0 ends the pending state that insertEntry began.
		resolver.update(uri, values, null, null);
	}

	@Override
	public void close() {
		closeQuietly(stream);
		closeQuietly(descriptor);

		// The row survives only if getUri ran first. Otherwise the half-written entry is deleted.
		if (!finished) {
			deleteEntry(resolver, uri);
		}
	}

	@Override
	public void flush() throws IOException {
		stream.flush();
	}

	@Override
	public void write(byte[] buffer) throws IOException {
		stream.write(buffer);
	}

	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
		stream.write(buffer, offset, count);
	}

	@Override
	public void write(int oneByte) throws IOException {
		stream.write(oneByte);
	}

}
