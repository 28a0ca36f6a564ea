/*
 * Declares the view model field and the abstract setter for a generated subclass. The constructor
 * just forwards to ViewDataBinding with the local field count.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.camera.CameraParamsViewModel;

/**
 * Base for a layout bound to a CameraParamsViewModel that exposes no views of its own.
 */
public abstract class CustomSeekBarVerticalBinding extends ViewDataBinding {

    protected CameraParamsViewModel mViewModel;

    protected CustomSeekBarVerticalBinding(Object _bindingComponent, View _root, int _localFieldCount
    ) {
        super(_bindingComponent, _root, _localFieldCount);
    }
    public abstract void setViewModel(CameraParamsViewModel ViewModel);
}
