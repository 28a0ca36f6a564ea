package app.download;

import android.net.Uri;

import java.io.OutputStream;

/**
 * Chosen by SDK level in DownloadRunnable.createOutput: MediaStore or plain file.
 */
public abstract class MediaOutput extends OutputStream {

    /**
     * Finishes the write process and returns the Uri of the written content.
     * Calling {@link #close} without calling this method first deletes the content.
     */
    public abstract Uri getUri() ;

}
