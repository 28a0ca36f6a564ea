/*
 * Wires the landscape remote-control layout to its views and keeps one view model flowing into
 * three included layouts. At construction, mapBindings uses the static include table and id map to
 * fill a 16-slot array, and the constructor casts those slots into the base fields, attaches the
 * includes and calls invalidateAll. Afterwards, setState or a change reported by an include sets
 * bits in dirtyFlags and asks for a rebind. executeBindings then takes and clears the bits, hands
 * the model to each include when bit 8 or 16 is set, and always runs the includes' own pending
 * bindings. Every read and write of dirtyFlags holds the instance lock.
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
 * Binds the landscape video layout, with the vertical seek-bar include. It has sixteen view
 * slots, and three of them are included layouts that receive the view model from here.
 */
public class ActivityCameraStreamVideoLandBindingImpl extends ActivityCameraStreamVideoLandBinding {

    /**
     * Shared by all instances. It records which include layouts sit under which parent slot, and
     * mapBindings reads it to create the include bindings.
     */
    private static final ViewDataBinding.IncludedLayouts INCLUDES;
    /**
     * Maps plain view ids to their slot in the bindings array. The slot a view gets decides which
     * constructor cast receives it.
     */
    private static final SparseIntArray VIEW_ID_MAP;
    /**
     * Bits are 1 for observable slot 0, 2 for the params include, 4 for the seek-bar include, 8
     * for a new view model and 16 for full invalidation. All bits start set until the
     * constructor's invalidateAll narrows them to 16.
     */
    private long dirtyFlags = -1L;

    static {
        // 16 is the total slot count, which runs from 0 for the root to 15 for noCamera.
        INCLUDES = new ViewDataBinding.IncludedLayouts(16);
        // Slot 0, the root, hosts the three includes at slots 4, 5 and 6. These slots must match
        // the casts in the constructor.
        INCLUDES.setIncludes(0, new String[]{"layout_params", "custom_seek_bar_vertical", "layout_exposure_compensation_video"},
                new int[]{4, 5, 6},
                new int[]{R.layout.layout_params, R.layout.custom_seek_bar_vertical, R.layout.layout_exposure_compensation_video});
        // Maps plain views by id to their slots. Slots 0 and 4 to 6 are absent because they are
        // the root and the includes.
        VIEW_ID_MAP = new SparseIntArray();
        VIEW_ID_MAP.put(R.id.buttonsLayout, 1);
        VIEW_ID_MAP.put(R.id.indicatorsLayout, 2);
        VIEW_ID_MAP.put(R.id.timerLayout, 3);
        // For example, remote_video_view goes to slot 7, and the constructor casts slot 7 to
        // CaptureRenderer and passes it as videoView.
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
     * Public entry point. It maps the views once, then passes the filled array to the private
     * constructor.
     */
    public ActivityCameraStreamVideoLandBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The count of 16 must equal the IncludedLayouts size and cover every slot index cast
        // below.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 16, INCLUDES, VIEW_ID_MAP));
    }

    /**
     * A slot whose view does not match its cast throws ClassCastException here, while the layout
     * is being inflated.
     */
    private ActivityCameraStreamVideoLandBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the number of observable slots, which matches cases 0 to 2 in onFieldChange.
        super(bindingComponent, root, 3, (View) bindings[12], (ImageView) bindings[14], (View) bindings[1],
                (LayoutExposureCompensationVideoBinding) bindings[6], (CustomSeekBarVerticalBindingImpl) bindings[5], (FocusPointView) bindings[10],
                (FrameLayout) bindings[11],
                (View) bindings[2], (ConstraintLayout) bindings[0], (ImageView) bindings[15],
                (LayoutParamsBinding) bindings[4],
                (ImageView) bindings[13], (CaptureRenderer) bindings[7], (ImageView) bindings[9], (View) bindings[8],
                (View) bindings[3]);
        // Attaching the includes routes a rebind requested by any of them through this binding.
        setContainedBinding(exposureCompensationLayout);
        setContainedBinding(seekBarLayout);
        // The root's plain tag is cleared after mapping. setRootTag below then stores this binding
        // on the root view.
        rootLayout.setTag(null);
        setContainedBinding(layoutParamsLayout);
        setRootTag(root);
        // This runs last so all three includes are attached before their full refresh. It also
        // replaces the starting -1 flags with 16.
        invalidateAll();
    }

    /**
     * Only field id 0 marks bit 1. Any other id is ignored and reports no change.
     */
    private boolean onChangeTimerBinding(LayoutExposureCompensationVideoBinding timer, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1L;
            }
            // Returning true makes the base class request a rebind.
            return true;
        }
        return false;
    }

    /**
     * Field id 0 from slot 2 marks bit 4.
     */
    private boolean onChangeVerticalSeekBarBinding(CustomSeekBarVerticalBindingImpl seekBar, int fieldId) {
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
        // Own bits are checked under the lock. The includes are checked after it is released.
        synchronized (this) {
            // Any set bit counts as pending, even bits 1, 2 or 4 that executeBindings only clears.
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        // The check stops at the first include that reports pending work.
        return this.layoutParamsLayout.hasPendingBindings() || this.seekBarLayout.hasPendingBindings()
                || this.exposureCompensationLayout.hasPendingBindings();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs, because bit 16 alone makes executeBindings push
            // everything.
            this.dirtyFlags = 16L;
        }
        // The includes are invalidated too, so a full refresh reaches their views and not only the
        // view-model hand-off.
        this.layoutParamsLayout.invalidateAll();
        this.seekBarLayout.invalidateAll();
        this.exposureCompensationLayout.invalidateAll();
        // This schedules a pass and does not run executeBindings directly.
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int index, Object object, int fieldId) {
        // The index is the observable slot, and each cast relies on that slot holding the expected
        // type. An unknown index reports no change.
        switch (index) {
            case 0:
                // These indexes are the observable slots 0 to 2, not the view slots from
                // mapBindings. For example, observable slot 1 is the params include, while view
                // slot 1 is buttonsLayout.
                return onChangeTimerBinding((LayoutExposureCompensationVideoBinding) object, fieldId);
            case 1:
                return onChangeLayoutParamsBinding((LayoutParamsBinding) object, fieldId);
            case 2:
                return onChangeVerticalSeekBarBinding((CustomSeekBarVerticalBindingImpl) object, fieldId);
        }
        return false;
    }

    @Override
    public void setState(CameraParamsViewModel variable) {
        // The field is written before the bit is set, and outside the lock, so the next pass reads
        // this model.
        this.mViewModel = variable;
        synchronized (this) {
            this.dirtyFlags |= 8L;
        }
        // 3 is the same property id that the other CameraParamsViewModel bindings notify.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 3:
                // A value that is not a CameraParamsViewModel throws ClassCastException. An
                // unknown id returns false so the caller knows the variable was not accepted.
                setState((CameraParamsViewModel) variable);
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Flags are snapshotted and cleared under the lock. A change arriving mid-pass sets fresh
        // bits and gets its own pass.
        long flags = 0;
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // The model is read once, so all three includes get the same one. A null model is passed
        // on as null.
        CameraParamsViewModel localViewModel = this.mViewModel;
        // 24 = 8 | 16, so only a new model or full invalidation re-pushes it. Include changes
        // (bits 1, 2, 4) skip this step.
        if ((flags & 24) != 0) {
            // Worked example: setState sets bit 8, so flags is 8, and 8 & 24 = 8, so this runs. If
            // only bit 2 is set, 2 & 24 = 0 and the push is skipped.
            this.exposureCompensationLayout.setViewModel(localViewModel);
            this.seekBarLayout.setViewModel(localViewModel);
            this.layoutParamsLayout.setViewModel(localViewModel);
        }
        // The includes run their pending bindings on every pass, even when no bit here was set.
        ViewDataBinding.executeBindingsOn(this.layoutParamsLayout);
        ViewDataBinding.executeBindingsOn(this.seekBarLayout);
        ViewDataBinding.executeBindingsOn(this.exposureCompensationLayout);
    }
}
