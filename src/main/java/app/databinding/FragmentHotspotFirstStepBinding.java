/*
 * Binds the first hotspot step screen, which has no variables. It maps six slots from the inflated
 * root, wires the header and body includes, and keeps what needs rebinding in a bit mask. On a
 * full rebind it pushes fixed enabled, visible and text values into the header. The constructor
 * ends in invalidateAll, so the first executeBindings fills the header; later passes only run the
 * includes. Lifecycle owner, invalidation and pending checks are forwarded to both includes.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import de.melledor.cop.zx1companion.googleplay.R;

/**
 * Binds the first hotspot setup step: header and body includes, a scroll view and two guidelines.
 * Only the header gets fixed values; the body shows static instructions.
 */
public class FragmentHotspotFirstStepBinding extends HotspotFirstStepBinding  {

    /**
     * Built once in the static block: which layout is included under which parent slot, and which
     * slot it fills.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray VIEW_IDS;

    /**
     * Slot 0 of the mapped views; used only to clear its tag in the constructor.
     */
    private final ConstraintLayout rootLayout;
    // One bit per included binding and variable; the highest bit requests a full rebind.
    private long mDirtyFlags = -1L;

    public FragmentHotspotFirstStepBinding(DataBindingComponent component, @NonNull View root) {
        // Six slots: 0 root, 1 scroll view, 2 header, 3 body, 4 and 5 the guidelines from
        // VIEW_IDS.
        this(component, root, ViewDataBinding.mapBindings(component, root, 6, INCLUDES, VIEW_IDS));
    }

    private FragmentHotspotFirstStepBinding(DataBindingComponent component, @NonNull View root, @NonNull Object[] bindings) {
        // Two observed slots, one per include: 0 body, 1 header, as dispatched in onFieldChange.
        super(component, root, 2, (Guideline) bindings[5], (Guideline) bindings[4], (LayoutBodyHotspotFirstStepBinding) bindings[3], (LayoutHeaderBinding) bindings[2], (ScrollView) bindings[1]);
        // Makes this binding the includes' container, so their rebind requests pass through it.
        setContainedBinding(body);
        setContainedBinding(header);
        rootLayout = (ConstraintLayout) bindings[0];
        // Clears the tags left on the root and scroll view, then setRootTag ties the root to this
        // binding.
        rootLayout.setTag(null);
        scrollView.setTag(null);
        setRootTag(root);
        // Leaves the flags at 0x8 and requests a rebind, so the first pass writes the header
        // values.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any own bit, including 0x8 from invalidateAll, means work remains here before the
            // includes are asked.
            if (mDirtyFlags != 0L) {
                return true;
            }
        }
        // After its own bits, pending work in either include also counts.
        if (header.hasPendingBindings()) {
            return true;
        }
        if (body.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Full-rebind bit 0x8. The other bits are 0x1 body and 0x2 header.
            mDirtyFlags = 8L;
        }
        // The includes are invalidated as well, so their own expressions re-run in the requested
        // pass.
        header.invalidateAll();
        body.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Any other local id is not observed and reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeBody((LayoutBodyHotspotFirstStepBinding) object, fieldId);
            case 1 :
                return onChangeHeader((LayoutHeaderBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeBody(LayoutBodyHotspotFirstStepBinding body, int fieldId) {
        // Only field id 0 sets bit 0x1, and other ids return false with no rebind. executeBindings
        // never tests 0x1; it only keeps hasPendingBindings true until the next pass.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHeader(LayoutHeaderBinding header, int fieldId) {
        // Same rule for the header, with bit 0x2.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        header.setLifecycleOwner(lifecycleOwner);
        body.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables are declared here, so every id is rejected with false.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Swapping under the lock keeps any change made during binding for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Example: after invalidateAll the flags are 0x8, so this block runs; a pass caused only
        // by an include change (0x1 or 0x2) skips it.
        if ((dirtyFlags & 0x8L) != 0) {
            // Fixed header values are bound only on a full rebind; no variable drives them.
            header.setEnabledFlag(true);
            header.setVisibleFlag(true);
            // Strings are read from the root's resources at bind time, so each full rebind picks
            // up the current configuration's text.
            header.setPrimaryText(getRoot().getResources().getString(R.string.pairing_wifi_3));
            header.setSecondaryText(getRoot().getResources().getString(R.string.connections));
        }
        // Runs the includes after their inputs are set, so they bind in this pass.
        ViewDataBinding.executeBindingsOn(header);
        ViewDataBinding.executeBindingsOn(body);
    }

    static {
        // Sized for the six slots passed to mapBindings.
        INCLUDES = new ViewDataBinding.IncludedLayouts(6);
        // The header hangs off the root (index 0) and the body off the scroll view (index 1), filling
        // slots 2 and 3 to match the constructor casts.
        INCLUDES.setIncludes(0, new String[] {"layout_header"}, new int[] {2}, new int[] {R.layout.layout_header});
        INCLUDES.setIncludes(1, new String[] {"layout_body_hotspot_first_step"}, new int[] {3}, new int[] {R.layout.layout_body_hotspot_first_step});
        VIEW_IDS = new SparseIntArray();
        VIEW_IDS.put(R.id.guidelineWidthLimitStart, 4);
        VIEW_IDS.put(R.id.guidelineWidthLimitEnd, 5);
    }
}
