package app.databinding;

import android.view.View;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import app.setup.HotspotViewModel;

/**
 * Base for the hotspot profile step. It holds the resolved views and includes, plus the
 * HotspotViewModel a subclass forwards to them.
 */
public abstract class FragmentSameWifiFirstStepBinding extends ViewDataBinding {

    public final Guideline guidelineStart;
    public final Guideline guidelineEnd;
    public final PairingFragmentBinding headerBinding;
    public final LayoutHeaderBinding bodyBinding;
    public final ScrollView scrollView;
    /**
     * May be null. The subclass's setViewModel decides which include receives it.
     */
    protected HotspotViewModel viewModel;

    public abstract void setViewModel(HotspotViewModel model);

    protected FragmentSameWifiFirstStepBinding(Object bindingComponent, View root, int localFieldCount,
                                 Guideline guidelineStart, Guideline guidelineEnd, PairingFragmentBinding headerBinding,
                                 LayoutHeaderBinding bodyBinding, ScrollView scrollView) {
        super(bindingComponent, root, localFieldCount);
        this.guidelineStart = guidelineStart;
        this.guidelineEnd = guidelineEnd;
        this.headerBinding = headerBinding;
        this.bodyBinding = bodyBinding;
        this.scrollView = scrollView;
    }
}
