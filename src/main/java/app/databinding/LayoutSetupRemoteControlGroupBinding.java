/*
 * Keeps the view references and the view model field that the remote-control group implementation
 * fills in and binds. Its constructor only stores views already mapped from the inflated layout.
 * All rebinding rules live in the implementation of setViewModel.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import app.setup.ExclusiveToggleViewModel;

/**
 * Abstract base for the remote-control layout: a status row, hotspot and wifi toggle includes, a
 * guideline and an instruction text, driven by ExclusiveToggleViewModel.
 */
public abstract class LayoutSetupRemoteControlGroupBinding extends ViewDataBinding {

    /**
     * Written only by setViewModel and read once per pass by executeBindings in the
     * implementation.
     */
    protected ExclusiveToggleViewModel viewModel;
    public final LayoutToggleButtonHotspotBinding hotspotToggle;
    public final Guideline guideline;
    public final StatusRowBinding statusRow;
    public final LayoutToggleButtonWifiBinding wifiToggle;
    public final TextView instructionText;

    protected LayoutSetupRemoteControlGroupBinding(Object obj, View view, int localFieldCount, LayoutToggleButtonHotspotBinding hotspotToggle, Guideline guideline,
            StatusRowBinding statusRowBinding, LayoutToggleButtonWifiBinding wifiToggle, TextView instructionText) {
        super(obj, view, localFieldCount);
        // LayoutSetupRemoteControlGroupBindingImpl passes the layout_toggle_button_hotspot include here.
        this.hotspotToggle = hotspotToggle;
        this.guideline = guideline;
        this.statusRow = statusRowBinding;
        this.wifiToggle = wifiToggle;
        this.instructionText = instructionText;
    }

    /**
     * Implementations set a view model bit and request a rebind. A null model is accepted and
     * leaves every bound source null.
     */
    public abstract void setViewModel(ExclusiveToggleViewModel viewModel);
}
