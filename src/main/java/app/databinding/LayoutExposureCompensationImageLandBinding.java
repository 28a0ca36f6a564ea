/*
 * Holds the shared fields of the landscape exposure title binding: two optional text views and the
 * bindable state model. A subclass constructor passes in the views, and its setState stores the
 * model and schedules the rebind that reads its exposureLabel.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.camera.CameraParamsViewModel;

/**
 * Base for camera status views. The state view model is stored here and set through setState by
 * subclasses.
 */
public abstract class LayoutExposureCompensationImageLandBinding extends ViewDataBinding {
    @Nullable
    public final TextView cameraConnectedText;
    @Nullable
    public final TextView waitingForCameraText;
    @Bindable
    protected CameraParamsViewModel state;

    /**
     * localFieldCount is the number of observed slots handed to ViewDataBinding.
     */
    protected LayoutExposureCompensationImageLandBinding(Object component, View root, int localFieldCount, TextView cameraConnectedText, TextView waitingForCameraText) {
        super(component, root, localFieldCount);
        this.cameraConnectedText = cameraConnectedText;
        this.waitingForCameraText = waitingForCameraText;
    }

    /**
     * Accepts null; the implementation then binds a null text.
     */
    public abstract void setState(@Nullable CameraParamsViewModel State);
}
