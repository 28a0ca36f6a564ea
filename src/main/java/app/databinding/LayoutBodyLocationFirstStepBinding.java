/*
 * Declares the fields of the location status step binding: a guideline, three include bindings, a
 * button and three text views, all fixed in the constructor, plus a replaceable LocationViewModel.
 * LayoutBodyLocationFirstStepBindingImpl chooses which mapped slot fills each field and reads
 * mViewModel on every rebind.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import app.setup.LocationViewModel;

/**
 * Base for the location status step bound to a LocationViewModel. Besides its own views it holds
 * three included bindings.
 */
public abstract class LayoutBodyLocationFirstStepBinding extends ViewDataBinding {

    /**
     * Null until setViewModel runs. With no model the subclass finds no status, so Next stays
     * enabled.
     */
    protected LocationViewModel mViewModel;
    public final Guideline guideline;
    public final InfoRowBinding headerInclude;
    public final StatusBluetoothBinding infoInclude;
    public final LayoutStatusStackLocationBinding locationInclude;
    public final Button nextButton;
    /**
     * The subclass fills titleText with the pairing_text view and bodyText with the skipLink view,
     * so these names do not match the layout ids.
     */
    public final TextView titleText;
    public final TextView bodyText;
    public final TextView stepText;

    /**
     * Each field is assigned exactly as passed. The subclass decides which view or include ends up
     * in each one.
     */
    protected LayoutBodyLocationFirstStepBinding(Object _bindingComponent, View _root, int _localFieldCount
                                    , Guideline guideline
                                    , InfoRowBinding headerInclude
                                    , StatusBluetoothBinding infoInclude
                                    , LayoutStatusStackLocationBinding locationInclude
                                    , Button nextButton
                                    , TextView titleText
                                    , TextView bodyText
                                    , TextView stepText
    ) {
        // _localFieldCount sizes the base class's table of observed fields. The subclass passes 4,
        // one for the LiveData and one for each include.
        super(_bindingComponent, _root, _localFieldCount);
        this.guideline = guideline;
        this.headerInclude = headerInclude;
        this.infoInclude = infoInclude;
        this.locationInclude = locationInclude;
        this.nextButton = nextButton;
        this.titleText = titleText;
        this.bodyText = bodyText;
        this.stepText = stepText;
    }
    /**
     * Implementations store the model, mark it dirty and request a rebind.
     */
    public abstract void setViewModel(LocationViewModel ViewModel);
}
