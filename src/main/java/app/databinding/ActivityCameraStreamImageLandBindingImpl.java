/*
 * Concrete binding for the landscape remote control layout. The constructor maps fourteen view
 * slots, passes them to the base class in a fixed order and schedules a first full rebind. The
 * dirty long has one bit per observed include, one for the state variable and one for a full
 * rebind. setState records the model under bit 0x8, and executeBindings then gives that same model
 * to all three includes and runs their pending bindings in the same pass. A change inside an
 * include sets only its own bit, which keeps hasPendingBindings true without passing the model
 * again.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.camera.CameraParamsViewModel;
import de.melledor.cop.zx1companion.remotecontrol.CaptureRenderer;
import de.melledor.cop.zx1companion.remotecontrol.FocusPointView;

/**
 * Passes the camera view model to three included layouts and runs their bindings.
 */
public class ActivityCameraStreamImageLandBindingImpl extends ActivityCameraStreamImageLandBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray VIEW_IDS;

    static {
        // Size 14 must equal the slot count passed to mapBindings in the constructor.
        INCLUDES = new ViewDataBinding.IncludedLayouts(14);
        // All three includes sit in the root (index 0) and fill slots 3, 4 and 5 in the listed
        // order.
        INCLUDES.setIncludes(0, new String[] {"layout_params", "custom_seek_bar_vertical", "layout_exposure_compensation_image_land"}, new int[] {3, 4, 5}, new int[] {de.melledor.cop.zx1companion.googleplay.R.layout.layout_params, de.melledor.cop.zx1companion.googleplay.R.layout.custom_seek_bar_vertical, de.melledor.cop.zx1companion.googleplay.R.layout.layout_exposure_compensation_image_land});
        // Each id is found in the layout and stored at the listed slot; for example, R.id.shooter
        // lands in slot 7 and is later cast to ImageView as shooterImage.
        VIEW_IDS = new SparseIntArray();
        VIEW_IDS.put(de.melledor.cop.zx1companion.googleplay.R.id.buttonsLayout, 1);
        VIEW_IDS.put(de.melledor.cop.zx1companion.googleplay.R.id.indicatorsLayout, 2);
        VIEW_IDS.put(de.melledor.cop.zx1companion.googleplay.R.id.remote_video_view, 6);
        VIEW_IDS.put(de.melledor.cop.zx1companion.googleplay.R.id.shooter, 7);
        VIEW_IDS.put(de.melledor.cop.zx1companion.googleplay.R.id.focusPoint, 8);
        VIEW_IDS.put(de.melledor.cop.zx1companion.googleplay.R.id.fragmentContainer, 9);
        VIEW_IDS.put(de.melledor.cop.zx1companion.googleplay.R.id.blackScreen, 10);
        VIEW_IDS.put(de.melledor.cop.zx1companion.googleplay.R.id.progressSpinner, 11);
        VIEW_IDS.put(de.melledor.cop.zx1companion.googleplay.R.id.blurImage, 12);
        VIEW_IDS.put(de.melledor.cop.zx1companion.googleplay.R.id.noCamera, 13);
    }

    // One bit per included binding and variable; the highest bit requests a full rebind.
    private long mDirtyFlags = -1L;

    public ActivityCameraStreamImageLandBindingImpl(DataBindingComponent component, @NonNull View root) {
        // Fourteen slots: 0 root, 3 to 5 the includes, and 1, 2 and 6 to 13 the views listed in
        // VIEW_IDS.
        this(component, root, ViewDataBinding.mapBindings(component, root, 14, INCLUDES, VIEW_IDS));
    }

    /**
     * bindings is the slot array from mapBindings; each cast below must match the view class in
     * that slot, or construction throws ClassCastException.
     */
    private ActivityCameraStreamImageLandBindingImpl(DataBindingComponent component, @NonNull View root, @NonNull Object[] bindings) {
        // Local field count 3: slot 0 exposure, 1 layout params, 2 seek bar, matching
        // onFieldChange.
        super(component, root, 3, (View) bindings[10], (ImageView) bindings[12], (View) bindings[1], (LayoutExposureCompensationImageLandBinding) bindings[5], (CustomSeekBarVerticalBinding) bindings[4], (FocusPointView) bindings[8], (FrameLayout) bindings[9], (View) bindings[2], (ConstraintLayout) bindings[0], (ImageView) bindings[13], (LayoutParamsBinding) bindings[3], (ImageView) bindings[11], (CaptureRenderer) bindings[6], (ImageView) bindings[7]);
        // Marks the three includes as contained, so their own rebind requests are folded into this
        // binding's pass.
        setContainedBinding(exposureCompensationLayout);
        setContainedBinding(seekBarLayout);
        rootLayout.setTag(null);
        setContainedBinding(layoutParamsLayout);
        setRootTag(root);
        // Replaces the initial -1 flags with the full-rebind bit and invalidates the includes, so
        // the first pass sets the model on all of them.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
        }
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
    public void invalidateAll() {
        synchronized (this) {
            // 16 (0x10) is the full-rebind bit. The other bits are 0x1 exposure, 0x2 params, 0x4
            // seek bar and 0x8 state.
            mDirtyFlags = 16;
        }
        // The includes keep their own flags, so they are invalidated as well; otherwise a full
        // rebind would not rewrite their views.
        layoutParamsLayout.invalidateAll();
        seekBarLayout.invalidateAll();
        exposureCompensationLayout.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local ids 0 to 2 exist, matching the count of 3 given to the base constructor; any
        // other id is reported as not handled.
        switch (localFieldId) {
            case 0 :
                return onChangeExposure((LayoutExposureCompensationImageLandBinding) object, fieldId);
            case 1 :
                return onChangeLayoutParams((LayoutParamsBinding) object, fieldId);
            case 2 :
                return onChangeSeekBar((CustomSeekBarVerticalBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeExposure(LayoutExposureCompensationImageLandBinding Exposure, int fieldId) {
        // Only field id 0 marks this include dirty; any other id returns false.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLayoutParams(LayoutParamsBinding layoutParams, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2;
            }
            return true;
        }
        return false;
    }
    /**
     * As in the other two handlers, the bit set here is never tested in executeBindings; it only
     * keeps hasPendingBindings true until the next pass.
     */
    private boolean onChangeSeekBar(CustomSeekBarVerticalBinding seekBar, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setState(@Nullable CameraParamsViewModel State) {
        this.state = State;
        synchronized (this) {
            // Bit 0x8 alone is enough for the next executeBindings to pass the model to the
            // includes.
            mDirtyFlags |= 0x8;
        }
        // 3 is the bindable id of state here, the same id that setVariable accepts.
        notifyPropertyChanged(3);
        // This only schedules the pass; the model reaches the includes then, not during this call.
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only id 3 is a variable of this layout; passing an object that is not a
        // CameraParamsViewModel with that id makes the cast throw ClassCastException.
        switch (variableId) {
            case 3:
                setState((CameraParamsViewModel) variable);
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing under the lock keeps any bits set during this pass for a later one.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The model is read once into a local, so all three includes get the same instance even if
        // setState runs meanwhile.
        CameraParamsViewModel state = this.state;
        // 0x18 is the state bit or the full-rebind bit. All three includes get the same view
        // model.
        if ((dirtyFlags & 0x18L) != 0) {
            // For example, after setState(m) the flags are 0x8 and 0x8 & 0x18 is non-zero, so m
            // goes to all three includes; after only an include change the flags are 0x2, 0x2 &
            // 0x18 is 0, and no setter runs. The exposure include takes the model through
            // setState, the other two through setViewModel.
            this.exposureCompensationLayout.setState(state);
            this.seekBarLayout.setViewModel(state);
            this.layoutParamsLayout.setViewModel(state);
        }
        // The includes run after the view model is set, so they bind it in this same pass.
        ViewDataBinding.executeBindingsOn(this.layoutParamsLayout);
        ViewDataBinding.executeBindingsOn(this.seekBarLayout);
        ViewDataBinding.executeBindingsOn(this.exposureCompensationLayout);
    }
}
