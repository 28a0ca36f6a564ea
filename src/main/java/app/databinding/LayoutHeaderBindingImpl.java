/*
 * Binds the header views to two Boolean flags and two strings. Each setter stores its value, ORs
 * one bit into dirtyFlags under the object's lock, notifies listeners and requests a rebind.
 * executeBindings later takes and clears the mask and rewrites only the views whose bits are set.
 * The enabled flag chooses between back button and divider, the visible flag shows or hides the
 * title, and the two strings reach the title and subtitle through crossed fields.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import de.melledor.cop.zx1companion.googleplay.R;

/** Binding for the screen header with back button, divider, title and subtitle. */
public class LayoutHeaderBindingImpl extends LayoutHeaderBinding {

    /**
     * No included layouts. All seven slots are plain views, and the barrier (5) and menu button
     * (6) are found by id.
     */
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;

    /**
     * Holds only the two id-found views; slots 1 to 4 are filled by mapBindings without this map.
     */
    private static final SparseIntArray SPARSE_IDS;

    static {
        SPARSE_IDS = new SparseIntArray();
        SPARSE_IDS.put(R.id.backButtonBarrier, 5);
        SPARSE_IDS.put(R.id.menuButton, 6);
    }

    private final ConstraintLayout rootLayout;
    // Bit mask of bindings that still have to be executed
    private long dirtyFlags = -1L;

    public LayoutHeaderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the root once and returns a seven-element array; the private
        // constructor picks each view out of it by index.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, INCLUDES, SPARSE_IDS));
    }
    private LayoutHeaderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent,
                                View root, Object[] bindings) {
        // Local field count is 0, as nothing is observed. Slot order follows the base
        // constructor's parameters, not its fields: slot 2 is the divider and slot 6 reaches
        // debgugOutput, so reordering either list alone puts views into the wrong fields.
        super(bindingComponent, root, 0
                , (ImageButton) bindings[1]
                , (Barrier)bindings[5]
                , (View) bindings[2]
                , (TextView) bindings[4]
                , (TextView) bindings[3]
                , (ImageButton) bindings[6]
        );
        this.backButton.setTag(null);
        this.divider.setTag(null);
        this.hotspotNameText.setTag(null);
        this.hotspotNameLabel.setTag(null);
        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);
        // invalidateAll runs after every field is assigned; it swaps the initial -1 mask for the
        // full-rebind bit and schedules the first pass.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    /**
     * Bit 0x10 means full rebind. Every block in executeBindings() tests it, so each view is refreshed once
     * after this.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    /**
     * The constructor registers zero local fields, so there is nothing to dispatch.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 6:
                setEnabledFlag((Boolean) variable);
                return true;
            case 7:
                setVisibleFlag((Boolean) variable);
                return true;
            case 8:
                setPrimaryText((String) variable);
                return true;
            case 9:
                setSecondaryText((String) variable);
                return true;
        }
        return false;
    }

    @Override
    public void setEnabledFlag(Boolean enabledFlag) {
        // The value is stored before the bit is set, so any pass that sees 0x2 reads it.
        // notifyPropertyChanged informs this binding's listeners and requestRebind schedules
        // executeBindings.
        this.enabledFlag = enabledFlag;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public void setVisibleFlag(Boolean visibleFlag) {
        this.visibleFlag = visibleFlag;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    public void setPrimaryText(String primaryText) {
        // The value passed here is stored in the secondaryText field, and executeBindings() reads that field
        // into its primaryText local for hotspotNameText. setSecondaryText crosses the other way to
        // reach hotspotNameLabel. Change both halves together, or the title and subtitle swap.
        this.secondaryText = primaryText;
        synchronized(this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    public void setSecondaryText(String secondaryText) {
        // Besides full rebind, bit 0x1 is the only bit that makes executeBindings rewrite
        // hotspotNameLabel.
        this.primaryText = secondaryText;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Bits: 0x1 subtitle text, 0x2 enabled flag, 0x4 visible flag, 0x8 title text, 0x10 full
        // rebind. Copying and clearing under the lock keeps concurrent setter changes for the next
        // pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Fields are read after the lock is released. A setter running now stores its value first
        // and then sets its bit again, so a value this pass misses is written by the next one.
        String secondaryText = this.primaryText;
        Boolean enabledFlag = this.enabledFlag;
        Boolean visibleFlag = this.visibleFlag;
        String primaryText = this.secondaryText;
        int backButtonVisibilityGone = 0;
        int dividerVisibilityGone = 0;
        int titleViewVisibilityGone = 0;
        // Example: after setEnabledFlag(null), with no other bits pending, the mask is 0x2; 0x2 &
        // 0x12 is nonzero and safeUnbox(null) gives false, so the back button gets 8 (GONE) and
        // the divider 0 (VISIBLE).
        if ((dirtyFlags & 0x12L) != 0) {
            // Visibility 0 is VISIBLE and 8 is GONE. The back button shows when safeUnbox(enabledFlag) is
            // true and the divider when it is false, so exactly one of the two is shown.
            backButtonVisibilityGone = ViewDataBinding.safeUnbox(enabledFlag) ? 0 : 8;
            if ((dirtyFlags & 0x12L) != 0) {
                dirtyFlags |= ViewDataBinding.safeUnbox(enabledFlag) ? 0x40L
                        : 0x20L;
            }
            dividerVisibilityGone = ViewDataBinding.safeUnbox(enabledFlag) ? 8 : 0;
            if ((dirtyFlags & 0x12L) != 0) {
                dirtyFlags |= ViewDataBinding.safeUnbox(enabledFlag) ? 0x100L
                        : 0x80L;
            }
        }
        // Example: setVisibleFlag(true) sets 0x4; 0x4 & 0x14 is nonzero, so the title gets 0. A
        // null flag hides it just as false does.
        if ((dirtyFlags & 0x14L) != 0) {
            // When safeUnbox(visibleFlag) is false, the title is hidden, not just emptied.
            titleViewVisibilityGone = ViewDataBinding.safeUnbox(visibleFlag) ? 0 : 8;
            if ((dirtyFlags & 0x14L) != 0) {
                dirtyFlags |= ViewDataBinding.safeUnbox(visibleFlag) ? 0x400L
                        : 0x200L;
            }
        }
        // Each view is written under the same mask as the block that computed its value, so the
        // zero defaults above are never applied by themselves.
        if ((dirtyFlags & 0x12L) != 0) {
            this.backButton.setVisibility(backButtonVisibilityGone);
            divider.setVisibility(dividerVisibilityGone);
        }
        // 0x18 is the title text bit 0x8 or full rebind; a null string is passed through as is.
        if ((dirtyFlags & 0x18L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(hotspotNameText, primaryText);
        }
        if ((dirtyFlags & 0x14L) != 0) {
            this.hotspotNameText.setVisibility(titleViewVisibilityGone);
        }
        // 0x11 is the subtitle bit 0x1, set by setSecondaryText, or full rebind.
        if ((dirtyFlags & 0x11L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(hotspotNameLabel, secondaryText);
        }
    }
}
