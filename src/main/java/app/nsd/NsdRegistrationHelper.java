/*
 * Serialises NsdManager registration and unregistration of one service through a request queue and
 * a four-state machine. register and unregister enqueue a request and call processQueue, which
 * acts only in IDLE or REGISTERED. In REGISTERING or UNREGISTERING, requests wait for an
 * NsdManager callback, which posts to the main-looper handler to update the state and process the
 * queue again. Queue and state are unsynchronised, so the callbacks touch them only on the main
 * thread, and callers on that thread keep all access on one thread.
 */
package app.nsd;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;

import androidx.annotation.NonNull;

import java.util.LinkedList;
import java.util.Objects;
import java.util.Queue;

import app.connectivity.Logger;

public class NsdRegistrationHelper {
    private static final String TAG = "NsdClientHelper";

    private final NsdManager nsdManager;
    // Use a queue to manage the requests
    private final Queue<Request> requests;
    private final Handler handler;
    /**
     * Changed only through setState; IDLE means nothing is registered and no system call is
     * pending.
     */
    private State state = State.IDLE;

    private static class Request {
        final RequestType type;
        final NsdServiceInfo info;

        public Request(RequestType type, NsdServiceInfo info) {
            this.type = type;
            this.info = info;
        }

        enum RequestType {
            REGISTER, UNREGISTER
        }
    }

    public NsdRegistrationHelper(Context context) {
        this.nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        this.requests = new LinkedList<>();
        handler = new Handler(context.getMainLooper());
    }

    private enum State {
        IDLE,
        REGISTERING,
        REGISTERED,
        UNREGISTERING
    }

    /**
     * A single listener instance is reused for every register and unregister call, which is why
     * the state machine allows at most one registration in flight or active at a time.
     */
    private final NsdManager.RegistrationListener mRegistrationListener = new NsdManager.RegistrationListener() {
        @Override
        public void onServiceRegistered(NsdServiceInfo info) {
            Logger.debug(TAG, "onServiceRegistered(" + info + ")");
            handler.post(() -> {
                setState(State.REGISTERED);
                processQueue();
            });
        }

        @Override
        public void onRegistrationFailed(NsdServiceInfo info, int errorCode) {
            Logger.debug(TAG, "onRegistrationFailed(" + info + ", " + errorCode + ")");
            handler.post(() -> {
                // A failed registration returns to IDLE so the next queued request can run.
                setState(State.IDLE);
                processQueue();
            });
        }

        @Override
        public void onServiceUnregistered(NsdServiceInfo info) {
            Logger.debug(TAG, "onServiceUnregistered(" + info + ")");
            handler.post(() -> {
                // Processing again here lets a REGISTER left at the head of the queue while
                // REGISTERED now run from IDLE.
                setState(State.IDLE);
                processQueue();
            });
        }

        @Override
        public void onUnregistrationFailed(NsdServiceInfo info, int errorCode) {
            Logger.debug(TAG, "onUnregistrationFailed(" + info + ", " + errorCode + ")");
            // The system lets go of the listener after a failure too, so it can register again.
            handler.post(() -> {
                setState(State.IDLE);
                processQueue();
            });
        }
    };

    private void processQueue() {
        // In IDLE, UNREGISTER requests are dropped because nothing is registered. The first
        // REGISTER starts registration and ends the loop, leaving later requests for the callback.
        // Example: the queue [UNREGISTER, REGISTER a, REGISTER b] drops the first, registers a and
        // leaves b queued.
        if (State.IDLE.equals(state)) {
            while (!requests.isEmpty()) {
                final Request request = requests.remove();
                switch (request.type) {
                    case REGISTER:
                        Logger.debug(TAG, state + ", " + request.type + " -> register");
                        doRegister(Objects.requireNonNull(request.info));
                        return;
                    case UNREGISTER:
                        Logger.debug(TAG, state + ", " + request.type + " -> ignore");
                        break;//just ignore it
                    default:
                        throw new IllegalArgumentException("Unknown request type " + request.type);
                }
            }
        } else if (State.REGISTERED.equals(state)) {
            // In REGISTERED, a REGISTER at the head stays queued while the current service is
            // unregistered, and it then runs from IDLE; an UNREGISTER is consumed. Either way
            // doUnregister runs. An empty queue leaves the service registered.
            final Request request = requests.peek();
            if (request != null) {
                switch (request.type) {
                    case REGISTER:
                        Logger.debug(TAG, state + ", " + request.type + " -> unregister");
                        break;
                    case UNREGISTER:
                        Logger.debug(TAG, state + ", " + request.type + " -> unregister");
                        requests.remove(request);
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown request type " + request.type);
                }
                doUnregister();
            }
        } else {
            // In REGISTERING or UNREGISTERING, requests pile up until a callback moves the state
            // back to IDLE or REGISTERED.
            Logger.debug(TAG, state + ", wait for callback before processing request");
        }
    }

    private void doRegister(NsdServiceInfo info) {
        // The guard turns calls outside IDLE into no-ops.
        if (State.IDLE.equals(state)) {
            // The state is set before the system call, so a re-entered processQueue waits instead
            // of registering twice.
            setState(State.REGISTERING);
            nsdManager.registerService(info, NsdManager.PROTOCOL_DNS_SD, mRegistrationListener);
        }
    }

    private void setState(State newState) {
        // Same-state transitions are skipped, so only real changes are logged.
        if (!newState.equals(state)) {
            Logger.debug(TAG, "setState(): " + state + " -> " + newState);
            this.state = newState;
        }
    }

    private void doUnregister() {
        if (State.REGISTERED.equals(state)) {
            setState(State.UNREGISTERING);
            nsdManager.unregisterService(mRegistrationListener);
        }
    }

    public void register(@NonNull NsdServiceInfo info) {
        Logger.debug(TAG, "register(" + info + ")");
        requests.add(new Request(Request.RequestType.REGISTER, info));
        processQueue();
    }

    public void unregister() {
        Logger.debug(TAG, "unregister()");
        // Unregister requests carry no info; processQueue never reads info for them.
        requests.add(new Request(Request.RequestType.UNREGISTER, null));
        processQueue();
    }

}
