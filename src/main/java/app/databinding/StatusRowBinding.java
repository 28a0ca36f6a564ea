/*
 * Keeps the views of one status row, an icon and two text lines, plus two bindable values, an
 * enabled flag and a title, that concrete subclasses store through the abstract setters.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import de.melledor.cop.zx1companion.pairing.StatusIconView;

public abstract class StatusRowBinding extends ViewDataBinding {

    public final StatusIconView statusIcon;
    public final TextView titleText;
    public final TextView subtitleText;

    /**
     * This is boxed, but LayoutSetupGeotaggingGroupBindingImpl and LayoutSetupRemoteControlGroupBindingImpl pass a primitive
     * boolean, so the value they set is never null.
     */
    protected Boolean statusEnabled;
    /**
     * No constructor sets it, so it stays null until setStatusTitle is called.
     */
    protected String statusTitle;

    protected StatusRowBinding(Object obj, View view, int localFieldCount, StatusIconView statusIcon, TextView titleText, TextView subtitleText) {
        super(obj, view, localFieldCount);
        this.statusIcon = statusIcon;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    public abstract void setStatusEnabled(Boolean statusEnabled);

    public abstract void setStatusTitle(String statusTitle);
}
