/*
 * Carries StepService's two calls over Binder. Stub is the service side, whose onTransact unpacks
 * each call by its transaction code; Proxy is the caller side, which packs the arguments into a
 * Parcel and waits for the reply. asInterface hands back the local object when the binder lives in
 * this process and a Proxy otherwise. Both sides must agree on the descriptor, the codes and the
 * order of the arguments.
 */
package com.telrevio.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of StepService: a screen registers its callback and sets the step sensitivity.
 */
public interface IStepService extends IInterface {

	void registerCallback(IStepServiceCallback callback) throws RemoteException;

	void setSensitivity(int sensitivity) throws RemoteException;

	public static abstract class Stub extends Binder implements IStepService {
		private static final String DESCRIPTOR = "com.telrevio.service.IStepService";
		/**
		 * Proxy and onTransact must use the same numbers, so a new call needs a new code after
		 * these.
		 */
		static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_setSensitivity = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IStepService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// Inside one process this returns the Stub itself, so calls skip parceling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IStepService) {
				return (IStepService) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case TRANSACTION_registerCallback:
				// Throws SecurityException when the token Proxy wrote differs from this
				// descriptor.
				data.enforceInterface(DESCRIPTOR);
				// A null binder becomes a null callback, which StepService treats as having no
				// callback.
				registerCallback(IStepServiceCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_setSensitivity:
				data.enforceInterface(DESCRIPTOR);
				setSensitivity(data.readInt());
				reply.writeNoException();
				return true;
			default:
				// Codes that are not listed here go to Binder, which handles its built-in ones and
				// returns false for the rest.
				return super.onTransact(code, data, reply, flags);
			}
		}

		private static class Proxy implements IStepService {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void registerCallback(IStepServiceCallback callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					mRemote.transact(TRANSACTION_registerCallback, data, reply, 0);
					// Rethrows an exception that the service side wrote into the reply.
					reply.readException();
				} finally {
					// Both parcels come from a pool and are recycled even when transact throws.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setSensitivity(int sensitivity) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(sensitivity);
					mRemote.transact(TRANSACTION_setSensitivity, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
