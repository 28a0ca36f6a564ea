/*
 * Lists the error reasons a transfer state can carry, with NONE for no error.
 */
package app.filetransfer;

public enum FileTransferError {
    NONE,
    STORAGE_PERMISSION_MISSING
}
