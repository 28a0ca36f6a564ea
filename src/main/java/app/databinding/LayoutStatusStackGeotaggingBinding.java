/*
 * Abstract holder for the geotagging status views and its three bindable inputs. The constructor
 * only stores the views it is handed. A subclass locates the views, implements the three setters
 * and turns the inputs into view changes.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.location.ServiceState;
import de.melledor.cop.zx1companion.pairing.StatusIconView;

/**
 * Base for the geotagging status block: activate and deactivate buttons, status icon, title, and
 * the header, detail and "searching" texts. Subclasses bind the two texts and the service state.
 */
public abstract class LayoutStatusStackGeotaggingBinding extends ViewDataBinding {
    /**
     * Passed in and held, but none of the setters declared here touch it.
     */
    @NonNull
    public final Barrier buttonBarrier;
    @NonNull
    public final Button primaryButton;
    @NonNull
    public final Button secondaryButton;
    @NonNull
    public final StatusIconView statusIcon;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView headerView;
    @NonNull
    public final TextView detailView;
    @NonNull
    public final TextView statusView;
    /**
     * The three protected fields are written by the subclass setters and read by its binding pass.
     */
    @Bindable
    protected String headerText;
    @Bindable
    protected String detailText;
    @Bindable
    protected ServiceState connectionState;

    /**
     * The views are positional and four of them are TextViews, so a subclass must keep this exact
     * order or the text views get swapped.
     */
    protected LayoutStatusStackGeotaggingBinding(Object component, View root, int localFieldCount, Barrier buttonBarrier, Button primaryButton, Button secondaryButton, StatusIconView statusIcon, TextView titleText, TextView headerView, TextView detailView, TextView statusView) {
        super(component, root, localFieldCount);
        this.buttonBarrier = buttonBarrier;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.statusIcon = statusIcon;
        this.titleText = titleText;
        this.headerView = headerView;
        this.detailView = detailView;
        this.statusView = statusView;
    }

    /**
     * Each setter is expected to store its value and schedule a rebind of only the views that
     * depend on it.
     */
    public abstract void setHeaderText(@Nullable String HeaderText);

    public abstract void setDetailText(@Nullable String DetailText);

    public abstract void setConnectionState(@Nullable ServiceState ConnectionState);
}
