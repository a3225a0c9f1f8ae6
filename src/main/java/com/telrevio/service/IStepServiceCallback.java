/*
 * Carries StepService's step reports back to a screen over Binder. The service calls stepsChanged
 * on a Proxy, which writes steps, distance and calories in that order; the screen's Stub reads
 * them back in the same order in onTransact. asInterface returns the local object when both ends
 * share a process.
 */
package com.telrevio.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which StepService reports the day's steps, distance (km) and calories.
 */
public interface IStepServiceCallback extends IInterface {

	void stepsChanged(int value, float distance, float calorie) throws RemoteException;

	public static abstract class Stub extends Binder implements IStepServiceCallback {
		private static final String DESCRIPTOR = "com.telrevio.service.IStepServiceCallback";
		static final int TRANSACTION_stepsChanged = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IStepServiceCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IStepServiceCallback) {
				return (IStepServiceCallback) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == TRANSACTION_stepsChanged) {
				data.enforceInterface(DESCRIPTOR);
				// Reads must follow Proxy's writes, an int and then two floats; swapping the
				// floats would mix up distance and calories.
				stepsChanged(data.readInt(), data.readFloat(), data.readFloat());
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IStepServiceCallback {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void stepsChanged(int value, float distance, float calorie) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(value);
					data.writeFloat(distance);
					data.writeFloat(calorie);
					// With flags 0 the call is synchronous, so StepService waits for the screen's
					// stepsChanged; a dead screen shows up as RemoteException, and StepService
					// answers it by dropping the callback.
					mRemote.transact(TRANSACTION_stepsChanged, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
