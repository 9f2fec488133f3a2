/*
 * Defines a Binder IPC callback that carries one call, showResult, with a result string and a type
 * string across processes. Stub is the receiving side: onTransact unpacks an incoming transaction
 * and calls the subclass's showResult. Proxy is the sending side: it writes the two strings into a
 * Parcel and transacts it to the remote binder. asInterface chooses between them, and both sides
 * must agree on the descriptor and on the order of the strings.
 */
package com.quatelor.train.app.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICallback extends IInterface {

	public void showResult(String result, String type)
			throws RemoteException;

	public static abstract class Stub extends Binder implements ICallback {
		/**
		 * Proxy writes this token and onTransact checks it with enforceInterface, so both ends
		 * must use the same value.
		 */
		private static final String DESCRIPTOR = "com.quatelor.train.app.aidl.ICallback";

		/**
		 * Proxy.transact and the onTransact switch both use this same code.
		 */
		static final int TRANSACTION_showResult = IBinder.FIRST_CALL_TRANSACTION + 0;

		public Stub() {
			// Registering this object lets queryLocalInterface in asInterface return it directly
			// within the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static ICallback asInterface(IBinder obj) {
			if (obj == null)
				return null;
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && (iin instanceof ICallback))
				return (ICallback) iin;
			// A binder from another process has no local interface, so calls to it go through a
			// marshalling Proxy.
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_showResult: {
				// Rejects any parcel whose interface token does not match DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				// The reads must follow the write order in Proxy.showResult: result first, then
				// type.
				_arg0 = data.readString();
				String _arg1;
				_arg1 = data.readString();
				showResult(_arg0, _arg1);
				// Writes the no-exception header that Proxy reads back through readException.
				reply.writeNoException();
				return true;
			}
			}
			// Codes not listed above go to the default Binder handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ICallback {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void showResult(String result, String type)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(result);
					_data.writeString(type);
					// Flags of 0 make the call synchronous, so it blocks until the remote
					// onTransact returns.
					mRemote.transact(Stub.TRANSACTION_showResult, _data, _reply,
							0);
					// Rethrows on this side any exception that the remote side wrote into the
					// reply.
					_reply.readException();
				} finally {
					// The finally block recycles both parcels even when transact or readException
					// throws.
					_reply.recycle();
					_data.recycle();
				}
			}

		}
	}

}
