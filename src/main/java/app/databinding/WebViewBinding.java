/*
 * Binds a URL string into the secondary text of an included header layout. A full invalidation
 * also turns on the header's enabled flag. The WebView is only located by id and is not bound
 * here. setUrl sets bit 0x2, and invalidateAll sets 0x4 and also invalidates the header binding.
 * executeBindings pushes these values into the header and then runs the header's own pending
 * bindings in the same pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import de.melledor.cop.zx1companion.googleplay.R;

public class WebViewBinding extends WebContentBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Three slots: root 0, the header layout included into slot 1, and the WebView at slot 2,
        // found by id.
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0, new String[]{"layout_header"}, new int[]{1}, new int[]{R.layout.layout_header});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.webView, 2);
    }
    /**
     * Bits: 0x1 header changed, 0x2 URL changed, 0x4 full invalidation.
     */
    private long mDirtyFlags = -1L;
    private final ConstraintLayout mRoot;

    public WebViewBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root
                , ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds)
        );
    }

    private WebViewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The one tracked local field is the header binding, slot 0 in onFieldChange.
        super(bindingComponent, root, 1
                , (LayoutHeaderBinding) bindings[1]
                , (WebView) bindings[2]
        );
        // bind members
        this.setContainedBinding(this.header);
        this.mRoot = (ConstraintLayout) bindings[0];
        this.mRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending header changes count too, since this binding's pass executes them.
        if (this.header.hasPendingBindings()) {
            return true;
        }
        return false;
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
            // The constructor goes through here, so the first pass always carries 0x4 and enables
            // the header.
            mDirtyFlags = 0x4L;
        }
        this.header.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeHeader((LayoutHeaderBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeHeader(LayoutHeaderBinding header, int fieldId) {
        // Only a whole-object notification (field id 0) from the header marks this binding dirty.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the lifecycle owner to the header binding as well.
        this.header.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void setUrl(String Url) {
        this.url = Url;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // 9 matches the id handled in setVariable.
        notifyPropertyChanged(9);
        super.requestRebind();
    }


    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 9:
                setUrl((String) variable);
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String urlValue = url;
        // 0x6 covers a URL change or full invalidation; for example, a setUrl after the first pass
        // leaves flags at 0x2, so 0x2 & 0x6 is nonzero and the text updates, while 0x2 & 0x4 is
        // zero and the enabled flag is left alone.
        long urlDirty = dirtyFlags & 0x6L;
        if ((dirtyFlags & 0x4L) != 0) {
            this.header.setEnabledFlag(Boolean.TRUE);
        }
        if (urlDirty != 0) {
            this.header.setSecondaryText(urlValue);
        }
        // Runs after the setters above, so the header shows the new URL and flag within this same
        // pass.
        ViewDataBinding.executeBindingsOn(this.header);
    }

}
