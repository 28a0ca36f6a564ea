/*
 * File helpers around a media folder inside the app's cache directory: ensureCacheDir creates it,
 * clearCache removes it and all its contents through deleteRecursively, and createTempFile makes
 * temp files marked for deletion when the VM exits.
 */
package app.connectivity;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    public static File createTempFile(String prefix, String suffix, File directory) throws IOException {
        File file = File.createTempFile(prefix, suffix, directory);
        file.deleteOnExit();
        return file;
    }

    public static void clearCache(Context context) {
        File cacheDir = new File(getMediaCachePath(context));
        if (cacheDir.exists() && !deleteRecursively(cacheDir)) {
            Logger.warn("FileUtils", "Failed to delete cache dir " + cacheDir);
        }
    }

    public static void deleteFile(File file) {
        // Directories and missing paths are skipped without a warning, since isFile is false for
        // both.
        if (file.isFile() && !file.delete()) {
            Logger.warn("FileUtils", "Failed to delete file " + file);
        }
    }

    /**
     * Children are deleted first so that each directory is empty when its own delete runs; only
     * the top-level result is returned, so a failed child shows up as the parent failing.
     */
    public static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            // listFiles returns null on an I/O error, which is then treated as having no children.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * Returns null only when the folder is missing and mkdirs fails.
     */
    public static File ensureCacheDir(Context context) {
        File cacheDir = new File(getMediaCachePath(context));
        if (!cacheDir.exists()) {
            if (!cacheDir.mkdirs()) {
                Logger.error("FileUtils", "Cannot create cache dir " + cacheDir.getAbsolutePath());
                return null;
            }
        }
        return cacheDir;
    }

    public static String getMediaCachePath(Context context) {
        // Example: a cache directory /x/cache gives /x/cache/media.
        return context.getCacheDir() + "/media";
    }
}
