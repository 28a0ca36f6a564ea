package app.databinding;

import android.view.View;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import app.setup.LocationViewModel;

/**
 * Base for the location setup step. It holds the views and included bindings a subclass resolves,
 * plus the LocationViewModel that subclass forwards.
 */
public abstract class FragmentLocationSecondStepBinding extends ViewDataBinding {

    public final Guideline guidelineStart;
    public final Guideline guidelineEnd;
    public final LayoutBodyLocationSecondStepBinding headerBinding;
    public final LayoutHeaderBinding bodyBinding;
    public final ScrollView scrollView;
    /**
     * Written by the subclass's setViewModel. It may be null and is then forwarded as null.
     */
    protected LocationViewModel viewModel;

    public abstract void setViewModel(LocationViewModel model);

    protected FragmentLocationSecondStepBinding(Object bindingComponent, View root, int localFieldCount,
                                  Guideline guidelineStart, Guideline guidelineEnd, LayoutBodyLocationSecondStepBinding headerBinding,
                                  LayoutHeaderBinding bodyBinding, ScrollView scrollView) {
        super(bindingComponent, root, localFieldCount);
        this.guidelineStart = guidelineStart;
        this.guidelineEnd = guidelineEnd;
        this.headerBinding = headerBinding;
        this.bodyBinding = bodyBinding;
        this.scrollView = scrollView;
    }

}
