/*
 * Declares the portrait exposure title binding's two text views and the mModel field holding its
 * CameraParamsViewModel. A subclass constructor supplies the views, and its setState stores the
 * model and schedules the rebind that writes exposureLabel into exposureLabelText.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;

/**
 * Abstract binding for the exposure title layout: two text views and a CameraParamsViewModel in
 * mModel.
 */
public abstract class LayoutExposureCompensationImagePortBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final android.widget.TextView expTitleText;
  @NonNull
  public final android.widget.TextView exposureLabelText;
  /**
   * Stays null until setState is called; a null model binds a null label.
   */
  @Bindable
  protected app.camera.CameraParamsViewModel mModel;

  protected LayoutExposureCompensationImagePortBinding(Object _bindingComponent, View _root, int _localFieldCount
      , android.widget.TextView expTitleText
      , android.widget.TextView exposureLabelText
  ) {
    super(_bindingComponent, _root, _localFieldCount);
    this.expTitleText = expTitleText;
    this.exposureLabelText = exposureLabelText;
  }
  /**
   * Implementations store the model in mModel, mark it dirty and schedule a rebind.
   */
  public abstract void setState(@Nullable app.camera.CameraParamsViewModel model);

}
