/*
 * Makes one connection attempt per instance. The constructor starts a reader thread that connects
 * the TcpSocket, reads newline-delimited JSON and turns each object into a CompanionMessage.
 * Outgoing messages are serialized and written on a single-thread executor. Every result becomes a
 * ListenerTask posted to the Handler, which looks up the weakly held listener when it runs. A
 * closed instance cannot reconnect; its owner must create a new one.
 */
package app.tcp;

import android.os.Handler;

import de.melledor.cop.zx1companion.Companion;
import de.melledor.cop.zx1companion.messaging.CompanionMessage;

import app.connectivity.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class TcpSocketClient implements AutoCloseable {
    private final TcpSocket socket;
    private final ExecutorService executor;
    /**
     * Held weakly so this client never keeps the listener alive; events for a collected listener
     * are dropped.
     */
    private final WeakReference<TcpClientListener> listenerRef;
    private final Handler handler;
    private final ReaderThread readerThread;
    /**
     * Volatile because the reader thread, the executor thread and callers all read it; only close
     * sets it.
     */
    private volatile boolean closed = false;

    TcpSocketClient(TcpClientListener listener, Handler handler) {
        this(Executors.newSingleThreadExecutor(), listener, handler);
    }

    TcpSocketClient(ExecutorService executor, TcpClientListener listener, Handler handler) {
        Companion companion = Companion.getInstance();
        // Host and port are resolved once here. A null address or port 0 makes the reader thread's
        // connect throw, and the client then closes itself.
        this.socket = new TcpSocket(companion.resolveHostAddress(), companion.getPort());
        this.executor = executor;
        this.handler = handler;
        this.listenerRef = new WeakReference<>(listener);
        this.readerThread = new ReaderThread();
        // Connecting starts as soon as the object is built; there is no separate connect call.
        this.readerThread.start();
    }

    private void postConnectionState(boolean connected) {
        post(new ConnectionStateTask(this, connected));
    }

    private void postMessageSent(CompanionMessage message) {
        post(new MessageSentTask(this, message));
    }

    private void postMessageFailed(CompanionMessage message) {
        post(new MessageFailedTask(this, message));
    }

    private void postMessageReceived(CompanionMessage message) {
        post(new MessageReceivedTask(this, message));
    }

    private void post(ListenerTask task) {
        // Events are discarded after close or once the listener is gone. ListenerTask checks the
        // listener again on the handler thread because it may vanish between post and run.
        if (!closed && this.listenerRef.get() != null) {
            handler.post(task);
        }
    }

    private JSONObject parseJson(String jsonString) {
        try {
            return new JSONObject(jsonString);
        } catch (JSONException exJson) {
            Logger.error("TcpSocketClient", "Failed to parse message", exJson);
            return null;
        }
    }

    synchronized boolean isConnected() {
        return !closed && socket.isConnected();
    }

    synchronized boolean isReaderRunning() {
        return !closed && readerThread.isRunning();
    }

    /**
     * Returns true when the message is queued, not when it is written. The single executor thread
     * keeps writes in submission order.
     */
    synchronized boolean sendMessage(final CompanionMessage message) {
        if (isConnected() && !executor.isShutdown()) {
            try {
                executor.execute(new SendMessageRunnable(message));
            } catch (RejectedExecutionException exReject) {
                Logger.warn("TcpSocketClient", "Failed to send message: " + message.getMessageId(), exReject);
                return false;
            }
            return true;
        }

        Logger.warn("TcpSocketClient", "Not connected -> failed to send message: " + message.getMessageId());
        return false;
    }

    synchronized void dispose() {
        // Clearing the listener first makes close drop its disconnect event silently.
        listenerRef.clear();
        close();
    }

    @Override
    public synchronized void close() {
        if (!closed) {
            // Posted before closed is set, because post ignores everything once closed is true.
            postConnectionState(false);
            closed = true;
            // Closing the socket is what unblocks the reader thread's pending read; the interrupt
            // alone would not. Tasks already queued still run, find isConnected false and report
            // failure, which post then drops.
            socket.close();
            executor.shutdown();
            readerThread.interrupt();
        }
    }

    private class SendMessageRunnable implements Runnable {
        private final CompanionMessage message;

        private SendMessageRunnable(CompanionMessage message) {
            this.message = message;
        }

        @Override
        public void run() {
            boolean sent = false;

            try {
                // Rechecked because the connection may have dropped while the message waited in
                // the queue.
                if (isConnected()) {
                    JSONObject json = this.message.toJson();
                    if (json != null) {
                        Logger.logJson("TcpSocketClient", "Send TCP message:", json);
                        sent = socket.writeLine(json.toString());
                    }
                }
            } catch (Throwable th) {
                // Any throwable, including one from toJson, is reported as a failed send instead
                // of escaping the executor task.
                Logger.error("TcpSocketClient", "Failed to send message", th);
            }

            if (sent) {
                postMessageSent(this.message);
            } else {
                Logger.warn("TcpSocketClient", "Failed to send message: " + message.getMessageId());
                postMessageFailed(this.message);
            }
        }
    }

    abstract class ListenerTask implements Runnable {
        @Override
        public void run() {
            TcpClientListener listener = listenerRef.get();
            if (listener != null) {
                dispatch(listener);
            }
        }

        abstract void dispatch(TcpClientListener listener);
    }

    private class ReaderThread extends Thread {
        /**
         * Cleared once connect returns or fails, so isReaderRunning means a connection attempt is
         * still pending.
         */
        private volatile boolean running = true;

        public ReaderThread() {
            super("TcpSocketClientThread");
        }

        boolean isRunning() {
            return this.running;
        }

        @Override
        public void run() {
            try {
                // close may already have run before this thread was scheduled.
                if (closed || isInterrupted()) {
                    return;
                }

                Logger.debug("TcpSocketClient", "Start connecting");
                TcpSocketClient.this.socket.connect();
                this.running = false;

                if (closed || isInterrupted()) {
                    return;
                }

                // connect returns without creating streams if close ran concurrently, so the state
                // is checked again here.
                if (TcpSocketClient.this.socket.isConnected()) {
                    postConnectionState(true);
                    String line;
                    JSONObject json;

                    while (!closed && TcpSocketClient.this.socket.isConnected() && !isInterrupted()) {
                        line = TcpSocketClient.this.socket.readLine();
                        // Null means end of stream, a read error or a closed socket; the finally
                        // block then closes the client.
                        if (line == null) {
                            return;
                        }

                        // Lines that are not valid JSON are logged and skipped while the
                        // connection stays open.
                        if ((json = TcpSocketClient.this.parseJson(line)) != null) {
                            Logger.logJson("TcpSocketClient", "TCP message received:", json);
                            postMessageReceived(new CompanionMessage(json));
                        }
                    }
                } else {
                    Logger.debug("TcpSocketClient", "Failed to connect");
                }
            } catch (IOException exIO) {
                Logger.warn("TcpSocketClient", "Problems with socket", exIO);
            } finally {
                this.running = false;
                // Every exit path, including a failed connect, closes the client, which posts a
                // single disconnect event unless it was already closed.
                TcpSocketClient.this.close();
                Logger.debug("TcpSocketClient", "Thread exiting..");
            }
        }
    }
}
