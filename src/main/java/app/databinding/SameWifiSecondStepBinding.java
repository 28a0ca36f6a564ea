package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import app.setup.HotspotViewModel;
import de.melledor.cop.zx1companion.googleplay.R;

/** Binding for the second step of the same Wi-Fi setup screen. */
public class SameWifiSecondStepBinding extends AbstractSameWifiSecondStepBinding {

    /**
     * Includes take indices 2 and 3 and the guidelines 4 and 5, giving six slots. Keep this size
     * and the 6 in the constructor in step.
     */
    private static final ViewDataBinding.i_2 INCLUDES =
            new ViewDataBinding.i_2(6);

    private static final SparseIntArray SPARSE_IDS;

    static {
        // The constructor casts index 2 to ProfileInfoBinding and index 3 to
        // SameWifiSecondStepBodyBinding, so an include moved here needs its cast moved too.
        INCLUDES.a(0,
                new String[] {"layout_header"}, new int[] {2}, new int[] {R.layout.layout_header});
        INCLUDES.a(1,
                new String[] {"layout_body_same_wifi_second_step"}, new int[] {3}, new int[] {R.layout.layout_body_same_wifi_second_step});
        SPARSE_IDS = new SparseIntArray();
        SPARSE_IDS.put(R.id.guidelineWidthLimitStart, 4);
        SPARSE_IDS.put(R.id.guidelineWidthLimitEnd, 5);
    }

    private final ConstraintLayout rootLayout;
    // Bit mask of bindings that still have to be executed
    private long dirtyFlags = -1L;

    public SameWifiSecondStepBinding(androidx.databinding.f_2 bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.H(bindingComponent, root, 6, INCLUDES, SPARSE_IDS));
    }
    private SameWifiSecondStepBinding(androidx.databinding.f_2 bindingComponent,
                                      View root, Object[] bindings) {
        // Two local fields: id 0 is the body and id 1 the header, matching I().
        super(bindingComponent, root, 2
                , (Guideline)bindings[5]
                , (Guideline)bindings[4]
                , (SameWifiSecondStepBodyBinding) bindings[3]
                , (ProfileInfoBinding) bindings[2]
                , (ScrollView) bindings[1]
        );
        O(bodyLayout);
        O(headerLayout);
        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);
        this.scrollView.setTag(null);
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
        if (headerLayout.D()) {
            return true;
        }
        if (bodyLayout.D()) {
            return true;
        }
        return false;
    }

    /**
     * Bit 0x8 is set only here. u() therefore pushes the header's fixed texts and flags once per
     * call, not on each model change.
     */
    @Override
    public void E() {
        synchronized (this) {
            dirtyFlags = 8;
        }
        headerLayout.E();
        bodyLayout.E();
        M();
    }

    @Override
    protected boolean I(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0
                :
                return onBodyChanged((SameWifiSecondStepBodyBinding) object, fieldId);
            case 1
                :
                return onHeaderChanged((ProfileInfoBinding) object, fieldId);
        }
        return false;
    }
    /**
     * Only field id 0 marks this binding dirty. Any other id is reported as unhandled.
     */
    private boolean onBodyChanged(SameWifiSecondStepBodyBinding Body, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onHeaderChanged(ProfileInfoBinding Header, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void P(androidx.lifecycle.p_2 lifecycleOwner) {
        super.P(lifecycleOwner);
        headerLayout.P(lifecycleOwner);
        bodyLayout.P(lifecycleOwner);
    }

    /**
     * Bit 0x4 records a new model. Here it goes to the body, not the header, once u() sees 0x4 or
     * 0x8.
     */
    @Override
    public void setViewModel(HotspotViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        m(18);
        super.M();
    }

    @Override
    protected void u() {
        // Flags are copied and cleared under the lock so a setter racing with this pass marks the
        // next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        HotspotViewModel viewModel = this.viewModel;
        // 0xc is 0x4 (new model) or 0x8 (full rebind).
        if ((dirtyFlags & 0xcL) != 0) {
            bodyLayout.setViewModel(viewModel);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            headerLayout.setEnabledFlag(true);
            headerLayout.setVisibleFlag(true);
            headerLayout.setPrimaryText(B().getResources().getString(R.string.same_wifi));
            headerLayout.setSecondaryText(B().getResources().getString(R.string.connections));
        }
        ViewDataBinding.w(headerLayout);
        ViewDataBinding.w(bodyLayout);
    }
}
