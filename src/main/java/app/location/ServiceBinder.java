/*
 * Binder base whose subclasses return a typed Service through getService().
 */
package app.location;

import android.app.Service;
import android.os.Binder;

public abstract class ServiceBinder<S extends Service> extends Binder {

    public abstract S getService();
}
