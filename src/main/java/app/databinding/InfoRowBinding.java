/*
 * Abstract data-binding holder for a row with one icon ImageView and one TextView, both passed in
 * by a subclass constructor and then fixed as final fields.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class InfoRowBinding extends ViewDataBinding {

    public final ImageView infoIcon;
    public final TextView infoText;
    protected String title;

    protected InfoRowBinding(Object bindingComponent, View root_, int localFieldCount
        , ImageView infoIcon
        , TextView infoText
    ) {
        super(bindingComponent, root_, localFieldCount);
        this.infoIcon = infoIcon;
        this.infoText = infoText;
    }
    /**
     * Implemented by a subclass, which can keep the value in the protected title field.
     */
    public abstract void setTitle(String title);

}
