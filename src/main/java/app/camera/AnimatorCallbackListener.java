package app.camera;

import android.animation.Animator;

/**
 * Animator listener that passes callbacks as runnables.
 *
 * Each instance from the ofStart/ofEnd factory methods holds only one of the callbacks; the callback can be null.
 */
public class AnimatorCallbackListener implements Animator.AnimatorListener {
    private final Runnable onStart;
    private final Runnable onEnd;

    /**
     * The constructor is private, so instances come only from ofStart or ofEnd. Each sets one
     * callback and leaves the other null.
     */
    private AnimatorCallbackListener(Runnable onStart, Runnable onEnd) {

        this.onStart = onStart;
        this.onEnd = onEnd;
    }

    /**
     * Factory method to trigger callback upon animation start.
     * @param onStart Callback.
     * @return Listener instance.
     */
    public static AnimatorCallbackListener ofStart(Runnable onStart) {
        return new AnimatorCallbackListener(onStart, null);
    }

    /**
     * Factory method to trigger callback upon animation end.
     * @param onEnd Callback.
     * @return Listener instance.
     */
    public static AnimatorCallbackListener ofEnd(Runnable onEnd) {
        return new AnimatorCallbackListener(null, onEnd);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // The null check lets a factory receive a null callback. The listener then does nothing.
        if(onStart != null) {
            onStart.run();
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if(onEnd != null) {
            onEnd.run();
        }
    }

    /**
     * Cancel and repeat are ignored. A cancelled Animator still calls onAnimationEnd afterwards,
     * so an ofEnd callback runs then too.
     */
    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
