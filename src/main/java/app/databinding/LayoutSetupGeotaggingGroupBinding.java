/*
 * Declares the views and the view model field for a row that pairs a status-row include and a
 * toggle include with a label and a guideline. The constructor only stores views the
 * implementation has already mapped from the inflated layout. setViewModel is left to that
 * implementation, which owns the dirty flags and the rebinding.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import app.setup.ExclusiveToggleViewModel;

/**
 * Base for a row bound to an ExclusiveToggleViewModel. It combines two included bindings with a
 * label and a guideline.
 */
public abstract class LayoutSetupGeotaggingGroupBinding extends ViewDataBinding {

    /**
     * Written only by setViewModel. executeBindings reads it into a local once at the start of
     * each pass.
     */
    protected ExclusiveToggleViewModel mViewModel;
    public final LayoutToggleButtonGeotaggingBinding iconInclude;
    public final Guideline guideline;
    public final StatusRowBinding rowInclude;
    public final TextView labelText;

    protected LayoutSetupGeotaggingGroupBinding(Object _bindingComponent, View _root, int _localFieldCount
                                 , LayoutToggleButtonGeotaggingBinding iconInclude
                                 , Guideline guideline
                                 , StatusRowBinding rowInclude
                                 , TextView labelText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.iconInclude = iconInclude;
        this.guideline = guideline;
        this.rowInclude = rowInclude;
        this.labelText = labelText;
    }
    /**
     * Implementations store the model, mark it dirty and request a rebind.
     */
    public abstract void setViewModel(ExclusiveToggleViewModel ViewModel);
}
