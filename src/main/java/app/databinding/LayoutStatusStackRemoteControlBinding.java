/*
 * Abstract holder for the remote control status views and two bindable Boolean inputs, connection
 * and hotspot. The constructor only stores the views. A subclass finds the views in the layout and
 * implements both setters to schedule rebinds.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import de.melledor.cop.zx1companion.pairing.StatusIconView;

/**
 * Represents the status screen of the remote control view
 */
public abstract class LayoutStatusStackRemoteControlBinding extends ViewDataBinding {
  /**
   * Every view here is marked non-null; the subclass passes them straight from its bindings array.
   */
  @NonNull
  public final Button actionButton;
  @NonNull
  public final StatusIconView statusIcon;
  @NonNull
  public final TextView titleText;
  @NonNull
  public final TextView toggleText;
  /**
   * Boxed Booleans, so null is a possible value; the subclass unboxes them with null as false.
   */
  @Bindable
  protected Boolean mIsConnected;
  @Bindable
  protected Boolean mIsHotspot;

  /**
   * The views are positional; a subclass must pass them in this order, as the two TextViews share
   * a type.
   */
  protected LayoutStatusStackRemoteControlBinding(Object _bindingComponent, View _root, int _localFieldCount
      , Button actionButton
      , StatusIconView statusIcon
      , TextView titleText
      , TextView toggleText
  ) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = actionButton;
    this.statusIcon = statusIcon;
    this.titleText = titleText;
    this.toggleText = toggleText;
  }
  /**
   * Schedules a rebind of only the views that depend on the connection flag.
   */
  public abstract void setIsConnected(@Nullable Boolean isConnected);

  /**
   * Schedules a rebind of only the toggle text.
   */
  public abstract void setIsHotspot(@Nullable Boolean isHotspot);

}
