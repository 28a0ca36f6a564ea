/*
 * Declares the location step's public views and included bindings, which are fixed at
 * construction, and the bindable LocationViewModel held in mModel. The implementation fills the
 * fields from mapped slots 5, 4, 3, 2 and 1, in parameter order.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;

/**
 * Abstract binding for the location setup screen: two width guidelines, a header include, the
 * first-step body include and a scroll view.
 */
public abstract class FragmentLocationFirstStepBinding extends androidx.databinding.ViewDataBinding {
    @NonNull
    public final androidx.constraintlayout.widget.Guideline guidelineWidthLimitEnd;
    @NonNull
    public final androidx.constraintlayout.widget.Guideline guidelineWidthLimitStart;
    /**
     * Slot 3, the body include; it receives the model in the implementation's executeBindings.
     */
    @NonNull
    public final LayoutBodyLocationFirstStepBinding locationFirstStep;
    /**
     * Slot 2; the implementation sets its enabled, visible and text values on a full rebind.
     */
    @NonNull
    public final LayoutHeaderBinding headerInclude;
    @NonNull
    public final android.widget.ScrollView scrollView;
    /**
     * Set through setViewModel; the implementation passes it on to locationFirstStep.
     */
    @Bindable
    protected app.setup.LocationViewModel mModel;

    /**
     * _localFieldCount is how many observed objects the subclass registers; the implementation
     * passes 2, one per include.
     */
    protected FragmentLocationFirstStepBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.constraintlayout.widget.Guideline guidelineWidthLimitEnd
        , androidx.constraintlayout.widget.Guideline guidelineWidthLimitStart
        , LayoutBodyLocationFirstStepBinding locationFirstStep
        , LayoutHeaderBinding headerInclude
        , android.widget.ScrollView scrollView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        // Order matters: the end guideline comes first, then the start guideline, matching the
        // slot 5 then slot 4 casts in the implementation.
        this.guidelineWidthLimitEnd = guidelineWidthLimitEnd;
        this.guidelineWidthLimitStart = guidelineWidthLimitStart;
        this.locationFirstStep = locationFirstStep;
        this.headerInclude = headerInclude;
        this.scrollView = scrollView;
    }
    /**
     * Implementations store the model in mModel and schedule a rebind.
     */
    public abstract void setViewModel(@Nullable app.setup.LocationViewModel model);

}
