/*
 * Shows a connection panel from two Boolean inputs. setIsConnected sets bit 0x1, setIsHotspot sets
 * bit 0x2, and invalidateAll sets 0x4; each then requests a rebind. executeBindings snapshots and
 * clears the bits under the lock, then works out the connection views under mask 0x5 and the
 * toggle wording under mask 0x6. The two halves are independent, so changing one flag rebinds only
 * the views that depend on it.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.melledor.cop.zx1companion.googleplay.R;

/**
 * Connection status panel: the action button shows while disconnected, the toggle text while
 * connected, and its wording follows the hotspot flag.
 */
public class LayoutStatusStackRemoteControlBindingImpl extends LayoutStatusStackRemoteControlBinding {

    /**
     * No included layouts.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Only the title text (slot 4) is found by id; it has no binding expression.
        sViewsWithIds.put(R.id.remoteControlTitleText, 4);
    }
    /**
     * Slot 0, held only to clear its tag.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    /**
     * Five slots: 0 root, 1 icon, 2 action button, 3 toggle text, 4 title text found by id.
     */
    public LayoutStatusStackRemoteControlBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    /**
     * The title comes from slot 4 and the toggle text from slot 3, which is the reverse of their
     * order in the parent constructor's parameter list.
     */
    private LayoutStatusStackRemoteControlBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields: both inputs are plain Booleans, set only through the setters.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[2]
            , (de.melledor.cop.zx1companion.pairing.StatusIconView) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
        );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.actionButton.setTag(null);
        this.statusIcon.setTag(null);
        this.toggleText.setTag(null);
        setRootTag(root);
        // mDirtyFlags goes from -1 to 0x4, so the first pass binds both halves with null inputs:
        // button VISIBLE, toggle text GONE, same-Wi-Fi wording.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the "all" bit, included in both the 0x5 and 0x6 masks, so both halves
                // run.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    /**
     * Any remaining bit counts as pending work.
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
     * Sets only 0x1. The 0x6 half is skipped, so the toggle wording is not reloaded.
     */
    @Override
    public void setIsConnected(@Nullable Boolean IsConnected) {
        this.mIsConnected = IsConnected;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Property ids 13 and 20 identify isConnected and isHotspot to listeners.
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    /**
     * Example: bits 0x2 & 0x5 give 0, so only the toggle text is rebound and the button, icon and
     * toggle visibility keep their last values.
     */
    @Override
    public void setIsHotspot(@Nullable Boolean IsHotspot) {
        this.mIsHotspot = IsHotspot;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    /**
     * No observed fields, so there is nothing to react to.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    /**
     * Ids 13 and 20 match the setters; other ids return false.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 13:
                setIsConnected((Boolean) variable);
                return true;
            case 20:
                setIsHotspot((Boolean) variable);
                return true;
        }
        return false;
    }

    /**
     * Example: isConnected true and isHotspot false give a GONE button, an active icon and a
     * VISIBLE toggle text reading toggle_same_wifi.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String isHotspotToggleTextTwoAndroidStringToggleCameraAsHotspotToggleTextAndroidStringToggleSameWifi = null;
        int isConnectedBooleanTrueAndroidVisibilityVisibleIsConnectedBooleanFalseAndroidVisibilityGone = 0;
        int isConnectedBooleanTrueAndroidVisibilityGoneIsConnectedBooleanFalseAndroidVisibilityVisible = 0;
        // Both fields are read once into locals so the pass uses a single snapshot of the inputs.
        java.lang.Boolean isConnected = mIsConnected;
        boolean isConnectedBooleanTrue = false;
        boolean isHotspot = false;
        java.lang.Boolean boxedIsHotspot = mIsHotspot;

        // 0x5 is the isConnected bit 0x1 plus the "all" bit 0x4.
        if ((dirtyFlags & 0x5L) != 0) {


            // a null isConnected counts as false
            isConnectedBooleanTrue = androidx.databinding.ViewDataBinding.safeUnbox(isConnected);
            if ((dirtyFlags & 0x5L) != 0) {
                // Bits 0x8 to 0x100 only record branches in the local copy; nothing reads them.
                if(isConnectedBooleanTrue) {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                }
            }


                // read isConnected ? View.VISIBLE : View.GONE
                isConnectedBooleanTrueAndroidVisibilityVisibleIsConnectedBooleanFalseAndroidVisibilityGone = ((isConnectedBooleanTrue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read isConnected ? View.GONE : View.VISIBLE
                isConnectedBooleanTrueAndroidVisibilityGoneIsConnectedBooleanFalseAndroidVisibilityVisible = ((isConnectedBooleanTrue) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // 0x6 is the isHotspot bit 0x2 plus 0x4; changing one flag leaves the other flag's views
        // untouched.
        if ((dirtyFlags & 0x6L) != 0) {


            // a null isHotspot counts as false
            isHotspot = androidx.databinding.ViewDataBinding.safeUnbox(boxedIsHotspot);
            if ((dirtyFlags & 0x6L) != 0) {
                if(isHotspot) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read isHotspot ? @string/toggle_camera_as_hotspot : @string/toggle_same_wifi
                isHotspotToggleTextTwoAndroidStringToggleCameraAsHotspotToggleTextAndroidStringToggleSameWifi = ((isHotspot) ? (toggleText.getResources().getString(R.string.toggle_camera_as_hotspot)) : (toggleText.getResources().getString(R.string.toggle_same_wifi)));
        }
        if ((dirtyFlags & 0x5L) != 0) {

            // Button and toggle text are never shown together. With isConnected null or false:
            // button VISIBLE, toggle text GONE, icon inactive.
            this.actionButton.setVisibility(isConnectedBooleanTrueAndroidVisibilityGoneIsConnectedBooleanFalseAndroidVisibilityVisible);
            de.melledor.cop.zx1companion.pairing.StatusIconView.setViewActive(this.statusIcon, isConnectedBooleanTrue);
            this.toggleText.setVisibility(isConnectedBooleanTrueAndroidVisibilityVisibleIsConnectedBooleanFalseAndroidVisibilityGone);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            // The text is updated even while toggleText is GONE, so it is already correct when
            // shown.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.toggleText, isHotspotToggleTextTwoAndroidStringToggleCameraAsHotspotToggleTextAndroidStringToggleSameWifi);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): isConnected
        flag 1 (0x2L): isHotspot
        flag 2 (0x4L): null
    flag mapping end*/
}
