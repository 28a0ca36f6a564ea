/*
 * Turns one boolean into the visibility of two constraint Groups, keeping exactly one of the
 * waiting and connected view sets on screen. setConnected, or setVariable with id 4, stores the
 * flag, sets bit 0x1 and requests a rebind, while invalidateAll sets bit 0x2. executeBindings
 * takes and clears the bits under the lock and, when either is set, derives both visibilities from
 * the flag and applies them. Nothing is observed, so the views change only through these calls.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Shows either connectedGroup or waitingGroup, depending on the connected flag.
 */
public class LayoutCameraConnectionBindingImpl extends LayoutCameraConnectionBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    @Nullable
    private static final SparseIntArray VIEW_IDS;

    static {
        // Each view found by resource id, with its slot in the bindings array; the groups in slots
        // 1 and 2 are not listed.
        VIEW_IDS = new SparseIntArray();
        VIEW_IDS.put(de.melledor.cop.zx1companion.googleplay.R.id.waitingForCameraText, 3);
        VIEW_IDS.put(de.melledor.cop.zx1companion.googleplay.R.id.progressDot1, 4);
        VIEW_IDS.put(de.melledor.cop.zx1companion.googleplay.R.id.progressDot2, 5);
        VIEW_IDS.put(de.melledor.cop.zx1companion.googleplay.R.id.progressDot3, 6);
        VIEW_IDS.put(de.melledor.cop.zx1companion.googleplay.R.id.cameraConnectedText, 7);
        VIEW_IDS.put(de.melledor.cop.zx1companion.googleplay.R.id.checkmarkImage, 8);
    }

    private final ConstraintLayout rootLayout;
    private final Group connectedGroup;
    @Nullable
    private final Group waitingGroup;

    // One bit per variable; the highest bit requests a full rebind.
    private long mDirtyFlags = -1L;

    public LayoutCameraConnectionBindingImpl(DataBindingComponent component, @NonNull View root) {
        // Nine slots: 0 root, 1 the connected group, 2 the waiting group, 3 to 8 the views listed
        // in VIEW_IDS.
        this(component, root, ViewDataBinding.mapBindings(component, root, 9, INCLUDES, VIEW_IDS));
    }

    private LayoutCameraConnectionBindingImpl(DataBindingComponent component, @NonNull View root, @NonNull Object[] bindings) {
        // Local field count 0: nothing is observed, so onFieldChange always returns false.
        super(component, root, 0, (TextView) bindings[7], (ImageView) bindings[8], (ImageView) bindings[4], (ImageView) bindings[5], (ImageView) bindings[6], (TextView) bindings[3]);
        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);
        connectedGroup = (Group) bindings[1];
        connectedGroup.setTag(null);
        waitingGroup = (Group) bindings[2];
        waitingGroup.setTag(null);
        setRootTag(root);
        // Sets bit 0x2, so the first pass applies connected's default of false: waitingGroup
        // VISIBLE, connectedGroup GONE.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // Pending while any bit is set; there are no child bindings to consult.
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
            // 0x2 is the full-rebind bit; 0x1 is the connected flag.
            mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable is registered, so there is no field change to handle.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Variable id 4 is connected. safeUnbox turns a null Boolean into false, so setVariable(4,
        // null) shows the waiting views.
        switch (variableId) {
            case 4:
                setConnected(safeUnbox((Boolean) variable));
                return true;
        }
        return false;
    }

    @Override
    public void setConnected(boolean Connected) {
        // Stored before the bit is set, so a pass that sees bit 0x1 reads this value.
        this.connected = Connected;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once after the bits are taken; a setConnected after this point sets bit 0x1 again
        // and the next pass applies it.
        boolean connected = this.connected;
        int connectedViewGONEViewVISIBLE = 0;
        int connectedViewVISIBLEViewGONE = 0;

        // 0x3 is either the connected bit or the full-rebind bit. The branch bits 0x4 to 0x20 are
        // recorded but not read again here.
        if ((dirtyFlags & 0x3L) != 0) {
            if ((dirtyFlags & 0x3L) != 0) {
                if (connected) {
                    dirtyFlags |= 0x8L;
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x4L;
                    dirtyFlags |= 0x10L;
                }
            }

            // With connected true, connectedGroup gets VISIBLE and waitingGroup gets GONE. With
            // false it is the other way round.
            connectedViewGONEViewVISIBLE = connected ? View.GONE : View.VISIBLE;
            connectedViewVISIBLEViewGONE = connected ? View.VISIBLE : View.GONE;
        }
        // Both groups are set in the same step, so after any pass one is VISIBLE and the other
        // GONE.
        if ((dirtyFlags & 0x3L) != 0) {
            this.connectedGroup.setVisibility(connectedViewVISIBLEViewGONE);
            this.waitingGroup.setVisibility(connectedViewGONEViewVISIBLE);
        }
    }
}
