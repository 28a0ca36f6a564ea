/*
 * Abstract holder for the location status block's action button, message text, icon and details
 * text, plus a bindable DeviceStatus. The constructor only stores the views. A subclass finds the
 * views and implements setState to rebind them.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.connectivity.DeviceStatus;
import de.melledor.cop.zx1companion.pairing.StatusIconView;

/**
 * Base holding the action button, status text, icon and details text. Subclasses implement
 * setState for the DeviceStatus.
 */
public abstract class LayoutStatusStackLocationBinding extends ViewDataBinding {
    @NonNull
    public final Button actionButton;
    @Nullable
    public final TextView statusText;
    @Nullable
    public final StatusIconView statusIcon;
    @Nullable
    public final TextView detailsText;
    /**
     * Written by the subclass setState and read in its binding pass.
     */
    @Bindable
    protected DeviceStatus state;

    /**
     * Only stores the views; no view is checked or changed here.
     */
    protected LayoutStatusStackLocationBinding(Object component, View root, int localFieldCount, Button actionButton, TextView statusText, StatusIconView statusIcon, TextView detailsText) {
        super(component, root, localFieldCount);
        this.actionButton = actionButton;
        this.statusText = statusText;
        this.statusIcon = statusIcon;
        this.detailsText = detailsText;
    }

    /**
     * Expected to store the state and schedule a rebind; null is allowed.
     */
    public abstract void setState(@Nullable DeviceStatus State);
}
