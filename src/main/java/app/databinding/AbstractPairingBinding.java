/*
 * Base class for the pairing screen's binding. It holds the views of that screen and the
 * HotspotViewModel they show. A subclass such as PairingBinding passes the views it found in the
 * inflated layout into the constructor. It then implements setViewModel so that storing a model
 * marks the binding dirty and schedules a rebind.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.ViewDataBinding;

import app.setup.HotspotViewModel;

public abstract class AbstractPairingBinding extends ViewDataBinding {

    /**
     * Written by the subclass's setViewModel and read in its executeBindings, where a null value
     * is treated as "not paired".
     */
    protected HotspotViewModel mViewModel;
    public final Barrier buttonBarrier;
    public final Button primaryButton;
    public final Button secondaryButton;
    public final LayoutCameraConnectionBinding includedLayout;
    public final TextView titleText;
    public final ImageView iconView;
    public final TextView subtitleText;
    public final TextView bodyText;
    public final TextView stepText;

    /**
     * _localFieldCount tells ViewDataBinding how many observable slots to track; PairingBinding
     * passes 2, one for the included layout and one for the status LiveData.
     */
    protected AbstractPairingBinding(Object _bindingComponent, View _root, int _localFieldCount
                                     , Barrier buttonBarrier
                                     , Button primaryButton
                                     , Button secondaryButton
                                     , LayoutCameraConnectionBinding includedLayout
                                     , TextView titleText
                                     , ImageView iconView
                                     , TextView subtitleText
                                     , TextView bodyText
                                     , TextView stepText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.buttonBarrier = buttonBarrier;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.includedLayout = includedLayout;
        this.titleText = titleText;
        this.iconView = iconView;
        this.subtitleText = subtitleText;
        this.bodyText = bodyText;
        this.stepText = stepText;
    }
    /**
     * Implementations must store the model and request a rebind, since the views are only updated
     * inside executeBindings.
     */
    public abstract void setViewModel(HotspotViewModel ViewModel);
}
