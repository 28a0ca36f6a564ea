/*
 * Holds the second hotspot step's guidelines, scroll view and includes as public fields for
 * callers. It also holds the bindable HotspotViewModel, which the implementation passes down to
 * the body include in each pass that sees the state or full-rebind bit.
 */
package app.databinding;

import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.setup.HotspotViewModel;

/**
 * Views of the second hotspot step, whose body is a LayoutBodyHotspotSecondStepBinding. Subclasses store the view
 * model through setState and schedule a rebind.
 */
public abstract class FragmentHotspotSecondStepBinding extends ViewDataBinding {
    @NonNull
    public final Guideline guidelineWidthLimitEnd;
    @NonNull
    public final Guideline guidelineWidthLimitStart;
    /**
     * Included bindings, filled by the subclass from mapped slots 3 (body) and 2 (header).
     */
    @Nullable
    public final LayoutBodyHotspotSecondStepBinding body;
    @Nullable
    public final LayoutHeaderBinding header;
    @NonNull
    public final ScrollView scrollView;
    /**
     * Read in executeBindings and handed to body.setViewModel; it may be null.
     */
    @Bindable
    protected HotspotViewModel state;

    /**
     * End guideline comes before start. Subclasses pass slot 5 and then slot 4, matching VIEW_IDS.
     */
    protected FragmentHotspotSecondStepBinding(Object component, View root, int localFieldCount, Guideline guidelineWidthLimitEnd, Guideline guidelineWidthLimitStart, LayoutBodyHotspotSecondStepBinding body, LayoutHeaderBinding header, ScrollView scrollView) {
        super(component, root, localFieldCount);
        this.guidelineWidthLimitEnd = guidelineWidthLimitEnd;
        this.guidelineWidthLimitStart = guidelineWidthLimitStart;
        this.body = body;
        this.header = header;
        this.scrollView = scrollView;
    }

    /**
     * Also reached through setVariable with id 18; a null model is stored and passed on as is.
     */
    public abstract void setState(@Nullable HotspotViewModel State);
}
