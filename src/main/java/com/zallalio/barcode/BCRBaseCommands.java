/*
 * Tracks the barcode reader's state and its most recent barcode, and tells registered Handlers
 * about changes through Registrant lists. Subclasses report changes by calling setBCRState and
 * setBarcode, and they implement the abstract reader commands, each of which answers through a
 * Message. mStateMonitor guards the state and the state-related lists, so a registration and a
 * state change cannot interleave. Each register method adds its Registrant and notifies it at once
 * when the current state already matches, so a late subscriber still learns the present state.
 */
package com.zallalio.barcode;

import android.content.Context;
import android.os.AsyncResult;
import android.os.Handler;
import android.os.Message;
import android.os.Registrant;
import android.os.RegistrantList;
import android.util.Log;

public abstract class BCRBaseCommands {

	static final String LOG_TAG = "BCRB";

	/* ***************************************************** */
	/* BCR States */
	/* ***************************************************** */

	enum BCRState {
		BCR_OFF, BCR_UNAVAILABLE, // barcodereader not available
		BCR_ON;

		public boolean isOn() {
			return this == BCR_ON;
		}

		public boolean isOff() {
			return this == BCR_OFF;
		}
	};

	// ***** Instance Variables
	protected Context mContext;
	protected BCRState mState = BCRState.BCR_OFF;
	protected Object mStateMonitor = new Object();
	protected Object mBarcodeMonitor = new Object();
	protected Barcode mBarcode = null;

	protected RegistrantList mBCRStateChangedRegistrants = new RegistrantList();
	protected RegistrantList mOnRegistrants = new RegistrantList();
	protected RegistrantList mAvailRegistrants = new RegistrantList();
	protected RegistrantList mOffOrNotAvailRegistrants = new RegistrantList();
	protected RegistrantList mBCRConnectedRegistrants = new RegistrantList();
	/**
	 * Holds a single Registrant rather than a list, so each call to registerForNewData replaces
	 * the previous subscriber.
	 */
	protected Registrant mNewDataRegistrants;

	/**
	 * The value -1 means no reader version is known yet. registerForBCRConnected notifies a new
	 * subscriber right away only when the value differs from -1.
	 */
	protected int mBCRVersion = -1;

	public BCRBaseCommands(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public BCRState getBCRState() {
		return mState;
	}

	public void registerForBCRStateChanged(Handler h, int what, Object obj) {
		Registrant r = new Registrant(h, what, obj);

		synchronized (mStateMonitor) {
			mBCRStateChangedRegistrants.add(r);

			// Notifies unconditionally, so every new subscriber gets one message straight away,
			// whatever the current state.
			r.notifyRegistrant();
		}
	}

	public void unregisterForBCRStateChanged(Handler h) {
		synchronized (mStateMonitor) {
			mBCRStateChangedRegistrants.remove(h);
		}
	}

	public void registerForOn(Handler h, int what, Object obj) {
		Registrant r = new Registrant(h, what, obj);

		synchronized (mStateMonitor) {
			mOnRegistrants.add(r);

			if (mState.isOn()) {
				r.notifyRegistrant(new AsyncResult(null, null, null));
			}
		}
	}

	public void unregisterForOn(Handler h) {
		synchronized (mStateMonitor) {
			mOnRegistrants.remove(h);
		}
	}

	public void registerForOff(Handler h, int what, Object obj) {
		Registrant r = new Registrant(h, what, obj);

		synchronized (mStateMonitor) {
			mOffOrNotAvailRegistrants.add(r);

			if (mState.isOff()) {
				r.notifyRegistrant(new AsyncResult(null, null, null));
			}
		}
	}

	public void unregisterForOff(Handler h) {
		synchronized (mStateMonitor) {
			mOffOrNotAvailRegistrants.remove(h);
		}
	}

	public void registerForBCRConnected(Handler h, int what, Object obj) {
		Log.d(LOG_TAG, "registerForBCRConnected h=" + h + " w=" + what);
		Registrant r = new Registrant(h, what, obj);
		// Unlike the state lists, this list and mBCRVersion are read without mStateMonitor.
		mBCRConnectedRegistrants.add(r);

		if (mBCRVersion != -1) {
			Log.d(LOG_TAG, "Notifying: bcr connected mBCRVersion=" + mBCRVersion);
			r.notifyRegistrant(new AsyncResult(null, new Integer(mBCRVersion), null));
		}
	}

	public void unregisterForBCRConnected(Handler h) {
		mBCRConnectedRegistrants.remove(h);
	}

	public void registerForNewData(Handler h, int what, Object obj) {
		mNewDataRegistrants = new Registrant(h, what, obj);
	}

	public void unregisterForNewData(Handler h, int what, Object obj) {
		mNewDataRegistrants.clear();
	}

	protected void setBCRState(BCRState state) {
		synchronized (mStateMonitor) {
			// Notifications are sent while the lock is held, so no registration can slip in
			// between the state change and the fan-out. For example, OFF to ON notifies the
			// state-changed list and then the On list. ON to UNAVAILABLE notifies only the
			// state-changed list, because UNAVAILABLE is not counted as off.
			BCRState oldState = mState;
			mState = state;

			// nothing to notify when the state did not change
			if (oldState == mState) {
				return;
			}
			mBCRStateChangedRegistrants.notifyRegistrants();

			if (mState.isOn() && !oldState.isOn()) {
				Log.d(LOG_TAG, "Notifying: BCR On");
				mOnRegistrants.notifyRegistrants();
			}
			if (mState.isOff() && !oldState.isOff()) {
				Log.d(LOG_TAG, "Notifying: barcode reader off or not available");
				mOffOrNotAvailRegistrants.notifyRegistrants();
			}
		}
	}

	protected void setBarcode(Barcode barcode) {
		synchronized (mBarcodeMonitor) {
			// A null barcode is ignored, so the previously stored barcode stays available.
			if (null != barcode) {
				mBarcode = barcode;
			}
		}
	}

	public byte[] getBarcodeByteArray() {
		// Reads the field once into a local, without taking mBarcodeMonitor. It returns null until
		// a barcode has been stored.
		Barcode barcode = mBarcode;
		return (barcode != null) ? barcode.mData : null;
	}
	
	public abstract void BCREnable(Message response);

	public abstract void BCRDisable(Message response);

	public abstract void BCRGetFirmwareVersion(Message response);

	public abstract void BCRSendCommand(String command, Message response);
	
	public abstract void BCRSendCommandWithResult(String command, Message response);
	
	public abstract void BCRSimulateKeycode(byte[] dataArray, Message message);
}
