/*
 * Identifies the handheld model from Build.MODEL and caches the result in a static field, so later
 * calls return the stored type without logging or string checks. Most models match exactly, while
 * the numbered variants match by prefix.
 */
package com.ellevio.lib.system.device;

import android.os.Build;

import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.system.device.type.ATDeviceType;

public class ATDeviceManager {

    private static final String tag = ATDeviceManager.class.getSimpleName();
    private static ATDeviceType deviceType = ATDeviceType.Unknown;

    public static ATDeviceType getDeviceType() {
        // Unknown also serves as the not-yet-resolved marker, so an unrecognized model repeats the
        // lookup and both log lines on every call.
        if (deviceType != ATDeviceType.Unknown) {
            return deviceType;
        }

        String model = Build.MODEL;
        String display = Build.DISPLAY;
        ATLog.info(tag, "INFO. Model [%s] , Dispaly [%s]", model, display);

        if (model.equals("AT911") || model.equals("AT 911")) {
            deviceType = ATDeviceType.AT911;
        } else if (model.equals("AT911N")) {
            deviceType = ATDeviceType.AT911N;
        } else if (model.equals("AT511")) {
            deviceType = ATDeviceType.AT511;
        } else if (model.equals("XCRF1003") || model.equals("XC1003")) {
            deviceType = ATDeviceType.XCRF1003;
        } else if (model.equals("AT311")) {
            deviceType = ATDeviceType.AT311;
        } else if (model.equals("AT312")) {
            deviceType = ATDeviceType.AT312;
        } else if (model.startsWith("2085958.01")) {
            deviceType = ATDeviceType.AT911_HILTI_US;
        } else if (model.startsWith("2088529.01")) {
            deviceType = ATDeviceType.AT911_HILTI_EU;
        } else if (model.startsWith("2085958.02")) {
            deviceType = ATDeviceType.AT911N_HILTI_US;
        } else if (model.startsWith("2088529.02")) {
            deviceType = ATDeviceType.AT911N_HILTI_EU;
        } else if (model.equals("AT870A")) {
            deviceType = ATDeviceType.AT870A;
        } else {
            deviceType = ATDeviceType.Unknown;
        }

        ATLog.info(tag, "INFO. Device Type is [%s]", deviceType.toString());
        return deviceType;
    }
}
