/*
 * Binds the progress of a CustomSeekBar root to the ObservableInt exposureIndex of a
 * CameraParamsViewModel. setViewModel and the observed int only set dirty bits and request a
 * rebind. executeBindings takes the bits, re-registers slot 0 on the current exposureIndex and
 * writes its value to the seek bar. The observed int is the only local field, so onFieldChange
 * handles slot 0 alone.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.adapters.SeekBarBindingAdapter;
import app.camera.CameraParamsViewModel;
import de.melledor.cop.zx1companion.remotecontrol.CustomSeekBar;

/**
 * Drives the progress of a CustomSeekBar from the model's exposureIndex.
 */
public class CustomSeekBarHorizontalBindingImpl extends CustomSeekBarHorizontalBinding {

    /**
     * With no includes and no id-mapped views, mapBindings fills its single slot with the root,
     * which is the seek bar.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Bits: 0x1 exposureIndex changed, 0x2 view model replaced, 0x4 full rebind.
     */
    private long mDirtyFlags = -1L;
    private final CustomSeekBar seekBar;

    public CustomSeekBarHorizontalBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root
                , ViewDataBinding.mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds)
        );
    }

    private CustomSeekBarHorizontalBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
        );
        // bind members
        this.seekBar = (CustomSeekBar) bindings[0];
        // mapBindings has already used the tag to find the view, so it is cleared, and setRootTag
        // then stores this binding on root.
        this.seekBar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Only its own bits count, because this binding has no includes.
            return mDirtyFlags != 0;
        }
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigning drops any pending 0x1 and 0x2 bits. This is harmless, because the 0x7 mask
            // in executeBindings also contains 0x4.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeProgressValue((ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeProgressValue(ObservableInt ProgressValue, int fieldId) {
        // Only a change of the int's value (id 0) marks it dirty.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(CameraParamsViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }


    @Override
    public boolean setVariable(int variableId, Object variable) {
        // 3 matches the id that setViewModel passes to notifyPropertyChanged. Any other id returns
        // false.
        switch (variableId) {
            case 3:
                setViewModel((CameraParamsViewModel) variable);
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ObservableInt viewModelExposureIndex = null;
        CameraParamsViewModel viewModel = mViewModel;
        int progressValue = 0;
        // 0x7 covers all three bits, so any change reaches setProgress.
        long exposureIndexDirty = dirtyFlags & 0x7L;

        // For example, exposureIndex is 7 and changes to 9. onChangeProgressValue sets 0x1, this
        // branch registers the same int again and reads 9, and the seek bar is set to 9.
        if (exposureIndexDirty != 0) {
            if (viewModel != null) {
                viewModelExposureIndex = viewModel.exposureIndex;
            }
            // Re-registering slot 0 on each pass follows a replaced model. It drops observation
            // when the model or its field is null.
            updateRegistration(0, viewModelExposureIndex);
            if (viewModelExposureIndex != null) {
                progressValue = viewModelExposureIndex.get();
            }
        }
        if (exposureIndexDirty != 0) {
            // Without a model or field the progress is set to 0 rather than left as it was.
            SeekBarBindingAdapter.setProgress(this.seekBar, progressValue);
        }
    }

}
