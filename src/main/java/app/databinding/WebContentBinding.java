/*
 * Abstract binding for a screen showing an included header over a WebView, both set once by a
 * subclass constructor.
 */
package app.databinding;

import android.view.View;
import android.webkit.WebView;

import androidx.databinding.ViewDataBinding;

public abstract class WebContentBinding extends ViewDataBinding {

    public final LayoutHeaderBinding header;
    public final WebView webView;
    protected String url;

    protected WebContentBinding(Object bindingComponent, View root_, int localFieldCount
        , LayoutHeaderBinding header
        , WebView webView
    ) {
        super(bindingComponent, root_, localFieldCount);
        this.header = header;
        this.webView = webView;
    }
    /**
     * Left to a subclass, which can keep the value in the protected url field.
     */
    public abstract void setUrl(String url);

}
