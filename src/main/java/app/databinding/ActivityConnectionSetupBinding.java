/*
 * Binds a ConstraintLayout root holding three included layouts, a continue button and two
 * guidelines, and pushes two inputs, visible and an ExclusiveToggleViewModel, into the nested
 * bindings. Setters and include callbacks only set bits in dirtyFlags and request a rebind.
 * executeBindings copies and clears those bits under the lock, then calls the nested setters the
 * bits select. Bits: 0x1 to 0x4 one per include slot, 0x8 visible, 0x10 view model, 0x20 full
 * rebind. Each pass ends by running the three nested bindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.setup.ExclusiveToggleViewModel;
import de.melledor.cop.zx1companion.googleplay.R;

/**
 * Binds the connection setup screen: a header whose back button shows when visible is true, and
 * the view model passed on to the remote control group and the geotagging group.
 */
public class ActivityConnectionSetupBinding extends AbstractConnectionStepBinding {

    /**
     * There are seven slots: 0 is the root, 1 to 3 the includes, 4 the continue button, and 5 and
     * 6 the guidelines. The 7 passed to mapBindings must match this count.
     */
    private static final ViewDataBinding.IncludedLayouts INCLUDES = new ViewDataBinding.IncludedLayouts(7);
    private static final SparseIntArray VIEWS_WITH_IDS;

    static {
        // The three includes are direct children of the root, in this order.
        INCLUDES.setIncludes(0, new String[] {"layout_header", "layout_setup_remote_control_group", "layout_setup_geotagging_group"}, new int[] {1, 2, 3}, new int[] {R.layout.layout_header, R.layout.layout_setup_remote_control_group, R.layout.layout_setup_geotagging_group});
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.continueBtn, 4);
        VIEWS_WITH_IDS.put(R.id.guidelineWidthLimitStart, 5);
        VIEWS_WITH_IDS.put(R.id.guidelineWidthLimitEnd, 6);
    }

    private final ConstraintLayout rootLayout;
    /**
     * -1 sets every bit, so the binding counts as pending before the constructor's invalidateAll
     * assigns 0x20.
     */
    private long dirtyFlags = -1;

    public ActivityConnectionSetupBinding(DataBindingComponent bindingComponent, View root_) {
        this(bindingComponent, root_, mapBindings(bindingComponent, root_, 7, INCLUDES, VIEWS_WITH_IDS));
    }
    private ActivityConnectionSetupBinding(DataBindingComponent bindingComponent, View root_, Object[] bindings) {
        // 3 local field slots, matching onFieldChange: 0 headerLayout, 1 footerLayout, 2 bodyLayout.
        super(bindingComponent, root_, 3
            , (Button) bindings[4]
            , (Guideline) bindings[5]
            , (Guideline) bindings[6]
            , (LayoutHeaderBinding) bindings[1]
            , (LayoutSetupGeotaggingGroupBinding) bindings[3]
            , (LayoutSetupRemoteControlGroupBinding) bindings[2]
        );
        // Each include is marked as contained here, so a rebind it requests is forwarded to this
        // binding.
        setContainedBinding(headerLayout);
        setContainedBinding(footerLayout);
        setContainedBinding(bodyLayout);
        this.rootLayout = (ConstraintLayout) bindings[0];
        // mapBindings has already used this tag to find the view, so it is cleared before
        // setRootTag stores the binding.
        this.rootLayout.setTag(null);
        setRootTag(root_);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Assigning drops any pending 0x8 and 0x10 bits. Nothing is skipped, because the masks
        // 0x28 and 0x30 in executeBindings both contain 0x20.
        synchronized(this) {
            // 0x20 means full rebind.
            dirtyFlags = 0x20L;
        }
        headerLayout.invalidateAll();
        footerLayout.invalidateAll();
        bodyLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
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
        if (bodyLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        headerLayout.setLifecycleOwner(lifecycleOwner);
        footerLayout.setLifecycleOwner(lifecycleOwner);
        bodyLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Any change inside an include marks its own bit; fieldId 0 is the whole binding.
        if (fieldId == 0 && localFieldId >= 0 && localFieldId <= 2) {
            // No mask in executeBindings tests bits 0x1 to 0x4. They only keep hasPendingBindings
            // true until the next pass clears them.
            synchronized(this) {
                dirtyFlags |= 1L << localFieldId;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // 21 and 18 are the ids the two setters pass to notifyPropertyChanged. Any other id
        // returns false, and a value of the wrong type fails at the cast.
        switch (variableId) {
            case 21:
                setVisible((Boolean) variable);
                return true;
            case 18:
                setViewModel((ExclusiveToggleViewModel) variable);
                return true;
        }
        return false;
    }

    @Override
    public void setVisible(Boolean visible) {
        // For example, setVisible(false) sets 0x8, so the next pass matches mask 0x28 and calls
        // setEnabledFlag(false). A null is passed on as is.
        this.visible = visible;
        synchronized(this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public void setViewModel(ExclusiveToggleViewModel viewModel) {
        // This sets 0x10, so the next pass matches mask 0x30 and hands the model, null included,
        // to both groups.
        this.viewModel = viewModel;
        synchronized(this) {
            dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        final Boolean visible = this.visible;
        final ExclusiveToggleViewModel viewModel = this.viewModel;
        // Only a full rebind writes the fixed header values, so a call to setVisible or
        // setViewModel alone leaves them as they are.
        if ((dirtyFlags & 0x20L) != 0) {
            headerLayout.setVisibleFlag(Boolean.TRUE);
            headerLayout.setPrimaryText(getRoot().getResources().getString(R.string.connection_setup));
            headerLayout.setSecondaryText(getRoot().getResources().getString(R.string.connections));
        }
        // The back button shows only when there is a screen to go back to.
        if ((dirtyFlags & 0x28L) != 0) {
            headerLayout.setEnabledFlag(visible);
        }
        if ((dirtyFlags & 0x30L) != 0) {
            footerLayout.setViewModel(viewModel);
            bodyLayout.setViewModel(viewModel);
        }
        // The nested bindings run after their setters above, so they use this pass's values.
        ViewDataBinding.executeBindingsOn(headerLayout);
        ViewDataBinding.executeBindingsOn(footerLayout);
        ViewDataBinding.executeBindingsOn(bodyLayout);
    }
}
