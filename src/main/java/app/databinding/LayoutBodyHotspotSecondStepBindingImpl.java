/*
 * Binds the hotspot connection step to a HotspotViewModel. setViewModel and the field-change
 * callbacks set dirty bits, and executeBindings takes and clears them under a lock. It then pushes
 * the current wifi state into the info row, the wifi connectivity include and the Next button. The
 * constructor unpacks an eight-slot mapped array, clears binding tags and calls invalidateAll, so
 * the first pass is a full rebind. Both includes are invalidated, given the lifecycle owner and
 * executed along with this binding.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.connectivity.WifiStateLiveData;
import app.connectivity.WifiStatus;
import app.setup.HotspotViewModel;
import de.melledor.cop.zx1companion.googleplay.R;

/**
 * Drives the next button, the info row's visibility and the wifi connectivity child from
 * wifiStateData. Bits: 0x1 wifi child, 0x2 wifiStateData, 0x4 info row, 0x8 view model, 0x10 full
 * rebind.
 */
public class LayoutBodyHotspotSecondStepBindingImpl extends LayoutBodyHotspotSecondStepBinding {

    /**
     * There are 8 slots: 0 is the root, 1 the next button, 2 and 3 the includes, and 4 to 7 the
     * views found by id.
     */
    private static final ViewDataBinding.IncludedLayouts INCLUDES = new ViewDataBinding.IncludedLayouts(8);
    /**
     * Maps view ids to array slots, so mapBindings places the step number, pairing text, filler
     * and skip link views at slots 4, 5, 6 and 7, which the constructor casts rely on.
     */
    private static final SparseIntArray VIEWS_WITH_IDS;

    static {
        // Both includes hang off the root (slot 0). The wifi connectivity layout goes to slot 2
        // and the info row to slot 3, which the constructor casts to WifiConnectivityBinding and
        // InfoRowBinding.
        INCLUDES.setIncludes(0, new String[] {"layout_wifi_connectivity", "layout_info_row"}, new int[] {2, 3}, new int[] {R.layout.layout_wifi_connectivity, R.layout.layout_info_row});
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.stepNumber, 4);
        VIEWS_WITH_IDS.put(R.id.pairing_text, 5);
        VIEWS_WITH_IDS.put(R.id.filler, 6);
        VIEWS_WITH_IDS.put(R.id.skipLink, 7);
    }

    private final ConstraintLayout rootLayout;
    /**
     * Starts at -1 (all bits set), so the binding counts as pending even before the constructor's
     * invalidateAll narrows it to 0x10.
     */
    private long dirtyFlags = -1;

    public LayoutBodyHotspotSecondStepBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root_) {
        this(bindingComponent, root_, mapBindings(bindingComponent, root_, 8, INCLUDES, VIEWS_WITH_IDS));
    }
    private LayoutBodyHotspotSecondStepBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root_, Object[] bindings) {
        // There are 3 local fields, matching onFieldChange: 0 wifiConnectivity, 1 wifiStateData, 2
        // infoRow.
        super(bindingComponent, root_, 3
            , (View) bindings[6]
            , (InfoRowBinding) bindings[3]
            , (WifiConnectivityBinding) bindings[2]
            , (Button) bindings[1]
            , (TextView) bindings[5]
            , (TextView) bindings[7]
            , (TextView) bindings[4]
        );
        setContainedBinding(infoRow);
        setContainedBinding(wifiConnectivity);
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clearing the tags on the root and the Next button removes the markers mapBindings used
        // to find them. The button sits in slot 1, which is found by its binding tag rather than
        // by an id.
        this.rootLayout.setTag(null);
        this.nextButton.setTag(null);
        setRootTag(root_);
        // Called last, after every field is set, because it invalidates both includes and requests
        // a rebind that reads them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x10 is in the mask 0x1a, so a full rebind also rereads wifiStateData.
            dirtyFlags = 0x10L;
        }
        wifiConnectivity.invalidateAll();
        infoRow.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Own bits are read under the same lock the setters use. The includes are then asked
            // in turn, so pending work in either child also counts.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (wifiConnectivity.hasPendingBindings()) {
            return true;
        }
        if (infoRow.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override

    public void setLifecycleOwner(androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        wifiConnectivity.setLifecycleOwner(lifecycleOwner);
        infoRow.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // A true result lets ViewDataBinding schedule a rebind. An unknown slot returns false and
        // is ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeWifiConnectivity((WifiConnectivityBinding) object, fieldId);
            case 1 :
                return onChangeSetupState((WifiStateLiveData) object, fieldId);
            case 2 :
                return onChangeInfoRow((InfoRowBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeWifiConnectivity(WifiConnectivityBinding wifiConnectivity, int fieldId) {
        // Only fieldId 0 is handled, and any other id returns false, so no bit is set and no
        // rebind follows. 0x1 is outside both masks in executeBindings, so it only keeps the
        // binding pending until the next pass.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSetupState(WifiStateLiveData setupState, int fieldId) {
        // 0x2 falls inside mask 0x1a, so the next pass rereads the LiveData value and redraws the
        // views that depend on it.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeInfoRow(InfoRowBinding infoRow, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(HotspotViewModel ViewModel) {
        // The model goes into setupViewModel, which is the field executeBindings reads.
        this.setupViewModel = ViewModel;
        synchronized(this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(18);
        // The 0x8 bit set above is inside mask 0x1a, so the requested pass moves the LiveData
        // registration to the new model.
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
        // Copying and zeroing the flags in one locked step means bits set while this pass runs
        // stay for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        WifiStateLiveData liveDataSetupState = null;
        WifiStatus setupState = null;
        final HotspotViewModel setupViewModel = this.setupViewModel;
        boolean setupStateIsConnected = false;
        // 0x1a is 0x10 | 0x8 | 0x2: a full rebind, a new model or a wifiStateData change.
        if ((dirtyFlags & 0x1aL) != 0) {

                if (setupViewModel != null) {
                    // read setupViewModel.wifiStateData
                    liveDataSetupState = setupViewModel.wifiStateData;
                }
                // Registering null unregisters slot 1, so an old model's LiveData stops triggering
                // rebinds.
                updateLiveDataRegistration(1, liveDataSetupState);
                if (liveDataSetupState != null) {
                    // read setupViewModel.wifiStateData.getValue()
                    setupState = liveDataSetupState.getValue();
                }

            // A null model, null LiveData or missing value all count as not connected.
            if (setupState != null) {
                // read setupViewModel.wifiStateData.getValue().isConnected()
                setupStateIsConnected = setupState.isConnected();
            }
            if(setupStateIsConnected) {
                    dirtyFlags |= 0x40L;
            }
            else {
                    dirtyFlags |= 0x20L;
            }
        }
        if ((dirtyFlags & 0x1aL) != 0) {
        // Example: a model whose wifiStateData holds a status with isConnected() true makes the
        // info row VISIBLE and enables Next. An empty LiveData gives false, so the row is GONE and
        // Next is disabled.
        if(setupStateIsConnected) {
                // GONE rather than INVISIBLE, so the hidden info row takes up no space.
                this.infoRow.getRoot().setVisibility(android.view.View.VISIBLE);
        }
        else {
                this.infoRow.getRoot().setVisibility(android.view.View.GONE);
        }
            // May pass null. WifiConnectivityBindingImpl treats a null state as not connected.
            this.wifiConnectivity.setWifiState(setupState);
            // The next button is enabled only while wifiStateData reports a connection.
            this.nextButton.setEnabled(setupStateIsConnected);
        }
        if ((dirtyFlags & 0x10L) != 0) {
            // Runs only on a full rebind, because the title is a fixed string resource.
            this.infoRow.setTitle(getRoot().getResources().getString(R.string.you_are_almost_done_tap_next));
        }
        // The children execute after setWifiState, so the new state appears in this same pass.
        ViewDataBinding.executeBindingsOn(wifiConnectivity);
        // Both children run on every pass, whatever bits were set, so changes inside them are
        // applied even when this binding's own views stay untouched.
        ViewDataBinding.executeBindingsOn(infoRow);
    }
}
