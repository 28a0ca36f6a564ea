/*
 * Wires the portrait remote-control layout to its views and forwards one view model into three
 * included layouts. The constructor maps 16 slots from the static tables, casts them into the base
 * fields, attaches the includes and invalidates everything. setViewModel or an include's change
 * notice sets bits in dirtyFlags under the instance lock and requests a rebind. executeBindings
 * then snapshots the bits, hands the model to the includes on bit 8 or 16, and always flushes the
 * includes' own pending bindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.camera.CameraParamsViewModel;
import de.melledor.cop.zx1companion.googleplay.R;
import de.melledor.cop.zx1companion.remotecontrol.CaptureRenderer;
import de.melledor.cop.zx1companion.remotecontrol.FocusPointView;

/**
 * Binds the portrait video layout. It is the same slot layout as the landscape one, but
 * with the horizontal seek-bar include.
 */
public class ActivityCameraStreamVideoPortBindingImpl extends ActivityCameraStreamVideoPortBinding {

    /**
     * Shared by all instances. It tells mapBindings which include layouts sit under slot 0.
     */
    private static final ViewDataBinding.IncludedLayouts INCLUDES;
    /**
     * Maps plain view ids to slots. Ids missing from this map get no field.
     */
    private static final SparseIntArray VIEW_ID_MAP;
    /**
     * Bits are 1 for observable slot 0, 2 for the params include, 4 for the seek-bar include, 8
     * for a new view model and 16 for full invalidation. All bits start set until invalidateAll
     * narrows them.
     */
    private long dirtyFlags = -1L;

    static {
        // 16 is the total slot count, from slot 0 for the root to slot 15 for noCamera.
        INCLUDES = new ViewDataBinding.IncludedLayouts(16);
        // Slot 0 hosts the includes at slots 4, 5 and 6. These must match the casts in the
        // constructor.
        INCLUDES.setIncludes(0, new String[]{"layout_params", "custom_seek_bar_horizontal", "layout_exposure_compensation_video"},
                new int[]{4, 5, 6},
                new int[]{R.layout.layout_params, R.layout.custom_seek_bar_horizontal, R.layout.layout_exposure_compensation_video});
        // Slots 0 and 4 to 6 are missing here because they are the root and the includes.
        VIEW_ID_MAP = new SparseIntArray();
        // For example, buttonsLayout goes to slot 1, which the constructor passes as the third
        // view argument.
        VIEW_ID_MAP.put(R.id.buttonsLayout, 1);
        VIEW_ID_MAP.put(R.id.indicatorsLayout, 2);
        VIEW_ID_MAP.put(R.id.timerLayout, 3);
        VIEW_ID_MAP.put(R.id.remote_video_view, 7);
        VIEW_ID_MAP.put(R.id.swipeLayout, 8);
        VIEW_ID_MAP.put(R.id.shooter, 9);
        VIEW_ID_MAP.put(R.id.focusPoint, 10);
        VIEW_ID_MAP.put(R.id.fragmentContainer, 11);
        VIEW_ID_MAP.put(R.id.blackScreen, 12);
        VIEW_ID_MAP.put(R.id.progressSpinner, 13);
        VIEW_ID_MAP.put(R.id.blurImage, 14);
        VIEW_ID_MAP.put(R.id.noCamera, 15);
    }

    /**
     * Maps the views once and passes the array to the private constructor.
     */
    public ActivityCameraStreamVideoPortBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 16 must equal the IncludedLayouts size and cover every slot cast below.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 16, INCLUDES, VIEW_ID_MAP));
    }

    /**
     * A slot whose view does not match its cast throws ClassCastException during inflation.
     */
    private ActivityCameraStreamVideoPortBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 observable slots, matching cases 0 to 2 in onFieldChange.
        super(bindingComponent, root, 3, (View) bindings[12], (ImageView) bindings[14], (View) bindings[1],
                (LayoutExposureCompensationVideoBinding) bindings[6], (CustomSeekBarHorizontalBindingImpl) bindings[5], (FocusPointView) bindings[10], (FrameLayout) bindings[11],
                (View) bindings[2], (ConstraintLayout) bindings[0], (ImageView) bindings[15], (LayoutParamsBinding) bindings[4],
                (ImageView) bindings[13], (CaptureRenderer) bindings[7], (ImageView) bindings[9], (View) bindings[8], (View) bindings[3]);
        // Attaching the includes routes their rebind requests through this binding.
        setContainedBinding(exposureCompensationVideo);
        setContainedBinding(exposureSeekBar);
        // The root's plain tag is cleared after mapping, and setRootTag then stores this binding
        // on the root view.
        rootLayout.setTag(null);
        setContainedBinding(paramsLayout);
        setRootTag(root);
        // This runs after the includes are attached, so their invalidateAll calls go through
        // bindings that are already linked. It narrows the starting -1 to 16.
        invalidateAll();
    }

    /**
     * Only field id 0 marks bit 1. Other ids report no change.
     */
    private boolean onChangeTimerBinding(LayoutExposureCompensationVideoBinding timer, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1L;
            }
            // A true result makes the base class request a rebind.
            return true;
        }
        return false;
    }

    /**
     * Field id 0 from slot 2 marks bit 4.
     */
    private boolean onChangeHorizontalSeekBarBinding(CustomSeekBarHorizontalBindingImpl seekBar, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 4L;
            }
            return true;
        }
        return false;
    }

    /**
     * Field id 0 from slot 1 marks bit 2.
     */
    private boolean onChangeLayoutParamsBinding(LayoutParamsBinding layoutParams, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        // Own bits are checked under the lock. The includes are checked outside it.
        synchronized (this) {
            // Any set bit counts as pending, including bits 1, 2 and 4, which executeBindings only
            // clears.
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        // The check stops at the first include that reports pending work.
        return this.paramsLayout.hasPendingBindings() || this.exposureSeekBar.hasPendingBindings()
                || this.exposureCompensationVideo.hasPendingBindings();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigned, not ORed. Bit 16 alone forces the full push.
            this.dirtyFlags = 16L;
        }
        // The includes refresh fully, not only through the view-model hand-off.
        this.paramsLayout.invalidateAll();
        this.exposureSeekBar.invalidateAll();
        this.exposureCompensationVideo.invalidateAll();
        // This only schedules the pass. executeBindings runs later.
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int index, Object object, int fieldId) {
        // Each cast relies on the slot holding the handler's type. An unknown index reports no
        // change.
        switch (index) {
            case 0:
                // These are observable slots 0 to 2, not view slots. Observable slot 2 is the seek
                // bar, while view slot 2 is indicatorsLayout.
                return onChangeTimerBinding((LayoutExposureCompensationVideoBinding) object, fieldId);
            case 1:
                return onChangeLayoutParamsBinding((LayoutParamsBinding) object, fieldId);
            case 2:
                return onChangeHorizontalSeekBarBinding((CustomSeekBarHorizontalBindingImpl) object, fieldId);
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 3:
                // A value of the wrong type throws ClassCastException. Any other id returns false.
                setViewModel((CameraParamsViewModel) variable);
                return true;
        }
        return false;
    }

    @Override
    public void setViewModel(CameraParamsViewModel variable) {
        // The model is stored before bit 8 is set, so the pass that the bit triggers reads it.
        this.viewModel = variable;
        synchronized (this) {
            this.dirtyFlags |= 8L;
        }
        // 3 is the view-model property id shared with the other CameraParamsViewModel bindings.
        notifyPropertyChanged(3);
        // The rebind is only requested here. The model reaches the includes in executeBindings.
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Snapshot and clear under the lock, so a change arriving mid-pass triggers another pass
        // instead of being lost.
        long flags = 0;
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Read once so all includes see the same model. A null model is forwarded as null.
        CameraParamsViewModel localViewModel = this.viewModel;
        // 24 = 8 | 16. Include-reported bits 1, 2 and 4 do not re-push the model.
        if ((flags & 24) != 0) {
            // Worked example: after invalidateAll, flags is 16, and 16 & 24 = 16, so the model is
            // pushed. With only bit 4 set, 4 & 24 = 0 and this step is skipped.
            this.exposureCompensationVideo.setViewModel(localViewModel);
            this.exposureSeekBar.setViewModel(localViewModel);
            this.paramsLayout.setViewModel(localViewModel);
        }
        // Runs on every pass, whatever bits were set here.
        ViewDataBinding.executeBindingsOn(this.paramsLayout);
        ViewDataBinding.executeBindingsOn(this.exposureSeekBar);
        ViewDataBinding.executeBindingsOn(this.exposureCompensationVideo);
    }
}
