package de.melledor.cop.zx1companion.filetransfer;

import android.content.Context;

import de.melledor.cop.zx1companion.googleplay.R;

import app.filetransfer.TransferProgress;

/**
 * Provide common texts used in the UI.
 **/
public class FileTransferTexts {

    static CharSequence progressText(Context context, TransferProgress progress) {
        CharSequence message;
        // More than one item gets counted text; 0 or 1 items share the single-item text.
        if (progress.uploadedCount > 1) {
            if (progress.failedCount > 0) {
                // Have some failures
                message = context.getString(
                        R.string.file_transfer_progress_multiple_with_fails,
                        progress.failedCount + progress.totalCount + 1,
                        progress.uploadedCount,
                        progress.failedCount
                );
            } else {
                message = context.getString(
                        R.string.file_transfer_progress_multiple_ok,
                        progress.totalCount + 1,
                        progress.uploadedCount
                );
            }
        } else {
            message = context.getString(
                    R.string.file_transfer_progress_single
            );
        }
        return message;
    }

    static CharSequence viewFilesText(Context context, TransferProgress progress) {
        CharSequence text;
        // uris must not be null. The count picks the plural or singular label, or a plain OK when
        // nothing can be opened.
        if (progress.uris.length > 1) {
            text = context.getString(R.string.file_transfer_view_files);
        } else if (progress.uris.length == 1) {
            text = context.getString(R.string.file_transfer_view_file);
        } else {
            text = context.getString(R.string.error_ok);  // Plain "OK"
        }
        return text;
    }

    static CharSequence resultText(Context context, TransferProgress progress) {
        CharSequence message;
        if (progress.uploadedCount > 1) {
            // Checked before the some-failed branch, which would also match when every item
            // failed.
            if (progress.failedCount == progress.uploadedCount) {
                // All have failed
                message = context.getString(
                        R.string.file_transfer_result_multiple_all_failed,
                        progress.uploadedCount
                );
            } else if (progress.failedCount > 0) {
                // Have some failures
                message = context.getString(
                        R.string.file_transfer_result_multiple_some_failed,
                        progress.totalCount,
                        progress.uploadedCount,
                        progress.failedCount
                );
            } else {
                message = context.getString(
                        R.string.file_transfer_result_multiple_success,
                        progress.totalCount,
                        progress.uploadedCount
                );
            }
        } else {
            // With at most one item, any failure means that item failed.
            if (progress.failedCount > 0) {
                // Only one that failed
                message = context.getString(
                        R.string.file_transfer_result_single_failed
                );
            } else {
                message = context.getString(
                        R.string.file_transfer_result_single_success
                );
            }
        }
        return message;
    }

}
