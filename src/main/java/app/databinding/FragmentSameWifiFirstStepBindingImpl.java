/*
 * Concrete binding for the first same Wi-Fi step, using a HotspotViewModel and a pairing body. The
 * constructor maps six slots, registers both includes as children and calls invalidateAll, so the
 * first pass always sets the header and hands the model to the body, which is null if none was set
 * yet. Later setViewModel calls set bit 0x4 and request a rebind. executeBindings copies and
 * clears the mask, forwards the model, writes header values only when 0x8 is set, and then runs
 * both includes.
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

/** Binding for the first step of the same Wi-Fi setup screen. */
public class FragmentSameWifiFirstStepBindingImpl extends FragmentSameWifiFirstStepBinding {

    /**
     * Includes sit at indices 2 and 3 and the guidelines at 4 and 5, so the bindings array has six
     * slots. Keep this size and the 6 passed in the constructor in step.
     */
    private static final ViewDataBinding.IncludedLayouts INCLUDES =
            new ViewDataBinding.IncludedLayouts(6);

    /**
     * Maps the guideline ids to slots 4 and 5. These views take no bindings.
     */
    private static final SparseIntArray SPARSE_IDS;

    static {
        // The constructor casts index 2 to LayoutHeaderBinding and index 3 to
        // PairingFragmentBinding. Moving an include here means moving the matching cast too.
        INCLUDES.setIncludes(0,
                new String[] {"layout_header"}, new int[] {2}, new int[] {R.layout.layout_header});
        INCLUDES.setIncludes(1,
                new String[] {"layout_body_same_wifi_first_step"}, new int[] {3}, new int[] {R.layout.layout_body_same_wifi_first_step});
        SPARSE_IDS = new SparseIntArray();
        SPARSE_IDS.put(R.id.guidelineWidthLimitStart, 4);
        SPARSE_IDS.put(R.id.guidelineWidthLimitEnd, 5);
    }

    private final ConstraintLayout rootLayout;
    // Bit mask of bindings that still have to be executed
    private long dirtyFlags = -1L;

    public FragmentSameWifiFirstStepBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Returns six slots: 0 is the root, 1 the scroll view, 2 the header, 3 the body, and 4 and
        // 5 the guidelines.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, INCLUDES, SPARSE_IDS));
    }
    private FragmentSameWifiFirstStepBindingImpl(androidx.databinding.DataBindingComponent bindingComponent,
                                     View root, Object[] bindings) {
        // Two local fields: id 0 is the body and id 1 the header, as onFieldChange() dispatches them.
        super(bindingComponent, root, 2
                , (Guideline)bindings[4]
                , (Guideline)bindings[5]
                , (PairingFragmentBinding) bindings[3]
                , (LayoutHeaderBinding) bindings[2]
                , (ScrollView) bindings[1]
        );
        // Makes this binding the container of each include, so their rebind requests go through
        // this binding.
        setContainedBinding(body);
        setContainedBinding(header);
        rootLayout = (ConstraintLayout) bindings[0];
        // mapBindings no longer needs these lookup tags, so they are cleared.
        rootLayout.setTag(null);
        scrollView.setTag(null);
        // Set after the tags are cleared, which would otherwise remove this tag when rootLayout is
        // the root view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // The initial -1, or any single bit, counts as pending.
            if (dirtyFlags != 0L) {
                return true;
            }
        }
        // The includes are checked only after this binding's own bits. Either include having work
        // left makes the whole binding pending.
        if (header.hasPendingBindings()) {
            return true;
        }
        if (body.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Bit 0x8 is set only here, so executeBindings() writes the fixed texts and flags once per call, not on
     * every model change.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 8;
        }
        // The includes are fully invalidated as well, so their own views are rebound on the next
        // pass.
        header.invalidateAll();
        body.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId 0 is the body and 1 is the header. Any other id returns false.
        switch (localFieldId) {
            case 0
                :
                return onBodyChanged((PairingFragmentBinding) object, fieldId);
            case 1
                :
                return onHeaderChanged((LayoutHeaderBinding) object, fieldId);
        }
        return false;
    }
    /**
     * Only field id 0 marks this binding dirty. Other ids are ignored and reported as unhandled.
     */
    private boolean onBodyChanged(PairingFragmentBinding Body, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onHeaderChanged(LayoutHeaderBinding Header, int fieldId) {
        // Header changes set bit 0x2. executeBindings tests no bit for it, and the header's own
        // pass picks the change up.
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
        // Passing the owner down lets observers inside the includes follow the same lifecycle.
        header.setLifecycleOwner(lifecycleOwner);
        body.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Bit 0x4 records a new model. executeBindings() forwards it to the body when 0x4 or 0x8 is set.
     */
    @Override
    public void setViewModel(HotspotViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        // 18 is the same property id that setVariable routes here.
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 18:
                // A value of another type makes this cast throw ClassCastException. Ids other than
                // 18 return false.
                setViewModel((HotspotViewModel) variable);
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Flags are copied and cleared under the lock. A setter that runs during this pass then
        // sets bits for the next pass instead of losing them.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        HotspotViewModel viewModel = this.viewModel;
        // 0xc is 0x4 (new model) or 0x8 (full rebind).
        if ((dirtyFlags & 0xcL) != 0) {
            // Example: after construction the mask is 8, and 8 & 0xc = 8, so the body gets the
            // current model, which is null if none was set yet.
            body.setViewModel(viewModel);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            header.setEnabledFlag(true);
            header.setVisibleFlag(true);
            // The strings are resolved from the root view's resources each time 0x8 is seen, not
            // cached.
            header.setPrimaryText(getRoot().getResources().getString(R.string.same_wifi));
            header.setSecondaryText(getRoot().getResources().getString(R.string.connections));
        }
        // The includes run their pending work after receiving the values above, so those values
        // apply in this pass.
        ViewDataBinding.executeBindingsOn(header);
        ViewDataBinding.executeBindingsOn(body);
    }
}
