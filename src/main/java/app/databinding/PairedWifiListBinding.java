/*
 * Abstract binding for a paired Wi-Fi list screen: two text views, a RecyclerView and an included
 * header, all set once by a subclass constructor.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class PairedWifiListBinding extends ViewDataBinding {

    public final TextView emptyText;
    /**
     * A nested binding, not a view; the subclass registers it as contained so its rebinds and
     * lifecycle follow this one.
     */
    public final LayoutHeaderBinding header;
    public final TextView listOfPairedWifiText;
    public final RecyclerView wifiList;

    protected PairedWifiListBinding(Object bindingComponent, View root_, int localFieldCount
        , TextView emptyText
        , LayoutHeaderBinding header
        , TextView listOfPairedWifiText
        , RecyclerView wifiList
    ) {
        super(bindingComponent, root_, localFieldCount);
        this.emptyText = emptyText;
        this.header = header;
        this.listOfPairedWifiText = listOfPairedWifiText;
        this.wifiList = wifiList;
    }
}
