/*
 * Describes one reader request and keeps up to four spare instances in a linked free list. obtain
 * reuses a pooled instance or makes a new one. It assigns the next serial and opens a Parcel that
 * starts with the request id and the serial. notifyError turns an error number into a
 * CommandException, delivers it to the callback Message and recycles the Parcel.
 */
package com.zallalio.barcode;

import android.os.AsyncResult;
import android.os.Message;
import android.os.Parcel;
import android.util.Log;

class BCRRequest {
	static int serialCounter = 0;
	static Object counterLock = new Object();
	int serial;
	int request;
	Message callback;
	Parcel parcel;
	BCRRequest next;

	// *****
	// Static Methods
	// *****

	private static Object poolLock = new Object();
	private static BCRRequest sPool = null;
	private static int sPoolSize = 0;
	private static final int MAX_POOL_SIZE = 4;

	static BCRRequest obtain(int request, Message response) {
		BCRRequest rr = null;

		synchronized (poolLock) {
			if (sPool != null) {
				rr = sPool;
				sPool = rr.next;
				rr.next = null;
				sPoolSize--;
			}
		}

		if (rr == null) {
			rr = new BCRRequest();
		}

		synchronized (counterLock) {
			// The serial increases by one per request and wraps to negative after
			// Integer.MAX_VALUE; resetSerial restarts it at 0.
			rr.serial = serialCounter++;
		}
		rr.request = request;
		rr.callback = response;

		rr.parcel = Parcel.obtain();

		// This check runs after a serial has been used and a Parcel obtained, so a rejected call
		// still advances the counter.
		if (response != null && response.getTarget() == null) {
			throw new NullPointerException("Message target must not be null");
		}

		// first elements in any BCR Parcel are the request Id and serial number
		rr.parcel.writeInt(request);
		rr.parcel.writeInt(rr.serial);

		return rr;
	}

	void release() {
		synchronized (poolLock) {
			// When four instances are already pooled, this one is left out of the pool. The
			// callback is cleared only for pooled instances.
			if (sPoolSize < MAX_POOL_SIZE) {
				this.next = sPool;
				sPool = this;
				sPoolSize++;
				callback = null;
			}
		}
	}

	private BCRRequest() {
	}

	static void resetSerial() {
		synchronized (counterLock) {
			serialCounter = 0;
		}
	}

	String getIdString() {
		StringBuilder sb = new StringBuilder(8);
		String prefix = "[";
		String sn = Integer.toString(serial);

		sb.append(prefix);
		// Left-pads the serial with zeros to four digits: serial 7 gives "[0007]", and 12345 gives
		// "[12345]" with no padding.
		for (int i = 0, s = sn.length(); i < 4 - s; i++) {
			sb.append('0');
		}
		sb.append(sn);
		sb.append(']');
		return sb.toString();
	}

	void notifyError(int error, Object result) {
		CommandException ex;
		ex = CommandException.fromBCRErrno(error);
		Log.d("BCRJ", this.getIdString() + "< " + BCR.requestToString(request)
				+ " error: "
				+ ex);
		if (callback != null) {
			// Stores an AsyncResult holding result and the exception in callback.obj before the
			// message is sent.
			AsyncResult.forMessage(callback, result, ex);
			callback.sendToTarget();
		}
		if (parcel != null) {
			parcel.recycle();
			parcel = null;
		}
	}
}
