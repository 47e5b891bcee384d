/*
 * Receives scanner broadcasts, strips line breaks from barcode text, shows a toast for scans the
 * shared data filter does not report as new, and forwards the rest as local broadcasts to in-app
 * listeners.
 */
package com.garrobex.mobileattendance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

public class ExBroadcastReceiver extends BroadcastReceiver {
	public static final String SM_BCAST_NFC_SCAN = "com.garrobex.nfccontact.action.SCAN";

	@Override
	public void onReceive(Context context, Intent intent) {
		String strAction = intent.getAction();
		MainActivity.gLogger.putt("Broadcast message: %s\n", strAction);

		// Barcode scans arrive under this action; carriage returns are stripped here and again,
		// along with newlines, in broadcastScan.
		if (strAction.equals("android.intent.action.bcr.newdata")) {
			String strScan = intent.getStringExtra("com.zallalio.barcode.string");
			strScan = strScan.replace("\r", "");
			broadcastScan(context, strScan);
		} else if (strAction.equals(SM_BCAST_NFC_SCAN)) {
			// scan from NFC event
			String strScan = intent.getStringExtra("scan");
			MainActivity.gLogger.putt("received NFC scan: %s\n", strScan);
			if (!MobileAttendanceApp.m_DataFilter.isNew(strScan)) {
				MainActivity.gLogger.putt("ExBroadcastReceiver SM_BCAST_NFC_SCAN data filtered\n");
				Toast.makeText(context, "Data filtered", Toast.LENGTH_LONG).show();
			} else {
				Intent newintent = new Intent("com.garrobex.mobileattendance.scandata_nfc_event");
				newintent.putExtra("com.garrobex.mobileattendance.scandata_nfc", strScan);
				LocalBroadcastManager.getInstance(context).sendBroadcast(newintent);
			}
		}

	}

	/**
	 * The event action and extra key sent here must match what local receivers register for.
	 */
	private void broadcastScan(Context ctx, String scan) {
		String newScan = scan.replaceAll("\n", "").replaceAll("\r", "");
		if (!MobileAttendanceApp.m_DataFilter.isNew(newScan)) {
			MainActivity.gLogger.putt("ExBroadcastReceiver broadcastScan data filtered\n");
			Toast.makeText(ctx, "Data filtered", Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent("com.garrobex.mobileattendance.scandata_event");
			intent.putExtra("com.garrobex.mobileattendance.scandata", newScan);
			LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
		}
	}
}
