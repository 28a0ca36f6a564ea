/*
 * Binds the hotspot ToggleButton to a nullable ObservableBoolean both ways. Two bits of dirtyFlags
 * record what is pending: setToggleState and changes reported by the registered observable set
 * 0x1, and invalidateAll sets 0x2. executeBindings consumes both bits at once, rereads the
 * observable and sets the button for either bit, and attaches checkedListener only for 0x2. The
 * listener reads the current toggleState when a click arrives, so replacing the observable needs
 * no new listener.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;

import de.melledor.cop.zx1companion.googleplay.R;

/** Binding for the hotspot option row with its toggle button. */
public class LayoutToggleButtonHotspotBindingImpl extends LayoutToggleButtonHotspotBinding {

    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;

    /**
     * Icon and label ids map to slots 2 and 3; slots 0 and 1 are the root and the toggle.
     */
    private static final SparseIntArray SPARSE_IDS;

    static {
        SPARSE_IDS = new SparseIntArray();
        SPARSE_IDS.put(R.id.iconViewHotspot, 2);
        SPARSE_IDS.put(R.id.textViewHotspot, 3);
    }

    private final ConstraintLayout rootLayout;
    // Bit mask of bindings that still have to be executed
    private long dirtyFlags = -1L;

    public LayoutToggleButtonHotspotBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // The 4 sizes the bindings array, one slot each for root, toggle, icon and label.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, INCLUDES, SPARSE_IDS));
    }
    private LayoutToggleButtonHotspotBindingImpl(androidx.databinding.DataBindingComponent bindingComponent,
                                 View root, Object[] bindings) {
        // One local field: id 0, used by T in setToggleState and routed by onFieldChange() to onStateChanged.
        super(bindingComponent, root, 1
                , (ImageView) bindings[2]
                , (TextView) bindings[3]
                , (ToggleButton) bindings[1]
        );
        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);
        // Once the views are mapped, their tags are cleared.
        this.toggleButton.setTag(null);
        setRootTag(root);
        // checkedListener, declared at the end of the class, already exists here, because field
        // initializers run before the constructor body.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    /**
     * 0x2 is the full-rebind bit. 0x1 marks a new or changed toggle state.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0
                :
                return onStateChanged((ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onStateChanged(ObservableBoolean State, int fieldId) {
        // fieldId 0 sets 0x1 and returns true; any other id is ignored and returns false.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 2:
                // 2 is the toggleState variable id here; a value of another type fails the cast,
                // and any other id returns false with nothing set.
                setToggleState((ObservableBoolean) variable);
                return true;
        }
        return false;
    }

    @Override
    public void setToggleState(ObservableBoolean toggleState) {
        // T is called before the field is assigned, with the same id 0 that onFieldChange() handles.
        updateRegistration(0, toggleState);
        this.toggleState = toggleState;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        // Announces the change under the same id 2 that setVariable accepts.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and reset happen under one lock, so a change during the view update lands
            // in this.dirtyFlags for the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ObservableBoolean toggleState = this.toggleState;
        boolean toggleStateN = false;
        // A null state leaves toggleStateN false, so false is what reaches the button.
        if ((dirtyFlags & 0x3L) != 0) {
            if (toggleState != null) {
                toggleStateN = toggleState.get();
            }
        }
        // Example: a state change gives 0x1, so setChecked runs and the listener is left alone;
        // the first pass after construction gives 0x2, so both run.
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.toggleButton, toggleStateN);
        }
        // The listener is attached only on a full rebind (0x2), not each time the state changes.
        if ((dirtyFlags & 0x2L) != 0) {
            // With the plain listener null, checkedListener alone receives checked changes from
            // the button.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(toggleButton, null ,checkedListener);
        }
    }
    // Writes the toggle button's checked state back to the observable state
    private InverseBindingListener checkedListener = new InverseBindingListener() {
        // Reads toggleState when the click happens, so it writes to whatever state is current.
        // With no state set, the click is not stored anywhere.
        @Override
        public void onChange() {
            boolean result = toggleButton.isChecked();
            ObservableBoolean state = toggleState;
            boolean stateNotNull = state != null;
            if (stateNotNull) {
                state.set(result);
            }
        }
    };
}
