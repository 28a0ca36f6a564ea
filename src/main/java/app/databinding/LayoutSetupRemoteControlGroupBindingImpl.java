/*
 * Binds the remote-control group. It reads two ObservableBoolean toggles and a pairing status
 * LiveData from ExclusiveToggleViewModel and feeds them to the hotspot toggle, wifi toggle and
 * status row includes. Change callbacks and setViewModel only set bits in mDirtyFlags under a lock
 * and request a rebind. executeBindings takes and clears the bits, re-reads each source whose mask
 * is hit, re-registers it under its local id and then runs all three includes. invalidateAll at
 * the end of the constructor makes the first pass write everything, including the title.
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

import app.nsd.NsdData;
import app.setup.ExclusiveToggleViewModel;
import de.melledor.cop.zx1companion.googleplay.R;

/**
 * Local ids: 0 viewModel.wifiToggle (0x1), 1 hotspot include (0x2), 2 viewModel.hotspotToggle
 * (0x4), 3 wifi include (0x8), 4 statusData (0x10), 5 status row include (0x20). 0x40 marks the
 * view model and 0x80 a full rebind.
 */
public class LayoutSetupRemoteControlGroupBindingImpl extends LayoutSetupRemoteControlGroupBinding {

    private static final ViewDataBinding.IncludedLayouts INCLUDES;
    private static final SparseIntArray VIEW_IDS;

    static {
        // Six slots: 0 is the root, 1 to 3 are the status row, hotspot and wifi includes, and 4
        // and 5 are the id-mapped guideline and text.
        INCLUDES = new ViewDataBinding.IncludedLayouts(6);
        // Includes are attached to the root (slot 0). The status row, hotspot and wifi includes go
        // to slots 1, 2 and 3, the order the private constructor casts in.
        INCLUDES.setIncludes(0, new String[]{ "layout_status_row", "layout_toggle_button_hotspot", "layout_toggle_button_wifi" },
                new int[]{1, 2, 3}, new int[]{R.layout.layout_status_row, R.layout.layout_toggle_button_hotspot, R.layout.layout_toggle_button_wifi });
        VIEW_IDS = new SparseIntArray();
        VIEW_IDS.put(R.id.guidelineVerticalCenter, 4);
        VIEW_IDS.put(R.id.selectToEnableRemoteControlText, 5);
    }

    private final ConstraintLayout rootLayout;
    /**
     * Starts with all bits set, so the binding reports pending work until invalidateAll in the
     * constructor narrows it to 0x80.
     */
    private long mDirtyFlags = -1L;

    public LayoutSetupRemoteControlGroupBindingImpl(DataBindingComponent bindingComponent, View view) {
        // mapBindings returns six slots built from INCLUDES and VIEW_IDS. The private constructor
        // casts them by index.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 6, INCLUDES, VIEW_IDS));
    }

    private LayoutSetupRemoteControlGroupBindingImpl(DataBindingComponent bindingComponent, View view, Object[] objects) {
        // 6 matches local field ids 0 to 5, which onFieldChange() dispatches.
        super(bindingComponent, view, 6, (LayoutToggleButtonHotspotBinding) objects[2], (Guideline) objects[4],
                (StatusRowBinding) objects[1], (LayoutToggleButtonWifiBinding) objects[3],
                (TextView) objects[5]);
        // Each include becomes a contained binding, so its rebind requests are routed through this
        // binding.
        setContainedBinding(hotspotToggle);
        setContainedBinding(statusRow);
        rootLayout = (ConstraintLayout) objects[0];
        // Clears the marker tag that mapBindings used to locate the root view.
        rootLayout.setTag(null);
        setContainedBinding(wifiToggle);
        setRootTag(view);
        // Runs last, after all fields are assigned, since it requests a rebind that reads them.
        invalidateAll();
    }

    /**
     * The include bits 0x2, 0x8 and 0x20 appear in no mask in executeBindings(), so these changes only mark this
     * binding dirty.
     */
    private boolean onChangeHotspotToggle(LayoutToggleButtonHotspotBinding hotspotToggle, int fieldId) {
        // Only field id 0, meaning the whole object changed, is handled. Other ids return false.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeStatusRow(StatusRowBinding statusRowBinding, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeWifiToggle(LayoutToggleButtonWifiBinding wifiToggle, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    /**
     * Id 2 holds viewModel.hotspotToggle. Its bit 0x4 drives hotspotToggle.setToggleState.
     */
    private boolean onChangeObservableFlag(androidx.databinding.ObservableBoolean toggle, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeWifiState(LiveData<NsdData> data, int fieldId) {
        // Bit 0x10 is in mask 0xd0, so a new statusData value re-reads paired and updates the
        // status row's enabled state.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    /**
     * Id 0 holds viewModel.wifiToggle. Its bit 0x1 drives wifiToggle.setState.
     */
    private boolean onChangeHotspotFlag(androidx.databinding.ObservableBoolean toggle, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        // Checks this binding's own bits under the lock first, then each include in turn. Any
        // pending include makes the whole group pending.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (statusRow.hasPendingBindings()) {
            return true;
        }
        if (hotspotToggle.hasPendingBindings()) {
            return true;
        }
        if (wifiToggle.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs. Every mask in executeBindings() contains 0x80, so no other pending
            // bit is lost.
            mDirtyFlags = 0x80L;
        }
        // Each include is fully invalidated too, so a full rebind rewrites their views as well.
        statusRow.invalidateAll();
        hotspotToggle.invalidateAll();
        wifiToggle.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object componentObject, int fieldId) {
        // An unknown local id returns false, so the caller treats the change as not relevant.
        switch (localFieldId) {
            case 0:
                return onChangeHotspotFlag((androidx.databinding.ObservableBoolean) componentObject, fieldId);
            case 1:
                return onChangeHotspotToggle((LayoutToggleButtonHotspotBinding) componentObject, fieldId);
            case 2:
                return onChangeObservableFlag((androidx.databinding.ObservableBoolean) componentObject, fieldId);
            case 3:
                return onChangeWifiToggle((LayoutToggleButtonWifiBinding) componentObject, fieldId);
            case 4:
                return onChangeWifiState((LiveData<NsdData>) componentObject, fieldId);
            case 5:
                return onChangeStatusRow((StatusRowBinding) componentObject, fieldId);
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        // Forwarded to all includes, so the statusData LiveData observation here and any inside
        // the includes follow this owner.
        super.setLifecycleOwner(lifecycleOwner);
        statusRow.setLifecycleOwner(lifecycleOwner);
        hotspotToggle.setLifecycleOwner(lifecycleOwner);
        wifiToggle.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void setViewModel(ExclusiveToggleViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // 0x40 is in masks 0xc1, 0xc4 and 0xd0, so a new view model refreshes all three
            // sources.
            mDirtyFlags |= 0x40L;
        }
        // Notifies property listeners of variable 18, then schedules executeBindings.
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            // Variable id 18 is the only one this layout accepts. Other ids return false.
            case 18:
                setViewModel((ExclusiveToggleViewModel) variable);
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // Copied to a local so one pass works with a single model.
        ExclusiveToggleViewModel viewModel = this.viewModel;
        // Both stay null when their mask is not hit. The matching setters below are skipped in
        // that case, so those nulls are never passed on.
        androidx.databinding.ObservableBoolean wifiToggleState = null, hotspotToggleState = null;
        boolean paired = false;
        // 0xd5 is the union of 0xc1, 0xc4 and 0xd0. Example: a viewModel.wifiToggle change alone
        // (0x1) re-reads only that field and calls only wifiToggle.setState.
        if ((dirtyFlags & 0xd5L) != 0L) {
            if ((dirtyFlags & 0xc1L) != 0L) {
                if (viewModel != null) {
                    // read viewModel.wifiToggle
                    wifiToggleState = viewModel.wifiToggle;
                }
                // Id 0 must stay the slot that onFieldChange() routes to onChangeHotspotFlag.
                updateRegistration(0, wifiToggleState);
                if (wifiToggleState != null) {
                    wifiToggleState.get();
                }
            }
            if ((dirtyFlags & 0xc4L) != 0L) {
                if (viewModel != null) {
                    // read viewModel.hotspotToggle
                    hotspotToggleState = viewModel.hotspotToggle;
                }
                // Id 2 must stay the slot that onFieldChange() routes to onChangeObservableFlag.
                updateRegistration(2, hotspotToggleState);
                if (hotspotToggleState != null) {
                    hotspotToggleState.get();
                }
            }

            // Example: a statusData change gives 0x10. Both 0x10 & 0xc1 and 0x10 & 0xc4 are zero,
            // so only this block runs, and only setStatusEnabled is called below.
            if ((dirtyFlags & 0xd0L) != 0L) {
                LiveData<NsdData> nsdData = null;
                if (viewModel != null) {
                    // read viewModel.statusData
                    nsdData = viewModel.statusData;
                }
                // Id 4 must stay the slot that onFieldChange() routes to onChangeWifiState.
                updateLiveDataRegistration(4, nsdData);
                NsdData nsdDataValue = null;
                if (nsdData != null) {
                    // read viewModel.statusData.getValue()
                    nsdDataValue = nsdData.getValue();
                }
                // read viewModel.statusData.getValue().paired
                if (nsdDataValue != null) {
                    // paired stays false with no view model or no value, so the status row shows
                    // as disabled.
                    paired = nsdDataValue.paired;
                }
            }
        }

        if ((dirtyFlags & 0xc4L) != 0L) {
            // Receives the ObservableBoolean object, or null when there is no view model.
            hotspotToggle.setToggleState(hotspotToggleState);
        }
        if ((dirtyFlags & 0x80L) != 0L) {
            // Only invalidateAll() sets 0x80, so the title is written once per full rebind.
            statusRow.setStatusTitle(getRoot().getResources().getString(R.string.remote_control));
        }
        if ((dirtyFlags & 0xd0L) != 0L) {
            // Called only when a status or model bit is set. Otherwise the row keeps its previous
            // enabled state.
            statusRow.setStatusEnabled(paired);
        }
        if ((dirtyFlags & 0xc1L) != 0L) {
            // Uses setState, unlike the hotspot include's setToggleState. Both receive the
            // observable, not its boolean value.
            wifiToggle.setState(wifiToggleState);
        }
        // Includes run after their variables are set, so the values set above reach their views in
        // this same pass.
        ViewDataBinding.executeBindingsOn(this.statusRow);
        ViewDataBinding.executeBindingsOn(this.hotspotToggle);
        ViewDataBinding.executeBindingsOn(this.wifiToggle);
    }

}
