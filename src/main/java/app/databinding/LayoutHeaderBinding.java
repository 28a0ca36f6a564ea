/*
 * Declares the header's six views as final fields set once by the constructor, and four abstract
 * setters for the values that drive them. A subclass passes its found views into the constructor,
 * keeps the four protected values, and turns them into view visibility and text when it rebinds.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.ViewDataBinding;

/**
 * Base for the header layout. Two boxed flags and two texts are set from outside, for example
 * as fixed values by FragmentLocationSecondStepBindingImpl.
 */
public abstract class LayoutHeaderBinding extends ViewDataBinding {
  public final ImageButton backButton;
  public final Barrier barrier;
  public final ImageButton debgugOutput;
  public final View divider;
  public final TextView hotspotNameLabel;
  public final TextView hotspotNameText;
  /**
   * Boxed, so null is a separate state from false.
   */
  protected Boolean enabledFlag;
  protected Boolean visibleFlag;
  /**
   * LayoutHeaderBindingImpl's setters fill primaryText and secondaryText crosswise, so the name of
   * this field does not say which view shows it.
   */
  protected String primaryText;
  protected String secondaryText;

  /**
   * debgugOutput is the last argument but the third field, so callers must follow the parameter
   * order. divider comes before hotspotNameLabel as well.
   */
  protected LayoutHeaderBinding(Object bindingComponent, View root, int localFieldCount,
                               ImageButton backButton, Barrier barrier, View divider,
                               TextView hotspotNameLabel, TextView hotspotNameText, ImageButton debgugOutput) {
    super(bindingComponent, root, localFieldCount);
    this.backButton = backButton;
    this.barrier = barrier;
    this.debgugOutput = debgugOutput;
    this.divider = divider;
    this.hotspotNameLabel = hotspotNameLabel;
    this.hotspotNameText = hotspotNameText;
  }

  /**
   * Implementations take null as well as true or false; LayoutHeaderBindingImpl unboxes null as
   * false.
   */
  public abstract void setEnabledFlag(Boolean enabledFlag);

  public abstract void setVisibleFlag(Boolean visibleFlag);

  public abstract void setPrimaryText(String primaryText);

  public abstract void setSecondaryText(String secondaryText);
}
