/*
 * Runnable base that renames the running thread to a formatted name while doWork runs and then
 * restores the previous name.
 */
package net.okhttp;

import okhttp3.internal.Util;

/**
 * Runnable that sets the current thread's name while it runs.
 */
public abstract class NamedRunnable implements Runnable {

    protected final String threadName;

    public NamedRunnable(String format, Object... args) {

        // The name is formatted once here, not on each run.
        this.threadName = Util.format(format, args);
    }

    protected abstract void doWork();

    @Override
    public final void run() {
        String oldName = Thread.currentThread().getName();
        Thread.currentThread().setName(threadName);
        try {

            doWork();
        } finally {
            // Runs in finally so the old name returns even if doWork throws.
            Thread.currentThread().setName(oldName);
        }
    }
}
