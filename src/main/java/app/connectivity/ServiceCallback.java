/*
 * Callback interface that hands over a Service instance once it is available.
 */
package app.connectivity;

import android.app.Service;

public interface ServiceCallback {
    void onServiceAvailable(Service service);
}
