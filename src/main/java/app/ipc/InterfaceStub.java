package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A helper class for implementing stubs for the services built from AIDL.
 */
public class InterfaceStub extends Binder implements IInterface {

    /**
     * Constructs a new instance of an interface stub.
     *
     * @param descriptor the unique identifier for this IPC interface
     */
    protected InterfaceStub(String descriptor) {
        // Registers this object for the descriptor, so an in-process queryLocalInterface gets this
        // object directly instead of a parcel round trip.
        attachInterface(this, descriptor);
    }

    // Handles an incoming transaction; subclasses override this.
    protected boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) {
        throw null;
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    /**
     * Codes up to LAST_CALL_TRANSACTION are interface calls and must carry the token the proxy
     * wrote; a mismatch throws before any argument is read. Higher codes go to Binder first and
     * reach handleTransaction only if Binder did not handle them.
     */
    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code <= IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface(getInterfaceDescriptor());
        } else if (super.onTransact(code, data, reply, flags)) {
            return true;
        }
        return handleTransaction(code, data, reply, flags);
    }
}
