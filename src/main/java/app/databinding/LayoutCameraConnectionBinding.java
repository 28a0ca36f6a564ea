/*
 * Holds the view fields and the connected flag of the camera connection indicator, with no logic
 * of its own. A subclass constructor passes in the views that mapBindings located, and the
 * subclass's setConnected stores the flag, marks it dirty and schedules the rebind that applies
 * it.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

/**
 * Base for the camera connection indicator: a "waiting for camera" text with three progress dots,
 * and a "camera connected" text with a checkmark. Subclasses switch between the two by connected.
 */
public abstract class LayoutCameraConnectionBinding extends ViewDataBinding {
    @NonNull
    public final TextView cameraConnectedText;
    @NonNull
    public final ImageView checkmarkImage;
    @NonNull
    public final ImageView progressDot1;
    @NonNull
    public final ImageView progressDot2;
    @NonNull
    public final ImageView progressDot3;
    @NonNull
    public final TextView waitingForCameraText;
    /**
     * Java's default of false means the waiting state until setConnected is called.
     */
    @Bindable
    protected boolean connected;

    protected LayoutCameraConnectionBinding(Object component, View root, int localFieldCount, TextView cameraConnectedText, ImageView checkmarkImage, ImageView progressDot1, ImageView progressDot2, ImageView progressDot3, TextView waitingForCameraText) {
        super(component, root, localFieldCount);
        this.cameraConnectedText = cameraConnectedText;
        this.checkmarkImage = checkmarkImage;
        this.progressDot1 = progressDot1;
        this.progressDot2 = progressDot2;
        this.progressDot3 = progressDot3;
        this.waitingForCameraText = waitingForCameraText;
    }

    /**
     * Implementations store the flag and request a rebind; the views update in the next pass.
     */
    public abstract void setConnected(boolean Connected);
}
