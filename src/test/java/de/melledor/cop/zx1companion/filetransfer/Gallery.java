package de.melledor.cop.zx1companion.filetransfer;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the phone's media provider (MediaStore, authority "media"): rows of the values the
 * app inserts and updates, each with a file the app writes through openFileDescriptor.
 */
public class Gallery extends ContentProvider {

    private final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    private File dir;
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        try {
            dir = Files.createTempDirectory("gallery").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /** "RELATIVE_PATH/DISPLAY_NAME" -> content of each entry no longer pending. */
    public synchronized Map<String, byte[]> files() throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        for (Map.Entry<Long, ContentValues> row : rows.entrySet()) {
            ContentValues values = row.getValue();
            if (values.getAsInteger(MediaStore.MediaColumns.IS_PENDING) == 0) {
                files.put(values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) + "/"
                        + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME),
                        Files.readAllBytes(new File(dir, row.getKey().toString()).toPath()));
            }
        }
        return files;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        rows.put(id, new ContentValues(values));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        if (row == null) {
            return 0;
        }
        row.putAll(values);
        return 1;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        return rows.remove(ContentUris.parseId(uri)) != null ? 1 : 0;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (!rows.containsKey(ContentUris.parseId(uri))) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(dir, Long.toString(ContentUris.parseId(uri))),
                ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
