/*
 * Drives the info row and set-up button from the pairing state in the NsdViewModel's nsdState
 * LiveData. setViewModel and LiveData changes set bits in dirtyFlags. executeBindings takes and
 * clears them, re-registers the observer on the current LiveData, reads paired, and applies the
 * row visibility and the button's enabled state. The nested info row shares lifecycle owner,
 * invalidation and pending state with this binding and is executed at the end of each pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import app.nsd.NsdData;
import app.nsd.NsdViewModel;
import de.melledor.cop.zx1companion.googleplay.R;

/** Binding for the connection info section. */
public class LayoutHomeButtonGroupBindingImpl extends LayoutHomeButtonGroupBinding {

    /**
     * Five slots: root 0, set-up button 1, included info row 2, and the two views found by id at 3
     * and 4.
     */
    private static final ViewDataBinding.IncludedLayouts INCLUDES =
            new ViewDataBinding.IncludedLayouts(5);

    /**
     * Slot 3 becomes titleText and slot 4 secondButton in the constructor; neither has its tag
     * reset.
     */
    private static final SparseIntArray SPARSE_IDS;

    static {
        INCLUDES.setIncludes(0,
                new String[] {"layout_info_row"}, new int[] {2}, new int[] {R.layout.layout_info_row});
        SPARSE_IDS = new SparseIntArray();
        SPARSE_IDS.put(R.id.whatDoYouWantToDoText, 3);
        SPARSE_IDS.put(R.id.setUpConnectionButton, 4);
    }

    private final ConstraintLayout rootLayout;
    // Bit mask of bindings that still have to be executed
    private long dirtyFlags = -1L;

    public LayoutHomeButtonGroupBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, INCLUDES, SPARSE_IDS));
    }
    private LayoutHomeButtonGroupBindingImpl(androidx.databinding.DataBindingComponent bindingComponent,
                                  View root, Object[] bindings) {
        // Two local fields: id 0 is the info row and id 1 the nsdState LiveData, matching onFieldChange().
        super(bindingComponent, root, 2
                , (InfoRowBinding) bindings[2]
                , (Button) bindings[1]
                , (Button) bindings[4]
                , (TextView) bindings[3]
        );
        setContainedBinding(infoLayout);
        this.setUpButton.setTag(null);
        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // Also true when only the info row has work, so a wait on this binding covers the child
        // too.
        synchronized (this) {
            if (dirtyFlags != 0L) {
                return true;
            }
        }
        if (infoLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * 0x8 is the full-rebind bit. Only this bit causes the info row title to be written.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 8;
        }
        // The child is invalidated together with this binding so that a full rebind refreshes its
        // views as well.
        infoLayout.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each case casts without checking, so a local field id may only ever be registered with
        // the type its case expects; a mismatch throws ClassCastException.
        switch (localFieldId) {
            case 0
                :
                return onInfoRowChanged((InfoRowBinding) object, fieldId);
            case 1
                :
                return onDataChanged((LiveData<NsdData>) object, fieldId);
        }
        return false;
    }
    /**
     * fieldId 0 is a whole-value change; any other id returns false and marks nothing.
     */
    private boolean onInfoRowChanged(InfoRowBinding InfoRow, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onDataChanged(LiveData<NsdData> Data, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // LiveData registered through updateLiveDataRegistration is observed against this owner;
        // the child gets the same owner for its own LiveData.
        super.setLifecycleOwner(lifecycleOwner);
        infoLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            // Any other variable id returns false.
            case 18:
                setViewModel((NsdViewModel) variable);
                return true;
        }
        return false;
    }

    @Override
    public void setViewModel(NsdViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            // 0x4 alone is enough: it lies in the 0xe mask, so the next pass reads nsdState from
            // the new model and moves the slot 1 observer to it.
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Bits: 0x1 info row, 0x2 nsdState value, 0x4 model, 0x8 full rebind. Copying and clearing
        // under the lock keeps a change made during this pass for the next one.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        NsdData nsdDataData = null;
        int infoLayoutRootViewVisibilityGone = 0;
        boolean setUpButtonEnabled = false;
        NsdViewModel viewModel = this.viewModel;
        LiveData<NsdData> viewModelNsdState = null;
        boolean nsdPaired = false;
        // 0xe covers a new nsdState value, a new model or a full rebind, and each of these can
        // change the pairing state.
        if ((dirtyFlags & 0xeL) != 0) {
            if (viewModel != null) {
                viewModelNsdState = viewModel.nsdState;
            }
            // Called with id 1 even when the LiveData is null. Id 1 is what onFieldChange() routes to
            // onDataChanged.
            updateLiveDataRegistration(1, viewModelNsdState);
            // A null model, null LiveData or null value all leave nsdPaired false.
            nsdDataData = viewModelNsdState != null ? viewModelNsdState.getValue() : null;
            if (nsdDataData != null) {
                nsdPaired = nsdDataData.paired;
            }
            if ((dirtyFlags & 0xeL) != 0) {
                dirtyFlags |= nsdPaired ? 0x20L:
                        0x10L;
            }
            // Paired: info row INVISIBLE (4, keeps its space) and set-up button enabled. Not
            // paired: row VISIBLE (0) and button disabled.
            infoLayoutRootViewVisibilityGone = nsdPaired ? 4:
                    0;
            setUpButtonEnabled = nsdPaired;
        }
        if ((dirtyFlags & 0xeL) != 0) {
            // Written under the same mask as their computation, so the zero and false defaults are
            // never applied without nsdState having been read.
            this.infoLayout.getRoot().setVisibility(infoLayoutRootViewVisibilityGone);
            this.setUpButton.setEnabled(setUpButtonEnabled);
        }
        // Only a full rebind sets the title; setViewModel and nsdState changes leave it as it is.
        if ((dirtyFlags & 0x8L) != 0) {
            this.infoLayout.setTitle(getRoot().getResources().getString(R.string.info_remote_control));
        }
        // The child's pending work runs last, after setTitle, so the new title reaches its views
        // in this same pass.
        ViewDataBinding.executeBindingsOn(infoLayout);
    }
}
