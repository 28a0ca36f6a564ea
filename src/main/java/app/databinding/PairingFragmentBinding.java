/*
 * Holds final references to the views of a pairing screen, including two nested bindings for the
 * header and footer rows, and a protected slot for a HotspotViewModel that a concrete subclass
 * fills through setViewModel. Every view reference is set once in the constructor, right after the
 * ViewDataBinding super call, so callers can read them but never replace them.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.setup.HotspotViewModel;

public abstract class PairingFragmentBinding extends ViewDataBinding {

    public final View divider;
    public final InfoRowBinding headerLayout;
    public final WifiConnectivityBinding footerLayout;
    public final Button actionButton;
    public final ImageView icon;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView detailText;
    /**
     * Neither final nor set by the constructor, so it stays null until setViewModel runs.
     */
    protected HotspotViewModel pairingModel;

    protected PairingFragmentBinding(Object obj, View view, int localFieldCount, View divider, InfoRowBinding headerLayout, WifiConnectivityBinding footerLayout,
            Button actionButton, ImageView icon, TextView titleText, TextView subtitleText, TextView detailText) {
        // localFieldCount goes straight to ViewDataBinding. It must match the number of local ids
        // the subclass handles in onFieldChange().
        super(obj, view, localFieldCount);
        this.divider = divider;
        this.headerLayout = headerLayout;
        this.footerLayout = footerLayout;
        this.actionButton = actionButton;
        this.icon = icon;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.detailText = detailText;
    }

    public abstract void setViewModel(HotspotViewModel viewModel);
}
