/*
 * Maps the inflated about layout into typed fields once, then keeps a long of dirty flags that
 * decides what executeBindings writes. invalidateAll marks a full rebind and also invalidates the
 * included header. On the next pass the header receives an enabled flag of true and the about
 * string, and then its own bindings run. The layout has no variables, so setVariable rejects every
 * id.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import de.melledor.cop.zx1companion.googleplay.R;

/**
 * Binds the about screen. The only data it writes is fixed header content on a full rebind.
 */
public class ActivityAboutBinding extends ViewDataBinding {

    /**
     * There are 4 slots: 0 is the root, 1 the header include, and 2 to 3 the views found by id.
     */
    private static final ViewDataBinding.IncludedLayouts INCLUDES = new ViewDataBinding.IncludedLayouts(4);
    private static final SparseIntArray VIEWS_WITH_IDS;

    static {
        // The header include hangs directly off the root.
        INCLUDES.setIncludes(0, new String[] {"layout_header"}, new int[] {1}, new int[] {R.layout.layout_header});
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.appBuildVersion, 2);
        VIEWS_WITH_IDS.put(R.id.licensesText, 3);
    }

    public final LayoutHeaderBinding header;
    public final TextView appBuildVersion;
    public final TextView licensesText;
    private final ConstraintLayout rootLayout;
    /**
     * Starts as -1 with all bits set, so hasPendingBindings is true before the constructor's
     * invalidateAll replaces it with 0x2.
     */
    private long dirtyFlags = -1;

    public ActivityAboutBinding(androidx.databinding.DataBindingComponent bindingComponent, View root_) {
        this(bindingComponent, root_, mapBindings(bindingComponent, root_, 4, INCLUDES, VIEWS_WITH_IDS));
    }
    private ActivityAboutBinding(androidx.databinding.DataBindingComponent bindingComponent, View root_, Object[] bindings) {
        // There is 1 local field: slot 0 is the header binding.
        super(bindingComponent, root_, 1);
        this.header = (LayoutHeaderBinding) bindings[1];
        this.appBuildVersion = (TextView) bindings[2];
        this.licensesText = (TextView) bindings[3];
        // Makes this binding the header's container, so a rebind that the header requests runs as
        // part of this binding's pass.
        setContainedBinding(header);
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the tag that inflation left on the root; setRootTag then ties the root view to
        // this binding.
        this.rootLayout.setTag(null);
        setRootTag(root_);
        // Only schedules the first full pass; executeBindings runs later, not inside the
        // constructor.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x2 means full rebind. 0x1 only marks a header change.
            dirtyFlags = 0x2L;
        }
        // The header has its own flags, so it is invalidated too; executeBindingsOn then rewrites
        // every header view, not only the two values set here.
        header.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // A header with pending work counts as pending here even when this binding's own flags are
        // 0.
        if (header.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override

    public void setLifecycleOwner(androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The header gets the same owner, so anything it observes follows the same lifecycle.
        header.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeHeader((LayoutHeaderBinding) object, fieldId);
        }
        return false;
    }
    /**
     * A header change sets 0x1, which keeps hasPendingBindings true. The header itself is rebound
     * by executeBindingsOn, not by this flag.
     */
    private boolean onChangeHeader(LayoutHeaderBinding header, int fieldId) {
        // Any other field id is ignored and reported as not handled.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout has no variables, so every id returns false and nothing is stored.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and cleared under the lock, so a change flagged while this pass runs is
        // kept for the next one.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // The header constants are written only on a full rebind. They stay in place until
        // invalidateAll runs again.
        if ((dirtyFlags & 0x2L) != 0) {
            this.header.setEnabledFlag(java.lang.Boolean.valueOf(true));
            this.header.setSecondaryText(getRoot().getResources().getString(R.string.about));
        }
        // Runs after the setters above, so the header shows the new values in the same pass.
        ViewDataBinding.executeBindingsOn(header);
    }
}
