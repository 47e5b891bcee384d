/*
 * Accessibility service that intercepts hardware key events. When the SdmHandler singleton's
 * DeviceHandler accepts a key code and action as its trigger, the key is consumed and rebroadcast
 * in-process as an "accessibility_service_event" intent carrying key_code and key_action. Any
 * other key, or any key seen while no handler instance exists, goes to the default handling.
 */
package com.garrobex.serialdevicemanager.devicemanager;

import static com.garrobex.serialdevicemanager.devicemanager.SdmHandler.gLogger;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import com.garrobex.serialdevicemanager.bluetoothspp.DeviceHandler;

/**
 * Service to detect the presence of Bixby Key press.
 */

public class BixbyInterceptService extends android.accessibilityservice.AccessibilityService {
    static final String TAG = "BixbyInterceptService";

    /**
     * Returning true consumes the key so the system does not act on it, and that happens only when
     * checkTriggerKeyCode returns true.
     */
    @Override
    protected boolean onKeyEvent(KeyEvent event) {
        boolean bOurKey = false;
        SdmHandler handler = SdmSingleton.getInstance();

        if (handler != null) {
            DeviceHandler deviceHandler = handler.getDeviceHandler();
            // Without a DeviceHandler the key is passed on at once, and no log line is written.
            if (deviceHandler == null) {
                return super.onKeyEvent(event);
            }
            bOurKey = deviceHandler.checkTriggerKeyCode (-1, event.getKeyCode(), event.getAction());
        }

        if(gLogger != null)
            gLogger.putt("SDM.AccessibilityService.onKeyEvent: KeyCode=%d  Action=%d bOurKey=%B\n", event.getKeyCode(), event.getAction(), bOurKey);

        if (!bOurKey) {
            return super.onKeyEvent(event);
        } else {
            SendAccessibilityServiceEvent (event.getKeyCode(), event.getAction());
            return true;
        }
    }

    /**
     * LocalBroadcastManager delivers the intent only to receivers registered for this action
     * inside the app's own process.
     */
    void SendAccessibilityServiceEvent (int iKeyCode, int iKeyAction) {
        Intent intent = new Intent("accessibility_service_event");
        intent.putExtra("key_code", iKeyCode);
        intent.putExtra("key_action", iKeyAction);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
        Log.v(TAG, "onInterrupt");
    }
}
