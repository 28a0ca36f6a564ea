/*
 * Declares the landscape remote-control binding's view references and the view-model slot that
 * feeds its included layouts. A subclass constructor hands in every view and included binding
 * once, in a fixed positional order. A model enters only through setState, whose implementations
 * pass it on to the parameter, seek-bar and exposure-compensation includes during their binding
 * pass.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;

import de.melledor.cop.zx1companion.remotecontrol.CaptureRenderer;
import de.melledor.cop.zx1companion.remotecontrol.FocusPointView;

/**
 * Abstract binding for the remote control screen: video renderer, overlays, focus point, and the
 * parameter, seek bar and exposure compensation includes.
 */
public abstract class ActivityCameraStreamVideoLandBinding extends androidx.databinding.ViewDataBinding {
    @NonNull
    public final android.view.View blackScreen;
    @NonNull
    public final android.widget.ImageView blurImage;
    @NonNull
    public final android.view.View buttonsLayout;
    /**
     * This is an included layout's binding, not a plain view. The subclass attaches it with
     * setContainedBinding, so its rebind requests run through this binding.
     */
    @NonNull
    public final LayoutExposureCompensationVideoBinding exposureCompensationLayout;
    /**
     * Declared as CustomSeekBarVerticalBinding, but the landscape subclass always passes a
     * CustomSeekBarVerticalBindingImpl taken from slot 5.
     */
    @NonNull
    public final CustomSeekBarVerticalBinding seekBarLayout;
    @NonNull
    public final FocusPointView focusPointView;
    @NonNull
    public final android.widget.FrameLayout fragmentContainer;
    @NonNull
    public final android.view.View indicatorsLayout;
    /**
     * This is the layout root held at slot 0 in the subclass. The subclass clears its plain tag
     * after mapping.
     */
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    @NonNull
    public final android.widget.ImageView noCameraImage;
    @NonNull
    public final LayoutParamsBinding layoutParamsLayout;
    @NonNull
    public final android.widget.ImageView progressSpinner;
    /**
     * Filled from the videoView parameter, which the subclass takes from slot 7.
     */
    @NonNull
    public final CaptureRenderer remoteVideoView;
    @NonNull
    public final android.widget.ImageView shooterImage;
    /**
     * Parameter and field names differ in several places, so match them by position.
     */
    @NonNull
    public final android.view.View swipeLayout;
    @NonNull
    public final android.view.View timerLayout;
    /**
     * Set only by setState implementations, which pass it on to the included layouts.
     */
    @Bindable
    protected app.camera.CameraParamsViewModel mViewModel;

    /**
     * Every argument is positional. Several share a type (View, ImageView), so two swapped
     * arguments still compile and bind the wrong views.
     */
    protected ActivityCameraStreamVideoLandBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.view.View blackScreenView
        , android.widget.ImageView blurImageView
        , android.view.View buttonsLayout
        , LayoutExposureCompensationVideoBinding exposureCompensationLayout
        , CustomSeekBarVerticalBinding seekBarLayout
        , FocusPointView focusPoint
        , android.widget.FrameLayout fragmentContainer
        , android.view.View indicatorsLayout
        , androidx.constraintlayout.widget.ConstraintLayout root
        , android.widget.ImageView noCameraImage
        , LayoutParamsBinding layoutParamsLayout
        , android.widget.ImageView progressSpinner
        , CaptureRenderer videoView
        , android.widget.ImageView shooterImageView
        , android.view.View swipeLayout
        , android.view.View timerLayout
    ) {
        // _localFieldCount is how many observable slots the base tracks for onFieldChange. The
        // landscape subclass passes 3.
        super(_bindingComponent, _root, _localFieldCount);
        // Each field is assigned exactly once here. Because the fields are final, nothing can swap
        // a view after inflation.
        this.blackScreen = blackScreenView;
        this.blurImage = blurImageView;
        this.buttonsLayout = buttonsLayout;
        this.exposureCompensationLayout = exposureCompensationLayout;
        this.seekBarLayout = seekBarLayout;
        this.focusPointView = focusPoint;
        this.fragmentContainer = fragmentContainer;
        this.indicatorsLayout = indicatorsLayout;
        this.rootLayout = root;
        this.noCameraImage = noCameraImage;
        this.layoutParamsLayout = layoutParamsLayout;
        this.progressSpinner = progressSpinner;
        this.remoteVideoView = videoView;
        this.shooterImage = shooterImageView;
        this.swipeLayout = swipeLayout;
        this.timerLayout = timerLayout;
    }
    /**
     * Implementations store the model in mViewModel and schedule a rebind.
     */
    public abstract void setState(@Nullable app.camera.CameraParamsViewModel model);

}
