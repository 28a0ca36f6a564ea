/*
 * Implements the second hotspot step binding. The constructor maps six slots from the inflated
 * root, wires the header and body includes and turns later changes into bits of a dirty mask.
 * setState, or setVariable with id 18, stores the HotspotViewModel and sets bit 0x4;
 * executeBindings then hands it to the body. The header gets its fixed flags and texts only on a
 * full rebind. Because invalidateAll runs in the constructor, the first pass always sets both the
 * body's model and the header values.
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
import app.setup.HotspotViewModel;

/**
 * Binds the second hotspot setup step: a header and a body included layout, a scroll view and two
 * guidelines. The state view model is passed down to the body.
 */
public class FragmentHotspotSecondStepBindingImpl extends FragmentHotspotSecondStepBinding  {

    /**
     * Six-entry include table from the static block: the header sits under slot 0 and the body
     * under slot 1.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDES;
    /**
     * Guideline ids mapped to slots 4 and 5, read by mapBindings.
     */
    @Nullable
    private static final SparseIntArray VIEW_IDS;

    /**
     * Slot 0; used only to clear its tag in the constructor.
     */
    private final ConstraintLayout rootLayout;
    // One bit per included binding and variable; the highest bit requests a full rebind.
    private long mDirtyFlags = -1L;

    public FragmentHotspotSecondStepBindingImpl(DataBindingComponent component, @NonNull View root) {
        // Six slots: 0 root, 1 scroll view, 2 header include, 3 body include, 4 and 5 the
        // guidelines listed in VIEW_IDS.
        this(component, root, ViewDataBinding.mapBindings(component, root, 6, INCLUDES, VIEW_IDS));
    }

    private FragmentHotspotSecondStepBindingImpl(DataBindingComponent component, @NonNull View root, @NonNull Object[] bindings) {
        // Local field count 2 gives one observed slot per included binding, numbered as in
        // onFieldChange: 0 body, 1 header.
        super(component, root, 2, (Guideline) bindings[5], (Guideline) bindings[4], (LayoutBodyHotspotSecondStepBinding) bindings[3], (LayoutHeaderBinding) bindings[2], (ScrollView) bindings[1]);
        // Makes this binding the container of each include, so an include's rebind request is
        // routed through this binding.
        setContainedBinding(body);
        setContainedBinding(header);
        rootLayout = (ConstraintLayout) bindings[0];
        // Clears the tag that marked the view for mapping, so the view carries no stale binding
        // tag.
        rootLayout.setTag(null);
        scrollView.setTag(null);
        setRootTag(root);
        // Leaves the flags at 0x8 and requests a rebind, so the first pass binds both the body
        // model and the header.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Own dirty bits are read under the lock; the includes then report their own pending
            // work.
            if (mDirtyFlags != 0L) {
                return true;
            }
        }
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
            // 0x8 is the full-rebind bit. The other bits are 0x1 body, 0x2 header and 0x4 state.
            mDirtyFlags = 8L;
        }
        // The includes invalidate themselves too, so their own expressions re-run with the values
        // pushed in the next pass.
        header.invalidateAll();
        body.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Unknown local ids report no change.
        switch (localFieldId) {
            case 0 :
                return onChangeBody((LayoutBodyHotspotSecondStepBinding) object, fieldId);
            case 1 :
                return onChangeHeader((LayoutHeaderBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeBody(LayoutBodyHotspotSecondStepBinding Body, int fieldId) {
        // Only field id 0 sets bit 0x1. executeBindings never tests that bit; it only keeps
        // hasPendingBindings true until the pass runs.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHeader(LayoutHeaderBinding Header, int fieldId) {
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
        // The includes share this binding's owner, so lifecycle-aware data in their layouts is
        // observed with the same owner.
        super.setLifecycleOwner(lifecycleOwner);
        header.setLifecycleOwner(lifecycleOwner);
        body.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 18 is accepted, as the HotspotViewModel. A value of another type throws
        // ClassCastException, and other ids return false, which tells the caller that the variable
        // is not used here.
        switch (variableId) {
            case 18:
                setState((HotspotViewModel) variable);
                return true;
        }
        return false;
    }

    @Override
    public void setState(@Nullable HotspotViewModel State) {
        // The model is stored before bit 0x4 is set, so the pass that consumes the bit reads this
        // model.
        this.state = State;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        // Reports property 18 to listeners, then requestRebind schedules executeBindings.
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Takes and clears the flags in one locked step, so a change made while binding is
            // kept for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        HotspotViewModel state = this.state;
        // 0xc is the state bit 0x4 or the full-rebind bit 0x8, so the body gets the view model on
        // either.
        if ((dirtyFlags & 0xcL) != 0) {
            // Example: after setState the flags are 0x4, and 0x4 & 0xc = 0x4, so the body gets the
            // model; 0x4 & 0x8 = 0 leaves the header alone. Flags of 0x2 from a header change skip
            // both blocks.
            body.setViewModel(state);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // The header's fixed flags and texts are set only on a full rebind, because nothing
            // else changes them.
            header.setEnabledFlag(true);
            header.setVisibleFlag(true);
            // Texts come from the root's resources at bind time, so a full rebind picks up the
            // current configuration.
            header.setPrimaryText(getRoot().getResources().getString(R.string.pairing_wifi_3));
            header.setSecondaryText(getRoot().getResources().getString(R.string.connections));
        }
        // The includes run after their inputs are set, so they bind the new values in this same
        // pass.
        ViewDataBinding.executeBindingsOn(header);
        ViewDataBinding.executeBindingsOn(body);
    }

    static {
        // Sized for the six slots given to mapBindings.
        INCLUDES = new ViewDataBinding.IncludedLayouts(6);
        // The header sits in the root (index 0) and the body in the scroll view (index 1). Header
        // goes to slot 2 and body to slot 3, matching the constructor casts.
        INCLUDES.setIncludes(0, new String[] {"layout_header"}, new int[] {2}, new int[] {R.layout.layout_header});
        INCLUDES.setIncludes(1, new String[] {"layout_body_hotspot_second_step"}, new int[] {3}, new int[] {R.layout.layout_body_hotspot_second_step});
        // The guidelines have no expressions and are found only by id.
        VIEW_IDS = new SparseIntArray();
        VIEW_IDS.put(R.id.guidelineWidthLimitStart, 4);
        VIEW_IDS.put(R.id.guidelineWidthLimitEnd, 5);
    }
}
