package de.melledor.cop.zx1companion.remotecontrol;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.connectivity.MediaInfo;

@SuppressWarnings({"unused", "InstantiationOfUtilityClass"})
class ConnectionHolder {

    // fields:

    @NonNull
    private final static ConnectionHolder INSTANCE = new ConnectionHolder();

    @Nullable
    private MediaInfo session = null;

    // constructor:

    private ConnectionHolder() {
    }

    // properties

    @NonNull
    public static ConnectionHolder getInstance() {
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
