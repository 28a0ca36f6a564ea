/*
 * Holds the views of a button group, including a nested InfoRowBinding, in final fields set once
 * by the constructor, together with the NsdViewModel a subclass reads when it rebinds to choose
 * the row's visibility and the set-up button's state.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.nsd.NsdViewModel;

/** Base binding for the connection info section. */
public abstract class LayoutHomeButtonGroupBinding extends ViewDataBinding {

    /**
     * Changed only through setViewModel; null is allowed, and the subclass then treats the section
     * as not paired.
     */
    protected NsdViewModel viewModel;
    public final InfoRowBinding infoLayout;
    public final Button setUpButton;
    public final Button secondButton;
    public final TextView titleText;

    /**
     * setUpButton and secondButton share a type, so reordering these parameters still compiles but
     * swaps the buttons in LayoutHomeButtonGroupBindingImpl's call.
     */
    protected LayoutHomeButtonGroupBinding(Object _bindingComponent, View _root,
                                            int _localFieldCount, InfoRowBinding infoLayout, Button setUpButton, Button secondButton, TextView titleText) {
        super(_bindingComponent, _root, _localFieldCount);

        this.infoLayout = infoLayout;
        this.setUpButton = setUpButton;
        this.secondButton = secondButton;
        this.titleText = titleText;
    }

    public abstract void setViewModel(NsdViewModel viewModel);

}
