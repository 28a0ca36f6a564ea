/*
 * Turns an error-cause string, an optional action and an optional media type into dialog content.
 * Builder collects these values and forwards the request key straight to its
 * MessageDialogFragment.Builder. build() passes the values through fillDialog to fillErrorDialog,
 * which sets the title, message and button labels. It then attaches cause and action as result
 * data and builds the fragment. Setters can be called in any order before build().
 */
package app.ui;

import android.content.res.Resources;
import android.os.Bundle;

import de.melledor.cop.zx1companion.googleplay.R;

import app.camera.ShootingMode;
import app.connectivity.MessageDialogFragment;

/**
 * Maps error-cause strings to the title, message and buttons of a MessageDialogFragment.
 */
public class ErrorDialogHelper {

    public static class Builder {
        private final Resources resources;
        /**
         * This one builder receives the request key at once and the title, message and buttons
         * only inside build().
         */
        private final MessageDialogFragment.Builder dialogBuilder = new MessageDialogFragment.Builder();
        /**
         * Matched by exact, case-sensitive string equality, so "wifi_lost" falls to the default
         * case and adds no content.
         */
        private String errorCause;
        /**
         * Read only by the CAUSE_CAMERA_BUSY case, where "START_STREAM" drops the title. It is
         * still copied into the result data for every cause.
         */
        private String errorAction;
        /**
         * Picks the title for CAUSE_CAMERA_BUSY, CAUSE_NOT_ENOUGH_MEM and CAUSE_DOWNLOAD_ONGOING.
         * In the last two a null value gets the image title, while for camera busy null means no
         * title.
         */
        private ShootingMode mediaType;

        public Builder(Resources resources) {
            // All text is resolved from these Resources when build() runs.
            this.resources = resources;
        }

        public Builder setErrorAction(String errorAction) {
            // Each setter overwrites the previous value and returns this, so calls chain.
            this.errorAction = errorAction;
            return this;
        }

        /**
         * errorCause must be set first, because a switch on a null string throws
         * NullPointerException. Cause and action are also attached as result data under
         * "ErrorCase" and "ErrorAction", so the result receiver can tell which error was shown.
         */
        public MessageDialogFragment build() {
            fillDialog(resources, errorCause, errorAction, mediaType, dialogBuilder);
            final Bundle extraData = new Bundle();
            extraData.putString("ErrorCase", errorCause);
            extraData.putString("ErrorAction", errorAction);
            dialogBuilder.setAdditionalResultData(extraData);
            return dialogBuilder.build();
        }

        public Builder setErrorCause(String errorCause) {
            this.errorCause = errorCause;
            return this;
        }

        public Builder setMediaType(ShootingMode mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        /**
         * This only sets the request key. Which buttons appear is decided by the cause in
         * fillErrorDialog.
         */
        public Builder setRequestKey(String requestKey) {
            dialogBuilder.setRequestKey(requestKey);
            return this;
        }
    }

    /**
     * This only fills dialogBuilder and displays nothing.
     */
    static void fillDialog(Resources resources, String errorCase, String errorAction, ShootingMode mediaType, MessageDialogFragment.Builder dialogBuilder) {
        // Package-private so other code in app.ui can fill its own MessageDialogFragment.Builder
        // without the result data that build() adds.
        ErrorDialogHelper.fillErrorDialog(resources, errorCase, errorAction, mediaType, dialogBuilder);
    }

    /**
     * For START_STREAM, or when there is no media type, the dialog gets no title, only the busy
     * message.
     */
    private static void fillCameraBusy(MessageDialogFragment.Builder builder, Resources res,
                                       String action, ShootingMode mediaType) {
        // With any action other than "START_STREAM" and a VIDEO media type, this sets the video
        // failure title. With "START_STREAM", or with a null media type, there is no title.
        if (!"START_STREAM".equals(action) && mediaType != null) {
            builder.setTitle(res.getString(getFailedTitleRes(mediaType)));
        }
        // The busy case offers only a cancel button, set as the negative button.
        builder.setMessage(res.getString(R.string.cause_camera_is_busy_text))
                .setNegativeButton(res.getString(R.string.cancel_btn));
    }

    /**
     * Any value other than VIDEO, including null, gets the image failure title.
     */
    private static int getFailedTitleRes(ShootingMode mediaType) {
        // Calling equals on the constant keeps a null mediaType from throwing.
        return ShootingMode.VIDEO.equals(mediaType) ? R.string.cause_video_recording_failed : R.string.image_shoot_failed_text;
    }

    /**
     * Each case fills the shared builder. CAUSE_OK and unknown causes leave it untouched, so
     * build() then adds no title, message or buttons from here.
     */
    private static void fillErrorDialog(Resources res, String errorCase,
                                        String action, ShootingMode mediaType,
                                        MessageDialogFragment.Builder builder) {
        // Button choice matters to the result receiver. Version, storage-full, no-response,
        // mode-change and both download-ongoing causes use a positive OK button, and the rest use
        // a negative cancel button.
        switch (errorCase) {
            // Only connection loss and Wi-Fi loss add a help button next to cancel.
            case "CONNECTION_LOST":
                builder.setTitle(res.getString(R.string.error_no_connection))
                        .setMessage(res.getString(R.string.error_no_connect_more))
                        .setNegativeButton(res.getString(R.string.cancel_btn))
                        .setNeutralButton(res.getString(R.string.help));
                break;
            case "WIFI_LOST":
                builder.setTitle(res.getString(R.string.error_no_wifi))
                        .setMessage(res.getString(R.string.error_no_wifi_more))
                        .setNegativeButton(res.getString(R.string.cancel_btn))
                        .setNeutralButton(res.getString(R.string.help));
                break;
            case "CAUSE_DOWNLOAD_VERSION_ERROR":
                builder.setTitle(res.getString(R.string.error_version_error))
                        .setMessage(res.getString(R.string.error_version_error_more))
                        .setPositiveButton(res.getString(R.string.error_ok));
                break;
            // Storage full, file read and send cancelled share this download-failed title and
            // differ only in message and button.
            case "CAUSE_STORAGE_FULL":
                builder.setTitle(res.getString(R.string.media_file_download_failed_text))
                        .setMessage(res.getString(R.string.download_failed_because_of_file_will_not_fit_to_memory_text))
                        .setPositiveButton(res.getString(R.string.error_ok));
                break;
            // Same general title as the no-response cause, but with cancel instead of OK.
            case "CAUSE_FILE_NOT_FOUND":
                builder.setTitle(res.getString(R.string.general_error_text))
                        .setMessage(res.getString(R.string.cause_file_not_found_text))
                        .setNegativeButton(res.getString(R.string.cancel_btn));
                break;
            case "CAUSE_CAMERA_BUSY":
                fillCameraBusy(builder, res, action, mediaType);
                break;
            case "FOCUS_FAILED":
                builder.setTitle(res.getString(R.string.image_shoot_failed_text))
                        .setMessage(res.getString(R.string.cause_focus_failed_text))
                        .setNegativeButton(res.getString(R.string.cancel_btn));
                break;
            // The title follows the media type, unlike the other memory and storage causes.
            case "CAUSE_NOT_ENOUGH_MEM":
                builder.setTitle(res.getString(getFailedTitleRes(mediaType)))
                        .setMessage(res.getString(R.string.cause_not_enough_memory_text))
                        .setNegativeButton(res.getString(R.string.cancel_btn));
                break;
            // The deletion title is used only by this cause.
            case "CAUSE_DEL_FAIL":
                builder.setTitle(res.getString(R.string.media_file_deletion_text))
                        .setMessage(res.getString(R.string.cause_file_deletion_failed_text))
                        .setNegativeButton(res.getString(R.string.cancel_btn));
                break;
            // Time-limit and mode-change stops share the recording-stopped title but get different
            // buttons.
            case "CAUSE_VID_TIME_LIMIT":
                builder.setTitle(res.getString(R.string.cause_video_recording_stopped))
                        .setMessage(res.getString(R.string.cause_video_rec_time_limit_text))
                        .setNegativeButton(res.getString(R.string.cancel_btn));
                break;
            case "CAUSE_FILE_READ":
                builder.setTitle(res.getString(R.string.media_file_download_failed_text))
                        .setMessage(res.getString(R.string.download_failed_because_of_file_does_not_exist))
                        .setNegativeButton(res.getString(R.string.cancel_btn));
                break;
            // This message is the same as for the socket and connection causes, but the title says
            // download failed rather than protocol error.
            case "CAUSE_SEND_CANCELLED":
                builder.setTitle(res.getString(R.string.media_file_download_failed_text))
                        .setMessage(res.getString(R.string.download_failed_please_retry_text))
                        .setNegativeButton(res.getString(R.string.cancel_btn));
                break;
            // Socket-closed and connection-fail deliberately share one dialog.
            case "CAUSE_SOCKET_CLOSED":
            case "CAUSE_CONNECTION_FAIL":
                builder.setTitle(res.getString(R.string.protocol_error_text))
                        .setMessage(res.getString(R.string.download_failed_please_retry_text))
                        .setNegativeButton(res.getString(R.string.cancel_btn));
                break;
            case "CAUSE_NO_RESPONSE_FROM_CAMERA_ON_TIME":
                builder.setTitle(res.getString(R.string.general_error_text))
                        .setMessage(res.getString(R.string.cause_no_response_from_camera_text))
                        .setPositiveButton(res.getString(R.string.error_ok));
                break;
            case "CAUSE_REC_STOPPED_MODE_CHANGE":
                builder.setTitle(res.getString(R.string.cause_video_recording_stopped))
                        .setMessage(res.getString(R.string.cause_camera_mode_changed_text))
                        .setPositiveButton(res.getString(R.string.error_ok));
                break;
            // mediaType chooses between the video and image failure titles, as in
            // CAUSE_NOT_ENOUGH_MEM.
            case "CAUSE_DOWNLOAD_ONGOING":
                builder.setTitle(res.getString(getFailedTitleRes(mediaType)))
                        .setMessage(res.getString(R.string.dl_is_ongoing_please_wait_or_cancel))
                        .setPositiveButton(res.getString(R.string.error_ok));
                break;
            // Unlike CAUSE_DOWNLOAD_ONGOING, this variant sets no title.
            case "CAUSE_DOWNLOAD_ONGOING_PREVIEW":
                builder.setMessage(res.getString(R.string.dl_is_ongoing_please_wait_or_cancel))
                        .setPositiveButton(res.getString(R.string.error_ok));
                break;
            // CAUSE_OK is listed so that a success cause visibly adds nothing, exactly like an
            // unknown cause.
            case "CAUSE_OK":
            default:
                break;
        }
    }
}
