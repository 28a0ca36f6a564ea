/*
 * Declares the title and value text views and the CameraParamsViewModel field of the exposure
 * title row bindings. A subclass constructor supplies the views, and its setViewModel stores the
 * model and schedules a rebind.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.camera.CameraParamsViewModel;

/**
 * Base for a title and value text pair bound to CameraParamsViewModel. Subclasses choose which of
 * the two views is updated.
 */
public abstract class LayoutExposureCompensationVideoBinding extends ViewDataBinding {

    public final TextView titleText;
    public final TextView valueText;
    protected CameraParamsViewModel viewModel;

    /**
     * Implementations accept null and then bind a null value.
     */
    public abstract void setViewModel(CameraParamsViewModel model);

    protected LayoutExposureCompensationVideoBinding(Object bindingComponent, View root, int localFieldCount,
                              TextView titleText, TextView valueText) {
        super(bindingComponent, root, localFieldCount);
        this.titleText = titleText;
        this.valueText = valueText;
    }
}
