/*
 * Connects the Wi-Fi ToggleButton to a nullable ObservableBoolean in both directions. setState and
 * change events from the registered observable both set bit 0x1 of dirtyFlags, while invalidateAll
 * sets 0x2 instead. executeBindings consumes the flags under the lock and pushes the observable's
 * value into the toggle for either bit. It attaches checkedListener only on 0x2, and the listener
 * writes clicks back into whatever state is current.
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
import androidx.databinding.adapters.CompoundButtonBindingAdapter;

import de.melledor.cop.zx1companion.googleplay.R;

/** Binding for the Wi-Fi option row with its toggle button. */
public class LayoutToggleButtonWifiBindingImpl extends LayoutToggleButtonWifiBinding {

    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;

    /**
     * Only the icon and label are found by id, into slots 2 and 3.
     */
    private static final SparseIntArray SPARSE_IDS;

    static {
        SPARSE_IDS = new SparseIntArray();
        SPARSE_IDS.put(R.id.iconViewWifi, 2);
        SPARSE_IDS.put(R.id.textViewWifi, 3);
    }

    private final ConstraintLayout rootLayout;
    // Bit mask of bindings that still have to be executed
    private long dirtyFlags = -1L;

    public LayoutToggleButtonWifiBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 4 slots: root at 0, toggle at 1, icon at 2, label at 3.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, INCLUDES, SPARSE_IDS));
    }
    private LayoutToggleButtonWifiBindingImpl(androidx.databinding.DataBindingComponent bindingComponent,
                              View root, Object[] bindings) {
        // One local field: id 0, passed to updateRegistration in setState and routed by onFieldChange() to onStateChanged.
        super(bindingComponent, root, 1
                , (ImageView) bindings[2]
                , (TextView) bindings[3]
                , (ToggleButton) bindings[1]
        );
        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);
        // The views are mapped, so their tags are no longer needed and are cleared.
        this.toggle.setTag(null);
        setRootTag(root);
        // Replaces the initial -1 with 0x2, so the first pass both sets the toggle and attaches
        // checkedListener.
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
     * 0x2 marks a full rebind. 0x1 marks a new or changed state.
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
            // Slot 0, holding state, is the only registration, so other slots fall through to
            // false.
            case 0
                :
                return onStateChanged((ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onStateChanged(ObservableBoolean State, int fieldId) {
        // Only fieldId 0 marks 0x1 and returns true; other ids leave the flags unchanged.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setState(ObservableBoolean state) {
        // updateRegistration gets the same id 0 that onFieldChange() handles, before the field is assigned.
        updateRegistration(0, state);
        this.state = state;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        // 14 is the property id of state, the same one setVariable accepts.
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            // A non-ObservableBoolean value fails the cast; an unknown id returns false and sets
            // nothing.
            case 14:
                setState((ObservableBoolean) variable);
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and zeroing under one lock means a change that comes in mid-pass sets its
            // bit again and is handled next time.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ObservableBoolean state = this.state;
        boolean stateN = false;
        // With no state, stateN stays false, and that false is sent to the toggle.
        if ((dirtyFlags & 0x3L) != 0) {
            if (state != null) {
                stateN = state.get();
            }
        }
        // Example: after setState with a state reading true, the flags are 0x1, so
        // setChecked(toggle, true) runs but setListeners does not.
        if ((dirtyFlags & 0x3L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.toggle, stateN);
        }
        // The listener is attached only on a full rebind, not when the state alone changes.
        if ((dirtyFlags & 0x2L) != 0) {
            // With a null plain listener, checkedListener is the only one to hear the toggle's
            // changes.
            CompoundButtonBindingAdapter.setListeners(toggle, null ,checkedListener);
        }
    }
    // Writes the toggle's checked state back to the observable state
    private InverseBindingListener checkedListener = new InverseBindingListener() {
        // Reads the state field at click time, so it follows the last state set. With no state,
        // the click is not stored.
        @Override
        public void onChange() {
            boolean result = toggle.isChecked();
            // The outer-class qualifier is needed because the local named state is already in
            // scope in its own initializer.
            ObservableBoolean state = LayoutToggleButtonWifiBindingImpl.this.state;
            boolean stateNotNull = state != null;
            if (stateNotNull) {
                state.set(result);
            }
        }
    };
}
