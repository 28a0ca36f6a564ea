/*
 * Holds the Wi-Fi row's icon, label and toggle, plus the observable state that
 * LayoutToggleButtonWifiBindingImpl binds to the toggle through setState.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.ObservableBoolean;

/** Base binding for the Wi-Fi option row. */
public abstract class LayoutToggleButtonWifiBinding extends ViewDataBinding {

    /**
     * Can be null. In LayoutToggleButtonWifiBindingImpl a null state sends false to the toggle, and clicks are not
     * written back.
     */
    protected ObservableBoolean state;
    public final ImageView icon;
    public final TextView label;
    /**
     * The three views are final and fixed by the constructor, unlike state, which setState
     * replaces.
     */
    public final ToggleButton toggle;

    protected LayoutToggleButtonWifiBinding(Object _bindingComponent, View _root,
                                        int _localFieldCount, ImageView icon, TextView label, ToggleButton toggle) {
        super(_bindingComponent, _root, _localFieldCount);

        this.icon = icon;
        this.label = label;
        this.toggle = toggle;
    }

    public abstract void setState(ObservableBoolean state);

}
