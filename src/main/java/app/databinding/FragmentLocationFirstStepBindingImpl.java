/*
 * Binds the location setup step. The constructor maps six slots from the inflated root, wires the
 * header and body includes as contained bindings and calls invalidateAll, so the first pass fills
 * everything. setViewModel, or setVariable with id 18, stores the model and sets bit 0x4; include
 * changes set 0x1 or 0x2. executeBindings takes the mask under the lock, gives the body the model
 * on 0x4 or 0x8, fills the header only on 0x8, and always runs both includes. Pending checks,
 * invalidation and the lifecycle owner are forwarded to both includes.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.melledor.cop.zx1companion.googleplay.R;

/**
 * Binding for the location setup screen: fills a fixed header and passes the LocationViewModel to
 * the first-step body.
 */
public class FragmentLocationFirstStepBindingImpl extends FragmentLocationFirstStepBinding {

    /**
     * Include table built in the static block below; its size of 6 matches the slot count passed
     * to mapBindings.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Guideline ids mapped to slots 4 and 5.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // 6 slots. The root (slot 0) includes the header at 2, and the scroll view (slot 1)
        // includes the first-step body at 3.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(0, 
            new String[] {"layout_header"},
            new int[] {2},
            new int[] {R.layout.layout_header});
        sIncludes.setIncludes(1, 
            new String[] {"layout_body_location_first_step"},
            new int[] {3},
            new int[] {R.layout.layout_body_location_first_step});
        sViewsWithIds = new android.util.SparseIntArray();
        // The guidelines have no expressions; they are only looked up by id into slots 4 and 5.
        sViewsWithIds.put(R.id.guidelineWidthLimitStart, 4);
        sViewsWithIds.put(R.id.guidelineWidthLimitEnd, 5);
    }
    /**
     * Slot 0; only its tag is cleared.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public FragmentLocationFirstStepBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated views once and returns the six mapped objects, which the
        // private constructor casts by slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentLocationFirstStepBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 local fields, one per included binding; see onFieldChange.
        super(bindingComponent, root, 2
            , (androidx.constraintlayout.widget.Guideline) bindings[5]
            , (androidx.constraintlayout.widget.Guideline) bindings[4]
            , (LayoutBodyLocationFirstStepBinding) bindings[3]
            , (LayoutHeaderBinding) bindings[2]
            , (android.widget.ScrollView) bindings[1]
        );
        // Marks both includes as contained, so their rebind requests go through this binding.
        setContainedBinding(this.locationFirstStep);
        setContainedBinding(this.headerInclude);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tags on the root and scroll view, then setRootTag leaves only the root linked
        // to this binding.
        this.rootLayout.setTag(null);
        this.scrollView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is the "all" bit; it also sets the constant header values, which nothing
                // else does.
                mDirtyFlags = 0x8L;
        }
        // The includes also invalidate themselves, so their own expressions re-run in the
        // requested pass.
        headerInclude.invalidateAll();
        locationFirstStep.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Nonzero own flags mean work is pending; the includes are asked only when no own bit
            // is set.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (headerInclude.hasPendingBindings()) {
            return true;
        }
        if (locationFirstStep.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only id 18 is accepted. A value of another type throws ClassCastException, and other ids
        // return false.
        switch (variableId) {
            case 18:
                setViewModel((app.setup.LocationViewModel) variable);
                return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable app.setup.LocationViewModel ViewModel) {
        // Stored before bit 0x4 is set, so the pass that consumes the bit reads this model; null
        // is allowed and passed on as is.
        this.mModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        // Reports property 18 to listeners before scheduling the pass.
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The includes get the same owner, since LiveData expressions in their layouts only update
        // when an owner is set.
        headerInclude.setLifecycleOwner(lifecycleOwner);
        locationFirstStep.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local id 0 is locationFirstStep and 1 is headerInclude.
        switch (localFieldId) {
            case 0 :
                return onChangeLocationFirstStep((LayoutBodyLocationFirstStepBinding) object, fieldId);
            case 1 :
                return onChangeHeaderInclude((LayoutHeaderBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeLocationFirstStep(LayoutBodyLocationFirstStepBinding LocationFirstStep, int fieldId) {
        // Bits 0x1 and 0x2 are never tested in executeBindings; they only keep hasPendingBindings
        // true until the children run.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHeaderInclude(LayoutHeaderBinding headerInclude, int fieldId) {
        // Only field id 0 counts; other ids return false and trigger nothing.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Example: after setViewModel the flags are 0x4, so only the body's model is updated.
        // After invalidateAll they are 0x8, and both blocks run.
        app.setup.LocationViewModel viewModel = mModel;

        // 0xc is the viewModel bit 0x4 plus the "all" bit 0x8.
        if ((dirtyFlags & 0xcL) != 0) {


            this.locationFirstStep.setViewModel(viewModel);
        }
        // The header values are constants, so they are set only on a full invalidate, not when the
        // model changes.
        if ((dirtyFlags & 0x8L) != 0) {

                    this.headerInclude.setEnabledFlag(true);
            this.headerInclude.setVisibleFlag(true);
            // Strings are read from the root's resources, so they follow the current configuration
            // at each full rebind.
            this.headerInclude.setPrimaryText(getRoot().getResources().getString(R.string.geotagging));
            this.headerInclude.setSecondaryText(getRoot().getResources().getString(R.string.connections));
        }
        // Both children execute in this same pass, header first, after receiving their values.
        executeBindingsOn(headerInclude);
        executeBindingsOn(locationFirstStep);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): locationFirstStep
        flag 1 (0x2L): headerInclude
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
    flag mapping end*/
}
