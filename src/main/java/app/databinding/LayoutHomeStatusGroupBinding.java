/*
 * Keeps two nested status bindings and a guideline in final fields set once by the constructor,
 * plus the NsdViewModel a subclass reads during rebind. The constructor takes the guideline first,
 * unlike the field order, so callers must follow parameter position.
 */
package app.databinding;

import android.view.View;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import app.nsd.NsdViewModel;

/**
 * Holds two nested status bindings and a guideline. The subclass derives the inputs of the nested
 * bindings from the NsdViewModel.
 */
public abstract class LayoutHomeStatusGroupBinding extends ViewDataBinding {

    public final LayoutStatusStackGeotaggingBinding geotaggingStatus;
    public final Guideline guidelineVerticalCenter;
    public final LayoutStatusStackRemoteControlBinding remoteControlStatus;
    /**
     * Null until setViewModel is called; the subclass reads it once per rebind pass.
     */
    protected NsdViewModel viewModel;

    protected LayoutHomeStatusGroupBinding(Object bindingComponent, View root_, int localFieldCount
        , Guideline guidelineVerticalCenter
        , LayoutStatusStackGeotaggingBinding geotaggingStatus
        , LayoutStatusStackRemoteControlBinding remoteControlStatus
    ) {
        super(bindingComponent, root_, localFieldCount);
        this.geotaggingStatus = geotaggingStatus;
        this.guidelineVerticalCenter = guidelineVerticalCenter;
        this.remoteControlStatus = remoteControlStatus;
    }
    /**
     * Implementations store the model and schedule a rebind. A null model leaves both nested
     * bindings with their default inputs.
     */
    public abstract void setViewModel(NsdViewModel viewModel);

}
