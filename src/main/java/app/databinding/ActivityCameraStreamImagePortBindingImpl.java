/*
 * Concrete binding for the portrait remote control layout. The constructor maps fourteen slots,
 * casts them into the base class fields, registers the three includes as contained bindings and
 * starts a full rebind. setState stores the model and sets bit 0x8. On the next pass
 * executeBindings passes the model to all three children only if the state bit or the full-rebind
 * bit is set, and then runs each child's pending bindings. A change inside a child sets a bit that
 * only keeps work pending.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Root binding of the remote control screen; owns three included child bindings and hands each the
 * same CameraParamsViewModel.
 */
public class ActivityCameraStreamImagePortBindingImpl extends ActivityCameraStreamImagePortBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // 14 slots: root at 0, the three includes at 3 to 5, views found by id at 1, 2 and 6 to
        // 13.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(14);
        // Includes under the root (slot 0); names, slot indices and layout ids are matched by
        // position: layout_params to 3, custom_seek_bar_horizontal to 4,
        // layout_exposure_compensation_image_port to 5.
        sIncludes.setIncludes(0, 
            new String[] {"layout_params", "custom_seek_bar_horizontal", "layout_exposure_compensation_image_port"},
            new int[] {3, 4, 5},
            new int[] {de.melledor.cop.zx1companion.googleplay.R.layout.layout_params,de.melledor.cop.zx1companion.googleplay.R.layout.custom_seek_bar_horizontal,de.melledor.cop.zx1companion.googleplay.R.layout.layout_exposure_compensation_image_port});
        sViewsWithIds = new android.util.SparseIntArray();
        // Views whose ids have no binding expression; they are only looked up and cast in the
        // constructor.
        sViewsWithIds.put(de.melledor.cop.zx1companion.googleplay.R.id.buttonsLayout, 1);
        sViewsWithIds.put(de.melledor.cop.zx1companion.googleplay.R.id.indicatorsLayout, 2);
        sViewsWithIds.put(de.melledor.cop.zx1companion.googleplay.R.id.remote_video_view, 6);
        sViewsWithIds.put(de.melledor.cop.zx1companion.googleplay.R.id.shooter, 7);
        sViewsWithIds.put(de.melledor.cop.zx1companion.googleplay.R.id.focusPoint, 8);
        sViewsWithIds.put(de.melledor.cop.zx1companion.googleplay.R.id.fragmentContainer, 9);
        sViewsWithIds.put(de.melledor.cop.zx1companion.googleplay.R.id.blackScreen, 10);
        sViewsWithIds.put(de.melledor.cop.zx1companion.googleplay.R.id.progressSpinner, 11);
        sViewsWithIds.put(de.melledor.cop.zx1companion.googleplay.R.id.blurImage, 12);
        sViewsWithIds.put(de.melledor.cop.zx1companion.googleplay.R.id.noCamera, 13);
    }

    /**
     * Maps the inflated views into 14 slots and hands them to the private constructor; the count
     * must match the size of sIncludes.
     */
    public ActivityCameraStreamImagePortBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    /**
     * Each cast must match the view class in its slot, or construction throws ClassCastException.
     */
    private ActivityCameraStreamImagePortBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 local fields, one per included binding, matching local ids 0 to 2 in onFieldChange.
        super(bindingComponent, root, 3
            , (android.view.View) bindings[10]
            , (android.widget.ImageView) bindings[12]
            , (android.view.View) bindings[1]
            , (LayoutExposureCompensationImagePortBinding) bindings[5]
            , (CustomSeekBarHorizontalBindingImpl) bindings[4]
            , (de.melledor.cop.zx1companion.remotecontrol.FocusPointView) bindings[8]
            , (android.widget.FrameLayout) bindings[9]
            , (android.view.View) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.ImageView) bindings[13]
            , (LayoutParamsBinding) bindings[3]
            , (android.widget.ImageView) bindings[11]
            , (de.melledor.cop.zx1companion.remotecontrol.CaptureRenderer) bindings[6]
            , (android.widget.ImageView) bindings[7]
        );
        // Marks each child as contained, so its rebind requests go through this binding.
        setContainedBinding(this.exposureCompensationLayout);
        setContainedBinding(this.seekBarLayout);
        // Clears the tag that inflation left on the root before setRootTag stores this binding on
        // it.
        this.rootLayout.setTag(null);
        setContainedBinding(this.layoutParamsLayout);
        setRootTag(root);
        // The field's initial value already has all bits set, so work reports as pending even
        // before this first full pass is requested.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only the "all" bit 0x10 is set here; each child keeps its own dirty flags, so
                // each is invalidated separately below.
                mDirtyFlags = 0x10L;
        }
        layoutParamsLayout.invalidateAll();
        seekBarLayout.invalidateAll();
        exposureCompensationLayout.invalidateAll();
        // Schedules one pass for this binding; the children run inside it through
        // executeBindingsOn.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Non-zero includes the child-change bits, which executeBindings later clears without
            // acting on them.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Work is pending while this binding or any of the three children still has dirty flags.
        if (layoutParamsLayout.hasPendingBindings()) {
            return true;
        }
        if (seekBarLayout.hasPendingBindings()) {
            return true;
        }
        if (exposureCompensationLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setState(@Nullable app.camera.CameraParamsViewModel State) {
        // The model is only stored here; executeBindings passes it to the children.
        this.state = State;
        synchronized(this) {
            // 0x8 marks the state change; the next executeBindings detects it through the 0x18
            // mask.
            mDirtyFlags |= 0x8L;
        }
        // 3 is the bindable id of state, and the only id that setVariable accepts.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local ids: 0 the exposure title child, 1 layoutParamsLayout, 2 seekBarLayout.
        switch (localFieldId) {
            case 0 :
                return onChangeExposureTitle((LayoutExposureCompensationImagePortBinding) object, fieldId);
            case 1 :
                return onChangeLayoutParams((LayoutParamsBinding) object, fieldId);
            case 2 :
                return onChangeSeekBar((CustomSeekBarHorizontalBindingImpl) object, fieldId);
        }
        return false;
    }
    private boolean onChangeExposureTitle(LayoutExposureCompensationImagePortBinding ExposureTitle, int fieldId) {
        // Only fieldId 0 marks a child dirty. Bits 0x1 to 0x4 are never tested in executeBindings;
        // they only keep hasPendingBindings true until the next pass.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLayoutParams(LayoutParamsBinding layoutParams, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSeekBar(CustomSeekBarHorizontalBindingImpl seekBar, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // For id 3 the object must be a CameraParamsViewModel or null, or the cast throws
        // ClassCastException; any other id is left unhandled.
        switch (variableId) {
            case 3:
                setState((app.camera.CameraParamsViewModel) variable);
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing under the lock keeps bits set during this pass for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once, so all three children receive the same instance in this pass.
        app.camera.CameraParamsViewModel state = this.state;

        // 0x18 is the state bit 0x8 plus the "all" bit 0x10; a child change alone does not pass
        // the model again.
        if ((dirtyFlags & 0x18L) != 0) {


            // For example, setState(m) gives flags 0x8, and 0x8 & 0x18 = 0x8, so m is set on all
            // three children. A seek bar change alone gives 0x4, and 0x4 & 0x18 = 0, so this block
            // is skipped.
            this.exposureCompensationLayout.setState(state);

            // The seek bar and params children take the model through setViewModel, while the
            // exposure child takes it through setState.
            this.seekBarLayout.setViewModel(state);

            this.layoutParamsLayout.setViewModel(state);
        }
        // Children execute in this same pass, after receiving the model, so they render it without
        // waiting for their own frame.
        executeBindingsOn(layoutParamsLayout);
        executeBindingsOn(seekBarLayout);
        executeBindingsOn(exposureCompensationLayout);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): exposureCompensationLayout
        flag 1 (0x2L): layoutParamsLayout
        flag 2 (0x4L): seekBarLayout
        flag 3 (0x8L): state
        flag 4 (0x10L): null
    flag mapping end*/
}
