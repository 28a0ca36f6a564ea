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

/** Binding for the Wi-Fi option row with its toggle button. */
public class WifiOptionBinding extends AbstractWifiOptionBinding {

    private static final ViewDataBinding.i_2 INCLUDES = null;

    private static final SparseIntArray SPARSE_IDS;

    static {
        SPARSE_IDS = new SparseIntArray();
        SPARSE_IDS.put(R.id.iconViewWifi, 2);
        SPARSE_IDS.put(R.id.textViewWifi, 3);
    }

    private final ConstraintLayout rootLayout;
    // Bit mask of bindings that still have to be executed
    private long dirtyFlags = -1L;

    public WifiOptionBinding(androidx.databinding.f_2 bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.H(bindingComponent, root, 4, INCLUDES, SPARSE_IDS));
    }
    private WifiOptionBinding(androidx.databinding.f_2 bindingComponent,
                              View root, Object[] bindings) {
        // One local field: id 0, passed to T in setState and routed by I() to onStateChanged.
        super(bindingComponent, root, 1
                , (ImageView) bindings[2]
                , (TextView) bindings[3]
                , (ToggleButton) bindings[1]
        );
        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);
        this.toggle.setTag(null);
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
     * 0x2 marks a full rebind. 0x1 marks a new or changed state.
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
    public void setState(k_2 state) {
        // T gets the same id 0 that I() handles, before the field is assigned.
        T(0, state);
        this.state = state;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        m(14);
        super.M();
    }

    @Override
    protected void u() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        k_2 state = this.state;
        boolean stateN = false;
        // With no state, stateN stays false, and that false is sent to the toggle.
        if ((dirtyFlags & 0x3L) != 0) {
            if (state != null) {
                stateN = state.n();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            z.a_2.a(this.toggle, stateN);
        }
        // The listener is attached only on a full rebind, not when the state alone changes.
        if ((dirtyFlags & 0x2L) != 0) {
            z.a_2.b(toggle, null ,checkedListener);
        }
    }
    // Writes the toggle's checked state back to the observable state
    private h_2 checkedListener = new h_2() {
        // Reads the state field at click time, so it follows the last state set. With no state,
        // the click is not stored.
        @Override
        public void a() {
            boolean result = toggle.isChecked();
            k_2 state = WifiOptionBinding.this.state;
            boolean stateNotNull = state != null;
            if (stateNotNull) {
                state.o(result);
            }
        }
    };
}
