package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.h_2;
import androidx.databinding.k_2;

import de.melledor.cop.zx1companion.googleplay.R;

/** Binding for the hotspot option row with its toggle button. */
public class HotspotOptionBinding extends GeotaggingSwitchBinding {

    private static final ViewDataBinding.i_2 INCLUDES = null;

    private static final SparseIntArray SPARSE_IDS;

    static {
        SPARSE_IDS = new SparseIntArray();
        SPARSE_IDS.put(R.id.iconViewHotspot, 2);
        SPARSE_IDS.put(R.id.textViewHotspot, 3);
    }

    private final ConstraintLayout rootLayout;
    // Bit mask of bindings that still have to be executed
    private long dirtyFlags = -1L;

    public HotspotOptionBinding(androidx.databinding.f_2 bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.H(bindingComponent, root, 4, INCLUDES, SPARSE_IDS));
    }
    private HotspotOptionBinding(androidx.databinding.f_2 bindingComponent,
                                 View root, Object[] bindings) {
        // One local field: id 0, used by T in setToggleState and routed by I() to onStateChanged.
        super(bindingComponent, root, 1
                , (ImageView) bindings[2]
                , (TextView) bindings[3]
                , (ToggleButton) bindings[1]
        );
        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);
        this.toggleButton.setTag(null);
        Q(root);
        E();
    }

    @Override
    public boolean D() {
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
    public void E() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        M();
    }

    @Override
    protected boolean I(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0
                :
                return onStateChanged((k_2) object, fieldId);
        }
        return false;
    }
    private boolean onStateChanged(k_2 State, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setToggleState(k_2 toggleState) {
        // T is called before the field is assigned, with the same id 0 that I() handles.
        T(0, toggleState);
        this.toggleState = toggleState;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        m(2);
        super.M();
    }

    @Override
    protected void u() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        k_2 toggleState = this.toggleState;
        boolean toggleStateN = false;
        // A null state leaves toggleStateN false, so false is what reaches the button.
        if ((dirtyFlags & 0x3L) != 0) {
            if (toggleState != null) {
                toggleStateN = toggleState.n();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            z.a_2.a(this.toggleButton, toggleStateN);
        }
        // The listener is attached only on a full rebind (0x2), not each time the state changes.
        if ((dirtyFlags & 0x2L) != 0) {
            z.a_2.b(toggleButton, null ,checkedListener);
        }
    }
    // Writes the toggle button's checked state back to the observable state
    private h_2 checkedListener = new h_2() {
        // Reads toggleState when the click happens, so it writes to whatever state is current.
        // With no state set, the click is not stored anywhere.
        @Override
        public void a() {
            boolean result = toggleButton.isChecked();
            k_2 state = toggleState;
            boolean stateNotNull = state != null;
            if (stateNotNull) {
                state.o(result);
            }
        }
    };
}
