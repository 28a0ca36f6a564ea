package app.camera;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An {@link AnimatorSet} builder for convenient construction.
 */
public class AnimatorSetBuilder {

    private final AnimatorSet animatorSet = new AnimatorSet();

    private final Collection<Animator> pendingAnimators = new ArrayList<>();

    /**
     * Adds an animator for this animator set to play.
     *
     * @param animator an animator to play
     * @return a builder for an animator set
     */
    public AnimatorSetBuilder addAnimator(Animator animator) {
        // Animators are only collected here; they join the set in build, all playing together.
        pendingAnimators.add(animator);
        return this;
    }

    /**
     * Creates animations for a supplied property.
     *
     * @param property  the property to animate
     * @param startVal  the initial value
     * @param endVal    the ending value
     * @param receivers the objects to animate
     * @return this animator set builder
     */
    public AnimatorSetBuilder animateFloat(String property, float startVal, float endVal,
                                           Object... receivers) {
        // One animator per receiver, all sharing the same property and range; with no receivers
        // nothing is added.
        for (Object receiver : receivers) {
            addAnimator(ObjectAnimator.ofFloat(receiver, property, startVal, endVal));
        }
        return this;
    }

    /**
     * Builds the animator set, playing all added animators together.
     *
     * @return an animator set
     */
    public AnimatorSet build() {
        // An unset AnimatorSet reports a negative duration, and a value set to 0 also lands here,
        // so either gets 222 ms. Example: builder with no setDurationMs call runs every child for
        // 222 ms.
        if (animatorSet.getDuration() <= 0) {
            animatorSet.setDuration(222);
        }
        // The set's duration overrides each child's own duration, so per-animator durations are
        // lost.
        animatorSet.playTogether(pendingAnimators);
        return animatorSet;
    }

    /**
     * Sets the duration of this animator set.
     *
     * @param durationMs the length, in milliseconds, of the duration of this animator set
     * @return this animator set builder
     */
    public AnimatorSetBuilder setDurationMs(int durationMs) {
        // A negative value makes AnimatorSet throw IllegalArgumentException; 0 is later replaced
        // by the 222 ms default in build.
        animatorSet.setDuration(durationMs);
        return this;
    }

    /**
     * Adds the specified {@link Animator.AnimatorListener} to the set of listeners
     * that will be called with events that occur during the animation
     * lifecycle.
     *
     * @param listener the listener to be added to the current set of listeners for this animation.
     * @return this animator set builder
     */
    public AnimatorSetBuilder addListener(Animator.AnimatorListener listener) {
        // Listeners attach to the whole set, so start and end fire once for the group, not once
        // per child.
        animatorSet.addListener(listener);
        return this;
    }

    /**
     * Sets the callback to be called when the animation is started.
     *
     * @param startListener the callback
     * @return this animator set builder
     */
    public AnimatorSetBuilder withStartAction(final Runnable startListener) {
        return addListener(AnimatorCallbackListener.ofStart(startListener));
    }

    /**
     * Sets the callback to be called when the animation is finished.
     *
     * @param endListener the callback
     * @return this animator set builder
     */
    public AnimatorSetBuilder withEndAction(final Runnable endListener) {
        return addListener(AnimatorCallbackListener.ofEnd(endListener));
    }

    /**
     * Use this to specify the delay before animation in this animator
     * set. The durations of the child animations in the animator
     * set will not take into account the {@code startDelay} set on this animator
     * set.
     *
     * @param delayMs The length of the delay, in milliseconds
     * @return this animator set builder
     */
    public AnimatorSetBuilder setStartDelayMs(int delayMs) {
        // The delay comes before the whole set and is not counted in its duration.
        animatorSet.setStartDelay(delayMs);
        return this;
    }
}
