/*
 * Holds the views of a connection step layout and declares setters for two bound variables, a
 * visibility flag and an exclusive-toggle view model, which concrete subclasses implement. The
 * constructor passes the binding component, root view and local field count to ViewDataBinding and
 * keeps the child views, with header, body and footer held as nested bindings.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import app.setup.ExclusiveToggleViewModel;

/** Base binding for a connection step screen with header, body, footer and an action button. */
public abstract class AbstractConnectionStepBinding extends ViewDataBinding {

    /**
     * Boxed Boolean, so the bound value may be null as well as true or false; subclasses store it
     * through setVisible.
     */
    protected Boolean visible;
    protected ExclusiveToggleViewModel viewModel;
    public final Button actionButton;
    public final Guideline startGuideline;
    public final Guideline endGuideline;
    public final LayoutHeaderBinding headerLayout;
    public final LayoutSetupGeotaggingGroupBinding bodyLayout;
    public final LayoutSetupRemoteControlGroupBinding footerLayout;

    protected AbstractConnectionStepBinding(Object _bindingComponent, View _root,
                                            int _localFieldCount, Button actionButton, Guideline startGuideline, Guideline endGuideline, LayoutHeaderBinding headerLayout, LayoutSetupGeotaggingGroupBinding bodyLayout, LayoutSetupRemoteControlGroupBinding footerLayout) {
        super(_bindingComponent, _root, _localFieldCount);

        this.actionButton = actionButton;
        this.startGuideline = startGuideline;
        this.endGuideline = endGuideline;
        this.headerLayout = headerLayout;
        this.bodyLayout = bodyLayout;
        this.footerLayout = footerLayout;
    }

    public abstract void setVisible(Boolean visible);

    public abstract void setViewModel(ExclusiveToggleViewModel viewModel);

}
