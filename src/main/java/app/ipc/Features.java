/*
 * Declares the CLIENT_TELEMETRY feature at version 1 and an array listing it.
 */
package app.ipc;

import com.google.android.gms.common.Feature;

/**
 * Features of the client telemetry service.
 */
public final class Features {

    public static final Feature TELEMETRY = new Feature("CLIENT_TELEMETRY", 1);

    public static final Feature[] ALL = {TELEMETRY};
}
