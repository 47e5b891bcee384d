/*
 * Shared base for device-specific built-in readers: integer type codes and model name constants,
 * common state fields, and the abstract operations each reader must supply (init, scans, power,
 * region, trigger key, constant mode, EPC write, release). Subclasses deliver reads by calling
 * postScanData, which logs and forwards the type code and data to the CallbacksSender singleton.
 * formatEPCData converts raw EPC text according to a stored preference through RfidScanner.
 * showAlert and showToast reach the UI through the SdmSingleton's DeviceHandler and do nothing
 * when either is missing. builtInTypeToName maps a type code to a localized display name.
 */
package com.garrobex.serialdevicemanager.builtinreaders;

import android.content.Context;
import android.preference.PreferenceManager;

import com.garrobex.scanners.RfidScanner;
import com.garrobex.serialdevicemanager.R;
import com.garrobex.serialdevicemanager.bluetoothspp.DeviceHandler;
import com.garrobex.serialdevicemanager.devicemanager.CallbacksSender;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;

public abstract class BuiltInReader {

    /**
     * Type codes double as the btType argument of postScanData and the switch key in
     * builtInTypeToName, so a new reader needs a new code here and a matching case there.
     */
    public static final int BUILTIN_NONE  = 0;
    public static final int BUILTIN_RS30  = 1;
    public static final int BUILTIN_T41   = 2;
    public static final int BUILTIN_XC1003 = 3;
    public static final int BUILTIN_ALIEN = 4;
    public static final int BUILTIN_SEUIC= 5;
    public static final int BUILTIN_A9UHF = 6;
    public static final int BUILTIN_TC75 = 7;
    public static final int BUILTIN_XG3 = 8;

    public static final int BUILTIN_LF_R1102 = 9;
    public static final int BUILTIN_LF_R1102_BARCODE= 10;
    public static final int BUILTIN_LF_R1115 = 11;
    public static final int BUILTIN_LF_R1115_BARCODE = 12;

    public static final int BUILTIN_XG200 = 13;
    public static final int BUILTIN_C5100 = 14;
    public static final int BUILTIN_C5100_BARCODE = 15;

    public static final int BUILTIN_NB801 = 16;
    public static final int BUILTIN_NB801_BARCODE = 17;

    /**
     * Model name strings; builtInTypeToName reads string resources instead of these constants.
     */
    public static final String BUILTIN_T41_NAME   = "Juno_T41";
    public static final String BUILTIN_RS30_NAME   = "CipherLab RS30";
    public static final String BUILTIN_ALIEN_NAME= "H450";
    public static final String BUILTIN_SEUIC_NAME= "PDT-90P";
    public static final String BUILTIN_XC1003_NAME = "XC1003";
    public static final String BUILTIN_A9UHF_NAME = "PDT-90P";
    public static final String BUILTIN_TC75_NAME = "TC75";
    public static final String BUILTIN_XG3_NAME = "XG3";
    public static final String BUILTIN_XG200_NAME = "XG200";
    public static final String BUILTIN_C5100_NAME = "C5100";
    public static final String BUILTIN_R1102_NAME = "SG7100";
    public static final String BUILTIN_R1115_NAME = "SG8108";
    public static final String BUILTIN_NB801_NAME = "ax6753_66_sh_n";


    /**
     * Shared state written by subclasses; readers that cannot set power or remap the trigger key
     * just store the values here and hand them back.
     */
    protected int power;
    protected int triggerScanKeyCode;
    boolean bReaderPresent = false;
    protected int type = BUILTIN_NONE;
    protected boolean bProcInvetory;

    protected boolean bConstantRead;
    /**
     * Set by a subclass's initReader once its hardware is opened; AlienALRH450 logs it in
     * CModeCommand.
     */
    protected boolean bBuiltItReady;


    /**
     * Static, so one pending EPC write request is shared by every reader instance rather than held
     * per reader.
     */
    public static boolean isWritingEPC = false;
    public static byte[] epcToWrite = null;

    protected Context context;


    /**
     * All flags start false; a subclass constructor assigns type after calling super, otherwise it
     * stays BUILTIN_NONE.
     */
    BuiltInReader(Context context) {
        this.context = context;
        bProcInvetory = false;
        bConstantRead =false;
        bBuiltItReady = false;
    }


    protected abstract void initReader();

    protected abstract void startTriggerScan();

    protected abstract void startConstantTriggerScan();

    protected abstract void checkBatteryLevel();

    protected abstract void stopTriggerScan();

    protected abstract int getPower();

    public abstract void setPower(int level);

    protected abstract boolean isReaderPresent();

    protected abstract int getType();

    protected abstract String getName();

    protected abstract boolean setRegion(String region);

    protected abstract String getRegion();

    protected abstract String getTemperature();

    protected abstract String getFirmwareVersion();

    protected abstract int getTriggerScanKeyCode();

    protected abstract void setTriggerScanKeyCode(int keyCode);

    protected abstract void setConstantRead(boolean flag);


    protected abstract void CModeCommand(boolean flag);

    protected abstract void setWakeUp(boolean setWakeOn);

    protected abstract void writeEPCTagData(byte[] epc, byte[] passw);

    protected abstract void releaseReaderResource();

    /**
     * btType identifies the source reader and data is forwarded exactly as given, so a subclass
     * that wants the preference-based format must call formatEPCData before this.
     */
    protected void postScanData(int btType, String data) {

        SdmHandler.gLogger.putt("BuiltInReader.postScanData[Type: %d]: %s\n", btType, data);

        CallbacksSender.getInstance().onBuiltInReaderData(btType, data);
    }

    // converts raw EPC data into the output format chosen in preferences
    protected String formatEPCData(String scanData) {

        // When the built_in_pref_epc_post key was never saved, the hex_sdm resource string is used
        // as the format; byte order always comes from a resource default, never from preferences.
        String format = (PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())).getString("built_in_pref_epc_post", context.getString(R.string.hex_sdm));
        String byteOrder = context.getString(R.string.scanner_byte_order_default);

        SdmHandler.gLogger.putt("BuiltInReader formatEPCData.format[%s] byteOrder=%s  \n", format,byteOrder);

        String formattedScan = scanData;

        // The format and byte order strings are passed straight to RfidScanner, which decides the
        // conversion; the input string is returned through it unchanged in the local variable only
        // if the helper does so.
        formattedScan = RfidScanner.formatEPC_TID_CSNData(formattedScan, format, byteOrder);

        SdmHandler.gLogger.putt("BuiltInReader formattedScan.[%s]\n", formattedScan);

        return formattedScan;
    }

    public  void showAlert(String alertMsg, Context context)
    {

        // The alert is shown only when both the singleton and its DeviceHandler exist; otherwise
        // it is dropped silently with no log line.
        SdmHandler s = SdmSingleton.getInstance();
        if (s != null) {
            DeviceHandler dh= s.getDeviceHandler();
            if (dh != null)
            {
                dh.showDialog(alertMsg);
            }
        }

    }
    public  void showToast(String message, String title) {
        // Same lookup chain as showAlert: the toast is skipped when there is no singleton or no
        // DeviceHandler.
        SdmHandler s = SdmSingleton.getInstance();
        if (s != null) {
            DeviceHandler dh= s.getDeviceHandler();
            if (dh != null)
            {
                dh.showToast(message, title);
            }
        }
    }

    /**
     * BUILTIN_NONE and any unknown code both yield the empty string; for example BUILTIN_ALIEN (4)
     * yields the text of the alien_alr_h450_sdm resource. Every listed code other than
     * BUILTIN_NONE reads resources through context, so context must be non-null for those.
     */
    public static String builtInTypeToName(Context context, int builtInType) {

        // Initialised empty so the default branch, which assigns nothing, still returns the empty
        // string.
        String builtInName ="";


        switch (builtInType) {
            case BUILTIN_NONE:
                builtInName = "";
                break;
            case BUILTIN_RS30:
                builtInName = context.getResources().getString(R.string.rs30_sdm);
                break;
            case BUILTIN_T41:
                builtInName = context.getResources().getString(R.string.t41_rfid_sdm);
                break;
            case BUILTIN_XC1003:
                builtInName = context.getResources().getString(R.string.invengo_xc_1003_sdm);
                break;
            case BUILTIN_ALIEN:
                builtInName = context.getResources().getString(R.string.alien_alr_h450_sdm);
                break;
            case BUILTIN_SEUIC:
                builtInName = context.getResources().getString(R.string.seuic_sdm);
                break;
            case BUILTIN_A9UHF:
                builtInName = context.getResources().getString(R.string.a9_uhf_sdm);
                break;
            case BUILTIN_TC75:
                builtInName = context.getResources().getString(R.string.tc75_sdm);
                break;
            case BUILTIN_XG3:
                builtInName = context.getResources().getString(R.string.xg3_sdm);
                break;
            case BUILTIN_LF_R1102:
                builtInName = context.getResources().getString(R.string.r1102_sdm);
                break;
            case BUILTIN_LF_R1102_BARCODE:
                builtInName = context.getResources().getString(R.string.r1102_barcode_sdm);
                break;
            case BUILTIN_LF_R1115:
                builtInName = context.getResources().getString(R.string.r1115_tablet_sdm);
                break;
            case BUILTIN_LF_R1115_BARCODE:
                builtInName = context.getResources().getString(R.string.r1115_barcode_sdm);
                break;
            case BUILTIN_XG200:
                builtInName = context.getResources().getString(R.string.xg200_sdm);
                break;
            case BUILTIN_C5100:
                builtInName = context.getResources().getString(R.string.c5100_sdm);
                break;
            case BUILTIN_C5100_BARCODE:
                builtInName = context.getResources().getString(R.string.c5100_barcode_sdm);
                break;
            case BUILTIN_NB801:
                builtInName = context.getResources().getString(R.string.nb801_tablet_sdm);
                break;
            case BUILTIN_NB801_BARCODE:
                builtInName = context.getResources().getString(R.string.nb801_barcode_sdm);
                break;
            default:
                break;
        }


        return builtInName;
    }


}
