package app.connectivity;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * A thread with message loop and convenience access from another thread.<br>
 *
 * Usage:
 * <ol>
 * <li>Create a new instance and set a message handler.</li>
 * <li>Use {@link #start()} to start the looper.</li>
 * <li>Post messages with {@link #post(int, Object)}.</li>
 * <li>Cancel pending messages with {@link #cancelMessages(int)}.</li>
 * <li>Execute cleanup and stop the handler with {@link #stop()}</li>
 * </ol>
 *
 */
public class BackgroundHandler {
    private final String name;
    private Handler.Callback callback;
    private Handler handler;
    private HandlerThread thread;

    public BackgroundHandler(String name) {
        this.name = name;
    }

    /**
     * Must be set before start(); the handler keeps the callback it was built with.
     */
    public void setCallback(Handler.Callback callback) {
        this.callback = callback;
    }

    /**
     * Pending messages are removed before quitting so none run after stop; the one in progress may
     * still finish. Later post() calls return false.
     */
    public void stop() {
        if (thread != null) {
            handler.removeCallbacksAndMessages(null);
            thread.quitSafely();
            handler = null;
            thread = null;
        }
    }

    /**
     * Calling again while running does nothing; after stop() it starts a new thread.
     */
    public void start() {
        if (thread == null) {
            thread = new HandlerThread(name);
            thread.start();
            if (callback != null) {
                handler = new Handler(thread.getLooper(), callback);
            } else {
                handler = new Handler(thread.getLooper());
            }
        }
    }

    public void cancelMessages(int what) {
        if (handler != null) {
            handler.removeMessages(what);
        }
    }

    /**
     * Returns false when the handler is not started or already stopped.
     */
    public boolean post(int what, Object obj) {
        if (handler != null) {
            Message message = handler.obtainMessage(what, obj);
            return handler.sendMessage(message);
        } else {
            return false;
        }
    }
}
