/*
 * Keeps the progress of the root CustomSeekBar in step with the model's exposureIndex.
 * setViewModel and changes to the observed int record bits in mDirtyFlags and request a rebind.
 * executeBindings copies and clears them under the lock, re-registers the current int in local
 * slot 0 and sets the progress from it. The constructor ends with invalidateAll, so the first pass
 * always runs with the 0x4 bit set.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.adapters.SeekBarBindingAdapter;
import app.camera.CameraParamsViewModel;
import de.melledor.cop.zx1companion.remotecontrol.CustomSeekBar;

/**
 * Binds viewModel.exposureIndex to the root CustomSeekBar. Bits: 0x1 exposureIndex changed, 0x2
 * view model set, 0x4 full rebind from invalidateAll(). Mask 0x7 covers every bit.
 */
public class CustomSeekBarVerticalBindingImpl extends CustomSeekBarVerticalBinding {

    /**
     * There are no includes and no id-mapped views, so mapBindings fills a single slot with the
     * root, which is the seek bar itself.
     */
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    private static final SparseIntArray VIEW_IDS = null;

    private final CustomSeekBar seekBar;
    /**
     * -1 sets every bit, so the binding counts as pending before invalidateAll assigns 0x4.
     */
    private long mDirtyFlags = -1L;

    public CustomSeekBarVerticalBindingImpl(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 1, INCLUDES, VIEW_IDS));
    }

    private CustomSeekBarVerticalBindingImpl(DataBindingComponent bindingComponent, View view, Object[] objects) {
        super(bindingComponent, view, 1);
        seekBar = (CustomSeekBar) objects[0];
        // The tag was only needed by mapBindings to find the view, so it is cleared before
        // setRootTag stores the binding.
        seekBar.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    /**
     * This is reached through onFieldChange when the registered int changes. An ObservableInt
     * reports a set with fieldId 0, and any other id is ignored.
     */
    private boolean onChangeSeekValue(androidx.databinding.ObservableInt seekValue, int fieldId) {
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
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The value is assigned rather than ORed. This is harmless, since every bit lies
            // inside the 0x7 mask.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object componentObject, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeSeekValue((androidx.databinding.ObservableInt) componentObject, fieldId);
        }
        return false;
    }

    @Override
    public void setViewModel(CameraParamsViewModel viewModel) {
        mViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        // 3 is also the id that setVariable accepts for this setter.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 3:
                setViewModel((CameraParamsViewModel) variable);
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.databinding.ObservableInt seekValue = null;
        CameraParamsViewModel viewModel = mViewModel;
        // This stays 0 when the view model or exposureIndex is null, so the seek bar is set to
        // progress 0 rather than left as it was.
        int progressLabelButton = 0;
        // For example, setViewModel(null) sets 0x2, so this branch reads no int, drops the slot 0
        // registration, and the bar shows 0.
        if ((dirtyFlags & 0x7L) != 0L) {
            if (viewModel != null) {
                // read viewModel.exposureIndex
                seekValue = viewModel.exposureIndex;
            }
            // Id 0 must stay the slot that onFieldChange() routes to onChangeSeekValue.
            updateRegistration(0, seekValue);

            if (seekValue != null) {
                progressLabelButton = seekValue.get();
            }
        }

        if ((dirtyFlags & 0x7L) != 0L) {
            SeekBarBindingAdapter.setProgress(this.seekBar, progressLabelButton);
        }
    }
}
