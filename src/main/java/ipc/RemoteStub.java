/*
 * Base Binder that registers itself under a descriptor and routes incoming transactions to
 * dispatchTransact, which subclasses override. The default dispatchTransact handles no code.
 */
package ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteStub extends Binder implements IInterface {

	protected RemoteStub(String descriptor) {
		this.attachInterface(this, descriptor);
	}

	@Override
	public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		// Codes above the user range are offered to Binder first
		if (code > IBinder.LAST_CALL_TRANSACTION) {
			if (super.onTransact(code, data, reply, flags)) {
				return true;
			}
		} else {
			// User-range calls must carry this stub's interface token. enforceInterface throws on
			// a mismatch before any dispatch.
			data.enforceInterface(this.getInterfaceDescriptor());
		}
		return this.dispatchTransact(code, data, reply, flags);
	}

	protected boolean dispatchTransact(int code, Parcel data, Parcel reply, int flags) {
		return false;
	}

	@Override
	public final IBinder asBinder() {
		return this;
	}
}
