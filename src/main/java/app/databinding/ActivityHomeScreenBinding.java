/*
 * Holds the typed references that a generated subclass fills in from the inflated layout: two
 * guidelines, three included bindings and the NsdViewModel field. The constructor only stores what
 * it is given. setViewModel is left to the subclass, which records the model and schedules a
 * rebind.
 */
package app.databinding;

import android.view.View;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import app.nsd.NsdViewModel;

/** Base binding for the setup screen with header, info section and footer. */
public abstract class ActivityHomeScreenBinding extends ViewDataBinding {

    /**
     * The subclass's setViewModel writes this field, and its executeBindings reads it.
     */
    protected NsdViewModel viewModel;
    public final Guideline startGuideline;
    public final Guideline endGuideline;
    public final LayoutHeaderBinding headerLayout;
    public final LayoutHomeButtonGroupBinding infoLayout;
    public final LayoutHomeStatusGroupBinding footerLayout;

    /**
     * The two guidelines share a type, so swapping their parameters still compiles. Callers must
     * pass start before end.
     */
    protected ActivityHomeScreenBinding(Object _bindingComponent, View _root,
                                   int _localFieldCount, Guideline startGuideline, Guideline endGuideline, LayoutHeaderBinding headerLayout, LayoutHomeButtonGroupBinding infoLayout, LayoutHomeStatusGroupBinding footerLayout) {
        super(_bindingComponent, _root, _localFieldCount);

        this.startGuideline = startGuideline;
        this.endGuideline = endGuideline;
        this.headerLayout = headerLayout;
        this.infoLayout = infoLayout;
        this.footerLayout = footerLayout;
    }

    public abstract void setViewModel(NsdViewModel viewModel);

}
