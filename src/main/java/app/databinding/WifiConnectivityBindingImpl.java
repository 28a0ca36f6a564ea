/*
 * Concrete binding that turns one WifiStatus into view state: setWifiState stores the value, marks
 * bit 0x1 and requests a rebind, and executeBindings later works from a snapshot of dirtyFlags.
 * Views are hidden with INVISIBLE rather than GONE, so they keep their space in the layout. No
 * observable fields are tracked, so only setWifiState or invalidateAll cause work.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.connectivity.WifiState;
import app.connectivity.WifiStatus;
import de.melledor.cop.zx1companion.googleplay.R;

/**
 * Maps one WifiStatus onto the visibility of three views and their texts. The name text goes
 * through TextViewBindingAdapter.setText.
 */
public class WifiConnectivityBindingImpl extends WifiConnectivityBinding {

    private static final ViewDataBinding.IncludedLayouts NO_INCLUDES = null;
    private static final SparseIntArray VIEWS_WITH_IDS;

    static {
        VIEWS_WITH_IDS = new SparseIntArray();
        // The view with id wifiConnectionText fills slot 4, which the private constructor turns
        // into the wifiNameText field.
        VIEWS_WITH_IDS.put(R.id.wifiConnectionText, 4);
    }

    private final ConstraintLayout rootLayout;
    private long dirtyFlags = -1;

    public WifiConnectivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root_) {
        this(bindingComponent, root_, mapBindings(bindingComponent, root_, 5, NO_INCLUDES, VIEWS_WITH_IDS));
    }
    private WifiConnectivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root_, Object[] bindings) {
        // Zero observed local fields, which is why onFieldChange always returns false.
        super(bindingComponent, root_, 0
            , (TextView) bindings[2]
            , (TextView) bindings[4]
            , (Button) bindings[3]
            , (TextView) bindings[1]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.actionButton.setTag(null);
        this.statusText.setTag(null);
        this.connectedText.setTag(null);
        setRootTag(root_);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 0x2 forces a full rebind and 0x1 means wifiState changed; executeBindings acts
            // on either through the mask 0x3.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    @Override
    public void setWifiState(WifiStatus WifiState) {
        // The field is written before taking the lock; only the flag update is synchronized.
        this.wifiState = WifiState;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        // 19 is the same variable id setVariable accepts, so observers of that id see the change.
        notifyPropertyChanged(19);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 19:
                // The cast is unchecked, so a value of another type throws ClassCastException.
                setWifiState((WifiStatus) variable);
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String wifiStateName = null;
        java.lang.Object wifiStateState = null;
        boolean isNotConnected = false;
        boolean isConnected = false;
        int wifiStateMessageResId = 0;
        int valVisible = 0;
        int statusTextVisibility = 0;
        WifiStatus wifiState = this.wifiState;
        if ((dirtyFlags & 0x3L) != 0) {
            // With a null wifiState the name stays null, the message id 0 and the state null, so
            // isNotConnected comes out true.
            if(wifiState!=null) {
                // read wifiState.getMessageResId()
                wifiStateMessageResId = wifiState.getMessageResId();
                // read wifiState.name
                wifiStateName = wifiState.name;
                // read wifiState.state
                wifiStateState = wifiState.state;
            }
            // read wifiState.state != WifiState.CONNECTED
            isNotConnected = wifiStateState != WifiState.CONNECTED;
            // read wifiState.state == WifiState.CONNECTED
            isConnected = wifiStateState == WifiState.CONNECTED;
            if(isNotConnected) {
                    dirtyFlags |= 0x20L;
            }
            else {
                    dirtyFlags |= 0x10L;
            }
            if(isConnected) {
                    dirtyFlags |= 0x8L;
            }
            else {
                    dirtyFlags |= 0x4L;
            }
            // read wifiState.state != WifiState.CONNECTED ? View.VISIBLE : View.INVISIBLE
            valVisible = isNotConnected ? android.view.View.VISIBLE : android.view.View.INVISIBLE;
            // read wifiState.state == WifiState.CONNECTED ? View.VISIBLE : View.INVISIBLE
            statusTextVisibility = isConnected ? android.view.View.VISIBLE : android.view.View.INVISIBLE;
        }
        // Same mask as above, so views are only touched when the values were just computed;
        // otherwise the zero defaults would be written.
        if ((dirtyFlags & 0x3L) != 0) {
            this.actionButton.setVisibility(valVisible);
            this.connectedText.setText(wifiStateMessageResId);
            this.connectedText.setVisibility(valVisible);
            TextViewBindingAdapter.setText(this.statusText, wifiStateName);
            this.statusText.setVisibility(statusTextVisibility);
        }
    }

    }
