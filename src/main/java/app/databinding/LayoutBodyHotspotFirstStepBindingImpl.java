/*
 * Concrete binding for the first hotspot step's body layout, which only locates six views by id
 * and keeps them. mapBindings fills a 7-slot array, and the private constructor casts the slots
 * into the superclass fields. invalidateAll ends construction with a pending pass. That pass does
 * no view work, so hasPendingBindings turns false once it has run.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import de.melledor.cop.zx1companion.googleplay.R;

/**
 * Has no variables and observes nothing. It only caches views, and executeBindings just clears the
 * dirty flags.
 */
public class LayoutBodyHotspotFirstStepBindingImpl extends LayoutBodyHotspotFirstStepBinding {

    /**
     * The layout has no includes, so null is passed to mapBindings.
     */
    private static final ViewDataBinding.IncludedLayouts NO_INCLUDES = null;
    private static final SparseIntArray NO_ID_VIEWS;

    static {
        // The ids map to slots 1 to 6, and slot 0 is the root. That makes the 7 passed to
        // mapBindings.
        NO_ID_VIEWS = new SparseIntArray();
        NO_ID_VIEWS.put(R.id.stepNumber, 1);
        NO_ID_VIEWS.put(R.id.pairing_text, 2);
        NO_ID_VIEWS.put(R.id.pairing_image, 3);
        NO_ID_VIEWS.put(R.id.pairing_bottom_text, 4);
        NO_ID_VIEWS.put(R.id.nextBtn, 5);
        NO_ID_VIEWS.put(R.id.skipLink, 6);
    }

    private final ConstraintLayout rootLayout;
    private long dirtyFlags = -1;

    public LayoutBodyHotspotFirstStepBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root_) {
        // Returns the views in slot order, and the constructor below casts each one.
        this(bindingComponent, root_, mapBindings(bindingComponent, root_, 7, NO_INCLUDES, NO_ID_VIEWS));
    }
    /**
     * The parameter order differs from the slot order: slot 5 is the button, 4 the bottom text, 3
     * the image, 2 the text, 6 the skip link and 1 the step number.
     */
    private LayoutBodyHotspotFirstStepBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root_, Object[] bindings) {
        // 0 local fields, so onFieldChange never has anything to track and always returns false.
        super(bindingComponent, root_, 0
            , (Button) bindings[5]
            , (TextView) bindings[4]
            , (ImageView) bindings[3]
            , (TextView) bindings[2]
            , (TextView) bindings[6]
            , (TextView) bindings[1]
        );
        // Slot 0 is the root layout. Its lookup tag is cleared next.
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Runs after the clearing above, so this tag is not removed when rootLayout is the root
        // view.
        setRootTag(root_);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Any nonzero value keeps hasPendingBindings true until executeBindings runs.
            dirtyFlags = 0x1L;
        }
        // A rebind is requested even though the pass writes nothing, so the flag clears and
        // hasPendingBindings becomes false.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no change can mark this binding dirty.
        return false;
    }
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables exist, so every id is reported as unhandled and the value is ignored.
        return false;
    }

    @Override
    protected void executeBindings() {
        // There is nothing to write to the views, so clearing the flags under the lock is the
        // whole pass.
        synchronized(this) {
            dirtyFlags = 0;
        }
    }
}
