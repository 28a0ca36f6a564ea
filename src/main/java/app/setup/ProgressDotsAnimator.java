/*
 * Bounces a row of views up and down one after another, looping until stopped. Call
 * setBounceHeight with a positive value, then addDot for each view in order, then start. stop
 * cancels the animation and ends the loop. All per-dot animations run inside one AnimatorSet, and
 * its end listener restarts it after a pause while the running flag is set.
 */
package app.setup;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.Collection;

public class ProgressDotsAnimator {

    private final Collection<Animator> animators = new ArrayList<>();
    private final AnimatorSet animatorSet = new AnimatorSet();
    private float bounceHeight;
    private boolean running;

    private final Animator.AnimatorListener listener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationCancel(Animator animation) { }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (running) {
                // With three dots, one pass ends at 500 ms of stagger plus a 600 ms bounce, so
                // 1100 ms; the next pass follows after 300 ms of rest.
                animatorSet.setStartDelay(300); // add pause before running animation again
                animatorSet.start();
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) { }

        @Override
        public void onAnimationStart(Animator animation) { }
    };

    private Animator createBounce(View view) {
        AnimatorSet bounce = new AnimatorSet();
        Animator rise = createRiseAnimator(view);
        Animator fall = createFallAnimator(view);
        bounce.playSequentially(rise, fall);
        return bounce;
    }

    private Animator createRiseAnimator(View dot) {
        // A zero height, which is also the default before setBounceHeight, is rejected here, so
        // setBounceHeight must come before addDot.
        if (bounceHeight <= 0) {
            throw new IllegalStateException("Bounce height not set");
        }

        ObjectAnimator rise = ObjectAnimator.ofFloat(dot, "translationY",
                0, -bounceHeight);
        rise.setDuration(300);
        rise.setInterpolator(new DecelerateInterpolator());
        return rise;
    }

    private Animator createFallAnimator(View dot) {
        if (bounceHeight <= 0) {
            throw new IllegalStateException("Bounce height not set");
        }

        ObjectAnimator fall = ObjectAnimator.ofFloat(dot, "translationY",
                -bounceHeight, 0);
        fall.setDuration(300);
        fall.setInterpolator(new AccelerateInterpolator());
        return fall;
    }

    public ProgressDotsAnimator addDot(View view) {
        Animator bounce = createBounce(view);
        // Staggers each dot by 250 ms per earlier dot: the first starts at 0, the second at 250,
        // the third at 500.
        bounce.setStartDelay(animators.size() * 250);
        animators.add(bounce);
        return this;
    }

    public ProgressDotsAnimator setBounceHeight(float height) {
        this.bounceHeight = height;
        return this;
    }

    public void stop() {
        if (running) {
            // Cleared before cancel, whose onAnimationEnd would otherwise start the set again.
            running = false;
            animatorSet.cancel();
        }
    }

    public void start() {
        if (!running) {
            // playTogether reads the collection here, so dots added after start are not part of
            // the set.
            animatorSet.playTogether(animators);
            animatorSet.addListener(listener);
            // Resets the delay that onAnimationEnd set, so the first pass begins at once.
            animatorSet.setStartDelay(0);
            animatorSet.start();
            running = true;
        }
    }
}
