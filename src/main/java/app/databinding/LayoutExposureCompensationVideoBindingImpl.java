/*
 * Keeps valueText equal to the view model's exposureLabel. setViewModel sets bit 2, a change of
 * the observable registered in slot 0 sets bit 1, and invalidateAll sets bit 4; each requests a
 * rebind. executeBindings takes and clears the bits under the lock, rereads exposureLabel from the
 * current model, moves the slot 0 registration onto it and writes its value into valueText.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import app.camera.CameraParamsViewModel;
import de.melledor.cop.zx1companion.googleplay.R;

/**
 * Binds the exposure title row. Only the value text is bound, to the view model's exposureLabel.
 */
public class LayoutExposureCompensationVideoBindingImpl extends LayoutExposureCompensationVideoBinding {

    private static final ViewDataBinding.IncludedLayouts INCLUDES;
    private static final SparseIntArray VIEW_ID_MAP;
    private final RelativeLayout rootLayout;
    /**
     * Bits are 1 for exposureLabel content, 2 for a new view model and 4 for full invalidation.
     * executeBindings handles all three the same way (mask 7).
     */
    private long dirtyFlags;

    static {
        // There are no included layouts.
        INCLUDES = null;

        VIEW_ID_MAP = new SparseIntArray();
        // The title is found by id. The value text is slot 1, reached through its binding tag.
        VIEW_ID_MAP.put(R.id.expTitle, 2);
    }

    public LayoutExposureCompensationVideoBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills three slots: 0 the root, 1 valueText and 2 the title found by id.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, INCLUDES, VIEW_ID_MAP));
    }

    private LayoutExposureCompensationVideoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 observable slot, which holds exposureLabel.
        super(bindingComponent, root, 1, (TextView) bindings[2], (TextView) bindings[1]);
        // All bits are set at first; invalidateAll just below narrows this to 4.
        this.dirtyFlags = -1;
        // valueText and the root are held in fields now, so their binding tags are cleared.
        this.valueText.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    private boolean onChangeViewModelText(ObservableField<String> text, int fieldId) {
        // fieldId 0 means the observable's whole value changed; any other id is ignored and
        // returns false.
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces any pending bits with 4 alone; the pass does the same work for every bit,
            // so nothing is lost.
            this.dirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int index, Object object, int fieldId) {
        // Slot 0 is the only registered field, the exposureLabel observable.
        switch (index) {
            case 0:
                return onChangeViewModelText((ObservableField<String>) object, fieldId);
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            // 3 is the viewModel variable id; other ids return false and store nothing.
            case 3:
                setViewModel((CameraParamsViewModel) variable);
                return true;
        }
        return false;
    }

    @Override
    public void setViewModel(CameraParamsViewModel variable) {
        // Null is accepted; the next pass then drops the listener and writes a null value.
        this.viewModel = variable;
        synchronized (this) {
            this.dirtyFlags |= 2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long flags = 0;
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String viewModelExposureLabelGet = null;
        // Read after the bits are cleared; a later setViewModel sets bit 2 again and the next pass
        // uses that model.
        CameraParamsViewModel localViewModel = this.viewModel;
        ObservableField<String> viewModelExposureLabel = null;
        // Any bit rereads the label, because a new model can bring a different observable.
        if ((flags & 7) != 0) {
            if (localViewModel != null) {
                viewModelExposureLabel = localViewModel.exposureLabel;
            }
            // Points slot 0 at the current observable. With a null model or label, this drops the
            // listener on the previous one.
            updateRegistration(0, viewModelExposureLabel);
            if (viewModelExposureLabel != null) {
                // With a null model or label, the value stays null.
                viewModelExposureLabelGet = viewModelExposureLabel.get();
            }
        }
        // Example: a new model whose label holds text gives flags 2, 2 & 7 is 2, and valueText
        // shows that text.
        if ((flags & 7) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.valueText, viewModelExposureLabelGet);
        }
    }
}
