package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A helper class for implementing proxies for the stubs built from AIDL.
 */
public class InterfaceProxy implements IInterface {

    private final IBinder binder;

    private final String descriptor;

    /**
     * Constructs a new instance of an interface proxy.
     *
     * @param binder     the binder backing this proxy
     * @param descriptor the unique identifier for this IPC interface
     */
    protected InterfaceProxy(IBinder binder, String descriptor) {
        // The descriptor must match the one the remote stub attached, or its enforceInterface
        // check rejects every call.
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    /**
     * Initializes a new request parcel with the interface token.
     *
     * @return a new request parcel
     */
    protected final Parcel newRequestParcel() {
        // Writing the interface token first is required: the stub reads and checks it before any
        // argument. The caller owns this parcel until handing it to transact.
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    /**
     * Perform a synchronous transaction with the binder.
     * <p>
     * Note: This call always recycles {@code data}.
     * </p>
     *
     * @param code the action to perform
     * @param data the parcel with input data
     * @throws RemoteException if any IPC error occurs
     */
    protected final void transact(int code, Parcel data) throws RemoteException {
        // Both parcels are recycled in finally, even when the call throws, so callers must not
        // touch data after this returns.
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(code, data, reply, 0);
            // Rethrows an exception the remote side wrote into the reply, turning remote failures
            // into local ones.
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * Perform an asynchronous transaction with the binder.
     * <p>
     * Note: This call always recycles {@code data}.
     * </p>
     *
     * @param code the action to perform
     * @param data the parcel with input data
     */
    protected final void transactOneway(int code, Parcel data) {
        try {
            try {
                // One-way calls return at once and get no reply, so no reply parcel is obtained.
                binder.transact(code, data, null, IBinder.FLAG_ONEWAY);
            } finally {
                data.recycle();
            }
        } catch (Throwable throwable) {
            // transact declares RemoteException; rethrowing it unchecked lets this method omit the
            // throws clause.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
