/*
 * Binds the location status step to a LocationViewModel. setViewModel and changes in the model's
 * locationData LiveData set dirty bits. executeBindings takes those bits under a lock and reads
 * the current DeviceStatus. It hands that status to the Bluetooth and location status includes,
 * and on an error it hides the header include and disables Next. It then runs the three includes'
 * own bindings. invalidateAll, hasPendingBindings and setLifecycleOwner always reach all three
 * includes as well as this binding.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import app.connectivity.DeviceStatus;
import de.melledor.cop.zx1companion.googleplay.R;
import app.setup.LocationViewModel;

/**
 * Shows the location step and passes the model's locationData to the Bluetooth and location rows.
 * It hides the header and disables Next when that status reports an error.
 */
public class LayoutBodyLocationFirstStepBindingImpl extends LayoutBodyLocationFirstStepBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // mapBindings fills these nine slots and the constructor casts each one by index, so a
        // change here must move the casts with it.
        sIncludes = new ViewDataBinding.IncludedLayouts(9);
        // Three layouts are included in slots 2 to 4, and slots 5 to 8 are found by their ids.
        // Slots 0 and 1 are left for the root and the Next button.
        sIncludes.setIncludes(0, new String[]{"layout_status_stack_bluetooth", "layout_status_stack_location", "layout_info_row"}, new int[]{2, 3, 4}, new int[]{R.layout.layout_status_stack_bluetooth, R.layout.layout_status_stack_location, R.layout.layout_info_row});
        sViewsWithIds = new SparseIntArray();
        // The constructor puts slot 5 into guideline, slot 6 into stepText, slot 7 into titleText
        // and slot 8 into bodyText.
        sViewsWithIds.put(R.id.guidelineVerticalCenter, 5);
        sViewsWithIds.put(R.id.stepNumber, 6);
        sViewsWithIds.put(R.id.pairing_text, 7);
        sViewsWithIds.put(R.id.skipLink, 8);
    }
    /**
     * Bits: 0x1 locationData, 0x2 info include, 0x4 header include, 0x8 location include, 0x10
     * view model, 0x20 full rebind. 0x40 and 0x80 only record the error branch inside
     * executeBindings.
     */
    private long mDirtyFlags = -1L;
    private final ConstraintLayout mRoot;

    public LayoutBodyLocationFirstStepBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the inflated view tree once and returns the array that the private
        // constructor unpacks.
        this(bindingComponent, root
                , ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds)
        );
    }

    private LayoutBodyLocationFirstStepBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count of 4 covers slot 0 for the locationData LiveData and slots 1 to 3 for the
        // includes, the same ids onFieldChange switches on.
        super(bindingComponent, root, 4
                , (Guideline) bindings[5]
                , (InfoRowBinding) bindings[4]
                , (StatusBluetoothBinding) bindings[2]
                , (LayoutStatusStackLocationBinding) bindings[3]
                , (Button) bindings[1]
                , (TextView) bindings[7]
                , (TextView) bindings[8]
                , (TextView) bindings[6]
        );
        // bind members
        this.setContainedBinding(this.headerInclude);
        this.setContainedBinding(this.infoInclude);
        this.setContainedBinding(this.locationInclude);
        this.mRoot = (ConstraintLayout) bindings[0];
        // Slot 0 is the root and slot 1 the Next button. Clearing their tags removes the binding
        // markers mapBindings used to find them.
        this.mRoot.setTag(null);
        this.nextButton.setTag(null);
        setRootTag(root);
        // Called last, so every field and include is set before the first full rebind is
        // requested.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Any included binding with pending work makes this binding pending too.
        if (this.infoInclude.hasPendingBindings()) {
            return true;
        }
        if (this.locationInclude.hasPendingBindings()) {
            return true;
        }
        if (this.headerInclude.hasPendingBindings()) {
            return true;
        }
        return false;
    }
    @Override
    public void invalidateAll() {
        // Assigning 0x20 instead of ORing loses nothing. 0x20 passes both masks in
        // executeBindings, and the dropped bits would select no further work.
        synchronized(this) {
            // Each included binding keeps its own flags and is invalidated separately.
            mDirtyFlags = 0x20L;
        }
        this.infoInclude.invalidateAll();
        this.locationInclude.invalidateAll();
        this.headerInclude.invalidateAll();
        // The rebind is requested after the includes are invalidated, so the pass that follows
        // also executes their bindings.
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 must match the updateLiveDataRegistration(0, ...) call in executeBindings.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelStatusLiveData((LiveData) object, fieldId);
            case 1 :
                return onChangeInfoInclude((StatusBluetoothBinding) object, fieldId);
            case 2 :
                return onChangeHeaderInclude((InfoRowBinding) object, fieldId);
            case 3 :
                return onChangeLocationInclude((LayoutStatusStackLocationBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelStatusLiveData(LiveData<DeviceStatus> ViewModelStatusLiveData, int fieldId) {
        // Only fieldId 0 marks this binding dirty, and other ids return false and cause no rebind.
        // 0x1 is inside mask 0x31, so the next pass rereads locationData.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }
    private boolean onChangeInfoInclude(StatusBluetoothBinding InfoInclude, int fieldId) {
        // 0x2, like 0x4 and 0x8 below, is outside every mask in executeBindings. It only keeps the
        // binding pending until the next pass, which still runs the include through
        // executeBindingsOn.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
                return true;
            }
        }
        return false;
    }
    private boolean onChangeHeaderInclude(InfoRowBinding HeaderInclude, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
                return true;
            }
        }
        return false;
    }
    private boolean onChangeLocationInclude(LayoutStatusStackLocationBinding LocationInclude, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
                return true;
            }
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        // Forwarded so that LiveData bound inside each include follows the same lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        this.infoInclude.setLifecycleOwner(lifecycleOwner);
        this.locationInclude.setLifecycleOwner(lifecycleOwner);
        this.headerInclude.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void setViewModel(LocationViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x10 is inside mask 0x31, so the next pass moves the LiveData registration from any
            // previous model to this one.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }


    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 18:
                // A value that is not a LocationViewModel throws ClassCastException. Unknown ids
                // return false, so the caller knows nothing was set.
                setViewModel((LocationViewModel) variable);
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and zeroed in one locked step, so a change arriving during this
        // pass sets fresh bits and is handled on the next one.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        LocationViewModel viewModel = mViewModel;
        DeviceStatus viewModelStatusLiveDataValue = null;
        // 0 is View.VISIBLE, so the header stays shown unless an error is found.
        int headerVisibility = 0;
        // 0x31 covers locationData, view model and full rebind. Changes reported only by the
        // includes (0x2 to 0x8) do not re-read the status.
        long statusDirty = dirtyFlags & 0x31L;
        boolean nextEnabled;

        if (statusDirty != 0) {
            LiveData<DeviceStatus> viewModelStatusLiveData;
            if (viewModel != null) {
                viewModelStatusLiveData = viewModel.locationData;
            } else {
                viewModelStatusLiveData = null;
            }
            // Moves the observer to the current model's LiveData, or drops it when the model is
            // null.
            updateLiveDataRegistration(0, viewModelStatusLiveData);
            if (viewModelStatusLiveData != null) {
                viewModelStatusLiveDataValue = viewModelStatusLiveData.getValue();
            }
            boolean hasError;
            // No model, no LiveData or no value yet all count as no error. In that case Next is
            // enabled and the header stays visible.
            if (viewModelStatusLiveDataValue != null) {
                hasError = viewModelStatusLiveDataValue.hasError();
            } else {
                hasError = false;
            }
            if (statusDirty != 0) {
                dirtyFlags |= hasError ? 0x80L : 0x40L;
            }
            nextEnabled = !hasError;
            // Example: a status whose hasError() is true leaves nextEnabled false and
            // headerVisibility 8, so the header disappears and Next is disabled. A status without
            // an error keeps 0 and true.
            if (hasError) {
                // View.GONE
                headerVisibility = 8;
            }
        } else {
            // Not applied, because the 0x31 test below also fails on this path.
            nextEnabled = false;
        }
        if ((dirtyFlags & 0x31L) != 0) {
            this.headerInclude.getRoot().setVisibility(headerVisibility);
            // Both rows receive the same status object. It is null when no value has been
            // published yet.
            this.infoInclude.setState(viewModelStatusLiveDataValue);
            this.locationInclude.setState(viewModelStatusLiveDataValue);
            this.nextButton.setEnabled(nextEnabled);
        }
        // The header title is a fixed resource string, so it is only set on a full rebind.
        if ((dirtyFlags & 0x20L) != 0) {
            this.headerInclude.setTitle(getRoot().getResources().getString(R.string.you_are_almost_done_tap_next));
        }
        // Runs after the new state has been handed to the includes, so they update in this same
        // pass.
        ViewDataBinding.executeBindingsOn(this.infoInclude);
        ViewDataBinding.executeBindingsOn(this.locationInclude);
        // The header include runs last, after setTitle, so a full rebind shows the title in this
        // same pass.
        ViewDataBinding.executeBindingsOn(this.headerInclude);
    }

}
