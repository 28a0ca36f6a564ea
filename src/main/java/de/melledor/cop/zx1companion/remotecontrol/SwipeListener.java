package de.melledor.cop.zx1companion.remotecontrol;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * SwipeListener is simply attaching itself to a view, storing the touch-down coordinates
 * and comparing them with the coordinates of the release touch to detect a swipe.
 *
 * ATTENTION: setting another touch listener on the view replaces the listener owned by this class.
 */

public class SwipeListener implements View.OnTouchListener {

    // types:

    public interface SwipeCallback {
        void onSwipe(View view, SwipeDirection direction);
    }

    public enum SwipeDirection {
        RIGHT_TO_LEFT,
        LEFT_TO_RIGHT,
        TOP_TO_BOTTOM,
        BOTTOM_TO_TOP
    }

    // fields:

    private float downX;
    private float downY;

    private final View view;
    private final SwipeCallback callback;

    // constructor:

    SwipeListener(View view, @NonNull SwipeCallback callback) {
        this.view = view;
        this.view.setOnTouchListener(this);
        this.callback = Objects.requireNonNull(callback);
    }

    // methods:

    private void notifySwipeUp() {
        callback.onSwipe(view, SwipeDirection.BOTTOM_TO_TOP);
    }

    private void notifySwipeRight() {
        callback.onSwipe(view, SwipeDirection.LEFT_TO_RIGHT);
    }

    private void notifySwipeLeft() {
        callback.onSwipe(view, SwipeDirection.RIGHT_TO_LEFT);
    }

    private void notifySwipeDown() {
        callback.onSwipe(view, SwipeDirection.TOP_TO_BOTTOM);
    }

    // view.OnTouchListener:

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Consuming ACTION_DOWN keeps the later events of the gesture, including
                // ACTION_UP, coming to this listener.
                return true;
            case MotionEvent.ACTION_UP:
                float upX = event.getX();
                float upY = event.getY();

                // The delta is down minus up. Moving from x=300 to x=100 gives deltaX=200, more
                // than 100, so it is a left swipe.
                float deltaX = downX - upX;
                float deltaY = downY - upY;

                // check direction if it is horizontal or vertical
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    // treat more than 100 px as swipe (not click)
                    if (Math.abs(deltaX) > 100) {
                        // A negative delta means the finger moved right or down.
                        if (deltaX < 0) {
                            notifySwipeRight();
                            return true; // right swipe
                        }
                        if (deltaX > 0) {
                            notifySwipeLeft();
                            return true; // left swipe
                        }
                    }
                }
                else {
                    // Ties between |deltaX| and |deltaY| land here. Vertical swipes notify but
                    // return false, while horizontal ones return true.
                    if (Math.abs(deltaY) > 100) {
                        if (deltaY < 0) {
                            notifySwipeDown();
                            return false; // swipe down
                        }
                        if (deltaY > 0) {
                            notifySwipeUp();
                            return false; // swipe up
                        }
                    }
                }

                // A move of 100 px or less, including exactly 100, is not reported.
                return false;
            // MOVE and CANCEL are ignored. The down coordinates stay until the next ACTION_DOWN.
            default:
                break;
        }

        return false;
    }
}
