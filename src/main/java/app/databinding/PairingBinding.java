/*
 * Drives the pairing screen from the HotspotViewModel's statusData LiveData. The paired flag
 * decides which button shows, whether the body text shows, and the connected state of the included
 * camera-connection layout. setViewModel sets bit 0x4, a LiveData change arriving through
 * onFieldChange sets 0x2, and invalidateAll sets 0x8 and also invalidates the included binding.
 * executeBindings re-registers the LiveData, derives visibilities from its current value and then
 * runs the included layout's bindings. setLifecycleOwner must be called for the LiveData
 * observation to be tied to a lifecycle; it is forwarded to the included layout as well.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import app.nsd.NsdData;
import de.melledor.cop.zx1companion.googleplay.R;
import app.setup.HotspotViewModel;

public class PairingBinding extends AbstractPairingBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // The 10 matches the slot count given to mapBindings; the camera-connection layout is
        // included under the root (slot 0) into slot 4.
        sIncludes = new ViewDataBinding.IncludedLayouts(10);
        sIncludes.setIncludes(0, new String[]{"layout_camera_connection"}, new int[]{4}, new int[]{R.layout.layout_camera_connection});
        sViewsWithIds = new SparseIntArray();
        // Slots 5 to 9 are found by view id, while slots 1 to 3 are tagged views that get bound.
        sViewsWithIds.put(R.id.stepNumber, 5);
        sViewsWithIds.put(R.id.pairing_text, 6);
        sViewsWithIds.put(R.id.pairing_image, 7);
        sViewsWithIds.put(R.id.pairing_bottom_text, 8);
        sViewsWithIds.put(R.id.buttonBarrier, 9);
    }
    /**
     * Bits: 0x1 included layout changed, 0x2 status LiveData changed, 0x4 view model set, 0x8 full
     * invalidation.
     */
    private long mDirtyFlags = -1L;
    private final ConstraintLayout mRoot;

    public PairingBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root
                , ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds)
        );
    }

    private PairingBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 8 becomes titleText, 7 iconView, 6 subtitleText, 2 bodyText and 5 stepText; local
        // field 0 is the included layout and 1 the status LiveData, matching onFieldChange.
        super(bindingComponent, root, 2
                , (Barrier) bindings[9]
                , (Button) bindings[3]
                , (Button) bindings[1]
                , (LayoutCameraConnectionBinding) bindings[4]
                , (TextView) bindings[8]
                , (ImageView) bindings[7]
                , (TextView) bindings[6]
                , (TextView) bindings[2]
                , (TextView) bindings[5]
        );
        // bind members
        this.primaryButton.setTag(null);
        this.secondaryButton.setTag(null);
        // Registers the included binding as a child of this one, so its rebinds are driven from
        // this binding.
        this.setContainedBinding(this.includedLayout);
        this.mRoot = (ConstraintLayout) bindings[0];
        this.mRoot.setTag(null);
        this.bodyText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A pass is also pending when only the included layout has unapplied changes.
        if (this.includedLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x8L;
        }
        // Invalidating the child too makes both layouts redo all their bindings on the next pass.
        this.includedLayout.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeIncludedLayout((LayoutCameraConnectionBinding) object, fieldId);
            case 1 :
                return onChangeStatusLiveData((LiveData) object, fieldId);
        }
        return false;
    }
    private boolean onChangeIncludedLayout(LayoutCameraConnectionBinding includedLayout, int fieldId) {
        // Only a whole-object notification (field id 0) marks this binding dirty; other property
        // ids are ignored.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }
    private boolean onChangeStatusLiveData(LiveData<NsdData> StatusLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
                return true;
            }
        }
        return false;
    }


    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Without forwarding, LiveData used by the included layout would have no lifecycle to
        // observe with.
        this.includedLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void setViewModel(HotspotViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        // 18 is the id setVariable dispatches to this method.
        notifyPropertyChanged(18);
        super.requestRebind();
    }


    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 18:
                setViewModel((HotspotViewModel) variable);
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        HotspotViewModel viewModel = mViewModel;
        int visibleWhenPaired = 0;
        // 0xe is 0x2 | 0x4 | 0x8, so a change of status, view model or a full invalidation
        // recomputes the views; an included-layout change (0x1) alone skips straight to the
        // child's bindings.
        long statusDirty = dirtyFlags & 0xeL;
        boolean paired;
        int visibleWhenUnpaired;

        if (statusDirty != 0) {
            NsdData viewModelStatusLiveDataValue = null;
            LiveData<NsdData> viewModelStatusLiveData;
            if (viewModel != null) {
                viewModelStatusLiveData = viewModel.statusData;
            } else {
                viewModelStatusLiveData = null;
            }
            // Observes the current model's LiveData in slot 1 and unregisters when it is null, so
            // a replaced model's old LiveData no longer triggers passes.
            updateLiveDataRegistration(1, viewModelStatusLiveData);
            if (viewModelStatusLiveData != null) {
                viewModelStatusLiveDataValue = viewModelStatusLiveData.getValue();
            }
            // A null model, a null LiveData or a null value all count as not paired.
            if (viewModelStatusLiveDataValue != null) {
                paired = viewModelStatusLiveDataValue.paired;
            } else {
                paired = false;
            }
            if (statusDirty != 0) {
                if (paired) {
                    dirtyFlags = dirtyFlags | 0x20L | 0x80L;
                } else {
                    dirtyFlags = dirtyFlags | 0x10L | 0x40L;
                }
            }
            // View.GONE is 8, View.VISIBLE is 0
            visibleWhenUnpaired = paired ? 8 : 0;
            // Example: when paired, primaryButton is shown (0) and secondaryButton and bodyText
            // are hidden (8); when unpaired, the reverse.
            if (!paired) {
                visibleWhenPaired = 8;
            }
        } else {
            // These defaults are never applied, because the block below tests the same 0xe mask.
            paired = false;
            visibleWhenUnpaired = 0;
        }
        // Applies all four view updates together, so the buttons, body text and connected state
        // always reflect the same paired value.
        if ((dirtyFlags & 0xeL) != 0) {
            this.primaryButton.setVisibility(visibleWhenPaired);
            this.secondaryButton.setVisibility(visibleWhenUnpaired);
            this.includedLayout.setConnected(paired);
            this.bodyText.setVisibility(visibleWhenUnpaired);
        }
        // Runs after setConnected, so the included layout shows the new state within this same pass.
        ViewDataBinding.executeBindingsOn(this.includedLayout);
    }

}
