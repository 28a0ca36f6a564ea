/*
 * Image view that adds the custom state_active drawable state while it is active, so a state-list
 * drawable can change its look. The flag is first read from the XML attribute at inflation and can
 * later be changed with setActive or the static setViewActive. Each real change calls
 * refreshDrawableState, which rebuilds the state through onCreateDrawableState, and that method
 * merges ACTIVE_STATE_SET into the state.
 */
package de.melledor.cop.zx1companion.pairing;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import de.melledor.cop.zx1companion.googleplay.R;

/**
 * Displays an icon for pairing progress that can appear active or inactive.
 */
public class StatusIconView extends AppCompatImageView {

    private boolean active;

    private static final int[] ACTIVE_STATE_SET = {
            R.attr.state_active
    };

    public StatusIconView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        initAttributes(context, attributeSet, 0);
    }

    /**
     * The TypedArray is recycled after the read, so it must not be used again afterwards.
     */
    private void initAttributes(Context context, AttributeSet attributeSet, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet,
                R.styleable.StatusIconView,
                defStyleAttr,
                0);

        // Index 0 is the first attribute of R.styleable.StatusIconView (state_active); defaults to inactive.
        setActive(typedArray.getBoolean(0, false));

        typedArray.recycle();
    }

    public static void setViewActive(StatusIconView statusIconView, boolean active) {
        statusIconView.setActive(active);
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested because mergeDrawableStates writes state_active into the
        // first free position; without that slot it would have no room.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (isActive()) {
            ImageView.mergeDrawableStates(drawableState, ACTIVE_STATE_SET);
        }

        return drawableState;
    }

    public void setActive(boolean active) {
        // An equal value returns early, which skips a redundant drawable refresh.
        if (this.active != active) {
            this.active = active;
            refreshDrawableState();
        }
    }
}
