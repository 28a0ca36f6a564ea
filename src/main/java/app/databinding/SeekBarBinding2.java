package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.adapters.ProgressBindingAdapter;
import app.camera.CameraParamsViewModel;
import de.melledor.cop.zx1companion.remotecontrol.CustomSeekBar;

/**
 * Binds viewModel.exposureIndex to the root CustomSeekBar. Bits: 0x1 exposureIndex changed, 0x2
 * view model set, 0x4 full rebind from E(). Mask 0x7 covers every bit.
 */
public class SeekBarBinding2 extends AbstractSimpleBinding {

    /**
     * There are no includes and no id-mapped views, so mapBindings fills a single slot with the
     * root, which is the seek bar itself.
     */
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    private static final SparseIntArray VIEW_IDS = null;

    private final CustomSeekBar seekBar;
    private long mDirtyFlags = -1L;

    public SeekBarBinding2(DataBindingComponent fC, View view) {
        this(fC, view, ViewDataBinding.mapBindings(fC, view, 1, INCLUDES, VIEW_IDS));
    }

    private SeekBarBinding2(DataBindingComponent fC, View view, Object[] objects) {
        super(fC, view, 1);
        seekBar = (CustomSeekBar) objects[0];
        seekBar.setTag(null);
        Q(view);
        E();
    }

    private boolean onChangeSeekValue(androidx.databinding.m_2 sParam, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean D() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void E() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        M();
    }

    @Override
    protected boolean I(int localFieldId, Object componentObject, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeSeekValue((androidx.databinding.m_2) componentObject, fieldId);
        }
        return false;
    }

    @Override
    public void setViewModel(CameraParamsViewModel viewModel) {
        mViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        m(3);
        super.M();
    }

    @Override
    protected void u() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.databinding.m_2 seekValue = null;
        CameraParamsViewModel viewModel = mViewModel;
        // This stays 0 when the view model or exposureIndex is null, so the seek bar is set to
        // progress 0 rather than left as it was.
        int progressLabelButton = 0;
        if ((dirtyFlags & 0x7L) != 0L) {
            if (viewModel != null) {
                // read viewModel.exposureIndex
                seekValue = viewModel.exposureIndex;
            }
            // Id 0 must stay the slot that I() routes to onChangeSeekValue.
            T(0, seekValue);

            if (seekValue != null) {
                progressLabelButton = seekValue.n();
            }
        }

        if ((dirtyFlags & 0x7L) != 0L) {
            ProgressBindingAdapter.setProgress(this.seekBar, progressLabelButton);
        }
    }
}
