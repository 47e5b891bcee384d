package com.garrobex.serialdevicemanager;

import android.content.Context;
import android.util.Log;

import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

/**
 * Writes an uncaught exception to the SDM log, then hands it on to the handler that was installed
 * before SdmHandler.init (SdmHandler.androidDefaultUEH).
 */
public class GlobalExceptionHandler implements Thread.UncaughtExceptionHandler {
    public GlobalExceptionHandler(Context context) {
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Only the message and thread id go on this line. The full trace follows on the next one.
        SdmHandler.gLogger.putt("SDM.GlobalExceptionHandler.uncaughtException: \n\tThread %d \n\tMessage %s\n",
                thread.getId(), ex.getMessage());
        SdmHandler.gLogger.putt("Stack trace:\n%s\n", Log.getStackTraceString(ex));
        // Handing on lets the platform's usual crash handling run. With no earlier handler,
        // logging is all that happens.
        if (SdmHandler.androidDefaultUEH != null)
            SdmHandler.androidDefaultUEH.uncaughtException(thread, ex);
    }
}
