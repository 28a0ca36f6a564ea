/*
 * Binds a single title string to the text view of an info row. setTitle stores the string, sets
 * dirty bit 0x1 and requests a rebind. invalidateAll instead replaces the flags with 0x2 to force
 * a full pass. executeBindings later copies the title into infoText when either bit is set. No
 * observable objects are tracked, so field changes never mark it dirty.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.adapters.TextViewBindingAdapter;
import de.melledor.cop.zx1companion.googleplay.R;

public class InfoTextBinding extends InfoRowBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slot 2 is found by view id; slot 0 is the root and slot 1 is infoText, located through
        // its binding tag.
        sViewsWithIds.put(R.id.infoIcon, 2);
    }
    /**
     * Starts with every bit set so the binding counts as pending before the first pass; bit 0x1
     * means the title changed and 0x2 means everything must be redone.
     */
    private long mDirtyFlags = -1L;
    private final ConstraintLayout mRoot;

    public InfoTextBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root
                , ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds)
        );
    }

    private InfoTextBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (ImageView) bindings[2]
                , (TextView) bindings[1]
        );
        // bind members
        this.infoText.setTag(null);
        this.mRoot = (ConstraintLayout) bindings[0];
        this.mRoot.setTag(null);
        setRootTag(root);
        // Schedules the first pass, so the title is applied even if it is never set (null text).
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            // 12 is the same id setTitle announces through notifyPropertyChanged; a value that is
            // not a String throws ClassCastException here.
            case 12:
                setTitle((String) variable);
                return true;
        }
        return false;
    }

    @Override
    public void setTitle(String Title) {
        this.title = Title;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing under the lock means a setTitle that runs during this pass sets its bit
            // again and gets its own later pass.
            mDirtyFlags = 0;
        }
        java.lang.String titleValue = title;
        // The mask covers both bits; for example, after setTitle the flags are 0x1, and 0x1 & 0x3
        // is nonzero, so the text is written.
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.infoText, titleValue);
        }
    }

}
