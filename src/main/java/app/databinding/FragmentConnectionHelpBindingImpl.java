/*
 * Maps the inflated views into five slots and writes header content during executeBindings.
 * setHelpText and header changes set bits and request a rebind. executeBindings copies and clears
 * the bits under the lock and writes the fixed header flags and secondary text only on a full
 * rebind. It writes helpText on a full rebind or after setHelpText, then runs the header binding
 * so the header shows the new values in the same pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import de.melledor.cop.zx1companion.googleplay.R;

/**
 * Binds helpText into the header include. Bits: 0x1 header include changed, 0x2 helpText set, 0x4
 * full rebind from invalidateAll().
 */
public class FragmentConnectionHelpBindingImpl extends FragmentConnectionHelpBinding {

    private static final ViewDataBinding.IncludedLayouts INCLUDES;
    private static final SparseIntArray VIEW_IDS;

    static {
        // Five slots: 0 is the root, 1 is the header include, and 2 to 4 are the two guidelines
        // and the list, mapped by id.
        INCLUDES = new ViewDataBinding.IncludedLayouts(5);
        INCLUDES.setIncludes(0, new String[]{ "layout_header" }, new int[]{1}, new int[]{R.layout.layout_header});
        VIEW_IDS = new SparseIntArray();
        VIEW_IDS.put(R.id.guidelineWidthLimitStart, 2);
        VIEW_IDS.put(R.id.guidelineWidthLimitEnd, 3);
        VIEW_IDS.put(R.id.expandable_help_list, 4);
    }

    private final ConstraintLayout rootLayout;
    /**
     * -1 makes the binding count as pending before the constructor's invalidateAll assigns 0x4.
     */
    private long mDirtyFlags = -1L;

    public FragmentConnectionHelpBindingImpl(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 5, INCLUDES, VIEW_IDS));
    }

    private FragmentConnectionHelpBindingImpl(DataBindingComponent bindingComponent, View view, Object[] objects) {
        // There is one local field: slot 0 is the header include, which onFieldChange routes to
        // onChangeHeaderLayout. The casts follow VIEW_IDS, with 4 the list and 2 and 3 the
        // guidelines.
        super(bindingComponent, view, 1, (ExpandableListView) objects[4], (Guideline) objects[2],
                (Guideline) objects[3],
                (LayoutHeaderBinding) objects[1]);
        // The header is marked as contained in this binding, so a rebind it requests is forwarded
        // here.
        setContainedBinding(headerLayout);
        rootLayout = (ConstraintLayout) objects[0];
        // mapBindings has already used the root's tag to find it, and clearing it leaves
        // setRootTag to store this binding.
        rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    /**
     * No mask in executeBindings() tests 0x1, so a header change only marks this binding dirty.
     */
    private boolean onChangeHeaderLayout(LayoutHeaderBinding headerBinding, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the header counts too, since executeBindings runs the header binding.
        return headerLayout.hasPendingBindings();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs. Both masks in executeBindings() contain 0x4, so no pending helpText
            // change is skipped.
            mDirtyFlags = 0x4L;
        }
        headerLayout.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object componentObject, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeHeaderLayout((LayoutHeaderBinding) componentObject, fieldId);
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The header gets the same owner, so LiveData in the header layout is observed under it.
        headerLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            // 8 is the id that setHelpText passes to notifyPropertyChanged. Any other id returns
            // false.
            case 8:
                setHelpText((String) variable);
                return true;
        }
        return false;
    }

    @Override
    public void setHelpText(String helpText) {
        // For example, setHelpText("Pairing") sets 0x2. The next pass skips the 0x4 block, matches
        // 0x6 and writes "Pairing" as the header's primary text.
        this.helpText = helpText;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String helpText = this.helpText;
        // These fixed values are written only on a full rebind. A setHelpText call alone (0x2)
        // leaves them as they are.
        if ((dirtyFlags & 0x4) != 0L) {
            this.headerLayout.setEnabledFlag(Boolean.TRUE);
            this.headerLayout.setVisibleFlag(Boolean.TRUE);
            this.headerLayout.setSecondaryText(this.getRoot().getResources().getString(R.string.help));
        }
        if ((dirtyFlags & 0x6L) != 0L) {
            // This runs for both 0x2 and 0x4, so a full rebind reapplies the current text. A null
            // helpText is passed through as is.
            this.headerLayout.setPrimaryText(helpText);
        }
        ViewDataBinding.executeBindingsOn(this.headerLayout);
    }
}
