/*
 * Holds one process-wide MediaInfo in a single instance, reached through getInstance(). Callers
 * store a session and read it back later. It stays null until the first non-null value is set.
 */
package de.melledor.cop.zx1companion.remotecontrol;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.connectivity.MediaInfo;

@SuppressWarnings({"unused", "InstantiationOfUtilityClass"})
class SessionHolder {

    // fields:

    @NonNull
    private final static SessionHolder INSTANCE = new SessionHolder();

    @Nullable
    private MediaInfo session = null;

    // constructor:

    private SessionHolder() {
    }

    // properties

    @NonNull
    public static SessionHolder getInstance() {
        // INSTANCE is created when the class is initialised, so every call returns the same object
        // and therefore the same session.
        return INSTANCE;
    }


    @Nullable
    public MediaInfo getSession() {
        return session;
    }

    // methods:

    public void setSession(MediaInfo value) {
        // null is ignored, so once a session is set it can be replaced but never cleared.
        if (value == null) {
            return;
        }

        session = value;
    }
}
