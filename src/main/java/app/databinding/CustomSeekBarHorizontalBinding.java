/*
 * Declares the view model field and the setter that a generated subclass implements. The
 * constructor only passes its arguments to ViewDataBinding.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.camera.CameraParamsViewModel;

/**
 * Base for a seek-bar layout bound to a CameraParamsViewModel. It exposes no views of its own.
 */
public abstract class CustomSeekBarHorizontalBinding extends ViewDataBinding {

    protected CameraParamsViewModel mViewModel;

    protected CustomSeekBarHorizontalBinding(Object _bindingComponent, View _root, int _localFieldCount
    ) {
        super(_bindingComponent, _root, _localFieldCount);
    }
    public abstract void setViewModel(CameraParamsViewModel ViewModel);
}
