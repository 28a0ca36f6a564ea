/*
 * Declares the typed fields that the portrait binding fills from its mapped slots, plus the
 * bindable state model. The base constructor does no lookup: it assigns each argument to its final
 * field in parameter order. The subclass must therefore cast each slot before calling super, and
 * it sets up the includes and the first rebind afterwards.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.camera.CameraParamsViewModel;
import de.melledor.cop.zx1companion.remotecontrol.CaptureRenderer;
import de.melledor.cop.zx1companion.remotecontrol.FocusPointView;

/**
 * Holds the remote control views and three included bindings. The state view model is set through
 * setState.
 */
public abstract class ActivityCameraStreamImagePortBinding extends ViewDataBinding {
    @NonNull
    public final View blackScreen;
    @NonNull
    public final ImageView blurImage;
    @NonNull
    public final View buttonsLayout;
    /**
     * The subclass calls methods on all three includes without a null check, so the portrait
     * layout must provide each one.
     */
    @Nullable
    public final LayoutExposureCompensationImagePortBinding exposureCompensationLayout;
    @Nullable
    public final CustomSeekBarHorizontalBinding seekBarLayout;
    @NonNull
    public final FocusPointView focusPointView;
    @NonNull
    public final FrameLayout fragmentContainer;
    @NonNull
    public final View indicatorsLayout;
    /**
     * Public here. Subclasses receive it through the constructor and clear its tag after mapping.
     */
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final ImageView noCameraImage;
    @Nullable
    public final LayoutParamsBinding layoutParamsLayout;
    @NonNull
    public final ImageView progressSpinner;
    @NonNull
    public final CaptureRenderer remoteVideoView;
    @NonNull
    public final ImageView shooterImage;
    /**
     * Marked bindable, so changes to it can be announced with notifyPropertyChanged.
     */
    @Bindable
    protected CameraParamsViewModel state;

    /**
     * Parameter order must match the subclass casts. For example, ActivityCameraStreamImagePortBindingImpl passes slot
     * 10 as blackScreen, slot 0 as rootLayout and slot 6 as remoteVideoView.
     */
    protected ActivityCameraStreamImagePortBinding(Object component, View root, int localFieldCount, View blackScreen, ImageView blurImage, View buttonsLayout, LayoutExposureCompensationImagePortBinding exposureCompensationLayout, CustomSeekBarHorizontalBinding seekBarLayout, FocusPointView focusPointView, FrameLayout fragmentContainer, View indicatorsLayout, ConstraintLayout rootLayout, ImageView noCameraImage, LayoutParamsBinding layoutParamsLayout, ImageView progressSpinner, CaptureRenderer remoteVideoView, ImageView shooterImage) {
        // localFieldCount sizes the table of observed local fields; the portrait subclass passes
        // 3, one for each include.
        super(component, root, localFieldCount);
        this.blackScreen = blackScreen;
        this.blurImage = blurImage;
        this.buttonsLayout = buttonsLayout;
        this.exposureCompensationLayout = exposureCompensationLayout;
        this.seekBarLayout = seekBarLayout;
        this.focusPointView = focusPointView;
        this.fragmentContainer = fragmentContainer;
        this.indicatorsLayout = indicatorsLayout;
        this.rootLayout = rootLayout;
        this.noCameraImage = noCameraImage;
        this.layoutParamsLayout = layoutParamsLayout;
        this.progressSpinner = progressSpinner;
        this.remoteVideoView = remoteVideoView;
        // Every field is final, so the mapped views are fixed for the life of the binding.
        this.shooterImage = shooterImage;
    }

    /**
     * The implementation stores the model, sets its state bit and schedules a rebind; setVariable
     * with id 3 also ends here.
     */
    public abstract void setState(@Nullable CameraParamsViewModel State);
}
