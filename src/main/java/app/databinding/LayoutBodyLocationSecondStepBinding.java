/*
 * Declares the pairing step binding's fields: a barrier, two buttons, the camera connection
 * include, an image and three text views, all fixed at construction, plus a replaceable
 * LocationViewModel. LayoutBodyLocationSecondStepBindingImpl decides which mapped slot fills each
 * field and reads pairingModel on every rebind.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.ViewDataBinding;

import app.setup.LocationViewModel;

/**
 * Abstract base for the pairing-step layout. It holds the view references and pairingModel, which
 * LayoutBodyLocationSecondStepBindingImpl fills and reads.
 */
public abstract class LayoutBodyLocationSecondStepBinding extends ViewDataBinding {

    /**
     * Null until setViewModel runs and replaced on each call. Only the subclass reads it.
     */
    protected LocationViewModel pairingModel;
    public final Barrier barrier;
    public final Button primaryButton;
    public final Button secondaryButton;
    public final LayoutCameraConnectionBinding cameraConnection;
    /**
     * The subclass fills statusImage from pairing_image, titleText from pairing_text and
     * stepNumberText from stepNumber. Among the text views, only subtitleText is written by its
     * bindings.
     */
    public final ImageView statusImage;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView stepNumberText;

    protected LayoutBodyLocationSecondStepBinding(Object obj, View view, int fieldId, Barrier barrier, Button primaryButton,
            Button secondaryButton, LayoutCameraConnectionBinding cameraConnectionBinding, ImageView statusImage,
            TextView titleText, TextView subtitleText, TextView stepNumberText) {
        // fieldId is passed as ViewDataBinding's local field count. LayoutBodyLocationSecondStepBindingImpl passes
        // 2, matching its two local ids.
        super(obj, view, fieldId);
        this.barrier = barrier;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.cameraConnection = cameraConnectionBinding;
        this.statusImage = statusImage;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.stepNumberText = stepNumberText;
    }

    /**
     * LayoutBodyLocationSecondStepBindingImpl stores the model in pairingModel and marks bit 0x4 dirty.
     */
    public abstract void setViewModel(LocationViewModel viewModel);
}
