package app.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.connectivity.Logger;

/**
 * Manages access to the external storage.
 */
public class LegacyFileOutput extends MediaOutput {

    /**
     * Used below SDK 29. Writes under the public Pictures directory and asks the media scanner to
     * index the file in getUri.
     */
    private final File file;
    private final FileOutputStream stream;
    private final Context context;

    private boolean finished;

    /**
     * Opens an output stream to a new file.
     * @param directory sub-directory in external storage/{@code DIRECTORY_PICTURES}
     * @param fileName  name of the file (e.g. 'myPic.jpg')
     * @throws IOException if the directory or file cannot be created or not enough space is left
     */
    public LegacyFileOutput(Context context, String directory, String fileName, int contentLength) throws IOException {
        this.context = context;

        File publicDir = getPublicDirectory(directory);

        // Space is checked only for a known length. It needs contentLength + 10 MiB to be strictly
        // below free space, e.g. a 5 MiB file needs over 15 MiB free.
        if (contentLength != -1 && !hasEnoughSpace(publicDir, contentLength)) {
            throw new InsufficientSpaceException("Not enough space left");
        }

        file = createFile(publicDir, fileName);
        stream = new FileOutputStream(file);
    }

    private static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Logger.warn("ExtStorageOutputStream", "Failed to close " + stream, e);
            }
        }
    }

    static File createFile(File directory, String fileName) throws IOException {
        File file = resolveFileName(directory, fileName);

        // Fails instead of overwriting if the name was taken after resolveFileName checked it.
        if (file.createNewFile()) {
            return file;
        } else {
            throw new IOException("Failed to create new file " + file);
        }
    }

    static File resolveFileName(File directory, String fileName) throws IOException {
        File file = new File(directory, fileName);

        if (!file.exists()) {
            return file;
        }

        // append a two-digit counter, e.g. my_icon_01.png
        androidx.core.util.Pair<String, String> split = splitFileName(fileName);
        // Suffixes run 01..99; 100 is never tried. Example: with "a.jpg" taken, the next name is
        // "a_01.jpg".
        int lastAttempt = 100;

        for (int i = 1; i < lastAttempt; i++) {
            String n = i < 10 ? "0" + i : Integer.toString(i);
            // Split at the last dot, so "a.tar.gz" becomes "a.tar_01.gz". A name without a dot
            // throws only when that plain name already exists.
            String name = split.first + "_" + n + "." + split.second;
            file = new File(directory, name);

            if (!file.exists()) {
                return file;
            }
        }

        throw new IOException("Failed to generate non-existing filename");
    }

    private static long getAvailableSpace(File dir) {
        StatFs stats = new StatFs(dir.getAbsolutePath());

        // long multiplication avoids overflow on large volumes.
        return stats.getBlockSizeLong() * stats.getAvailableBlocksLong();
    }

    /**
     * Returns the given sub-directory of the public pictures directory and creates it if needed.
     *
     * @throws IOException if the given sub-directory (inside externalStorage/Pictures) cannot be created
     */
    static File getPublicDirectory(String subDir) throws IOException {
        File dir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
        dir = new File(dir, subDir);

        // isDirectory first, because mkdirs returns false when the directory already exists. A
        // plain file with this name makes it throw.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Failed to create directory " + dir);
        }

        return dir;
    }

    private static boolean hasEnoughSpace(File dir, long requiredSpace) {
        // keep 10 MB free
        requiredSpace += 10 * 1024 * 1024;
        long availableSpace = getAvailableSpace(dir);

        return requiredSpace < availableSpace;
    }

    static androidx.core.util.Pair<String, String> splitFileName(String fileName) throws IOException {
        // A leading dot such as ".nomedia" gives an empty base name.
        int dotIndex = fileName.lastIndexOf('.');

        if (dotIndex < 0) {
            throw new IOException("Invalid filename " + fileName);
        } else {
            return new androidx.core.util.Pair<>(fileName.substring(0, dotIndex), fileName.substring(dotIndex + 1));
        }
    }

    @Override
    public Uri getUri() {
        // Closed before the scan broadcast so the scanner sees the whole file. A close failure is
        // only logged.
        closeQuietly(stream);

        Uri result = Uri.fromFile(file);

        // asks the media scanner to index the new file
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
        context.sendBroadcast(intent);
        finished = true;

        return result;
    }

    /**
     * Closes the stream and deletes the file unless {@link #getUri()} was called.
     */
    @Override
    public void close() throws IOException {
        // If closing throws, an unfinished file is deleted on a best-effort basis and the same
        // exception propagates. Rethrowing Throwable compiles because the try can only throw
        // IOException or unchecked exceptions.
        try {
            stream.close();
        } catch (Throwable t) {
            if (!finished) {
                file.delete();
            }

            throw t;
        }

        // After getUri the stream is closed again, which has no effect on a FileOutputStream.
        if (!finished && !file.delete()) {
            throw new IOException("Failed to delete " + file);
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
