/*
 * Keeps four TextViews as final fields assigned once by the constructor, in parameter order, plus
 * the CameraParamsViewModel a subclass reads on rebind. All four views share one type, so swapping
 * two constructor arguments still compiles but shows values in the wrong views.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.camera.CameraParamsViewModel;

/**
 * Base for a block of four texts bound to a CameraParamsViewModel. A subclass decides which model
 * value goes into each TextView.
 */
public abstract class LayoutParamsBinding extends ViewDataBinding {

    /**
     * Null until setViewModel is called; the subclass then leaves all four texts null.
     */
    protected CameraParamsViewModel mViewModel;
    public final TextView labelText;
    public final TextView titleText;
    public final TextView valueText;
    public final TextView subtitleText;

    protected LayoutParamsBinding(Object _bindingComponent, View _root, int _localFieldCount
                                        , TextView labelText
                                        , TextView titleText
                                        , TextView valueText
                                        , TextView subtitleText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.labelText = labelText;
        this.titleText = titleText;
        this.valueText = valueText;
        this.subtitleText = subtitleText;
    }
    /**
     * Implementations store the model, mark it dirty and request a rebind.
     */
    public abstract void setViewModel(CameraParamsViewModel ViewModel);
}
