/*
 * Phases a transfer state can be in, including error and completion.
 */
package app.filetransfer;

public enum TransferState {
    IDLE,
    ERROR,
    ONGOING,
    COMPLETED
}
