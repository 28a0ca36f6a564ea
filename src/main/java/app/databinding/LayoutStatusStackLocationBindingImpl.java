/*
 * Binds one DeviceStatus to the location status block: icon active state, message text and
 * visibility, icon clickability and the action button. setState and invalidateAll mark bits in
 * mDirtyFlags and request a rebind. executeBindings later takes and clears those bits under the
 * object lock, reads the state once and updates every view together under one 0x3 mask. There are
 * no partial updates: any change rewrites all four views.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.melledor.cop.zx1companion.googleplay.R;

/**
 * Shows a DeviceStatus's location error: icon state, message, message visibility and an action
 * button while location is blocked.
 */
public class LayoutStatusStackLocationBindingImpl extends LayoutStatusStackLocationBinding {

    /**
     * No included layouts.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Only slot 4 is found by id; slots 1 to 3 come from layout tags.
        sViewsWithIds.put(R.id.locationTitleText, 4);
    }
    /**
     * Slot 0, held only so its tag can be cleared; no expression binds it.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    /**
     * Five slots are filled: 0 root, 1 icon, 2 message text, 3 action button, 4 details text found
     * by locationTitleText.
     */
    public LayoutStatusStackLocationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private LayoutStatusStackLocationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields: DeviceStatus is read, not observed, so changes inside it appear only
        // after setState or invalidateAll.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (de.melledor.cop.zx1companion.pairing.StatusIconView) bindings[1]
            , (android.widget.TextView) bindings[4]
        );
        // Clears the tags the layout used to mark bound views, after the views have been captured.
        this.actionButton.setTag(null);
        this.statusText.setTag(null);
        this.statusIcon.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Registers this binding on the root view.
        setRootTag(root);
        // Moves mDirtyFlags from -1 to 0x2 and requests a first pass, so the views are set even if
        // setState is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the "all" bit; the 0x3 mask covers it together with the state bit 0x1.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    /**
     * True from construction until the first executeBindings, and again after each setter.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only id 1 is handled; other ids return false.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 1:
                setState((app.connectivity.DeviceStatus) variable);
                return true;
        }
        return false;
    }

    /**
     * The value is stored first, then the bit is set under the lock, then listeners are notified
     * and a rebind is requested. Setting the same object again still marks the block dirty.
     */
    @Override
    public void setState(@Nullable app.connectivity.DeviceStatus State) {
        this.state = State;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Empty switch: with no observed fields, a field change never marks anything dirty.
        switch (localFieldId) {
        }
        return false;
    }

    /**
     * Taking and zeroing the flags in one locked step means a setState during this pass leaves a
     * bit for the next pass rather than being swallowed.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The field is read once into a local, so all four views reflect the same DeviceStatus.
        app.connectivity.DeviceStatus state = this.state;
        int stateGetLocationErrorMessage = 0;
        boolean stateIsLocationBlocked = false;
        int actionButtonVisibility = 0;
        app.location.LocationError stateLocationError = null;
        int statusTextVisibility = 0;
        boolean stateLocationErrorEqv = false;

        if ((dirtyFlags & 0x3L) != 0) {
            // With a null state every value keeps its default: message 0, visibility 0
            // (View.VISIBLE), not blocked, error null.
            if (state != null) {
                // read state.locationError
                stateLocationError = state.locationError;
                // read state.getLocationErrorMessage()
                stateGetLocationErrorMessage = state.getLocationErrorMessage();
                // read state.isLocationBlocked()
                stateIsLocationBlocked = state.isLocationBlocked();
                // read state.getLocationErrorVisibility()
                statusTextVisibility = state.getLocationErrorVisibility();
            }


            if ((dirtyFlags & 0x3L) != 0) {
                // Bits 0x4 and 0x8 only record the branch in the local copy; nothing later reads
                // them.
                if(stateIsLocationBlocked) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }


                // Compared by reference to the enum constant; a null error is not NONE.
                if (stateLocationError == app.location.LocationError.NONE) {
                    stateLocationErrorEqv = true;
                } else {
                    stateLocationErrorEqv = false;
                }

            // read state.isLocationBlocked() ? View.VISIBLE : View.GONE
            actionButtonVisibility = ((stateIsLocationBlocked) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Example: isLocationBlocked true with a non-NONE error gives a VISIBLE button, a
        // clickable and inactive icon, and the message shown as getLocationErrorVisibility
        // returns.
        if ((dirtyFlags & 0x3L) != 0) {

            this.actionButton.setVisibility(actionButtonVisibility);
            // setText with an int takes a resource id; the id comes from getLocationErrorMessage.
            this.statusText.setText(stateGetLocationErrorMessage);
            this.statusText.setVisibility(statusTextVisibility);
            // The icon is clickable exactly when the action button is visible, both driven by
            // isLocationBlocked.
            this.statusIcon.setClickable(stateIsLocationBlocked);
            // The icon is active only when the error is exactly LocationError.NONE, so a null
            // state shows it inactive.
            de.melledor.cop.zx1companion.pairing.StatusIconView.setViewActive(this.statusIcon, stateLocationErrorEqv);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): state
        flag 1 (0x2L): null
    flag mapping end*/
}
