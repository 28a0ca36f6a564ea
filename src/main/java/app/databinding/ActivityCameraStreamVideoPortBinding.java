/*
 * Holds the portrait remote-control binding's views, its three included layout bindings and the
 * current view model. The subclass constructor fills every reference once through the positional
 * constructor. setViewModel is the only entry point for a model, and the subclass forwards the
 * model to the includes during its binding pass.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.camera.CameraParamsViewModel;
import de.melledor.cop.zx1companion.remotecontrol.CaptureRenderer;
import de.melledor.cop.zx1companion.remotecontrol.FocusPointView;

/**
 * Base for remote-control layout bindings. Every view field is final and filled once by the
 * constructor, so no view can be swapped after inflation.
 */
public abstract class ActivityCameraStreamVideoPortBinding extends ViewDataBinding {

    public final View blackScreen;
    public final ImageView blurImage;
    public final View buttonsLayout;
    /**
     * This is an included binding from slot 6, not a plain view. The subclass attaches it so its
     * rebind requests reach this binding.
     */
    public final LayoutExposureCompensationVideoBinding exposureCompensationVideo;
    /**
     * Typed as CustomSeekBarHorizontalBindingImpl so a subclass can supply its own seek-bar include here.
     */
    public final CustomSeekBarHorizontalBindingImpl exposureSeekBar;
    public final FocusPointView focusPoint;
    public final FrameLayout fragmentContainer;
    public final View indicatorsLayout;
    /**
     * This is the layout root at slot 0 in the subclass, not an include.
     */
    public final ConstraintLayout rootLayout;
    public final ImageView noCamera;
    /**
     * This is the included parameters binding from slot 4.
     */
    public final LayoutParamsBinding paramsLayout;
    public final ImageView progressSpinner;
    /**
     * Filled from slot 7, the view with id remote_video_view.
     */
    public final CaptureRenderer remoteVideoView;
    public final ImageView shooter;
    public final View swipeLayout;
    public final View timerLayout;
    /**
     * The subclass forwards this to its three includes, including when it is null.
     */
    protected CameraParamsViewModel viewModel;

    /**
     * Implementations store the model, mark it dirty and request a rebind. setVariable routes
     * variable id 3 here.
     */
    public abstract void setViewModel(CameraParamsViewModel model);

    /**
     * Argument order must match exactly. Many parameters share a type (View, ImageView), so a
     * swapped pair still compiles but binds the wrong view.
     */
    protected ActivityCameraStreamVideoPortBinding(Object bindingComponent, View root, int localFieldCount,
                                       View blackScreen, ImageView blurImage, View buttonsLayout, LayoutExposureCompensationVideoBinding exposureCompensationVideo,
                                       CustomSeekBarHorizontalBindingImpl exposureSeekBar, FocusPointView focusPoint, FrameLayout fragmentContainer,
                                       View indicatorsLayout, ConstraintLayout rootLayout, ImageView noCamera, LayoutParamsBinding paramsLayout,
                                       ImageView progressSpinner, CaptureRenderer remoteVideoView, ImageView shooter, View swipeLayout,
                                       View timerLayout) {
        // localFieldCount is the number of observable slots. The portrait subclass passes 3.
        super(bindingComponent, root, localFieldCount);
        this.blackScreen = blackScreen;
        this.blurImage = blurImage;
        this.buttonsLayout = buttonsLayout;
        this.exposureCompensationVideo = exposureCompensationVideo;
        this.exposureSeekBar = exposureSeekBar;
        this.focusPoint = focusPoint;
        this.fragmentContainer = fragmentContainer;
        this.indicatorsLayout = indicatorsLayout;
        this.rootLayout = rootLayout;
        this.noCamera = noCamera;
        this.paramsLayout = paramsLayout;
        this.progressSpinner = progressSpinner;
        this.remoteVideoView = remoteVideoView;
        this.shooter = shooter;
        this.swipeLayout = swipeLayout;
        this.timerLayout = timerLayout;
    }

}
