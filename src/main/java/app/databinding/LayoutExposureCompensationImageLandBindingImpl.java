/*
 * Shows the exposureLabel text of a CameraParamsViewModel in waitingForCameraText and keeps it
 * current. setState sets bit 0x2, a change of the registered exposureLabel observable sets bit 0x1
 * and invalidateAll sets 0x4, each followed by a rebind request. executeBindings treats the three
 * bits alike: it rereads exposureLabel from the current model, moves the slot 0 registration onto
 * that observable and writes its value into the view.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.melledor.cop.zx1companion.googleplay.R;

/**
 * Binds the title of a CameraParamsViewModel into one TextView inside a RelativeLayout root.
 */
public class LayoutExposureCompensationImageLandBindingImpl extends LayoutExposureCompensationImageLandBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Only slot 2 is found by id; slot 0 (root) and slot 1 (the bound text view) are filled
        // from layout tags by mapBindings.
        sViewsWithIds.put(R.id.expTitle, 2);
    }
    @NonNull
    private final android.widget.RelativeLayout rootLayout;

    public LayoutExposureCompensationImageLandBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 is the size of the bindings array: root, bound text view, expTitle.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    /**
     * bindings[2] is the expTitle view found by id and bindings[1] the tagged view that receives
     * the label.
     */
    private LayoutExposureCompensationImageLandBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field: the title ObservableField, registered as local id 0 in executeBindings.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
        );
        // The bound view and the root are held in fields from here on, so their binding tags are
        // cleared.
        this.waitingForCameraText.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Runs before any model is set, so the first pass registers null in slot 0 and writes a
        // null text.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, leaving only the "all" bit 0x4; the 0x7 mask in
                // executeBindings still matches it.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // 3 is the state variable id; any other id returns false and stores nothing.
        switch (variableId) {
            case 3:
                setState((app.camera.CameraParamsViewModel) variable);
                return true;
        }
        return false;
    }

    @Override
    public void setState(@Nullable app.camera.CameraParamsViewModel State) {
        // A null model is accepted; the next pass then drops the slot 0 listener and writes a null
        // text.
        this.state = State;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Property id 3 is the same id the other setState bindings notify.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registered field, the exposureLabel observable bound in
        // executeBindings.
        switch (localFieldId) {
            case 0 :
                return onChangeTitle((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTitle(androidx.databinding.ObservableField<java.lang.String> Title, int fieldId) {
        // Only fieldId 0 (the whole observable changed) marks the title dirty; other property ids
        // are ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copy and clear under the lock, so a change arriving mid-pass sets fresh bits and
            // schedules another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read after the bits are cleared; a setState after this point sets bit 0x2 again and a
        // later pass uses the newer model.
        app.camera.CameraParamsViewModel state = this.state;
        java.lang.String titleGet = null;
        androidx.databinding.ObservableField<java.lang.String> title = null;

        // All three bits lead to the same work, so a label change also rereads the model's
        // exposureLabel reference. Example: after setState alone, 0x2 & 0x7 is 2, which enters
        // this block.
        if ((dirtyFlags & 0x7L) != 0) {



                if (state != null) {
                    // read state.exposureLabel
                    title = state.exposureLabel;
                }
                // Registers even when title is null, so an observable from a previous model stops
                // triggering rebinds.
                updateRegistration(0, title);


                // get() returns the observable's current value, which may itself be null.
                if (title != null) {
                    // read state.exposureLabel.get()
                    titleGet = title.get();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // titleGet stays null when the model or its title is null, and bindText then receives
            // null.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.waitingForCameraText, titleGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): Title
        flag 1 (0x2L): state
        flag 2 (0x4L): null
    flag mapping end*/
}
