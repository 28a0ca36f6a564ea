/*
 * Binds the geotagging row. It reads the pairing status LiveData and the geotagging toggle from
 * ExclusiveToggleViewModel, then pushes an enabled flag, a title and the toggle state into the two
 * included bindings. Change callbacks and setters only set bits in mDirtyFlags under a lock and
 * request a rebind. executeBindings later takes and clears those bits, re-reads just the sources
 * whose masks are hit, re-registers observers on them and then runs the included bindings. The
 * constructor ends with invalidateAll, so the first pass writes every view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import app.connectivity.DeviceStatus;
import app.location.ServiceState;
import app.setup.ExclusiveToggleViewModel;
import de.melledor.cop.zx1companion.googleplay.R;

/**
 * Row binding for geotagging: a status-row include and a toggle include, both driven by
 * ExclusiveToggleViewModel. Dirty bits: 0x1 row include, 0x2 pairingData, 0x4 geotaggingToggle, 0x8
 * toggle include, 0x10 view model, 0x20 full rebind. 0x40 and 0x80 are set only inside executeBindings().
 */
public class LayoutSetupGeotaggingGroupBindingImpl extends LayoutSetupGeotaggingGroupBinding {

    /**
     * Five slots: 0 is the root, 1 and 2 are the two includes, and 3 and 4 are the id-mapped
     * guideline and text. The constructor casts rely on this order.
     */
    private static final ViewDataBinding.IncludedLayouts INCLUDES = new ViewDataBinding.IncludedLayouts(5);
    private static final SparseIntArray VIEW_IDS;

    static {
        // Both includes sit in the root (slot 0). The status row lands in slot 1 and the
        // geotagging toggle in slot 2, the indexes the private constructor casts.
        INCLUDES.setIncludes(0, new String[]{"layout_status_row", "layout_toggle_button_geotagging"}, new int[]{1, 2}, new int[]{R.layout.layout_status_row, R.layout.layout_toggle_button_geotagging});
        VIEW_IDS = new SparseIntArray();
        VIEW_IDS.put(R.id.guidelineVerticalCenter, 3);
        VIEW_IDS.put(R.id.selectToEnableGeotaggingText, 4);
    }

    private final ConstraintLayout rootLayout;
    /**
     * All bits are set until invalidateAll() in the constructor replaces them with 0x20, so the binding never
     * reads as clean before its first bind.
     */
    private long mDirtyFlags = -1L;

    public LayoutSetupGeotaggingGroupBindingImpl(DataBindingComponent bindingComponent, View view) {
        // mapBindings walks the inflated view once and returns the five slots described by
        // INCLUDES and VIEW_IDS. The private constructor then casts them by index.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 5, INCLUDES, VIEW_IDS));
    }

    private LayoutSetupGeotaggingGroupBindingImpl(DataBindingComponent bindingComponent, View view, Object[] objects) {
        // 4 matches local field ids 0 to 3, which onFieldChange() dispatches.
        super(bindingComponent, view, 4, (LayoutToggleButtonGeotaggingBinding) objects[2], (Guideline) objects[3],
                (StatusRowBinding) objects[1],
                (TextView) objects[4]);
        // Each include becomes a contained binding, so its rebind requests are routed through this
        // binding.
        setContainedBinding(iconInclude);
        setContainedBinding(rowInclude);
        rootLayout = (ConstraintLayout) objects[0];
        // Clears the marker tag that mapBindings used to locate the root view.
        rootLayout.setTag(null);
        // Attaches this binding to the root view so it can be looked up from that view later.
        setRootTag(view);
        // Called last, after every field is assigned, because it requests a rebind that reads
        // them.
        invalidateAll();
    }

    /**
     * No mask in executeBindings() tests 0x8 or 0x1, so a change in either include only marks this binding
     * dirty.
     */
    private boolean onChangeToggleButtonState(LayoutToggleButtonGeotaggingBinding toggleBinding, int fieldId) {
        // Field id 0 means the whole observed object changed. Any other id is ignored and reported
        // as not handled.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeStatusRowState(StatusRowBinding statusRowBinding, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeLiveStatus(LiveData<DeviceStatus> data, int fieldId) {
        // Bit 0x2 is in mask 0x32, so a new pairing status value recomputes started, connected and
        // the row's enabled state.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeObservableFlag(androidx.databinding.ObservableBoolean toggle, int fieldId) {
        // Bit 0x4 is in mask 0x34, so a flip of the toggle re-reads geotaggingToggle and passes it
        // to iconInclude.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        // This binding's own bits are checked first under the lock. The includes are asked only
        // when those bits are clear, and any pending include makes the row pending.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (rowInclude.hasPendingBindings()) {
            return true;
        }
        if (iconInclude.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs. Every mask in executeBindings() contains 0x20, so no other pending
            // bit is lost.
            mDirtyFlags = 0x20L;
        }
        // The includes are reset too, so a full rebind also rewrites every view inside them.
        rowInclude.invalidateAll();
        iconInclude.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object componentObject, int fieldId) {
        // Local ids 0 to 3 map to bits 0x1, 0x2, 0x4 and 0x8. An unknown id returns false, so the
        // caller treats the change as not relevant.
        switch (localFieldId) {
            case 0:
                return onChangeStatusRowState((StatusRowBinding) componentObject, fieldId);
            case 1:
                return onChangeLiveStatus((LiveData<DeviceStatus>) componentObject, fieldId);
            case 2:
                return onChangeObservableFlag((androidx.databinding.ObservableBoolean) componentObject, fieldId);
            case 3:
                return onChangeToggleButtonState((LayoutToggleButtonGeotaggingBinding) componentObject, fieldId);
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        // Forwarded to both includes, so their LiveData observation follows the same lifecycle as
        // the pairingData observer here.
        super.setLifecycleOwner(lifecycleOwner);
        rowInclude.setLifecycleOwner(lifecycleOwner);
        iconInclude.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 18, the view model, belongs to this layout. Any other id returns false,
        // so the caller knows it was not applied.
        switch (variableId) {
            case 18:
                setViewModel((ExclusiveToggleViewModel) variable);
                return true;
        }
        return false;
    }

    @Override
    public void setViewModel(ExclusiveToggleViewModel viewModel) {
        // Stored before the dirty bit is set, so the rebind requested below sees the new model.
        mViewModel = viewModel;
        synchronized (this) {
            // 0x10 is in both 0x32 and 0x34, so a new view model re-reads both pairingData and
            // geotaggingToggle.
            mDirtyFlags |= 0x10L;
        }
        // Tells property listeners that variable 18 changed, then schedules executeBindings.
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The flags are copied and cleared under the lock. Changes arriving during the rebind
            // then set fresh bits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a local so the whole pass works with a single model.
        ExclusiveToggleViewModel viewModel = mViewModel;
        androidx.databinding.ObservableBoolean toggleButtonState = null;
        ServiceState state = null;
        boolean started = false;
        boolean statusEnabled = false;
        // 0x36 is the union of 0x32 and 0x34. It skips both reads when only the include bits 0x1
        // or 0x8 are set.
        if ((dirtyFlags & 0x36L) != 0L) {
            if ((dirtyFlags & 0x32L) != 0L) {
                LiveData<DeviceStatus> liveStatus = null;
                if (viewModel != null) {
                    // read viewModel.pairingData
                    liveStatus = viewModel.pairingData;
                }
                // Id 1 must stay the slot that onFieldChange() routes to onChangeLiveStatus.
                updateLiveDataRegistration(1, liveStatus);
                DeviceStatus status = null;
                if (liveStatus != null) {
                    // read viewModel.pairingData.getValue()
                    status = liveStatus.getValue();
                }
                if (status != null) {
                    // read viewModel.pairingData.getValue().state
                    state = status.state;
                }
                // A null view model, value or state leaves started false. Example: state CONNECTED
                // gives started false, which sets 0x40 and makes connected true, so the row is
                // enabled.
                started = state == ServiceState.STARTED;
                if ((dirtyFlags & 0x32L) != 0L) {
                    if (started) {
                        dirtyFlags |= 0x80L;
                    } else {
                        dirtyFlags |= 0x40L;
                    }
                }
            }

            // Example: a geotaggingToggle change gives 0x4. Here 0x4 & 0x34 is nonzero but 0x4 &
            // 0x32 is zero, so only the toggle is re-read and pairingData is left alone.
            if ((dirtyFlags & 0x34L) != 0L) {
                if (viewModel != null) {
                    // read viewModel.geotaggingToggle
                    toggleButtonState = viewModel.geotaggingToggle;
                }
                // Id 2 must stay the slot that onFieldChange() routes to onChangeObservableFlag.
                updateRegistration(2, toggleButtonState);
                if (toggleButtonState != null) {
                    toggleButtonState.get();
                }
            }
        }

        // the connected state is only checked when the service has not started
        boolean connected = (dirtyFlags & 0x40L) != 0L && state == ServiceState.CONNECTED;
        // The row is enabled only for STARTED or CONNECTED. Any other state, or no data at all,
        // disables it.
        if ((dirtyFlags & 0x32L) != 0L) {
            statusEnabled = started || connected;
        }

        if ((dirtyFlags & 0x34L) != 0L) {
            // Passes the ObservableBoolean object, not its value. It is null when there is no view
            // model.
            iconInclude.setToggleState(toggleButtonState);
        }
        if ((dirtyFlags & 0x32L) != 0L) {
            // This call is skipped when no status or model bit is set, so the default false in
            // statusEnabled is never pushed on its own.
            rowInclude.setStatusEnabled(statusEnabled);
        }
        // Only invalidateAll() sets 0x20, so the title is written once per full rebind and not on view model
        // changes.
        if ((dirtyFlags & 0x20L) != 0L) {
            rowInclude.setStatusTitle(getRoot().getResources().getString(R.string.geotagging));
        }
        // Includes run after their variables are set in this pass, so the new values reach their
        // views in the same pass.
        ViewDataBinding.executeBindingsOn(rowInclude);
        ViewDataBinding.executeBindingsOn(iconInclude);
    }
}
