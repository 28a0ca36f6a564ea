/*
 * Concrete binding for the second same Wi-Fi step. It maps the layout into six slots and drives
 * the header and the AbstractPairingBinding body through a dirty-flag mask. Construction ends with
 * invalidateAll, which sets 0x8 so the first pass writes the header's fixed values and hands the
 * model to the body. After that, setViewModel sets 0x4, and include changes set 0x1 or 0x2.
 * executeBindings copies and clears the mask, acts only on 0x4 and 0x8, and then runs each
 * include's pending bindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import app.setup.HotspotViewModel;
import de.melledor.cop.zx1companion.googleplay.R;

/** Binding for the second step of the same Wi-Fi setup screen. */
public class FragmentSameWifiSecondStepBindingImpl extends FragmentSameWifiSecondStepBinding {

    /**
     * Includes take indices 2 and 3 and the guidelines 4 and 5, giving six slots. Keep this size
     * and the 6 in the constructor in step.
     */
    private static final ViewDataBinding.IncludedLayouts INCLUDES =
            new ViewDataBinding.IncludedLayouts(6);

    /**
     * Maps the two guideline ids to slots 4 and 5.
     */
    private static final SparseIntArray SPARSE_IDS;

    static {
        // The constructor casts index 2 to LayoutHeaderBinding and index 3 to
        // AbstractPairingBinding, so an include moved here needs its cast moved too.
        INCLUDES.setIncludes(0,
                new String[] {"layout_header"}, new int[] {2}, new int[] {R.layout.layout_header});
        INCLUDES.setIncludes(1,
                new String[] {"layout_body_same_wifi_second_step"}, new int[] {3}, new int[] {R.layout.layout_body_same_wifi_second_step});
        SPARSE_IDS = new SparseIntArray();
        SPARSE_IDS.put(R.id.guidelineWidthLimitStart, 4);
        SPARSE_IDS.put(R.id.guidelineWidthLimitEnd, 5);
    }

    private final ConstraintLayout rootLayout;
    // Bit mask of bindings that still have to be executed
    private long dirtyFlags = -1L;

    public FragmentSameWifiSecondStepBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // mapBindings returns 6 entries indexed by slot, and the private constructor casts them in
        // place.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, INCLUDES, SPARSE_IDS));
    }
    private FragmentSameWifiSecondStepBindingImpl(androidx.databinding.DataBindingComponent bindingComponent,
                                      View root, Object[] bindings) {
        // Two local fields: id 0 is the body and id 1 the header, matching onFieldChange().
        super(bindingComponent, root, 2
                , (Guideline)bindings[5]
                , (Guideline)bindings[4]
                , (AbstractPairingBinding) bindings[3]
                , (LayoutHeaderBinding) bindings[2]
                , (ScrollView) bindings[1]
        );
        // Registered as contained bindings, so rebind requests from the includes go through this
        // binding's pass.
        setContainedBinding(bodyLayout);
        setContainedBinding(headerLayout);
        // Slot 0 holds the layout root.
        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);
        this.scrollView.setTag(null);
        // Runs after the tags are cleared, which would otherwise remove this tag when rootLayout
        // is the root view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0L) {
                return true;
            }
        }
        // The binding is also pending when an include has work left, even with no bits set here.
        if (headerLayout.hasPendingBindings()) {
            return true;
        }
        if (bodyLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Bit 0x8 is set only here. executeBindings() therefore pushes the header's fixed texts and flags once per
     * call, not on each model change.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 8;
        }
        // The includes are fully invalidated as well, so the first pass after this rebinds them
        // too.
        headerLayout.invalidateAll();
        bodyLayout.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // 0 is the body slot and 1 is the header slot. Any other id is reported as unhandled.
        switch (localFieldId) {
            case 0
                :
                return onBodyChanged((AbstractPairingBinding) object, fieldId);
            case 1
                :
                return onHeaderChanged((LayoutHeaderBinding) object, fieldId);
        }
        return false;
    }
    /**
     * Only field id 0 marks this binding dirty. Any other id is reported as unhandled.
     */
    private boolean onBodyChanged(AbstractPairingBinding Body, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onHeaderChanged(LayoutHeaderBinding Header, int fieldId) {
        // Works like onBodyChanged for the header, using bit 0x2. No binding step tests that bit;
        // it only keeps the binding pending.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The includes get the same owner, so observers inside them follow this lifecycle.
        headerLayout.setLifecycleOwner(lifecycleOwner);
        bodyLayout.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Bit 0x4 records a new model. Here it goes to the body, not the header, once executeBindings() sees 0x4 or
     * 0x8.
     */
    @Override
    public void setViewModel(HotspotViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        // 18 is the same id that setVariable routes here.
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only id 18 is handled. A value that is not a HotspotViewModel makes the cast throw
        // ClassCastException.
        switch (variableId) {
            case 18:
                setViewModel((HotspotViewModel) variable);
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Flags are copied and cleared under the lock so a setter racing with this pass marks the
        // next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        HotspotViewModel viewModel = this.viewModel;
        // 0xc is 0x4 (new model) or 0x8 (full rebind).
        if ((dirtyFlags & 0xcL) != 0) {
            // Example: after a pass, setViewModel(m) leaves the mask at 0x4. Since 0x4 & 0xc =
            // 0x4, m is sent here, and since 0x4 & 0x8 = 0, the header block is skipped.
            bodyLayout.setViewModel(viewModel);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            headerLayout.setEnabledFlag(true);
            headerLayout.setVisibleFlag(true);
            // The strings are looked up from the root view's resources at bind time, not cached.
            headerLayout.setPrimaryText(getRoot().getResources().getString(R.string.same_wifi));
            headerLayout.setSecondaryText(getRoot().getResources().getString(R.string.connections));
        }
        // The includes run their pending bindings last, after receiving the values above, so those
        // values apply in this pass.
        ViewDataBinding.executeBindingsOn(headerLayout);
        ViewDataBinding.executeBindingsOn(bodyLayout);
    }
}
