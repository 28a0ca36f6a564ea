/*
 * Holds the icon, label and toggle of the hotspot row together with the observable that the toggle
 * reflects; the Impl subclass supplies the views and implements setToggleState.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

/**
 * Same shape as LayoutToggleButtonGeotaggingBinding: an icon, a label and a toggle bound to a nullable
 * ObservableBoolean set through setToggleState.
 */
public abstract class LayoutToggleButtonHotspotBinding extends ViewDataBinding {
  public final ImageView iconView;
  public final TextView labelView;
  public final ToggleButton toggleButton;
  /**
   * This class never assigns it, so it is null until a subclass's setToggleState stores a value.
   */
  protected ObservableBoolean toggleState;

  protected LayoutToggleButtonHotspotBinding(Object bindingComponent, View root, int localFieldCount,
                                    ImageView iconView, TextView labelView, ToggleButton toggleButton) {
    super(bindingComponent, root, localFieldCount);
    this.iconView = iconView;
    this.labelView = labelView;
    this.toggleButton = toggleButton;
  }

  public abstract void setToggleState(ObservableBoolean toggleState);
}
