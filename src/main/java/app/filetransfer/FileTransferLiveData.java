/*
 * Turns file-transfer state broadcasts into FileTransferState values for lifecycle-aware
 * observers. A receiver is registered through BroadcastHelper only while the LiveData is active,
 * and it is unregistered in onInactive. Each state-changed intent goes through updateFromIntent,
 * which picks the new value from the intent's extras.
 */
package app.filetransfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LiveData;

import java.util.Objects;

import app.connectivity.BroadcastHelper;

public class FileTransferLiveData extends LiveData<FileTransferState> {
    private final BroadcastHelper broadcastHelper;

    public FileTransferLiveData(Context context) {
        super(new FileTransferState(TransferState.IDLE));
        broadcastHelper = BroadcastHelper.getInstance(context);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("FileTransferService.action.STATE_CHANGED".equals(action)) {
                updateFromIntent(intent);
            }
        }
    };

    /**
     * Extras are checked in priority order: a missing storage permission wins over an ongoing
     * transfer, and anything else ends as COMPLETED or IDLE.
     */
    private void updateFromIntent(Intent intent) {
        if (intent.getBooleanExtra(".extra.STORAGE_PERMISSION_MISSING", false)) {
            setValue(new FileTransferState(TransferState.ERROR, FileTransferError.STORAGE_PERMISSION_MISSING));
        } else if (intent.getBooleanExtra(".extra.TRANSFER_ONGOING", false)) {
            // An ongoing intent must carry the progress extra; requireNonNull throws
            // NullPointerException otherwise.
            TransferProgress transfer = Objects.requireNonNull(intent.getParcelableExtra(".extra.TRANSFER_PROGRESS"));
            FileTransferState newState = new FileTransferState(TransferState.ONGOING, FileTransferError.NONE, transfer);
            setValue(newState);
        } else {
            TransferProgress lastResult = intent.getParcelableExtra(".extra.TRANSFER_LAST_RESULT");
            FileTransferState oldState = getValue();
            // COMPLETED is reported only when the previous value was ONGOING and a last result is
            // present. For example, a fresh instance starting at IDLE that receives a finished
            // intent shows IDLE, not COMPLETED.
            if (oldState != null && TransferState.ONGOING.equals(oldState.state) && lastResult != null) {
                FileTransferState newState = new FileTransferState(TransferState.COMPLETED, FileTransferError.NONE, lastResult);
                setValue(newState);
            } else {
                setValue(new FileTransferState(TransferState.IDLE));
            }
        }
    }

    private Intent registerReceiver(String action) {
        return broadcastHelper.registerForAction(receiver, action);
    }

    private void unregisterReceiver() {
        broadcastHelper.unregisterReceiver(receiver);
    }

    @Override
    protected void onActive() {
        super.onActive();
        // The intent returned by registration, if any, is applied at once so a new observer sees
        // the current state; with none, the state resets to IDLE.
        Intent stateIntent = registerReceiver("FileTransferService.action.STATE_CHANGED");
        if (stateIntent != null) {
            updateFromIntent(stateIntent);
        } else {
            setValue(new FileTransferState(TransferState.IDLE));
        }
    }

    @Override
    protected void onInactive() {
        unregisterReceiver();
        super.onInactive();
    }

    @Override
    public FileTransferState getValue() {
        return super.getValue();
    }
}
