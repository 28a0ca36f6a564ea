package app.connectivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A helper to interpret File Sharing protocol packets and store the result to disk.
 */
public class FileReceiver {

    public enum ChunkStatus {
        ERROR, PROGRESS, COMPLETED
    }

    public static class ChunkResult {
        public final ChunkStatus status; // ERROR means the receiver has been reset
        public final File file; // nonnull only if status == COMPLETED

        private ChunkResult(ChunkStatus status) {
            this(status, null);
        }
        private ChunkResult(ChunkStatus status, File file) {
            this.status = status;
            this.file = file;
        }
    }

    private File currentFile;
    private OutputStream outputStream;
    /**
     * Index of the last chunk written. It is 0 after a reset, so a fresh transfer must begin with
     * index 0.
     */
    private int lastIndex;

    private final String prefix;
    private final String suffix;
    private final File directory;

    /**
     * Create a new FileReceiver.
     *
     * @param prefix An arbitrary string to be incorporated in a temporary filenames.
     * @param suffix A file extension to be used for temporary files.
     * @param directory A path where to store the temporary files.
     */
    public FileReceiver(String prefix, String suffix, File directory) {
        this.prefix = prefix;
        this.suffix = suffix;
        this.directory = directory;
    }

    private void closeStream() {
        currentFile = null;
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                Logger.warn("FileReceiver", "Failed to close output stream", e);
            }
            outputStream = null;
        }
    }

    /**
     * Closes any current stream first, so an index 0 mid-transfer abandons the earlier file and
     * restarts.
     */
    private boolean openNewFile() {
        closeStream();
        try {
            currentFile = FileUtils.createTempFile(prefix, suffix, directory);
            // Append mode on a newly created temp file, so it still starts empty.
            outputStream = new FileOutputStream(currentFile, true);
            return true;
        } catch (IOException e) {
            Logger.warn("FileReceiver", "Failed to create temp file", e);
        }
        return false;
    }

    private boolean writeChunk(byte[] data) {
        if (currentFile != null && outputStream != null) {
            try {
                outputStream.write(data);
                return true;
            } catch (IOException e) {
                Logger.warn("FileReceiver", "Failed to write data", e);
            }
        } else {
            Logger.warn("FileReceiver", "Ignoring received data, file not opened");
        }
        return false;
    }

    /**
     * Write a new chunk from the packet to disk.
     *
     * @param index Chunk packet index.
     * @param totalCount Total number of chunks.
     * @param data Chunk data.
     * @return A result of the chunk receipt.
     */
    public ChunkResult receiveChunk(int index, int totalCount, byte[] data) {
        // Chunks must arrive strictly in order from 0: each later index must be exactly lastIndex
        // + 1 and below totalCount. A totalCount of 0 or less rejects every index. Any violation
        // resets and returns ERROR.
        if (index < 0 || index >= totalCount || index > 0 && index != lastIndex + 1) {
            Logger.warn("FileReceiver", "Invalid index (" + index + ") or totalCount (" + totalCount + ")");
            reset();
            return new ChunkResult(ChunkStatus.ERROR);
        }
        if (index == 0 && !openNewFile()) {
            reset();
            return new ChunkResult(ChunkStatus.ERROR);
        }
        // After a reset, index 1 passes the check above but fails here because no file is open.
        if (!writeChunk(data)) {
            reset();
            return new ChunkResult(ChunkStatus.ERROR);
        }
        // With totalCount 1, a single call opens, writes and completes the file.
        if (index + 1 == totalCount) {
            // Keep the file before reset, which clears currentFile. Reset also closes the stream
            // before the caller reads the file.
            File file = currentFile;
            reset();
            return new ChunkResult(ChunkStatus.COMPLETED, file);
        } else {
            lastIndex = index;
            return new ChunkResult(ChunkStatus.PROGRESS);
        }
    }

    /**
     * Reset the receiver to initial state and close the file
     */
    public void reset() {
        closeStream();
        lastIndex = 0;
    }
}
