/*
 * Abstract binding holding three text views and a button for a Wi-Fi status screen; setWifiState
 * is left to the subclass, which keeps the value in the protected wifiState field.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.connectivity.WifiStatus;

public abstract class WifiConnectivityBinding extends ViewDataBinding {

    public final TextView wifiNameText;
    public final TextView statusText;
    public final TextView connectedText;
    public final Button actionButton;
    protected WifiStatus wifiState;

    /**
     * Parameters come in a different order from the field declarations, so callers must pass
     * connectedText, wifiNameText, actionButton and statusText in exactly that order.
     */
    protected WifiConnectivityBinding(Object bindingComponent, View root_, int localFieldCount
        , TextView connectedText
        , TextView wifiNameText
        , Button actionButton
        , TextView statusText
    ) {
        super(bindingComponent, root_, localFieldCount);
        this.connectedText = connectedText;
        this.wifiNameText = wifiNameText;
        this.actionButton = actionButton;
        this.statusText = statusText;
    }
    public abstract void setWifiState(WifiStatus wifiState);

}
