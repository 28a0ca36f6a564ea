/*
 * Fills the geotagging status views from three inputs: header text, detail text and a
 * ServiceState. Each setter stores its value, sets its own dirty bit (0x1, 0x2, 0x4), notifies
 * listeners and requests a rebind. executeBindings snapshots and clears the bits under the lock
 * and rebinds only the affected parts. The connection state drives the buttons, the icon and the
 * visibility of three views. Each text bit drives only its own view, so a text change never
 * touches visibility.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.melledor.cop.zx1companion.pairing.StatusIconView;
import app.location.ServiceState;

/**
 * Maps the connection state to the visibility of the buttons, status, header and detail views, and
 * binds the two text variables.
 */
public class LayoutStatusStackGeotaggingBindingImpl extends LayoutStatusStackGeotaggingBinding {

    /**
     * No included layouts in this block.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    /**
     * Two views are found by id instead of by tag: the title at slot 7 and the barrier at slot 8.
     * Neither is bound to any expression.
     */
    @Nullable
    private static final SparseIntArray VIEW_IDS;

    static {
        VIEW_IDS = new SparseIntArray();
        VIEW_IDS.put(de.melledor.cop.zx1companion.googleplay.R.id.geotaggingTitleText, 7);
        VIEW_IDS.put(de.melledor.cop.zx1companion.googleplay.R.id.buttonBarrier, 8);
    }

    /**
     * Slot 0 of the bindings array, kept only to clear its tag.
     */
    private final ConstraintLayout rootLayout;
    // One bit per variable and a full-rebind bit; higher bits record the branches taken.
    private long mDirtyFlags = -1L;

    public LayoutStatusStackGeotaggingBindingImpl(DataBindingComponent component, @NonNull View root) {
        // Nine slots: 0 root, 1 status icon, 2 to 4 text views, 5 and 6 buttons, 7 and 8 from
        // VIEW_IDS.
        this(component, root, ViewDataBinding.mapBindings(component, root, 9, INCLUDES, VIEW_IDS));
    }

    /**
     * Slot mapping: 5 primary button, 6 secondary button, 1 icon, 7 title, 2 header, 3 detail, 4
     * status view. Changing the layout's tags would shift these casts.
     */
    private LayoutStatusStackGeotaggingBindingImpl(DataBindingComponent component, @NonNull View root, @NonNull Object[] bindings) {
        super(component, root, 0, (Barrier) bindings[8], (Button) bindings[5], (Button) bindings[6], (StatusIconView) bindings[1], (TextView) bindings[7], (TextView) bindings[2], (TextView) bindings[3], (TextView) bindings[4]);
        primaryButton.setTag(null);
        secondaryButton.setTag(null);
        statusIcon.setTag(null);
        headerView.setTag(null);
        detailView.setTag(null);
        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);
        statusView.setTag(null);
        setRootTag(root);
        // mDirtyFlags starts at -1 and is narrowed to 8 here, so the first pass binds everything,
        // including null texts.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 is the full-rebind bit. The other bits are 0x1 header text, 0x2 detail text and
            // 0x4 connection state.
            mDirtyFlags = 8L;
        }
        requestRebind();
    }

    /**
     * No observable fields are registered, so there is never a field change to react to.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Ids 10, 11 and 15 are the header, detail and connection-state variables. An unknown id
     * returns false.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 10:
                setHeaderText((String) variable);
                return true;
            case 11:
                setDetailText((String) variable);
                return true;
            case 15:
                setConnectionState((ServiceState) variable);
                return true;
        }
        return false;
    }

    /**
     * Sets only 0x1, so executeBindings rebinds the header text alone and leaves every visibility
     * as it was.
     */
    @Override
    public void setHeaderText(@Nullable String HeaderText) {
        this.headerText = HeaderText;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    public void setDetailText(@Nullable String DetailText) {
        this.detailText = DetailText;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    /**
     * Sets 0x4. The 0xc checks then rerun every visibility and the icon, but not the two texts.
     */
    @Override
    public void setConnectionState(@Nullable ServiceState ConnectionState) {
        this.connectionState = ConnectionState;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    /**
     * Worked example: CONNECTED gives a GONE status view, VISIBLE header and detail views, a GONE
     * primary button, a VISIBLE secondary button and an active icon. STARTED instead shows the
     * status view and hides header and detail. A null state hides all three and the secondary
     * button, showing only the primary button.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // All inputs are read into locals once, so one pass uses one consistent set of values.
        String headerText = this.headerText;
        String detailText = this.detailText;
        ServiceState connectionState = this.connectionState;
        int statusViewVISIBLEViewGONE = 0;
        int primaryButtonGONEViewVISIBLE = 0;
        boolean connectionStateIsStarted = false;
        int secondaryButtonVISIBLEViewGONE = 0;
        boolean connected = false;
        int detailViewVISIBLEViewGONE = 0;

        // 0xc is the connection-state bit or the full-rebind bit. The branch bits 0x10 to 0x2000
        // set below are not read again here.
        if ((dirtyFlags & 0xcL) != 0) {
            // Identity comparison of enum constants: a null state gives false for both started and
            // connected.
            connectionStateIsStarted = (connectionState) == (ServiceState.STARTED);
            connected = (connectionState) == (ServiceState.CONNECTED);
            if ((dirtyFlags & 0xcL) != 0) {
                if (connectionStateIsStarted) {
                    dirtyFlags |= 0x80L;
                    dirtyFlags |= 0x2000L;
                } else {
                    dirtyFlags |= 0x40L;
                    dirtyFlags |= 0x1000L;
                }
            }
            if ((dirtyFlags & 0xcL) != 0) {
                if (connected) {
                    dirtyFlags |= 0x800L;
                } else {
                    dirtyFlags |= 0x400L;
                }
            }

            // The status view shows only in STARTED. Header and detail views show only in
            // CONNECTED.
            statusViewVISIBLEViewGONE = connectionStateIsStarted ? View.VISIBLE : View.GONE;
            detailViewVISIBLEViewGONE = connected ? View.VISIBLE : View.GONE;
        }
        // Declared outside the block because it is needed again when the icon is set below.
        boolean startedOrConnected = false;

        if ((dirtyFlags & 0xcL) != 0) {
            // STARTED or CONNECTED hides the primary button, shows the secondary one and activates
            // the icon. Any other state, null included, does the opposite.
            startedOrConnected = (connectionStateIsStarted) || (connected);
            if ((dirtyFlags & 0xcL) != 0) {
                if (startedOrConnected) {
                    dirtyFlags |= 0x20L;
                    dirtyFlags |= 0x200L;
                } else {
                    dirtyFlags |= 0x10L;
                    dirtyFlags |= 0x100L;
                }
            }

            // The two buttons always take opposite visibilities, so exactly one of them is shown.
            primaryButtonGONEViewVISIBLE = startedOrConnected ? View.GONE : View.VISIBLE;
            secondaryButtonVISIBLEViewGONE = startedOrConnected ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 0xcL) != 0) {
            this.primaryButton.setVisibility(primaryButtonGONEViewVISIBLE);
            this.secondaryButton.setVisibility(secondaryButtonVISIBLEViewGONE);
            StatusIconView.setViewActive(this.statusIcon, startedOrConnected);
            // Header and detail views share one visibility value, the one derived from CONNECTED.
            this.headerView.setVisibility(detailViewVISIBLEViewGONE);
            this.detailView.setVisibility(detailViewVISIBLEViewGONE);
            this.statusView.setVisibility(statusViewVISIBLEViewGONE);
        }
        // 0x9 is header text or full rebind; 0xa is detail text or full rebind. Each text is
        // rebound only when its own bit is set.
        if ((dirtyFlags & 0x9L) != 0) {
            // A null header text is passed through as is; this pass does no null check.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.headerView, headerText);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.detailView, detailText);
        }
    }
}
