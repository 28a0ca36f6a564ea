/*
 * Maps the inflated views into a seven-slot array, casts the slots into the base class fields, and
 * keeps a bit set of what has changed since the last bind. setViewModel and the three include
 * callbacks only set bits and request a rebind. executeBindings later takes and clears the bits,
 * writes the fixed header text on a full rebind and passes the model to the status and button
 * groups. It then runs all three nested bindings. Bits: 0x1 header, 0x2 status group, 0x4 button
 * group, 0x8 view model, 0x10 full rebind.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

import app.nsd.NsdViewModel;
import de.melledor.cop.zx1companion.googleplay.R;

/**
 * Binds a layout whose root is a CoordinatorLayout holding a ConstraintLayout with three included
 * layouts and two guidelines. It only sets a fixed header text and hands the NsdViewModel down to
 * two of the nested bindings.
 */
public class ActivityHomeScreenBindingImpl extends ActivityHomeScreenBinding {

    /**
     * There are 7 slots in the bindings array: 0 is the root, 1 the content layout, 2 to 4 the
     * included bindings and 5 to 6 the guidelines. This count must equal the 7 passed to
     * mapBindings.
     */
    private static final ViewDataBinding.IncludedLayouts INCLUDES = new ViewDataBinding.IncludedLayouts(7);
    private static final SparseIntArray VIEWS_WITH_IDS;

    static {
        // The includes hang off the view in slot 1, and {2, 3, 4} chooses the array slot for each
        // included binding. The casts in the private constructor depend on this order.
        INCLUDES.setIncludes(1, new String[] {"layout_header", "layout_home_status_group", "layout_home_button_group"}, new int[] {2, 3, 4}, new int[] {R.layout.layout_header, R.layout.layout_home_status_group, R.layout.layout_home_button_group});
        VIEWS_WITH_IDS = new SparseIntArray();
        // Slots 5 and 6 are found by view id rather than through an include, and both must stay
        // inside the 7 slots.
        VIEWS_WITH_IDS.put(R.id.guidelineWidthLimitStart, 5);
        VIEWS_WITH_IDS.put(R.id.guidelineWidthLimitEnd, 6);
    }

    private final CoordinatorLayout rootLayout;
    /**
     * This field is kept only so its tag can be cleared in the constructor. Nothing else reads it.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final ConstraintLayout contentLayout;
    /**
     * -1 sets every bit, so the object counts as dirty even before invalidateAll assigns its own
     * value.
     */
    private long dirtyFlags = -1;

    public ActivityHomeScreenBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root_) {
        this(bindingComponent, root_, mapBindings(bindingComponent, root_, 7, INCLUDES, VIEWS_WITH_IDS));
    }
    private ActivityHomeScreenBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root_, Object[] bindings) {
        // There are 3 local field slots, matching onFieldChange: 0 headerLayout, 1 footerLayout, 2
        // infoLayout.
        super(bindingComponent, root_, 3
            , (Guideline) bindings[6]
            , (Guideline) bindings[5]
            , (LayoutHeaderBinding) bindings[2]
            , (LayoutHomeButtonGroupBinding) bindings[4]
            , (LayoutHomeStatusGroupBinding) bindings[3]
        );
        // Each include is marked as contained in this binding, so a rebind it requests is
        // forwarded here and runs as part of this binding's pass.
        setContainedBinding(headerLayout);
        setContainedBinding(infoLayout);
        setContainedBinding(footerLayout);
        this.rootLayout = (CoordinatorLayout) bindings[0];
        // mapBindings has already used these tags to find the views, so they are cleared before
        // setRootTag stores this binding on root_.
        this.rootLayout.setTag(null);
        this.contentLayout = (ConstraintLayout) bindings[1];
        this.contentLayout.setTag(null);
        setRootTag(root_);
        // Schedules the first full bind, so a new binding never shows unbound views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x10 means full rebind. Assigning it drops pending bits 0x1 to 0x8, but
            // executeBindings tests 0x10 in every branch, so nothing is skipped.
            dirtyFlags = 0x10L;
        }
        // Nested bindings are invalidated too, because hasPendingBindings and executeBindings
        // cover them.
        headerLayout.invalidateAll();
        footerLayout.invalidateAll();
        infoLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true as soon as anything is pending, checking its own bits first and then each
        // include in turn. It returns false only when all four are clean.
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (headerLayout.hasPendingBindings()) {
            return true;
        }
        if (footerLayout.hasPendingBindings()) {
            return true;
        }
        if (infoLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override

    public void setLifecycleOwner(androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // The owner is passed to each include, so LiveData used in the nested layouts is observed
        // under the same lifecycle as this one.
        super.setLifecycleOwner(lifecycleOwner);
        headerLayout.setLifecycleOwner(lifecycleOwner);
        footerLayout.setLifecycleOwner(lifecycleOwner);
        infoLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each handler sets one bit. executeBindings tests none of 0x1, 0x2 or 0x4, so these bits
        // only keep hasPendingBindings true until the next pass clears them. Any slot outside 0 to
        // 2 returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeHeader((LayoutHeaderBinding) object, fieldId);
            case 1 :
                return onChangeStatusStack((LayoutHomeStatusGroupBinding) object, fieldId);
            case 2 :
                return onChangeHomeButtons((LayoutHomeButtonGroupBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeHeader(LayoutHeaderBinding header, int fieldId) {
        // Only fieldId 0 marks this binding dirty. Any other id leaves the flags alone.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeStatusStack(LayoutHomeStatusGroupBinding statusStack, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHomeButtons(LayoutHomeButtonGroupBinding homeButtons, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // 18 is the same id that setViewModel passes to notifyPropertyChanged. Any other id is
        // refused with false.
        switch (variableId) {
            case 18:
                setViewModel((NsdViewModel) variable);
                return true;
        }
        return false;
    }

    @Override
    public void setViewModel(NsdViewModel ViewModel) {
        // For example, setViewModel(m) sets 0x8, so the next pass matches mask 0x18 and hands m to
        // infoLayout and footerLayout without touching the header text.
        this.viewModel = ViewModel;
        synchronized(this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Flags are copied and cleared under the lock. A change that arrives while binding sets
        // fresh bits for the next pass instead of being wiped.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // The model is read once into a local after the flags are taken, so both groups below get
        // the same model in this pass.
        final NsdViewModel viewModel = this.viewModel;
        if ((dirtyFlags & 0x10L) != 0) {
            // Runs only on a full rebind, because the text comes from a fixed string resource.
            headerLayout.setSecondaryText(getRoot().getResources().getString(R.string.melledor_zx1));
        }
        // 0x18 is 0x10 | 0x8: a full rebind or a new view model. A null model is passed on
        // unchanged.
        if ((dirtyFlags & 0x18L) != 0) {
            infoLayout.setViewModel(viewModel);
            footerLayout.setViewModel(viewModel);
        }
        // Nested bindings execute after their inputs are set, so they pick up the new model in
        // this same pass.
        ViewDataBinding.executeBindingsOn(headerLayout);
        ViewDataBinding.executeBindingsOn(footerLayout);
        ViewDataBinding.executeBindingsOn(infoLayout);
    }
}
