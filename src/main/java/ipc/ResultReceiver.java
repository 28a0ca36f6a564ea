/*
 * Carries a result callback across processes as a Parcelable. Writing an instance to a parcel
 * exports a binder stub, and reading one back wraps that binder as an IResultReceiver proxy.
 * Results that reach the stub go to onReceiveResult, posted to the handler when one is set or
 * called directly on the calling thread otherwise.
 */
package ipc;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import android.support.v4.os.IResultReceiver;

@SuppressLint("BanParcelableUsage")
public class ResultReceiver implements Parcelable {
	/**
	 * Stays null until writeToParcel creates a local stub; for an instance read from a parcel it
	 * holds the proxy to the remote stub.
	 */
	IResultReceiver callback;
	final boolean oneWay;
	final Handler handler;

	public static final Creator<ResultReceiver> CREATOR = new Creator<ResultReceiver>() {
		@Override
		public ResultReceiver createFromParcel(Parcel parcel) {
			return new ResultReceiver(parcel);
		}

		@Override
		public ResultReceiver[] newArray(int size) {
			return new ResultReceiver[size];
		}
	};

	/**
	 * An unparcelled instance gets no handler and only holds the proxy.
	 */
	ResultReceiver(Parcel parcel) {
		oneWay = false;
		handler = null;
		callback = IResultReceiver.Stub.asInterface(parcel.readStrongBinder());
	}

	protected void onReceiveResult(int resultCode, Bundle resultData) {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Synchronized so that concurrent writes create at most one stub and every parcel carries
		// the same binder.
		synchronized (this) {
			if (callback == null) {
				callback = new ResultReceiver.ReceiverStub();
			}

			parcel.writeStrongBinder(callback.asBinder());
		}
	}

	class ReceiverStub extends IResultReceiver.Stub {
		ReceiverStub() {
		}

		@Override
		public void send(int resultCode, Bundle resultData) {
			// Reads the outer handler on each call, so a result is either queued as a
			// ResultRunnable or handled immediately.
			Handler handler = ResultReceiver.this.handler;
			if (handler != null) {
				handler.post(ResultReceiver.this.new ResultRunnable(resultCode, resultData));
			} else {
				ResultReceiver.this.onReceiveResult(resultCode, resultData);
			}

		}
	}

	class ResultRunnable implements Runnable {
		final int resultCode;
		final Bundle resultData;

		ResultRunnable(int resultCode, Bundle resultData) {
			this.resultCode = resultCode;
			this.resultData = resultData;
		}

		@Override
		public void run() {
			ResultReceiver.this.onReceiveResult(resultCode, resultData);
		}
	}
}
