/*
 * Declares the fields of the hotspot second-step binding: seven view and include references fixed
 * once in the constructor, plus a replaceable HotspotViewModel.
 * LayoutBodyHotspotSecondStepBindingImpl supplies the references from its mapped bindings array,
 * writes the model through setViewModel and reads setupViewModel whenever it rebinds, so every
 * field is filled before the first rebind runs.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.setup.HotspotViewModel;

/**
 * Holds step views, two nested bindings and a HotspotViewModel variable. The constructor's
 * parameter order differs from the field order, and the subclass's casts follow the parameter
 * order.
 */
public abstract class LayoutBodyHotspotSecondStepBinding extends ViewDataBinding {

    public final View stepContainer;
    public final InfoRowBinding infoRow;
    public final WifiConnectivityBinding wifiConnectivity;
    public final Button nextButton;
    public final TextView pairingText;
    public final TextView skipLink;
    public final TextView stepNumberText;
    /**
     * Null until setViewModel runs. It is the only mutable field, so each rebind reads the latest
     * model assigned here.
     */
    protected HotspotViewModel setupViewModel;

    protected LayoutBodyHotspotSecondStepBinding(Object bindingComponent, View root_, int localFieldCount
        , View stepContainer
        , InfoRowBinding infoRow
        , WifiConnectivityBinding wifiConnectivity
        , Button nextButton
        , TextView pairingText
        , TextView skipLink
        , TextView stepNumberText
    ) {
        super(bindingComponent, root_, localFieldCount);
        this.stepContainer = stepContainer;
        this.infoRow = infoRow;
        this.wifiConnectivity = wifiConnectivity;
        this.nextButton = nextButton;
        this.pairingText = pairingText;
        this.skipLink = skipLink;
        this.stepNumberText = stepNumberText;
    }
    /**
     * Implementations store the model and observe its wifiStateData. A null model leaves the step in
     * its not-connected look.
     */
    public abstract void setViewModel(HotspotViewModel viewModel);

}
