/*
 * Forwards each alarm broadcast to the handler set through setHandler, as a message with what-code
 * 4 whose bundle holds the current period under "period". The handler and the period are static,
 * so every receiver instance shares them, and until a handler is set a broadcast is only logged.
 */
package com.garrobex.mobileattendance.ieee_recordattendance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import static com.garrobex.mobileattendance.MainActivity.gLogger;

public class AlarmReceiver extends BroadcastReceiver {
    private static Handler m_handler = null;
    /**
     * Sent unchanged (5000) until setPeriod replaces it.
     */
    private static int m_iPeriod = 5000;

    @Override
    public void onReceive(Context context, Intent intent) {
        gLogger.putt("AlarmReceiver.onReceive\n");

        if (m_handler != null) {
            Message msg = m_handler.obtainMessage(4);
            Bundle bundle = new Bundle();
            bundle.putInt("period", m_iPeriod);
            msg.setData(bundle);
            msg.sendToTarget();

            gLogger.putt("AlarmReceiver!\n");

        }
    }

    public static void setHandler(Handler handler) {
        m_handler = handler;
    }

    public static void setPeriod(int iPeriod) {
        m_iPeriod = iPeriod;
    }
}
