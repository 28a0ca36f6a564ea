/*
 * Immutable snapshot of a transfer: its phase, its error reason and optional progress. The shorter
 * constructors default the error to NONE and the transfer to null. Value equality covers all three
 * fields, with transfer compared by TransferProgress.equals and null allowed.
 */
package app.filetransfer;

import java.util.Objects;

public class FileTransferState {
    public final TransferState state;
    public final FileTransferError error;
    public final TransferProgress transfer;

    public FileTransferState(TransferState state) {
        this(state, FileTransferError.NONE);
    }

    public FileTransferState(TransferState state, FileTransferError error) {
        this(state, error, null);
    }

    public FileTransferState(TransferState state, FileTransferError error, TransferProgress transfer) {
        this.state = state;
        this.error = error;
        this.transfer = transfer;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FileTransferState that = (FileTransferState) o;
        return state == that.state && error == that.error && Objects.equals(transfer, that.transfer);
    }

    @Override
    public int hashCode() {
        return Objects.hash(state, error, transfer);
    }
}
