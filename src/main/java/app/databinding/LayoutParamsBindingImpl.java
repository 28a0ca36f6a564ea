/*
 * Binds four TextViews to four ObservableField<String> labels of a CameraParamsViewModel. Each
 * field is observed in its own local slot 0 to 3, and a change in slot n sets bit 1 << n, while
 * setViewModel sets 0x10. executeBindings copies and clears the mask, re-registers and reads only
 * the fields whose mask matched, and sets only the matching TextViews, so one label change
 * rewrites a single view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.adapters.TextViewBindingAdapter;
import app.camera.CameraParamsViewModel;

/**
 * Shows four camera labels from CameraParamsViewModel in a grid. Each TextView observes its own
 * ObservableField.
 */
public class LayoutParamsBindingImpl extends LayoutParamsBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Bits 0x1 to 0x8 are the exposure, aperture, shutter and ISO fields (observer slots 0 to 3).
     * 0x10 is the view model and 0x20 a full rebind.
     */
    private long mDirtyFlags = -1L;
    private final GridLayout mRoot;

    public LayoutParamsBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings returns five slots, which the private constructor casts by index.
        this(bindingComponent, root
                , ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds)
        );
    }

    /**
     * Reserves four local fields, one per ObservableField registered in executeBindings;
     * onFieldChange handles exactly ids 0 to 3.
     */
    private LayoutParamsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No ids are registered, so every view is found by its binding tag. Slot 0 is the grid
        // root, and slot 4 goes to labelText.
        super(bindingComponent, root, 4
                , (TextView) bindings[4]
                , (TextView) bindings[1]
                , (TextView) bindings[2]
                , (TextView) bindings[3]
        );
        // bind members
        this.labelText.setTag(null);
        this.titleText.setTag(null);
        this.valueText.setTag(null);
        this.mRoot = (GridLayout) bindings[0];
        this.mRoot.setTag(null);
        this.subtitleText.setTag(null);
        setRootTag(root);
        // Runs after every field is assigned, so the first pass sees all views in place.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // No nested bindings exist here, so the mask alone decides whether work is pending.
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Only the full-rebind bit is set. It is part of every mask below, so all four texts
            // get refreshed.
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each handler is named after the TextView that shows the field in its slot: slot 0 holds
        // exposureLabel, which titleText shows, and its handler sets 0x1, the bit in the exposure
        // mask.
        switch (localFieldId) {
            case 0 :
                return onChangeTitleText((ObservableField) object, fieldId);
            case 1 :
                return onChangeSubtitleText((ObservableField) object, fieldId);
            case 2 :
                return onChangeLabelText((ObservableField) object, fieldId);
            case 3 :
                return onChangeValueText((ObservableField) object, fieldId);
        }
        return false;
    }
    /**
     * Returning true makes ViewDataBinding schedule a rebind for this change. The other three
     * handlers follow the same pattern with their own bit.
     */
    private boolean onChangeTitleText(ObservableField<String> TitleText, int fieldId) {
        // Only a change of the field's value (id 0) marks it dirty.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }
    private boolean onChangeSubtitleText(ObservableField<String> SubtitleText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
                return true;
            }
        }
        return false;
    }
    private boolean onChangeLabelText(ObservableField<String> LabelText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
                return true;
            }
        }
        return false;
    }
    private boolean onChangeValueText(ObservableField<String> ValueText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any other variable id returns false.
        switch (variableId) {
            case 3:
                setViewModel((CameraParamsViewModel) variable);
                return true;
        }
        return false;
    }

    @Override
    public void setViewModel(CameraParamsViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x10 is in all four inner masks, so the next pass re-registers every slot against
            // the new model's fields.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // A change reported after this copy stays in mDirtyFlags and is applied in the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CameraParamsViewModel viewModel = mViewModel;
        java.lang.String isoLabelValue = null;
        java.lang.String exposureLabelValue = null;
        java.lang.String apertureLabelValue = null;
        java.lang.String shutterLabelValue = null;

        // 0x3f matches any change. Each inner mask is one field's bit plus the view model and full
        // rebind bits, e.g. 0x31 = 0x1 | 0x10 | 0x20 for exposure.
        if ((dirtyFlags & 0x3fL) != 0) {
            if ((dirtyFlags & 0x31L) != 0) {
                // With no model the slot is unregistered and the text stays null.
                ObservableField<String> viewModelExposureLabel = (viewModel != null) ? viewModel.exposureLabel : null;
                // Registering a different field in slot 0 drops the observer on the previous one,
                // so a replaced model's exposureLabel no longer triggers rebinds.
                updateRegistration(0, viewModelExposureLabel);
                if (viewModelExposureLabel != null) {
                    exposureLabelValue = viewModelExposureLabel.get();
                }
            }
            // Example: an aperture change alone gives mask 0x2; only 0x32 matches, so slot 1 alone
            // is read and only subtitleText is rewritten, while the three other null locals are
            // never applied.
            if ((dirtyFlags & 0x32L) != 0) {
                ObservableField<String> viewModelApertureLabel = (viewModel != null) ? viewModel.apertureLabel : null;
                updateRegistration(1, viewModelApertureLabel);
                if (viewModelApertureLabel != null) {
                    apertureLabelValue = viewModelApertureLabel.get();
                }
            }
            if ((dirtyFlags & 0x34L) != 0) {
                ObservableField<String> viewModelShutterLabel = (viewModel != null) ? viewModel.shutterLabel : null;
                updateRegistration(2, viewModelShutterLabel);
                if (viewModelShutterLabel != null) {
                    shutterLabelValue = viewModelShutterLabel.get();
                }
            }
            if ((dirtyFlags & 0x38L) != 0) {
                ObservableField<String> viewModelIsoLabel = (viewModel != null) ? viewModel.isoLabel : null;
                updateRegistration(3, viewModelIsoLabel);
                if (viewModelIsoLabel != null) {
                    isoLabelValue = viewModelIsoLabel.get();
                }
            }
        }
        // Shutter goes to labelText, exposure to titleText, ISO to valueText and aperture to
        // subtitleText. Each text is rewritten only when its own mask matched.
        if ((dirtyFlags & 0x34L) != 0) {
            TextViewBindingAdapter.setText(this.labelText, shutterLabelValue);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, exposureLabelValue);
        }
        if ((dirtyFlags & 0x38L) != 0) {
            TextViewBindingAdapter.setText(this.valueText, isoLabelValue);
        }
        if ((dirtyFlags & 0x32L) != 0) {
            TextViewBindingAdapter.setText(this.subtitleText, apertureLabelValue);
        }
    }

}
