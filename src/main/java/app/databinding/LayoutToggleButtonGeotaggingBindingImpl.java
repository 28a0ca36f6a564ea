/*
 * Keeps one ObservableBoolean and the geotagging ToggleButton in step in both directions.
 * setToggleState registers the observable in local slot 0 and sets bit 1 of dirtyFlags, and later
 * changes of that observable set the same bit through onFieldChange. When the base class runs
 * executeBindings, the flags are taken and cleared under the lock and the current value is pushed
 * into the button. Only a full invalidation attaches checkedListener, which copies user clicks
 * back into the observable. Every read and write of dirtyFlags is synchronized on the binding.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import de.melledor.cop.zx1companion.googleplay.R;

/**
 * Two-way binding for the geotagging toggle. State flows from toggleState to the button, and user
 * changes flow back through checkedListener.
 */
public class LayoutToggleButtonGeotaggingBindingImpl extends LayoutToggleButtonGeotaggingBinding {
  private static final ViewDataBinding.IncludedLayouts INCLUDES;
  private static final SparseIntArray VIEW_ID_MAP;
  // Writes the toggle's checked state back into the bound observable
  private InverseBindingListener checkedListener = new InverseBindingListener() {
    @Override
    public void onChange() {
      boolean result = toggleButton.isChecked();
      ObservableBoolean callbackArg = toggleState;
      boolean callbackArgJavaLangObjectnull = (callbackArg != null);

      // With no toggleState bound, the user's change is stored nowhere.
      if (callbackArgJavaLangObjectnull) {
        callbackArg.set(result);
      }
    }
  };
  private final ConstraintLayout rootLayout;
  /**
   * Bits are 1 for toggleState replaced or changed, and 2 for full invalidation.
   */
  private long dirtyFlags;

  static {
    INCLUDES = null;

    // Slots 0 and 1 go to the root and the tagged toggle, so these ids map to 2 and 3.
    VIEW_ID_MAP = new SparseIntArray();
    VIEW_ID_MAP.put(R.id.iconViewGeotagging, 2);
    VIEW_ID_MAP.put(R.id.textViewGeotagging, 3);
  }

  public LayoutToggleButtonGeotaggingBindingImpl(DataBindingComponent bindingComponent, View root) {
    // 4 is the length of the bindings array: root, toggle, icon and label.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, INCLUDES, VIEW_ID_MAP));
  }

  private LayoutToggleButtonGeotaggingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 1 is the toggle, reached through its binding tag. The icon and label are found by id.
    super(bindingComponent, root, 1, (ImageView) bindings[2], (TextView) bindings[3], (ToggleButton) bindings[1]);
    // All bits stay set until invalidateAll just below replaces them with 2.
    this.dirtyFlags = -1;
    this.rootLayout = (ConstraintLayout) bindings[0];
    // The views are mapped by now, so their tags are cleared.
    this.rootLayout.setTag(null);
    this.toggleButton.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  private boolean onChangeToggleState(ObservableBoolean toggleState, int fieldId) {
    // Only field id 0 sets bit 1 and returns true; any other id leaves the flags untouched and
    // returns false.
    if (fieldId == 0) {
      synchronized (this) {
        this.dirtyFlags |= 1L;
      }
      return true;
    }
    return false;
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (this.dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Bit 2 also makes the next pass hand over checkedListener again.
      this.dirtyFlags = 2L;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int index, Object object, int fieldId) {
    switch (index) {
      case 0:
        // Slot 0 is the only registered observable, so any other index is ignored.
        return onChangeToggleState((ObservableBoolean) object, fieldId);
    }
    return false;
  }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 5:
                // A value that is not an ObservableBoolean throws ClassCastException here; ids
                // other than 5 change nothing and return false.
                setToggleState((ObservableBoolean) variable);
                return true;
        }
        return false;
    }

  @Override
  public void setToggleState(ObservableBoolean toggleState) {
    // Registering first routes change events from the new observable to onChangeToggleState.
    // Whatever was in slot 0 before is replaced.
    updateRegistration(0, toggleState);
    this.toggleState = toggleState;
    synchronized (this) {
      // Shares bit 1 with content changes, because both only need the value reread.
      this.dirtyFlags |= 1L;
    }
    // 5 is this binding's property id for toggleState.
    notifyPropertyChanged(5);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      // Taking and clearing the flags in one locked step means a change arriving while the views
      // are updated sets its bit again for the next pass.
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    boolean toggleButtonIsChecked = false;
    ObservableBoolean toggleState = this.toggleState;

    // Example: right after construction the flags are 2, so the button is set and checkedListener
    // attached; after a later setToggleState they are 1, so only setChecked runs.
    long toggleStateDirty = dirtyFlags & 3;
    boolean toggleStateGet;
    if (toggleStateDirty != 0) {

      toggleStateGet = false;


      if ((toggleStateDirty) != 0) {




        if (toggleState != null) {

          toggleStateGet = toggleState.get();
        }
      }
      // A null toggleState shows the toggle unchecked.
      toggleButtonIsChecked = toggleStateGet;
    }
    if ((dirtyFlags & 3) != 0) {



      CompoundButtonBindingAdapter.setChecked(this.toggleButton, toggleButtonIsChecked);
    }
    // checkedListener is handed over only on full invalidation, after the checked value was pushed
    // in the same pass.
    if ((dirtyFlags & 2) != 0) {

      // The null is the plain OnCheckedChangeListener, so checkedListener is the only one told of
      // user changes.
      CompoundButtonBindingAdapter.setListeners(this.toggleButton, null, checkedListener);
    }
  }
}
