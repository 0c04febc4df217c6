/*
 * Binds to the service, waits on a latch for the binder, makes two binder calls and unbinds in a
 * finally block, so the binding never outlives the call.
 */
package com.dallerio.android.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Reads the advertising id from Google Play services' advertising-id service without the Play
 * services library: binds to the service and asks it over its binder interface. Blocking, so it
 * must run off the main thread; throws when the service can't be reached.
 */
public class AdvertisingIdClient {

	/**
	 * The action and the package pin the intent to Play services, and the descriptor is written as
	 * the interface token at the start of every transaction.
	 */
	private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
	private static final String SERVICE_PACKAGE = "com.google.android.gms";
	private static final String SERVICE_DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

	/**
	 * Immutable pair of results; both values are read before the service is unbound.
	 */
	public static final class AdInfo {
		private final String advertisingId;
		private final boolean limitAdTrackingEnabled;

		AdInfo(String advertisingId, boolean limitAdTrackingEnabled) {
			this.advertisingId = advertisingId;
			this.limitAdTrackingEnabled = limitAdTrackingEnabled;
		}

		public String getId() {
			return advertisingId;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTrackingEnabled;
		}
	}

	public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
		// The latch wait blocks the calling thread, and ServiceConnection callbacks arrive on the
		// main thread, so a call from there could not receive the binder until the wait timed out.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException("Cannot be called from the main thread");
		}
		AdvertisingConnection connection = new AdvertisingConnection();
		Intent intent = new Intent(SERVICE_ACTION);
		intent.setPackage(SERVICE_PACKAGE);
		// When bindService returns false the method throws before the try block, so unbindService
		// is never called for this connection.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			throw new IOException("Google Play services not available");
		}
		try {
			// Waits up to 10 seconds for the binder. A timeout, a null binder or an interrupt
			// escapes to the caller, and the finally block still unbinds.
			IBinder binder = connection.getBinder();
			return new AdInfo(getId(binder), isLimitAdTrackingEnabled(binder));
		} finally {
			context.unbindService(connection);
		}
	}

	private static String getId(IBinder binder) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(SERVICE_DESCRIPTOR);
			// The id is read from the reply of transaction 1. readException rethrows any failure
			// reported by the remote side before the string is read.
			binder.transact(1, data, reply, 0);
			reply.readException();
			return reply.readString();
		} finally {
			// Both parcels come from a pool and are recycled in finally, also when transact
			// throws.
			reply.recycle();
			data.recycle();
		}
	}

	private static boolean isLimitAdTrackingEnabled(IBinder binder) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(SERVICE_DESCRIPTOR);
			// The extra int is written after the interface token. The reply's int is read as a
			// boolean, with any non-zero value meaning true.
			data.writeInt(1);
			binder.transact(2, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	private static final class AdvertisingConnection implements ServiceConnection {
		/**
		 * Counted down on the first connect; a later connect only replaces binder.
		 */
		private final CountDownLatch connected = new CountDownLatch(1);
		/**
		 * Volatile because it is written on the callback thread and read on the calling thread;
		 * the latch also orders the write before the read.
		 */
		private volatile IBinder binder;

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = service;
			connected.countDown();
		}

		/**
		 * A disconnect clears nothing, so a binder received earlier stays in the field.
		 */
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		IBinder getBinder() throws InterruptedException, TimeoutException, IOException {
			if (!connected.await(10, TimeUnit.SECONDS)) {
				throw new TimeoutException("advertising id service did not connect");
			}
			// binder is null here only if the callback delivered a null service.
			if (binder == null) {
				throw new IOException("advertising id service gave no binder");
			}
			return binder;
		}
	}
}
