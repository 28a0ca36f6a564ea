/*
 * Declares the views of the second same Wi-Fi setup step: two guidelines, header and body
 * includes, and a scroll view. It also holds the HotspotViewModel field. The constructor sets the
 * fields once from what a subclass resolved. setViewModel is left to the subclass, which passes
 * the model to bodyLayout during its binding pass.
 */
package app.databinding;

import android.view.View;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import app.setup.HotspotViewModel;

/** Base binding for the second step of the same Wi-Fi setup screen. */
public abstract class FragmentSameWifiSecondStepBinding extends ViewDataBinding {

    /**
     * The last model given to setViewModel. It is null until one is set.
     */
    protected HotspotViewModel viewModel;
    public final Guideline startGuideline;
    public final Guideline endGuideline;
    /**
     * The body include is typed as AbstractPairingBinding, which takes the view model.
     */
    public final AbstractPairingBinding bodyLayout;
    public final LayoutHeaderBinding headerLayout;
    public final ScrollView scrollView;

    /**
     * Subclasses pass views by position, and the two guidelines share a type, so swapping start
     * and end here still compiles. FragmentSameWifiSecondStepBindingImpl passes bindings 5 then 4 in this
     * order.
     */
    protected FragmentSameWifiSecondStepBinding(Object _bindingComponent, View _root,
                                                int _localFieldCount, Guideline startGuideline, Guideline endGuideline, AbstractPairingBinding bodyLayout, LayoutHeaderBinding headerLayout, ScrollView scrollView) {
        // _localFieldCount is the number of observable slots. The subclass passes 2.
        super(_bindingComponent, _root, _localFieldCount);

        this.startGuideline = startGuideline;
        this.endGuideline = endGuideline;
        this.bodyLayout = bodyLayout;
        this.headerLayout = headerLayout;
        this.scrollView = scrollView;
    }

    /**
     * Implementations store the model and request a rebind rather than writing to the views
     * directly.
     */
    public abstract void setViewModel(HotspotViewModel viewModel);

}
