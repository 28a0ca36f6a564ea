/*
 * Base data binding for the location setup step. A subclass resolves the views and passes them to
 * the constructor, which stores them in final fields that never change afterwards. Later,
 * setViewModel stores the model, and the subclass's binding pass hands it to the body include.
 */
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
    /**
     * The body include is the part that receives the view model. The header does not.
     */
    public final LayoutBodyLocationSecondStepBinding body;
    public final LayoutHeaderBinding header;
    public final ScrollView scrollView;
    /**
     * Written by the subclass's setViewModel. It may be null and is then forwarded as null.
     */
    protected LocationViewModel viewModel;

    /**
     * Implementations only record the model and schedule a rebind, so the views show it after the
     * next binding pass.
     */
    public abstract void setViewModel(LocationViewModel model);

    protected FragmentLocationSecondStepBinding(Object bindingComponent, View root, int localFieldCount,
                                  Guideline guidelineStart, Guideline guidelineEnd, LayoutBodyLocationSecondStepBinding body,
                                  LayoutHeaderBinding header, ScrollView scrollView) {
        // localFieldCount sets how many observable slots the superclass allocates. The subclass
        // passes 2.
        super(bindingComponent, root, localFieldCount);
        this.guidelineStart = guidelineStart;
        this.guidelineEnd = guidelineEnd;
        this.body = body;
        this.header = header;
        this.scrollView = scrollView;
    }

}
