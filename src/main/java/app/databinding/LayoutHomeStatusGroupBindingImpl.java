/*
 * Splits one NsdViewModel into inputs for two child bindings: connectionState feeds the geotagging
 * status and nsdState feeds the remote control status. Setters and observed changes only set bits
 * under the lock. executeBindings copies and clears the mask, re-registers whichever LiveData may
 * have changed, reads its value and writes only the affected child's inputs, then executes both
 * children. Invalidation, pending state and lifecycle owner are forwarded to both children.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import app.nsd.NsdData;
import app.nsd.NsdViewModel;
import app.connectivity.DeviceStatus;
import app.location.ServiceState;
import de.melledor.cop.zx1companion.googleplay.R;

/**
 * Feeds two included status bindings from two LiveData fields of the NsdViewModel. Bits: 0x1
 * geotagging child, 0x2 connectionState, 0x4 remote child, 0x8 nsdState, 0x10 view model, 0x20
 * full rebind.
 */
public class LayoutHomeStatusGroupBindingImpl extends LayoutHomeStatusGroupBinding {

    /**
     * There are 4 slots: 0 is the root, 1 the remote control include, 2 the geotagging include and
     * 3 the guideline.
     */
    private static final ViewDataBinding.IncludedLayouts INCLUDES = new ViewDataBinding.IncludedLayouts(4);
    /**
     * Only the guideline is found by id; the two includes are placed through INCLUDES.
     */
    private static final SparseIntArray VIEWS_WITH_IDS;

    static {
        // Both includes hang directly off the root, which is slot 0.
        INCLUDES.setIncludes(0, new String[] {"layout_status_stack_remote_control", "layout_status_stack_geotagging"}, new int[] {1, 2}, new int[] {R.layout.layout_status_stack_remote_control, R.layout.layout_status_stack_geotagging});
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.guidelineVerticalCenter, 3);
    }

    private final ConstraintLayout rootLayout;
    /**
     * Starts with every bit set, so the binding reports pending work until its first pass; the
     * constructor's invalidateAll narrows it to 0x20.
     */
    private long dirtyFlags = -1;

    public LayoutHomeStatusGroupBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root_) {
        this(bindingComponent, root_, mapBindings(bindingComponent, root_, 4, INCLUDES, VIEWS_WITH_IDS));
    }
    private LayoutHomeStatusGroupBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root_, Object[] bindings) {
        // There are 4 local fields, matching onFieldChange: 0 geotaggingStatus, 1 connectionState,
        // 2 remoteControlStatus, 3 nsdState. Slots 1 and 3 are registered in executeBindings.
        super(bindingComponent, root_, 4
            , (Guideline) bindings[3]
            , (LayoutStatusStackGeotaggingBinding) bindings[2]
            , (LayoutStatusStackRemoteControlBinding) bindings[1]
        );
        // Both includes are marked as contained bindings before invalidateAll, which then reaches
        // them.
        setContainedBinding(geotaggingStatus);
        setContainedBinding(remoteControlStatus);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root_);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x20 is in both masks 0x32 and 0x38, so a full rebind rereads both LiveData fields.
            dirtyFlags = 0x20L;
        }
        // Children are invalidated with the parent so their own views refresh; their pass runs at
        // the end of executeBindings.
        remoteControlStatus.invalidateAll();
        geotaggingStatus.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Any child with pending work makes the whole group pending, even when this binding's own
        // mask is zero.
        if (remoteControlStatus.hasPendingBindings()) {
            return true;
        }
        if (geotaggingStatus.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override

    public void setLifecycleOwner(androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // Both children get the owner as well, since LiveData registered by a child is observed
        // against that child's owner.
        super.setLifecycleOwner(lifecycleOwner);
        remoteControlStatus.setLifecycleOwner(lifecycleOwner);
        geotaggingStatus.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slots 0 and 2 hold the child bindings and are cast unchecked, so they must never be
        // registered with anything else.
        switch (localFieldId) {
            case 0 :
                return onChangeGeotaggingStatus((LayoutStatusStackGeotaggingBinding) object, fieldId);
            case 1 :
                // This cast depends on slot 1 only ever being registered with the connectionState
                // LiveData.
                return onChangeStatusItem((LiveData<DeviceStatus>) object, fieldId);
            case 2 :
                return onChangeRemoteControlStatus((LayoutStatusStackRemoteControlBinding) object, fieldId);
            case 3 :
                return onChangeRemoteControlState((LiveData<NsdData>) object, fieldId);
        }
        return false;
    }
    /**
     * fieldId 0 is a whole-value change; other ids are ignored and return false. The three
     * handlers below follow the same rule.
     */
    private boolean onChangeGeotaggingStatus(LayoutStatusStackGeotaggingBinding geotaggingStatus, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeStatusItem(LiveData<DeviceStatus> statusItem, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeRemoteControlStatus(LayoutStatusStackRemoteControlBinding remoteControlStatus, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeRemoteControlState(LiveData<NsdData> remoteControlState, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(NsdViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // A new model triggers both LiveData branches, because 0x10 is in 0x32 and 0x38.
            dirtyFlags |= 0x10L;
        }
        // Listeners are notified before the rebind is scheduled.
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any other variable id returns false.
        switch (variableId) {
            case 18:
                setViewModel((NsdViewModel) variable);
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // A bit set by another thread after the copy stays in this.dirtyFlags and is handled in
        // the next pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        LiveData<DeviceStatus> liveDataConnectionState = null;
        DeviceStatus connectionState = null;
        LiveData<NsdData> livedataRemoteControlState = null;
        NsdData remoteControlState = null;
        // Read once into a local, so both branches use the same model even if setViewModel
        // replaces it during this pass.
        final NsdViewModel viewModel = this.viewModel;
        String firstDetail = null;
        String secondDetail = null;
        ServiceState stateToReturn = null;
        boolean loadNSDDataIsPaired = false;
        boolean loadNSDDataWifiIsHotspot = false;
        // 0x3a is 0x20 | 0x10 | 0x8 | 0x2, meaning at least one LiveData has to be read again.
        if ((dirtyFlags & 0x3aL) != 0) {
            // 0x32 is full rebind, a new model, or a connectionState change.
            if ((dirtyFlags & 0x32L) != 0) {
                if (viewModel != null) {
                    liveDataConnectionState = viewModel.connectionState;
                }
                // The registration is updated even when the value is null. A null unregisters slot
                // 1, so after switching to a null model the old LiveData no longer triggers
                // rebinds.
                updateLiveDataRegistration(1, liveDataConnectionState);
                if (liveDataConnectionState != null) {
                    connectionState = liveDataConnectionState.getValue();
                }
                // With no model, no LiveData or no value, all three stay null and are pushed to
                // geotaggingStatus as nulls.
                if (connectionState != null) {
                    stateToReturn = connectionState.state;
                    secondDetail = connectionState.secondDetail;
                    firstDetail = connectionState.firstDetail;
                }
            }
            // 0x38 is full rebind, a new model, or an nsdState change.
            if ((dirtyFlags & 0x38L) != 0) {
                if (viewModel != null) {
                    livedataRemoteControlState = viewModel.nsdState;
                }
                // Slot 3 follows the same rule as slot 1: a null model unregisters the observer on
                // the old nsdState.
                updateLiveDataRegistration(3, livedataRemoteControlState);
                if (livedataRemoteControlState != null) {
                    remoteControlState = livedataRemoteControlState.getValue();
                }
                // Without data, both flags stay false, so the remote control shows as not
                // connected and not a hotspot.
                if (remoteControlState != null) {
                    loadNSDDataIsPaired = remoteControlState.paired;
                    loadNSDDataWifiIsHotspot = remoteControlState.wifiIsHotspot;
                }
            }
        }
        // Each child's inputs are set only when its own source may have changed. A change to one
        // LiveData does not rewrite the other child.
        if ((dirtyFlags & 0x32L) != 0) {
            // Example: a connectionState change alone gives mask 0x2; 0x2 & 0x32 is nonzero, so
            // these three setters run, while 0x2 & 0x38 is zero and remoteControlStatus keeps its
            // inputs.
            this.geotaggingStatus.setHeaderText(firstDetail);
            this.geotaggingStatus.setDetailText(secondDetail);
            this.geotaggingStatus.setConnectionState(stateToReturn);
        }
        if ((dirtyFlags & 0x38L) != 0) {
            // Example: a new model sets 0x10, which is in both 0x32 and 0x38, so both children are
            // rewritten; if its nsdState holds no value, both setters here receive false.
            this.remoteControlStatus.setIsConnected(loadNSDDataIsPaired);
            this.remoteControlStatus.setIsHotspot(loadNSDDataWifiIsHotspot);
        }
        // Child changes (0x1, 0x4) need no inputs of their own here. Executing the children below
        // rebinds them either way.
        ViewDataBinding.executeBindingsOn(remoteControlStatus);
        // Both children run on every pass, after their inputs are set above.
        ViewDataBinding.executeBindingsOn(geotaggingStatus);
    }
}
