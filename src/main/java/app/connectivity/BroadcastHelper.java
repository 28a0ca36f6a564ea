/*
 * Passes in-process events through the local broadcast manager. A receiver that registers late can
 * still read the most recent sticky intent for its action straight away. sendSticky records the
 * intent for its action and then broadcasts it, and registerForAction registers a receiver and
 * returns that record. forgetStickyIntents drops records without notifying anyone.
 */
package app.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide singleton over LocalBroadcastManager. It also keeps, in memory, the last sticky intent sent for each
 * action.
 */
public class BroadcastHelper {
    private static volatile BroadcastHelper instance;
    private final LocalBroadcastManager localManager;
    /**
     * Keyed by action, holding one intent per action; a newer intent replaces the older one. The
     * map is wrapped so that single get, put and remove calls from different threads do not
     * interleave.
     */
    private final Map<String, Intent> stickyIntents = Collections.synchronizedMap(new HashMap<>());

    private BroadcastHelper(Context context) {
        localManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * Only the context from the first call is used; contexts passed later are ignored. The
     * volatile field and the second check inside the lock make sure one instance is created.
     */
    public static BroadcastHelper getInstance(Context context) {
        if (BroadcastHelper.instance == null) {
            synchronized (BroadcastHelper.class) {
                if (instance == null) {
                    instance = new BroadcastHelper(context);
                }
            }
        }
        return instance;
    }

    public Intent getStickyIntent(String action) {
        return stickyIntents.get(action);
    }

    public Intent registerForAction(BroadcastReceiver receiver, String action) {
        // Registering before the lookup means any sticky intent sent after this point arrives as a
        // broadcast, so no update falls between the two steps. Returns null when no sticky intent
        // has been sent for the action.
        registerReceiver(receiver, new IntentFilter(action));
        return getStickyIntent(action);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        localManager.registerReceiver(receiver, filter);
    }

    public void forgetStickyIntents(String... actions) {
        for (String action : actions) {
            stickyIntents.remove(action);
        }
    }

    public boolean sendBroadcast(Intent intent) {
        return localManager.sendBroadcast(intent);
    }

    public boolean sendSticky(Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            throw new IllegalArgumentException("Intent action cannot be null");
        }
        // Stored before broadcasting, so a receiver reacting to this broadcast gets this intent
        // from getStickyIntent.
        stickyIntents.put(action, intent);
        return localManager.sendBroadcast(intent);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        localManager.unregisterReceiver(receiver);
    }
}
