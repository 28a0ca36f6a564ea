/*
 * Keeps exposureLabelText equal to the exposureLabel value of the CameraParamsViewModel held in
 * mModel. Three dirty bits feed one pass: 0x1 when the registered observable changes, 0x2 from
 * setState and 0x4 from invalidateAll. executeBindings takes and clears them under the lock,
 * rereads exposureLabel from the current model, moves the slot 0 registration to it and writes its
 * value, with null when the model or observable is absent.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.melledor.cop.zx1companion.googleplay.R;

/**
 * Binds the model's title into exposureLabelText.
 */
public class LayoutExposureCompensationImagePortBindingImpl extends LayoutExposureCompensationImagePortBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Only slot 2 is found by id; slots 0 and 1 come from layout tags.
        sViewsWithIds.put(R.id.expTitle, 2);
    }
    @NonNull
    private final android.widget.RelativeLayout rootLayout;

    public LayoutExposureCompensationImagePortBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 slots: root, exposureLabelText and the expTitle text view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private LayoutExposureCompensationImagePortBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field: the title ObservableField, as local id 0.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
        );
        // The label view and the root are held in fields now, so their binding tags are cleared.
        this.exposureLabelText.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // With no model yet, the first pass registers null in slot 0 and writes a null label.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so only 0x4 is set; the 0x7 mask still matches it.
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
        // 3 is the state variable id; other ids return false without touching mModel.
        switch (variableId) {
            case 3:
                setState((app.camera.CameraParamsViewModel) variable);
                return true;
        }
        return false;
    }

    @Override
    public void setState(@Nullable app.camera.CameraParamsViewModel State) {
        // Null is accepted; the next pass then stops watching the previous model's observable.
        this.mModel = State;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Property id 3, the same id the other setState bindings use.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0, the registered exposureLabel observable, is the only field that can change.
        switch (localFieldId) {
            case 0 :
                return onChangeTitle((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTitle(androidx.databinding.ObservableField<java.lang.String> Title, int fieldId) {
        // Only fieldId 0 marks the title dirty; a change to any other id is ignored.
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
            // Copy and clear under the lock; a change during the pass sets new bits and schedules
            // another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read after the bits are cleared; a setState after this point sets 0x2 again and a later
        // pass binds the newer model.
        app.camera.CameraParamsViewModel state = mModel;
        java.lang.String titleGet = null;
        androidx.databinding.ObservableField<java.lang.String> title = null;

        // All three bits take the same path. Example: a label change alone leaves 0x1, and 0x1 &
        // 0x7 is 1, so the reference is reread and the value rewritten.
        if ((dirtyFlags & 0x7L) != 0) {



                if (state != null) {
                    // read state.exposureLabel
                    title = state.exposureLabel;
                }
                // Registered even when null, so an observable from a previous model is no longer
                // watched.
                updateRegistration(0, title);


                // get() may return null, and that null is passed on to setText.
                if (title != null) {
                    // read state.exposureLabel.get()
                    titleGet = title.get();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // A null model or null title passes null to bindText.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.exposureLabelText, titleGet);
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
