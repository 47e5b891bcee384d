/*
 * Holds the settings of one built-in scanner reader and converts its trigger key between labels
 * and Android key codes. The fields are public and are read and written directly by callers.
 * toString gives the reader's display name, looked up from the stored type through BuiltInReader
 * with the kept Context. The two static converters pair entry i of the trigger_scan_key_arr_sdm
 * string array with the i-th key code in their chains, so the array order and both chains must
 * stay in step.
 */
package com.garrobex.serialdevicemanager.devicemanager;

import android.content.Context;
import android.view.KeyEvent;

import com.garrobex.serialdevicemanager.R;
import com.garrobex.serialdevicemanager.builtinreaders.BuiltInReader;

import java.util.Arrays;
import java.util.List;

public class BuiltInScannerSettings {
    public int builtin_type;
    public boolean constant_read_mode;
    public int reader_power;
    public int triggerScanKeyCode;
    public String region;
    public String temperature;
    public String firmware;
    /**
     * Kept only so toString can resolve the type name through resources.
     */
    Context mContext;

    public BuiltInScannerSettings(Context context) {
        mContext = context;
        builtin_type = 0;
        constant_read_mode = false;
        reader_power = 15;
        triggerScanKeyCode = 0;
        // String fields start empty rather than null, so callers can format them without null
        // checks.
        region = "";
        temperature = "";
        firmware = "";
    }

    @Override
    public String toString() {
        return BuiltInReader.builtInTypeToName(mContext, builtin_type);
    }

    /**
     * The string must be non-null, since equals is called on it. A label matching no entry leaves
     * keyCode at 0, which is also KEYCODE_UNKNOWN, the same code entry 0 gives.
     */
    public static int StringKeyToIntKey(Context context, String string) {
        final List<String> keys = Arrays.asList(context.getResources().getStringArray(R.array.trigger_scan_key_arr_sdm));
        int keyCode = 0;
        // The first equal entry wins, so a label that appears twice in the array always maps to
        // the earlier key code.
        if (string.equals(keys.get(0))) keyCode = KeyEvent.KEYCODE_UNKNOWN;
        else if (string.equals(keys.get(1))) keyCode = KeyEvent.KEYCODE_POUND;
        else if (string.equals(keys.get(2))) keyCode = KeyEvent.KEYCODE_NUMPAD_MULTIPLY;
        else if (string.equals(keys.get(3))) keyCode = KeyEvent.KEYCODE_F1;
        else if (string.equals(keys.get(4))) keyCode = KeyEvent.KEYCODE_F2;
        else if (string.equals(keys.get(5))) keyCode = KeyEvent.KEYCODE_F3;
        else if (string.equals(keys.get(6))) keyCode = KeyEvent.KEYCODE_F4;
        else if (string.equals(keys.get(7))) keyCode = KeyEvent.KEYCODE_F5;
        else if (string.equals(keys.get(8))) keyCode = KeyEvent.KEYCODE_F6;
        else if (string.equals(keys.get(9))) keyCode = KeyEvent.KEYCODE_F8;
        else if (string.equals(keys.get(10))) keyCode = KeyEvent.KEYCODE_F9;
        else if (string.equals(keys.get(11))) keyCode = KeyEvent.KEYCODE_F10;
        else if (string.equals(keys.get(12))) keyCode = KeyEvent.KEYCODE_F11;
        else if (string.equals(keys.get(13))) keyCode = KeyEvent.KEYCODE_F12;
        SdmHandler.gLogger.putt("StringKeyToIntKey: [%s]->[%d]\n", string, keyCode);
        return keyCode;
    }

    /**
     * Round trip: KEYCODE_F1 gives keys.get(3), and that label passed back to StringKeyToIntKey
     * gives KEYCODE_F1 again.
     */
    public static String IntKeyToStringKey(Context context, int keyCode) {
        String result = "UNKNOWN";
        final List<String> keys = Arrays.asList(context.getResources().getStringArray(R.array.trigger_scan_key_arr_sdm));
        switch (keyCode) {
            case KeyEvent.KEYCODE_UNKNOWN:
                result = keys.get(0);
                break;
            case KeyEvent.KEYCODE_POUND:
                result = keys.get(1);
                break;
            case KeyEvent.KEYCODE_NUMPAD_MULTIPLY:
                result = keys.get(2);
                break;
            case KeyEvent.KEYCODE_F1:
                result = keys.get(3);
                break;
            case KeyEvent.KEYCODE_F2:
                result = keys.get(4);
                break;
            case KeyEvent.KEYCODE_F3:
                result = keys.get(5);
                break;
            case KeyEvent.KEYCODE_F4:
                result = keys.get(6);
                break;
            case KeyEvent.KEYCODE_F5:
                result = keys.get(7);
                break;
            case KeyEvent.KEYCODE_F6:
                result = keys.get(8);
                break;
            case KeyEvent.KEYCODE_F8:
                result = keys.get(9);
                break;
            case KeyEvent.KEYCODE_F9:
                result = keys.get(10);
                break;
            case KeyEvent.KEYCODE_F10:
                result = keys.get(11);
                break;
            case KeyEvent.KEYCODE_F11:
                result = keys.get(12);
                break;
            case KeyEvent.KEYCODE_F12:
                result = keys.get(13);
                break;
            // Codes not listed keep the literal "UNKNOWN", which is not read from the array,
            // unlike KEYCODE_UNKNOWN, which returns entry 0.
            default:
                break;
        }
        SdmHandler.gLogger.putt("StringKeyToIntKey: [%d]->[%s]\n", keyCode, result);
        return result;
    }
}
