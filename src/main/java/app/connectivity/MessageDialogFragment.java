/*
 * Shows an alert dialog whose title, message and up to three buttons come from the fragment
 * arguments that the nested Builder fills. It reports which choice ended the dialog through the
 * parent fragment manager's fragment result API. Each button, and a tap on the message when that
 * is enabled, sends its result and then dismisses. onDismiss sends DISMISSED only if nothing was
 * sent before, so back presses and outside touches also give exactly one result. Results go out
 * only when a non-empty request key was set, and each one carries the optional parcelable given to
 * the builder.
 */
package app.connectivity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Objects;

public class MessageDialogFragment extends DialogFragment {
    private static final String REQUEST_KEY_ARGUMENT = "request_key";
    public static final String RESULT_CODE_KEY = "result_code";
    public static final String ADDITIONAL_RESULT_DATA_KEY = "additional_result_data";
    private static final String TITLE_ARGUMENT = "title";
    private static final String MESSAGE_ARGUMENT = "message";
    private static final String MESSAGE_CLICKABLE_ARGUMENT = "message_clickable";
    private static final String POSITIVE_BUTTON_ARGUMENT = "positive_button";
    private static final String NEGATIVE_BUTTON_ARGUMENT = "negative_button";
    private static final String NEUTRAL_BUTTON_ARGUMENT = "neutral_button";
    /**
     * Null until a result has been delivered. Stays null when there is no request key.
     */
    private DialogResult result = null;

    public static class Builder {
        /**
         * Every setter writes into this bundle, which becomes the fragment's arguments and so is
         * kept when the fragment is recreated.
         */
        private final Bundle args = new Bundle();

        public Builder setAdditionalResultData(Parcelable parcelable) {
            args.putParcelable(ADDITIONAL_RESULT_DATA_KEY, parcelable);
            return this;
        }

        public MessageDialogFragment build() {
            MessageDialogFragment fragment = new MessageDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }

        public Builder setMessage(CharSequence message) {
            args.putCharSequence(MESSAGE_ARGUMENT, message);
            return this;
        }

        public Builder setMessageClickable(boolean clickable) {
            args.putBoolean(MESSAGE_CLICKABLE_ARGUMENT, clickable);
            return this;
        }

        public Builder setNegativeButton(CharSequence label) {
            args.putCharSequence(NEGATIVE_BUTTON_ARGUMENT, label);
            return this;
        }

        public Builder setNeutralButton(CharSequence label) {
            args.putCharSequence(NEUTRAL_BUTTON_ARGUMENT, label);
            return this;
        }

        public Builder setPositiveButton(CharSequence label) {
            args.putCharSequence(POSITIVE_BUTTON_ARGUMENT, label);
            return this;
        }

        public Builder setRequestKey(String requestKey) {
            args.putString(REQUEST_KEY_ARGUMENT, requestKey);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            args.putCharSequence(TITLE_ARGUMENT, title);
            return this;
        }
    }

    /**
     * Reads from the result bundle a listener receives, not from the fragment arguments. Returns
     * null when no parcelable was set.
     */
    public static Parcelable getAdditionalResultData(Bundle bundle) {
        return (Parcelable) bundle.get(ADDITIONAL_RESULT_DATA_KEY);
    }

    /**
     * The code was stored with putSerializable, so this cast gives back the enum constant that was
     * sent.
     */
    public static DialogResult getResultCode(Bundle bundle) {
        return (DialogResult) bundle.get(RESULT_CODE_KEY);
    }

    /**
     * False when there are no arguments or the flag was never set.
     */
    private boolean isMessageClickable() {
        Bundle bundle = getArguments();
        return bundle != null && bundle.getBoolean(MESSAGE_CLICKABLE_ARGUMENT);
    }

    private void onPositiveClicked(DialogInterface dialog, int which) {
        sendResult(DialogResult.POSITIVE);
        // The result is recorded before dismiss runs, so a later onDismiss sees it and sends nothing
        // more.
        dismiss();
    }

    private void onNegativeClicked(DialogInterface dialog, int which) {
        sendResult(DialogResult.NEGATIVE);
        dismiss();
    }

    private void onNeutralClicked(DialogInterface dialog, int which) {
        sendResult(DialogResult.NEUTRAL);
        dismiss();
    }

    /**
     * Attached by onStart only when the clickable flag is set.
     */
    private void onMessageClicked(View view) {
        sendResult(DialogResult.MESSAGE);
        dismiss();
    }

    /**
     * With no arguments or an empty key, nothing is sent and result stays null. onDismiss then
     * tries DISMISSED, which is dropped the same way.
     */
    private void sendResult(DialogResult result) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String requestKey = bundle.getString(REQUEST_KEY_ARGUMENT);
            if (!TextUtils.isEmpty(requestKey)) {
                Bundle resultBundle = new Bundle();
                resultBundle.putSerializable(RESULT_CODE_KEY, result);
                // Each result carries the builder's parcelable, or null, alongside the code.
                resultBundle.putParcelable(ADDITIONAL_RESULT_DATA_KEY, bundle.getParcelable(ADDITIONAL_RESULT_DATA_KEY));
                // Sent to the parent fragment manager, so the listener must be registered there
                // under the same request key.
                getParentFragmentManager().setFragmentResult(requestKey, resultBundle);
                this.result = result;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart, while the dialog is being shown, so its message view can be looked up;
        // if that view is absent, the click listener is skipped.
        if (isMessageClickable()) {
            Dialog dialog = getDialog();
            if (dialog != null) {
                View messageView = dialog.findViewById(android.R.id.message);
                if (messageView != null) {
                    messageView.setOnClickListener(this::onMessageClicked);
                }
            }
        }
        // requireDialog throws when there is no dialog, and a null window fails here with
        // NullPointerException. The flags hide the navigation bar, with sticky immersive mode.
        Window window = Objects.requireNonNull(requireDialog().getWindow());
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        Bundle arguments = getArguments();
        if (arguments != null) {
            builder.setTitle(arguments.getCharSequence(TITLE_ARGUMENT));
            builder.setMessage(arguments.getCharSequence(MESSAGE_ARGUMENT));
            CharSequence positiveButton = arguments.getCharSequence(POSITIVE_BUTTON_ARGUMENT);
            // A missing or empty label leaves that button out. A dialog with no labels has no
            // buttons and ends only by being dismissed.
            if (!TextUtils.isEmpty(positiveButton)) {
                builder.setPositiveButton(positiveButton, this::onPositiveClicked);
            }
            CharSequence negativeButton = arguments.getCharSequence(NEGATIVE_BUTTON_ARGUMENT);
            if (!TextUtils.isEmpty(negativeButton)) {
                builder.setNegativeButton(negativeButton, this::onNegativeClicked);
            }
            CharSequence neutralButton = arguments.getCharSequence(NEUTRAL_BUTTON_ARGUMENT);
            if (!TextUtils.isEmpty(neutralButton)) {
                builder.setNeutralButton(neutralButton, this::onNeutralClicked);
            }
        }
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // A button or message tap has already set result, so this branch covers back presses,
        // outside touches and dismiss calls from code, sending DISMISSED at most once.
        if (result == null) {
            sendResult(DialogResult.DISMISSED);
        }
        super.onDismiss(dialogInterface);
    }
}
