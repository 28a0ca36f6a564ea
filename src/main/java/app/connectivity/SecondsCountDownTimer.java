/*
 * Counts down totalSeconds in one-second ticks and reports elapsed and remaining whole seconds to
 * a listener, once for each distinct remaining value. The elapsed count adds startOffset to the
 * seconds counted by this timer.
 */
package app.connectivity;

import android.os.CountDownTimer;

public class SecondsCountDownTimer extends CountDownTimer {
    private final Listener listener;
    /**
     * -1 never equals a real remaining count, so the first tick always publishes.
     */
    private int lastPublishedSeconds = -1;
    private final int startOffset;
    private final int totalSeconds;

    public interface Listener {
        void onSecondsChanged(int elapsedSeconds, int secondsLeft);
    }

    public SecondsCountDownTimer(Listener listener, int startOffset, int totalSeconds) {
        super(totalSeconds * 1000L, 1000L);
        this.listener = listener;
        this.startOffset = startOffset;
        this.totalSeconds = totalSeconds;
    }

    private void publishSeconds(long millisecondsLeft) {
        // Rounds to the nearest second. Example: with totalSeconds 10 and startOffset 5, a tick
        // with 7400 ms left gives 7 left and 5 + (10 - 7) = 8 elapsed. A later tick at 6600 ms
        // also rounds to 7 and is dropped.
        int secondsLeft = Math.round(millisecondsLeft / 1000.0f);
        int elapsedSeconds = startOffset + (totalSeconds - secondsLeft);
        if (lastPublishedSeconds != secondsLeft) {
            Logger.debug("SCountDownTimer", "Publish seconds: elapsed=" + elapsedSeconds + "s, left=" + secondsLeft + "s");
            lastPublishedSeconds = secondsLeft;
            listener.onSecondsChanged(elapsedSeconds, secondsLeft);
        }
    }

    @Override
    public void onFinish() {
        // Publishes 0 left and startOffset + totalSeconds elapsed, unless 0 was already published
        // by a tick.
        publishSeconds(0L);
    }

    @Override
    public void onTick(long millisecondsUntilFinished) {
        publishSeconds(Math.max(0L, millisecondsUntilFinished));
    }
}
