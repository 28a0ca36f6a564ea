/*
 * Declares the views of the first hotspot setup step. The constructor stores them in final fields
 * from what a subclass resolved. The body and header includes are marked nullable, while the
 * guidelines and scroll view are non-null. No view model or setter is declared here.
 */
package app.databinding;

import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

/**
 * Views of the first hotspot step: header and body includes, a scroll view and two guidelines.
 */
public abstract class HotspotFirstStepBinding extends ViewDataBinding {
    @NonNull
    public final Guideline guidelineWidthLimitEnd;
    @NonNull
    public final Guideline guidelineWidthLimitStart;
    /**
     * Marked nullable, so code that reads body or header must handle null.
     */
    @Nullable
    public final LayoutBodyHotspotFirstStepBinding body;
    @Nullable
    public final LayoutHeaderBinding header;
    @NonNull
    public final ScrollView scrollView;

    /**
     * End guideline comes before start. Subclasses pass slot 5 and then slot 4, matching VIEW_IDS.
     */
    protected HotspotFirstStepBinding(Object component, View root, int localFieldCount, Guideline guidelineWidthLimitEnd, Guideline guidelineWidthLimitStart, LayoutBodyHotspotFirstStepBinding body, LayoutHeaderBinding header, ScrollView scrollView) {
        // localFieldCount is passed straight to the superclass, which sizes its observable slots
        // from it.
        super(component, root, localFieldCount);
        this.guidelineWidthLimitEnd = guidelineWidthLimitEnd;
        this.guidelineWidthLimitStart = guidelineWidthLimitStart;
        this.body = body;
        this.header = header;
        this.scrollView = scrollView;
    }
}
