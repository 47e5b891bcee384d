/*
 * Turns reader notifications into system broadcasts. The constructor subscribes this Handler to
 * state-changed, on and new-data events, and dispose removes those subscriptions. For new data,
 * the tracker parses the raw bytes into a Barcode, stores it in the commands object and broadcasts
 * its fields; each broadcast is sent through the commands object's Context.
 */
package com.zallalio.barcode;

import android.content.Intent;
import android.os.AsyncResult;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class BCRTracker extends Handler {
	static final String LOG_TAG = "BCR Tracker";
	protected static final boolean DBG = false;
	// ***** Instance Variables

	BCRBaseCommands cm;

	// ***** Events

	protected static final int EVENT_BCR_NEW_DATA = 3;
	protected static final int EVENT_BCR_STATE_CHANGED = 1;
	protected static final int EVENT_BCR_STATE_ON = 2;

	// ***** Constructors

	public BCRTracker(BCRBaseCommands proxy) {
		cm = proxy;
		// This registration notifies at once, so a statechanged broadcast goes out soon after
		// construction. registerForOn does the same only if the reader is already on.
		cm.registerForBCRStateChanged(this, EVENT_BCR_STATE_CHANGED, null);
		cm.registerForOn(this, EVENT_BCR_STATE_ON, null);
		cm.registerForNewData(this, EVENT_BCR_NEW_DATA, null);
	}

	public void dispose() {
		cm.unregisterForBCRStateChanged(this);
		cm.unregisterForOn(this);
		cm.unregisterForNewData(this, EVENT_BCR_NEW_DATA, null);
	}

	// ***** Overridden from Handler

	@Override
	public void handleMessage(Message msg) {
		AsyncResult ar;
		switch (msg.what) {
			case EVENT_BCR_STATE_CHANGED:
				Intent intent = new Intent("android.intent.action.bcr.statechanged");
				// The extra is true only for BCR_ON; BCR_OFF and BCR_UNAVAILABLE both give false.
				intent.putExtra("bcr.state", cm.getBCRState().isOn());
				cm.getContext().sendBroadcast(intent, null);
				break;
			case EVENT_BCR_STATE_ON:
				intent = new Intent("android.intent.action.bcr.on");
				cm.getContext().sendBroadcast(intent, null);
				break;
			case EVENT_BCR_NEW_DATA:
				ar = (AsyncResult) msg.obj;
				if (ar.exception != null) {
					Log.d(LOG_TAG, "handle BCR new data exception:" + ar.exception);
					// Returning here skips super.handleMessage for a failed data event.
					return;
				}
				byte[] rawData = (byte[]) ar.result;
				Barcode barcode = new Barcode();
				barcode.fromRawData(rawData);
				// The barcode is stored before the broadcast is sent, so getBarcodeByteArray
				// already returns this barcode by the time receivers are notified.
				cm.setBarcode(barcode);
				intent = new Intent("android.intent.action.bcr.newdata");
				intent.putExtra("com.zallalio.barcode.type", barcode.mID);
				intent.putExtra("com.zallalio.barcode.data", barcode.mData);
				intent.putExtra("com.zallalio.barcode.encoding", barcode.mEncodings);
				intent.putExtra("com.zallalio.barcode.string", barcode.mDecodedString);
				cm.getContext().sendBroadcast(intent, null);
				break;
			default:
		}
		// Runs for every message, including unknown ones, after any broadcast has been sent.
		super.handleMessage(msg);
	}
}
