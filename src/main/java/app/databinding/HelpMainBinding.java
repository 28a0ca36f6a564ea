/*
 * Holds the views of the help topic screen: a header include and four topic text views that a
 * subclass passes in. No variables or binding logic are declared here; a subclass supplies the
 * views and the binding pass.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Views of the help topic list: the header include and one text per topic.
 */
public abstract class HelpMainBinding extends ViewDataBinding {

    public final LayoutHeaderBinding header;
    public final TextView wifiConnectionHelp;
    public final TextView hotspotHelp;
    public final TextView bluetoothHelp;
    public final TextView remoteControlHelp;

    protected HelpMainBinding(Object bindingComponent, View root_, int localFieldCount
        , LayoutHeaderBinding header
        , TextView wifiConnectionHelp
        , TextView hotspotHelp
        , TextView bluetoothHelp
        , TextView remoteControlHelp
    ) {
        // localFieldCount is forwarded unchanged. This class keeps no observable state of its own.
        super(bindingComponent, root_, localFieldCount);
        this.header = header;
        this.wifiConnectionHelp = wifiConnectionHelp;
        this.hotspotHelp = hotspotHelp;
        this.bluetoothHelp = bluetoothHelp;
        this.remoteControlHelp = remoteControlHelp;
    }
}
