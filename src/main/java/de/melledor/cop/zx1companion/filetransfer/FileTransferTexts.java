/*
 * Builds the snackbar strings for file transfers from a TransferProgress, choosing a string
 * resource by total count, failure count or number of result URIs and filling in the counts it
 * needs.
 */
package de.melledor.cop.zx1companion.filetransfer;

import android.content.Context;

import de.melledor.cop.zx1companion.googleplay.R;

import app.filetransfer.TransferProgress;

/**
 * Provide common texts used in the UI.
 **/
public class FileTransferTexts {

    /**
     * The number shown as current is the count of items already finished plus one, failures
     * included; e.g. uploadedCount 2, failedCount 1, totalCount 5 passes 4, 5 and 1. A totalCount
     * of 0 or 1 uses the single-item text with no numbers.
     */
    static CharSequence progressText(Context context, TransferProgress progress) {
        CharSequence message;
        if (progress.totalCount > 1) {
            if (progress.failedCount > 0) {
                // Have some failures
                message = context.getString(
                        R.string.file_transfer_progress_multiple_with_fails,
                        progress.failedCount + progress.uploadedCount + 1,
                        progress.totalCount,
                        progress.failedCount
                );
            } else {
                message = context.getString(
                        R.string.file_transfer_progress_multiple_ok,
                        progress.uploadedCount + 1,
                        progress.totalCount
                );
            }
        } else {
            message = context.getString(
                    R.string.file_transfer_progress_single
            );
        }
        return message;
    }

    /**
     * The label follows how many result URIs exist rather than totalCount: two or more, exactly
     * one, or none, where a plain OK is shown instead.
     */
    static CharSequence viewFilesText(Context context, TransferProgress progress) {
        CharSequence text;
        if (progress.uris.length > 1) {
            text = context.getString(R.string.file_transfer_view_files);
        } else if (progress.uris.length == 1) {
            text = context.getString(R.string.file_transfer_view_file);
        } else {
            text = context.getString(R.string.error_ok);  // Plain "OK"
        }
        return text;
    }

    /**
     * For several items all-failed is tested before some-failed, so failedCount equal to
     * totalCount never reaches the some-failed text; e.g. 3 of 3 failed passes only 3. A
     * totalCount of 0 or 1 picks between the two single-item texts by failedCount alone.
     */
    static CharSequence resultText(Context context, TransferProgress progress) {
        CharSequence message;
        if (progress.totalCount > 1) {
            if (progress.failedCount == progress.totalCount) {
                // All have failed
                message = context.getString(
                        R.string.file_transfer_result_multiple_all_failed,
                        progress.totalCount
                );
            } else if (progress.failedCount > 0) {
                // Have some failures
                message = context.getString(
                        R.string.file_transfer_result_multiple_some_failed,
                        progress.uploadedCount,
                        progress.totalCount,
                        progress.failedCount
                );
            } else {
                message = context.getString(
                        R.string.file_transfer_result_multiple_success,
                        progress.uploadedCount,
                        progress.totalCount
                );
            }
        } else {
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
