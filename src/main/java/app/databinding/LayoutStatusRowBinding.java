/*
 * Binds one status row. statusEnabled drives the icon's active state and picks the active or
 * inactive subtitle string, and statusTitle sets the title text. The setters store a value, set a
 * dirty bit and request a rebind. executeBindings takes and clears the bits and writes only the
 * views whose mask is hit. It observes no objects itself, so every update must come through a
 * setter or invalidateAll.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.melledor.cop.zx1companion.googleplay.R;
import de.melledor.cop.zx1companion.pairing.StatusIconView;

/**
 * Shows a status row: the title text, and an icon and a subtitle that tell whether the status is
 * enabled.
 */
public class LayoutStatusRowBinding extends StatusRowBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    @Nullable
    private static final android.util.SparseIntArray VIEW_IDS = null;

    @NonNull
    private final ConstraintLayout rootLayout;
    // 0x1 statusEnabled, 0x2 statusTitle, 0x4 full rebind.
    private long mDirtyFlags = -1L;

    public LayoutStatusRowBinding(DataBindingComponent component, @NonNull View root) {
        // Four slots: 0 root, 1 icon, 2 title, 3 subtitle, all found by their tags.
        this(component, root, ViewDataBinding.mapBindings(component, root, 4, INCLUDES, VIEW_IDS));
    }

    private LayoutStatusRowBinding(DataBindingComponent component, @NonNull View root, @NonNull Object[] bindings) {
        // Local field count 0 means nothing is registered for observation, which matches
        // onFieldChange always returning false.
        super(component, root, 0, (StatusIconView) bindings[1], (TextView) bindings[2], (TextView) bindings[3]);
        // Clears the marker tags that mapBindings used to locate the views.
        statusIcon.setTag(null);
        titleText.setTag(null);
        subtitleText.setTag(null);
        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);
        setRootTag(root);
        // Called last, so the first pass runs after the fields are assigned. Its 0x4 bit then
        // writes both the icon and the title.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns instead of ORs. 0x4 is in both masks in executeBindings, so nothing pending
            // is lost.
            mDirtyFlags = 0x4L;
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
            case 16:
                // Ids 16 and 17 match the ids these setters pass to notifyPropertyChanged.
                setStatusEnabled((Boolean) variable);
                return true;
            case 17:
                setStatusTitle((String) variable);
                return true;
        }
        return false;
    }

    @Override
    public void setStatusEnabled(@Nullable Boolean StatusEnabled) {
        this.statusEnabled = StatusEnabled;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    public void setStatusTitle(@Nullable String StatusTitle) {
        this.statusTitle = StatusTitle;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // safeUnbox turns a null statusEnabled into false, so a row with no value shows as
        // inactive.
        boolean enabled = ViewDataBinding.safeUnbox(statusEnabled);
        String statusTitle = this.statusTitle;
        // Example: setStatusTitle alone sets 0x2. Here 0x2 & 0x5 is zero and 0x2 & 0x6 is not, so
        // only the title is written.
        if ((dirtyFlags & 0x5L) != 0) {
            StatusIconView.setViewActive(this.statusIcon, enabled);
            this.subtitleText.setText(enabled ? R.string.status_active : R.string.status_inactive);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, statusTitle);
        }
    }
}
