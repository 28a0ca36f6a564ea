/*
 * Concrete binding for the location step. It maps the inflated layout into six slots, registers
 * the two includes as children and drives them from a dirty-flag mask. Setters and child change
 * callbacks set bits under the object lock and request a rebind. executeBindings later copies and
 * clears the mask, forwards the view model to the body include, writes the header's fixed values
 * only on full invalidation, and then runs both includes' own pending bindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import app.setup.LocationViewModel;
import de.melledor.cop.zx1companion.googleplay.R;

/**
 * Binds the location step. It has six slots and two includes, and its header texts are fixed
 * resources rather than view-model values.
 */
public class FragmentLocationSecondStepBindingImpl extends FragmentLocationSecondStepBinding {

    /**
     * Maps slot 0 (the root) and slot 1 (the scroll view) to the layouts included under them.
     * mapBindings fills slots 2 and 3 with the include bindings.
     */
    private static final ViewDataBinding.IncludedLayouts INCLUDES;
    /**
     * Views found only by resource id, mapped to their slot in the bindings array.
     */
    private static final SparseIntArray VIEW_ID_MAP;
    private final ConstraintLayout rootLayout;
    /**
     * Bits are 1 for observable slot 0, 2 for observable slot 1, 4 for a new view model and 8 for
     * full invalidation.
     */
    private long dirtyFlags;

    static {
        INCLUDES = new ViewDataBinding.IncludedLayouts(6);
        // One include sits directly under the root (slot 0) at slot 2.
        INCLUDES.setIncludes(0, new String[]{"layout_header"}, new int[]{2}, new int[]{R.layout.layout_header});
        // The other include sits inside slot 1, the scroll view, at slot 3.
        INCLUDES.setIncludes(1, new String[]{"layout_body_location_second_step"}, new int[]{3}, new int[]{R.layout.layout_body_location_second_step});
        
        VIEW_ID_MAP = new SparseIntArray();
        // The guidelines carry no bindings and are found by id only.
        VIEW_ID_MAP.put(R.id.guidelineWidthLimitStart, 4);
        VIEW_ID_MAP.put(R.id.guidelineWidthLimitEnd, 5);
    }

    public FragmentLocationSecondStepBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the root once and returns 6 entries indexed by the slot numbers above.
        // The private constructor casts each slot to its type.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, INCLUDES, VIEW_ID_MAP));
    }

    private FragmentLocationSecondStepBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 observable slots, matching cases 0 and 1 in onFieldChange.
        super(bindingComponent, root, 2, (Guideline) bindings[4], (Guideline) bindings[5],
                (LayoutBodyLocationSecondStepBinding) bindings[3], (LayoutHeaderBinding) bindings[2],
                (ScrollView) bindings[1]);
        // All bits stay set until invalidateAll below narrows them to 8.
        this.dirtyFlags = -1;
        // Marks each include as contained by this binding, so a rebind the include requests is
        // routed through this binding's pass.
        setContainedBinding(this.body);
        setContainedBinding(this.header);
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the tags that mapBindings used to locate these views.
        this.rootLayout.setTag(null);
        this.scrollView.setTag(null);
        // Runs after the tag clearing above, which would otherwise wipe this tag when rootLayout
        // is the root view.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Field id 0 sets bit 1, which makes hasPendingBindings true. executeBindings tests no bit for
     * it, because the body's own pass runs through executeBindingsOn.
     */
    private boolean onChangeBody(LayoutBodyLocationSecondStepBinding body, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Same as onChangeBody, but for the header and using bit 2.
     */
    private boolean onChangeHeader(LayoutHeaderBinding header, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any bit counts as pending, including bits set only by include changes.
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        // With no bits of its own set, the binding is still pending if either include has work
        // left.
        return this.header.hasPendingBindings() || this.body.hasPendingBindings();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only bit 8 remains. It triggers both the body hand-off and the fixed header values.
            this.dirtyFlags = 8L;
        }
        // The includes are invalidated too, so the next pass rebinds them in full, not just this
        // binding's header values.
        this.header.invalidateAll();
        this.body.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int index, Object object, int fieldId) {
        // index is the local field slot: 0 is the body and 1 is the header. Any other slot is
        // ignored.
        switch (index) {
            case 0:
                return onChangeBody((LayoutBodyLocationSecondStepBinding) object, fieldId);
            case 1:
                return onChangeHeader((LayoutHeaderBinding) object, fieldId);
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The includes get the same owner, so their observers follow the same lifecycle.
        this.header.setLifecycleOwner(lifecycleOwner);
        this.body.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void setViewModel(LocationViewModel variable) {
        // Stored before the bit is set, so a pass that sees bit 4 reads the new model.
        this.viewModel = variable;
        synchronized (this) {
            this.dirtyFlags |= 4L;
        }
        // 18 is this binding's property id for the view model.
        notifyPropertyChanged(18);
        // Bits are ORed together, so several setter calls before the pass runs merge into one
        // pass.
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            // Id 18 routes to setViewModel. A value of another type makes the cast throw
            // ClassCastException. Any other id returns false.
            case 18:
                setViewModel((LocationViewModel) variable);
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The mask is copied and cleared under the lock, so bits set by a setter during this pass
        // are kept for the next pass.
        long flags = 0;
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        LocationViewModel localViewModel = this.viewModel;
        // 12 = 4 | 8, so the body gets the model on a new model or on full invalidation.
        if ((flags & 12) != 0) {
            // Example: setViewModel(m) after a finished pass leaves flags = 4. Since 4 & 12 = 4,
            // the body gets m, and since 4 & 8 = 0, the header block is skipped.
            this.body.setViewModel(localViewModel);
        }
        // The header values are constants, so they are set only on full invalidation. setViewModel
        // alone does not reapply them.
        if ((flags & 8) != 0) {
            this.header.setEnabledFlag(true);
            this.header.setVisibleFlag(true);
            // The strings are read from the root view's resources at bind time.
            this.header.setPrimaryText(this.getRoot().getResources().getString(R.string.geotagging));
            this.header.setSecondaryText(this.getRoot().getResources().getString(R.string.connections));
        }
        // The includes run their pending bindings after receiving values above, so those values
        // show in this same pass.
        ViewDataBinding.executeBindingsOn(this.header);
        ViewDataBinding.executeBindingsOn(this.body);
    }
}
