/*
 * Image view that adds one custom drawable-state attribute chosen from its CheckState, so a
 * state-list drawable can show a different image for none, idle, ok and fail. setState refreshes
 * the drawable state only when the state changes, and a null state is drawn as NONE.
 */
package de.melledor.cop.zx1companion.remotecontrol;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import app.camera.CheckState;

import de.melledor.cop.zx1companion.googleplay.R;

public class FocusPointView extends AppCompatImageView
{
    @Nullable
    private CheckState state = CheckState.NONE;

    public FocusPointView(@NonNull
                          Context context,
                          @Nullable
                          AttributeSet attrs)
    {
        super(context,
              attrs);
    }

    private static int stateToDrawableAttr(CheckState state)
    {
        return switch (state)
        {
            case NONE -> R.attr.state_none;
            case IDLE -> R.attr.state_idle;
            case OK -> R.attr.state_ok;
            case FAIL -> R.attr.state_fail;
            // Any other enum value throws rather than falling back to some image.
            default -> throw new IllegalArgumentException("Unknown state: " + state);
        };
    }

    private CheckState getState()
    {
        return state != null ? state : CheckState.NONE;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace)
    {
        // One extra slot is requested, and the merge below fills it with the state's attribute.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        mergeDrawableStates(drawableState, new int[]{stateToDrawableAttr(getState())});
        return drawableState;
    }

    public void setState(CheckState newState)
    {
        if (this.state != newState)
        {
            this.state = newState;
            refreshDrawableState();
        }
    }
}
