/*
 * Holds the views of the first hotspot step's body layout, set once by the constructor.
 * LayoutBodyHotspotFirstStepBindingImpl finds them by id and passes them in parameter order, which
 * differs from its slot order.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Holds references to a step number, two texts, an image, a next button and a skip link. It
 * declares no binding variables.
 */
public abstract class LayoutBodyHotspotFirstStepBinding extends ViewDataBinding {

    public final Button nextButton;
    public final TextView pairingBottomText;
    public final ImageView pairingImage;
    public final TextView pairingText;
    public final TextView skipLink;
    /**
     * Slot 1 in the subclass's id map, though it is passed last here.
     */
    public final TextView stepNumber;

    protected LayoutBodyHotspotFirstStepBinding(Object bindingComponent, View root_, int localFieldCount
        , Button nextButton
        , TextView pairingBottomText
        , ImageView pairingImage
        , TextView pairingText
        , TextView skipLink
        , TextView stepNumber
    ) {
        // The subclass passes 0 here because it observes nothing.
        super(bindingComponent, root_, localFieldCount);
        this.nextButton = nextButton;
        this.pairingBottomText = pairingBottomText;
        this.pairingImage = pairingImage;
        this.pairingText = pairingText;
        this.skipLink = skipLink;
        this.stepNumber = stepNumber;
    }
}
