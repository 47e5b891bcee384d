/*
 * Handles any uncaught exception. It writes the thread id, the message and the stack trace to the
 * shared logger, then starts ForceCloseActivity with the device id, the log filename and a crash
 * title and message. Finally it kills its own process and exits with status 10.
 */
package com.garrobex.mobileattendance;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GlobalExceptionHandler implements Thread.UncaughtExceptionHandler {
	MobileAttendanceApp app;

	public GlobalExceptionHandler(MobileAttendanceApp pApp) {
		app = pApp;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		MainActivity.gLogger.putt(
				"CustomUncaughtExceptionHandler.uncaughtException: \n\tThread %d \n\tMessage %s\r\n",
				thread.getId(), ex.getMessage());
		MainActivity.gLogger.putt("Stack trace:\r\n%s\n", Log.getStackTraceString(ex));

		openForceClose();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
	}

	private void openForceClose() {
		Context myContext = MobileAttendanceApp.MainContext;
		// With no application context, no prompt opens, but the process still ends.
		if (myContext != null) {
			Intent intent = new Intent(myContext, ForceCloseActivity.class);
			intent.putExtra("deviceid", Constants.DEVICE_ID);
			intent.putExtra("logname", MainActivity.gLogger.getFilename());
			// The "Force Close" in this title makes the upload archive name start with "Crash_".
			intent.putExtra("title", "MobileAttendance Force Close");
			intent.putExtra("message", "WARNING: MobileAttendance has crashed!\n"
					+ "Do you want to send log file to log-upload.example?");
			myContext.startActivity(intent);
		}
	}
}
