/*
 * Declares the views of the first same Wi-Fi setup step and the HotspotViewModel field. A concrete
 * subclass resolves the guidelines, both includes and the scroll view, and the constructor keeps
 * them in final fields. setViewModel is left to the subclass.
 */
package app.databinding;

import android.view.View;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import app.setup.HotspotViewModel;

/**
 * Base for the first same Wi-Fi setup step. It holds the resolved views and includes, plus the
 * HotspotViewModel a subclass forwards to them.
 */
public abstract class FragmentSameWifiFirstStepBinding extends ViewDataBinding {

    public final Guideline guidelineStart;
    public final Guideline guidelineEnd;
    /**
     * The body include is typed as PairingFragmentBinding, whose setViewModel takes a
     * HotspotViewModel.
     */
    public final PairingFragmentBinding body;
    public final LayoutHeaderBinding header;
    public final ScrollView scrollView;
    /**
     * May be null. The subclass's setViewModel decides which include receives it.
     */
    protected HotspotViewModel viewModel;

    /**
     * Implementations record the model and request a rebind, so the views change on the next
     * binding pass.
     */
    public abstract void setViewModel(HotspotViewModel model);

    protected FragmentSameWifiFirstStepBinding(Object bindingComponent, View root, int localFieldCount,
                                 Guideline guidelineStart, Guideline guidelineEnd, PairingFragmentBinding body,
                                 LayoutHeaderBinding header, ScrollView scrollView) {
        // localFieldCount sets how many observable slots exist. The subclass passes 2, one per
        // include.
        super(bindingComponent, root, localFieldCount);
        this.guidelineStart = guidelineStart;
        this.guidelineEnd = guidelineEnd;
        this.body = body;
        this.header = header;
        this.scrollView = scrollView;
    }
}
