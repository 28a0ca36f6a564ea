/*
 * Binds the pairing step to a LocationViewModel's locationData and switches the step between a
 * connected and a not-connected look. setViewModel and locationData changes set dirty bits.
 * executeBindings takes those bits under a lock, registers the current LiveData and compares its
 * DeviceStatus state with ServiceState.CONNECTED. It applies the result to the button and subtitle
 * visibility and to the camera connection include. The constructor unpacks a nine-slot mapped
 * array and starts with a full rebind. The include is invalidated, given the lifecycle owner and
 * executed along with this binding.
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

import app.connectivity.DeviceStatus;
import app.location.ServiceState;
import app.setup.LocationViewModel;
import de.melledor.cop.zx1companion.googleplay.R;

/**
 * Binds pairingModel.locationData to the two buttons, the subtitle and the camera-connection
 * include. Bits: 0x1 include changed, 0x2 locationData, 0x4 view model, 0x8 full rebind. Mask 0xe
 * covers the last three.
 */
public class LayoutBodyLocationSecondStepBindingImpl extends LayoutBodyLocationSecondStepBinding {

    private static final ViewDataBinding.IncludedLayouts INCLUDES;
    private static final SparseIntArray VIEW_IDS;

    static {
        // Nine slots: 0 is the root, 1 to 3 are the secondary button, subtitle and primary button,
        // 4 is the camera include, and 5 to 8 are id-mapped views. The constructor casts rely on
        // this order.
        INCLUDES = new ViewDataBinding.IncludedLayouts(9);
        // Only the camera connection layout is included, at slot 4 under the root. It is the one
        // child binding this class forwards calls to.
        INCLUDES.setIncludes(0, new String[]{"layout_camera_connection"}, new int[]{4},
                new int[]{R.layout.layout_camera_connection});
        VIEW_IDS = new SparseIntArray();
        // The constructor casts slot 5 into stepNumberText, 6 into titleText, 7 into statusImage
        // and 8 into barrier.
        VIEW_IDS.put(R.id.stepNumber, 5);
        VIEW_IDS.put(R.id.pairing_text, 6);
        VIEW_IDS.put(R.id.pairing_image, 7);
        VIEW_IDS.put(R.id.buttonBarrier, 8);
    }

    private final ConstraintLayout rootLayout;
    private long mDirtyFlags;

    public LayoutBodyLocationSecondStepBindingImpl(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 9, INCLUDES, VIEW_IDS));
    }

    private LayoutBodyLocationSecondStepBindingImpl(DataBindingComponent bindingComponent, View view, Object[] objects) {
        // A local field count of 2 matches the two slots onFieldChange handles: 0 for the include
        // and 1 for the locationData LiveData.
        super(bindingComponent, view, 2, (Barrier) objects[8], (Button) objects[3], (Button) objects[1], (LayoutCameraConnectionBinding) objects[4],
                (ImageView) objects[7], (TextView) objects[6], (TextView) objects[2], (TextView) objects[5]);
        // This is set after super() and then replaced by 0x8 in invalidateAll(), so the binding reports dirty
        // from construction onward.
        mDirtyFlags = -1L;
        // Only the root and the views this binding writes to have their tags cleared. Id-mapped
        // views keep theirs.
        primaryButton.setTag(null);
        secondaryButton.setTag(null);
        setContainedBinding(cameraConnection);
        rootLayout = (ConstraintLayout) objects[0];
        rootLayout.setTag(null);
        subtitleText.setTag(null);
        setRootTag(view);
        // Called last, after every field and the include are in place, because it invalidates the
        // include and requests a rebind.
        invalidateAll();
    }

    /**
     * No mask in executeBindings() tests 0x1, so an include change only marks this binding dirty.
     */
    private boolean onChangeCameraConnection(LayoutCameraConnectionBinding cameraConnectionBinding, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeConnectionState(LiveData<DeviceStatus> data, int fieldId) {
        // Only fieldId 0 counts, and other ids return false and cause no rebind. 0x2 is inside
        // mask 0xe, so the next pass rereads the DeviceStatus.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return cameraConnection.hasPendingBindings();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning 0x8 rather than ORing loses nothing, because 0x8 alone passes mask 0xe,
            // and 0xe is the only mask executeBindings tests.
            mDirtyFlags = 0x8L;
        }
        cameraConnection.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object componentObject, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeCameraConnection((LayoutCameraConnectionBinding) componentObject, fieldId);
            case 1:
                // The cast is to the LiveData registered under id 1 in executeBindings. A true
                // result lets ViewDataBinding schedule a rebind.
                return onChangeConnectionState((LiveData<DeviceStatus>) componentObject, fieldId);
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The include gets the same owner, so LiveData bound inside it follows this binding's
        // lifecycle.
        cameraConnection.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void setViewModel(LocationViewModel viewModel) {
        pairingModel = viewModel;
        synchronized (this) {
            // 0x4 is inside mask 0xe, so the requested pass moves the LiveData registration to the
            // new model's locationData.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }


    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 18:
                setViewModel((LocationViewModel) variable);
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copying and zeroing under the lock means bits set during this pass survive for the
            // next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        LocationViewModel viewModel = pairingModel;
        int primaryVisibility = 0;
        int connectedVisibility;
        boolean connected;
        if ((dirtyFlags & 0xeL) != 0L) {
            LiveData<DeviceStatus> liveData = null;
            if (viewModel != null) {
                // read pairingModel.locationData
                liveData = viewModel.locationData;
            }
            // Id 1 must stay the slot that onFieldChange() routes to onChangeConnectionState.
            updateLiveDataRegistration(1, liveData);
            DeviceStatus deviceStatus = null;
            if (liveData != null) {
                // read pairingModel.locationData.getValue()
                deviceStatus = liveData.getValue();
            }
            // read pairingModel.locationData.getValue().state == ServiceState.CONNECTED
            connected = (deviceStatus != null ? deviceStatus.state : null) == ServiceState.CONNECTED;

            if ((dirtyFlags & 0xeL) != 0L) {
                if (connected) {
                    dirtyFlags |= 0x20L;
                    dirtyFlags |= 0x80L;
                } else {
                    dirtyFlags |= 0x10L;
                    dirtyFlags |= 0x40L;
                }
            }
            // 8 is View.GONE. When connected, the primary button shows and the secondary button
            // and subtitle are gone. When not connected, including a null model or value, the
            // reverse holds.
            connectedVisibility = connected ? 8 : View.VISIBLE;
            // Example: a status with state CONNECTED gives primaryVisibility 0 and
            // connectedVisibility 8. Any other state, or the null fallback from a missing value,
            // gives 8 and 0.
            if (!connected) {
                primaryVisibility = 8;
            }
        } else {
            // These defaults are never applied, because without a 0xe bit executeBindings() writes nothing to
            // the views.
            connectedVisibility = 0;
            connected = false;
        }

        if ((dirtyFlags & 0xeL) != 0L) {
            this.primaryButton.setVisibility(primaryVisibility);
            this.secondaryButton.setVisibility(connectedVisibility);
            // The include receives the same flag that chose the visibilities, so its look stays in
            // step with the buttons.
            this.cameraConnection.setConnected(connected);
            this.subtitleText.setVisibility(connectedVisibility);
        }
        // Runs every pass, after setConnected, so the include applies the new flag in this same
        // pass.
        ViewDataBinding.executeBindingsOn(this.cameraConnection);
    }
}
