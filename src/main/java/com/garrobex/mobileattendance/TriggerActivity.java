/*
 * Turns hardware key presses into reader actions for activities built on this class. A key code is
 * looked up in triggerKeyMap to get a key name. That name is compared with the names stored in
 * default SharedPreferences for two scan roles and three command roles. A short press of a scan
 * key sends one scan and briefly shows a single-read logo. A long press turns constant read mode
 * on, and either the next press or, in do-while-pressed mode, the release turns it off;
 * bShowConstantModeIcon carries that on/off state between the key callbacks. Command keys send a
 * stored text or hex command to connected device 0, and on some models keys arrive as broadcasts
 * that a receiver and timer replay as onKeyLongPress and onKeyUp calls with a null event.
 */
package com.garrobex.mobileattendance;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.garrobex.scanners.ScannerHandler;
import com.garrobex.serialdevicemanager.devicemanager.SdmError;
import com.garrobex.serialdevicemanager.devicemanager.iSdmHandler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TriggerActivity extends AppCompatActivity {
    /**
     * Maps a key code, written as a decimal string, to a key name. Trigger preferences store these
     * names, so a key matches a role when its name equals that role's preference value. It is
     * filled in onCreate through initTriggerKeyMap.
     */
    HashMap<String, String> triggerKeyMap;

    /**
     * Pending task that hides the single-read logo; stopShowSingleRead cancels it and nulls both
     * it and its timer, so a new read restarts the one-second window.
     */
    TimerTask taskShowSingleRead = null;
    Timer timerShowSingleRead = null;
    /**
     * True while constant read mode is on; the key callbacks read it to decide whether a press
     * turns the mode off instead of scanning.
     */
    boolean bShowConstantModeIcon = false;
    /**
     * Receiver for models whose keys arrive as intents; it stays null on other models.
     */
    private KeyReceiverR1102 keyReceiverR1102 = null;
    /**
     * Set to 1 when a broadcast key-down starts the long-press timer and back to 0 on key-up, so
     * repeated key-down broadcasts during one hold start at most one timer.
     */
    int cntKeyLong = 0;
    /**
     * Timer task that stands in for the framework long press on broadcast keys, firing after the
     * platform long-press timeout.
     */
    TimerTask taskCustomKeyLongPress = null;
    Timer timerCustomKeyLongPress = null;
    /**
     * Outcome of the current broadcast press for onKeyUp(null). It is reset to true on a new
     * key-down, set false by the long-press timer task, and reset to true again by onKeyUp after
     * being read.
     */
    boolean bShortPressBuiltIn = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Handle built-in trigger button keys */
        if (Build.MODEL.contains("SG7100") || Build.MODEL.contains("SG8108") || Build.MODEL.contains("ax6753_66_sh_n") ||
                Build.MODEL.contains("C5100")) {
            // Model substrings pick devices that deliver trigger keys as broadcasts with the two
            // actions below; on them, KeyReceiverR1102 stands in for onKeyDown and onKeyUp.
            this.keyReceiverR1102 = new KeyReceiverR1102();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.rfid.FUN_KEY");
            intentFilter.addAction("android.intent.action.FUN_KEY");
            registerReceiver (this.keyReceiverR1102, intentFilter);
        }

        // Must run before any key callback, since every trigger lookup reads triggerKeyMap.
        initTriggerKeyMap();
    }

    /**
     * Show the single-read logo and hide it again after one second
     */
    protected void startShowSingleRead () {
        // Cancels a running hide task first, so repeated reads extend the display instead of
        // letting an older task hide the logo early.
        stopShowSingleRead ();

        updateMainLogo(true);
        // Runs on the Timer thread, so the logo change goes through updateMainLogo, which posts to
        // the main looper.
        taskShowSingleRead = new TimerTask() {
            public void run() {
                // Stopping inside run makes the fixed-rate schedule fire only once, one second
                // after the start.
                stopShowSingleRead ();
                updateMainLogo(false);
                ScannerHandler.gLogger.putt("CountPortal.startShowSingleRead.run()\n");
            }
        };

        timerShowSingleRead = new Timer();
        timerShowSingleRead.scheduleAtFixedRate (taskShowSingleRead, 1000, 1000);
    }

    /**
     * Posts to the main looper because callers include Timer threads and the action bar must be
     * changed on the UI thread; b shows or hides the logo.
     */
    void updateMainLogo(final boolean b) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                MainActivity.gLogger.putt("showSingleReadIcon: %B\n", b);

                ActionBar actionBar = getSupportActionBar();
                // The image is set again each time because showConstantModeIconBuiltIn switches
                // the same logo to the constant-mode drawable.
                actionBar.setLogo(R.drawable.ic_single);
                actionBar.setDisplayUseLogoEnabled(b);
            }
        });
    }

    /**
     * Returns "" instead of null for a key code with no name, so callers can pass the result to
     * contentEquals, which would throw on null. For example, with the seeded map, code 24 (volume
     * up) gives "Volume UP", while an unmapped code gives "".
     */
    String triggerKeyMap_get(String strKey){
        String strRet = triggerKeyMap.get(strKey);
        if (strRet == null) strRet = "";
        return strRet;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bLongPressProc = false;
        // Key 139, or a key named as either scan role, can be held for constant read mode.
        if (keyCode == 139 || getTriggerScan1().contentEquals(triggerKeyMap_get(String.valueOf(keyCode))) ||
                getTriggerScan2().contentEquals(triggerKeyMap_get(String.valueOf(keyCode))))
            bLongPressProc = true;

        MainActivity.gLogger.putt("onKeyDown[%d]: LongPressProc=%B  ShowCModeIcon=%B bDoWhilePressed=%B TriggerScan1=%s TriggerScan2=%s\n",
                keyCode, bLongPressProc, bShowConstantModeIcon, getDoWhilePressed(), getTriggerScan1(), getTriggerScan2());

        if (bLongPressProc) {
            // Tracking is what makes the framework call onKeyLongPress and set FLAG_LONG_PRESS on
            // the matching key-up that onKeyUp tests.
            event.startTracking();
        }

        // Consuming the down event of every trigger key keeps default actions such as volume
        // change from running; the real work happens in onKeyUp or onKeyLongPress.
        if (isKeyOurTrigger(keyCode) || keyCode == 139) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_HOME) {
            MainActivity.gLogger.putt("HOME button\n");
        } else
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MainActivity.gLogger.putt("BACK button\n");
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {

        // Reached from the framework after tracking, or with a null event from the broadcast
        // long-press timer.
        MainActivity.gLogger.putt("onKeyLongPress: %d\n", keyCode);

        boolean bLongPressProc = false;
        if (keyCode == 139 || getTriggerScan1().contentEquals(triggerKeyMap_get(String.valueOf(keyCode))) ||
                getTriggerScan2().contentEquals(triggerKeyMap_get(String.valueOf(keyCode))))
            bLongPressProc = true;

        // While constant mode is on, a long press turns it off for this key's trigger: index 1 if
        // the key is named as scan role 2, otherwise index 0.
        if (bShowConstantModeIcon) {
            if (getTriggerScan2().contentEquals(triggerKeyMap_get(String.valueOf(keyCode))))
                doCModeCommand(false, 1);
            else
                doCModeCommand(false, 0);

            return true;
        }

        // Turns constant mode on for each scan role whose name matches; if both roles hold the
        // same key name, indexes 0 and 1 are both enabled.
        if (bLongPressProc) {

            if (getTriggerScan1().contentEquals(triggerKeyMap_get(String.valueOf(keyCode)))) {
                doCModeCommand(true, 0);
            }

            if (getTriggerScan2().contentEquals(triggerKeyMap_get(String.valueOf(keyCode)))) {
                doCModeCommand(true, 1);
            }

            return true;
        } else {
            // A null event comes from the broadcast long-press timer, which has no KeyEvent to
            // pass to the superclass.
            if (event != null)
                return super.onKeyLongPress(keyCode, event);
            else
                return true;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // A key-up is short when the framework did not flag a long press; holding a tracked key
        // past the timeout sets FLAG_LONG_PRESS and selects the else branch below.
        boolean bShortPress = false;
        if (event != null) {
            bShortPress = (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == 0;
        } else {
            // Broadcast keys pass a null event, so the flag kept by the receiver and its timer is
            // used, then reset for the next press.
            bShortPress = bShortPressBuiltIn;
            bShortPressBuiltIn = true;
        }

        boolean bLongPressProc = false;
        if (keyCode == 139 || getTriggerScan1().contentEquals(triggerKeyMap_get(String.valueOf(keyCode))) ||
                getTriggerScan2().contentEquals(triggerKeyMap_get(String.valueOf(keyCode))))
            bLongPressProc = true;

        MainActivity.gLogger.putt("onKeyUp[%d]: ShortPress=%B LongPressProc=%B  ShowCModeIcon=%B bDoWhilePressed=%B  TriggerScan1=%s TriggerScan2=%s\n",
                keyCode, bShortPress, bLongPressProc, bShowConstantModeIcon, getDoWhilePressed(), getTriggerScan1(), getTriggerScan2());

        if (bShortPress) {
            MainActivity.gLogger.putt("onKeyUp[short press]: %d\n", keyCode);
            // A short press while constant mode is on turns it off instead of scanning, choosing
            // trigger 1 for scan role 2 and trigger 0 otherwise.
            if (bShowConstantModeIcon) {
                if (getTriggerScan2().contentEquals(triggerKeyMap_get(String.valueOf(keyCode))))
                    doCModeCommand(false, 1);
                else
                    doCModeCommand(false, 0);
                return true;
            }

            // Example: if triggerScan2_key holds "Volume Down" and that key is tapped, only
            // doSendScanCommand(1) runs. Key 139, when its name matches neither role, is consumed
            // without a scan.
            if (bLongPressProc) {
                if (getTriggerScan2().contentEquals(triggerKeyMap_get(String.valueOf(keyCode)))) {
                    doSendScanCommand(1);
                }

                if (getTriggerScan1().contentEquals(triggerKeyMap_get(String.valueOf(keyCode)))) {
                    doSendScanCommand(0);
                }

                return true;
            }
        } else {
            MainActivity.gLogger.putt("onKeyUp[long press]: %d  DoWhilePressed:%B\n", keyCode, getDoWhilePressed());
            // With do-while-pressed set, releasing a held scan key stops constant mode, so the
            // mode lasts only while the key is down. In the other mode a scan key leaves it on
            // until the next press, though releasing a non-scan key still turns it off.
            if ((!bLongPressProc || getDoWhilePressed()) && bShowConstantModeIcon) {
                if (getTriggerScan2().contentEquals(triggerKeyMap_get(String.valueOf(keyCode))))
                    doCModeCommand(false, 1);
                else
                    doCModeCommand(false, 0);

                return true;
            }

            // Keeps a long-pressed scan key from also running a hot-key action.
            if (bLongPressProc) {
                return true;
            }
        }

        // Reached only by keys outside the scan roles, and not 139, while constant mode is off.
        boolean retKeyUp = processHotKey(keyCode);

        if (retKeyUp)
            return true;

        // A null event comes from the broadcast receiver and is consumed rather than passed to the
        // superclass.
        if (event != null)
            return super.onKeyUp(keyCode, event);
        else
            return true;
    }

    /**
     * Acts only on key codes the application reports as trigger keys, then lets processTriggerKey
     * pick the role.
     */
    private boolean processHotKey (int keyCode) {
        if (isTriggerKeyHasThisKey(keyCode)) {
            return processTriggerKey (keyCode);
        }

        return false;
    }


    //-----------------------------------------------------------------------------
    // initTriggerKeyMap
    // Fill a map with hot keys and save it, or load the saved one
    //-----------------------------------------------------------------------------
    private void initTriggerKeyMap() {
        // On first run, seeds a map with a disable entry under -1 and the two volume keys, and
        // stores it through the application so later loads return the same map. The -1 entry's
        // name is also the fallback value for every role preference below.
        if (((MobileAttendanceApp)getApplication()).isTriggerKeyMapEmpty()){
            triggerKeyMap = new HashMap<String, String>();

            triggerKeyMap.put (String.valueOf(-1), "Disable");
            triggerKeyMap.put (String.valueOf(KeyEvent.KEYCODE_VOLUME_UP), "Volume UP");
            triggerKeyMap.put (String.valueOf(KeyEvent.KEYCODE_VOLUME_DOWN), "Volume Down");

            ((MobileAttendanceApp)getApplication()).saveTriggerKeyMap (triggerKeyMap);
        } else {
            triggerKeyMap = ((MobileAttendanceApp)getApplication()).loadTriggerKeyMap ();
        }
    }

    /**
     * Asks the application's stored key set, which is separate from the triggerKeyMap lookup.
     */
    private boolean isTriggerKeyHasThisKey (int keyCode) {
        return ((MobileAttendanceApp)getApplication()).isTriggerKeysHasKeyCode(keyCode);
    }


    /**
     * Checks roles in a fixed order (scan 1, scan 2, then triggers 2 to 4) and runs only the first
     * whose name matches this key. Returns false when none matches, so the caller can pass the key
     * on.
     */
    private boolean processTriggerKey (int keyCode) {
        if (getTriggerScan1().contentEquals(triggerKeyMap_get(String.valueOf(keyCode)))) {
            doSendScanCommand (0);
            return true;
        }

        if (getTriggerScan2().contentEquals(triggerKeyMap_get(String.valueOf(keyCode)))) {
            doSendScanCommand (1);
            return true;
        }

        //--------------------------------------------------------------
        // Trigger 2
        //--------------------------------------------------------------
        if (getTrigger2().contentEquals(triggerKeyMap_get(String.valueOf(keyCode)))) {
            // Trigger N sends the text stored under triggerN_command, read by
            // getTriggerCommand(N-1), to device 0. When its hex flag is set, the text is first
            // turned into bytes by commandAsHex.
            if (getTrigger2Hex()) {
                byte [] baCommand = MobileAttendanceApp.commandAsHex(getTriggerCommand1());
                doSendCommand(0, baCommand);
            } else {
                doSendCommand(0, getTriggerCommand1());
            }
            return true;
        }

        //--------------------------------------------------------------
        // Trigger 3
        //--------------------------------------------------------------
        if (getTrigger3().contentEquals(triggerKeyMap_get(String.valueOf(keyCode)))) {
            if (getTrigger3Hex()) {
                byte [] baCommand = MobileAttendanceApp.commandAsHex(getTriggerCommand2());
                doSendCommand(0, baCommand);
            } else {
                doSendCommand(0, getTriggerCommand2());
            }
            return true;
        }

        //--------------------------------------------------------------
        // Trigger 4
        //--------------------------------------------------------------
        if (getTrigger4().contentEquals(triggerKeyMap_get(String.valueOf(keyCode)))) {
            if (getTrigger4Hex()) {
                byte [] baCommand = MobileAttendanceApp.commandAsHex(getTriggerCommand3());
                doSendCommand(0, baCommand);
            } else {
                doSendCommand(0, getTriggerCommand3());
            }
            return true;
        }

        return false;
    }

    /**
     * The string is turned into bytes with getBytes, which uses the platform default charset.
     */
    void doSendCommand(int iNumDevice, String strCmd) {
        MainActivity.gLogger.putt("CountPortal.doSendCommand[N=%d] - %s\n", iNumDevice, strCmd);
        doSendCommand(iNumDevice, strCmd.getBytes());
    }

    /**
     * Does nothing when the connected device list is null or the index falls outside it. A nonzero
     * handler result is logged with its error text and shown as a toast.
     */
    void doSendCommand(int iNumDevice, byte [] baData) {
        MainActivity.gLogger.putt("CountPortal.doSendCommand - bytes\n");
        if (iNumDevice >= 0 && MainActivity.mMainActivity.mConnectedDevices != null && iNumDevice < MainActivity.mMainActivity.mConnectedDevices.size()) {
            String Address = MainActivity.mMainActivity.mConnectedDevices.get(iNumDevice).getDeviceAddr();
            int iRes = getSdmHandler().sendCommand(Address, baData);
            if (iRes != 0) {
                String errorText = SdmError.getErrorString(iRes);
                MainActivity.gLogger.putt("doSendCommand "+errorText+"\n");
                Toast.makeText(this,"Device not connected", Toast.LENGTH_LONG).show();
            }
        }
    }

    private String getTriggerCMode () {
        SharedPreferences mySharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        return  mySharedPrefs.getString ("triggerCMode_key", triggerKeyMap.get(String.valueOf(-1)));
    }

    /**
     * Each role getter reads default preferences afresh on every call and falls back to the name
     * stored under -1 in triggerKeyMap, which is the Disable entry in the seeded map.
     */
    private String getTriggerScan1 () {
        SharedPreferences mySharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        return  mySharedPrefs.getString ("triggerScan1_key", triggerKeyMap.get(String.valueOf(-1))) ;
    }

    private String getTriggerScan2 () {
        SharedPreferences mySharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        return  mySharedPrefs.getString ("triggerScan2_key", triggerKeyMap.get(String.valueOf(-1))) ;
    }

    private String getTrigger2 () {
        SharedPreferences mySharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        return  mySharedPrefs.getString ("trigger2_key", triggerKeyMap.get(String.valueOf(-1))) ;
    }

    private String getTrigger3 () {
        SharedPreferences mySharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        return  mySharedPrefs.getString ("trigger3_key", triggerKeyMap.get(String.valueOf(-1))) ;
    }

    private String getTrigger4 () {
        SharedPreferences mySharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        return  mySharedPrefs.getString ("trigger4_key", triggerKeyMap.get(String.valueOf(-1))) ;
    }

    /**
     * Command getters are offset by one: getTriggerCommand1 serves trigger 2, and so on. An unset
     * command gives an empty string.
     */
    private String getTriggerCommand1 () {
        return PreferenceManager.getDefaultSharedPreferences(this).getString("trigger2_command", "");
    }

    private String getTriggerCommand2 () {
        return PreferenceManager.getDefaultSharedPreferences(this).getString("trigger3_command", "");
    }

    private String getTriggerCommand3 () {
        return PreferenceManager.getDefaultSharedPreferences(this).getString("trigger4_command", "");
    }

    /**
     * Hex flags default to false, so unset commands are sent as text.
     */
    private boolean getTrigger2Hex () {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("trigger2_hex", false);
    }

    private boolean getTrigger3Hex () {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("trigger3_hex", false);
    }

    private boolean getTrigger4Hex () {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("trigger4_hex", false);
    }

    /**
     * The default label depends on the device model. The checks run in order, so a later match
     * overrides an earlier one, and a stored triggerScanType1_key wins over all of them. For
     * example, a model containing SG8108 gets the label written for it unless the preference is
     * set.
     */
    private String getTriggerScanType1 () {
        SharedPreferences mySharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        String TrigType1 = "Bluetooth";
        if (android.os.Build.MODEL.contains("PDT-90P"))
            TrigType1 = "idChamp\u00ae A9 Barcode";

        if (android.os.Build.MODEL.contains("SG7100"))
            TrigType1 = "idChamp\u00ae MP5 UHF";

        if (android.os.Build.MODEL.contains("SG8108"))
            TrigType1 = "idChamp\u00ae MT8-A UHF";

        if (android.os.Build.MODEL.contains("Juno_T41"))
            TrigType1 = "Built-in T41";

        if (android.os.Build.MODEL.contains("XC1003"))
            TrigType1 = "Built-in XC1003";

        if (android.os.Build.MODEL.contains("CipherLab RS30"))
            TrigType1 = "Built-in RS30";

        if (android.os.Build.MODEL.contains("H450"))
            TrigType1 = "Built-in H450";

        if (android.os.Build.MODEL.contains("XG200"))
            TrigType1 = "Built-in XG200";

        if (Build.MODEL.contains("ax6753_66_sh_n"))
            TrigType1 = "idChamp\u00ae MT8-B UHF";

        if (Build.MODEL.contains("C5100"))
            TrigType1 = "idChamp\u00ae C5100 UHF";

        return  mySharedPrefs.getString ("triggerScanType1_key", TrigType1) ;
    }

    /**
     * Scan role 2 defaults to the Bluetooth label, which sends through an external device.
     */
    private String getTriggerScanType2 () {
        SharedPreferences mySharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        return  mySharedPrefs.getString ("triggerScanType2_key", "Bluetooth") ;
    }

    /**
     * True only when cmode_trigger_mode equals the second entry of const_read_mode_value. An unset
     * value falls back to the first entry, and that or any other value gives false, the toggle
     * behaviour.
     */
    private boolean getDoWhilePressed () {
        SharedPreferences mySharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        List<String> Lines = Arrays.asList(getResources().getStringArray(R.array.const_read_mode_value));
        String sCModeType = mySharedPrefs.getString("cmode_trigger_mode", Lines.get(0));
        if (sCModeType.equals(Lines.get(1)))
            return true;
        else
            return false;
    }

    /**
     * Can be called when nothing is running. Both fields are nulled, so timerCustomKeyLongPress ==
     * null tells the receiver no timer is pending.
     */
    void stopCustomKeyLongPressTimer() {
        if (taskCustomKeyLongPress != null) {
            MainActivity.gLogger.putt("stopCustomKeyLongPressTimer\n");
            taskCustomKeyLongPress.cancel();
            taskCustomKeyLongPress = null;
        }
        if (timerCustomKeyLongPress != null) {
            // purge removes cancelled tasks from the timer queue; the count is only logged.
            int purged = timerCustomKeyLongPress.purge();
            if (purged > 0) {
                MainActivity.gLogger.putt("timerCustomKeyLongPress.purge(): %d\n", purged);
            }
            timerCustomKeyLongPress.cancel();
            timerCustomKeyLongPress = null;
        }
    }

    /**
     * Stands in for the framework long press on broadcast keys: after the platform long-press
     * timeout, the task marks the press long and calls onKeyLongPress on the UI thread with a null
     * event.
     */
    void startCustomKeyLongPressTimer(final int keyCode) {
        int timeMillisec = ViewConfiguration.getLongPressTimeout();
        MainActivity.gLogger.putt("startCustomKeyLongPressTimer (%d) keyCode: %d\n", timeMillisec, keyCode);

        stopCustomKeyLongPressTimer();

        taskCustomKeyLongPress = new TimerTask() {
            public void run() {
                MainActivity.gLogger.putt("startCustomKeyLongPressTimer - run()\n");

                // Stopping first makes the fixed-rate schedule fire once and shows the receiver
                // that no timer is pending.
                stopCustomKeyLongPressTimer();

                // Written on the Timer thread before the UI call, so the later onKeyUp(null)
                // treats this press as long.
                bShortPressBuiltIn = false;

                TriggerActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        onKeyLongPress (keyCode, null);
                    }
                });
            }
        };

        timerCustomKeyLongPress = new Timer();
        if (timerCustomKeyLongPress != null && taskCustomKeyLongPress != null)  {
            timerCustomKeyLongPress.scheduleAtFixedRate(taskCustomKeyLongPress, timeMillisec, timeMillisec);
        } else {
            MainActivity.gLogger.putt("startCustomKeyLongPressTimer timer null !!!!\n");
        }

        MainActivity.gLogger.putt("startCustomKeyLongPressTimer.END\n");
    }

    /**
     * Picks the type label for the trigger index, where index 0 uses scan role 1's label. A
     * built-in reader is used only when one exists and the label is neither Bluetooth nor empty;
     * otherwise connected device 0 gets the scan.
     */
    void doSendScanCommand(int iTriggerNumber) {
        boolean b_sent = false;
        MainActivity.gLogger.putt("CountPortal.doSendScanCommand[TriggerIndex:%d]. mBuildInReader=%d\n", iTriggerNumber, MainActivity.mBuildInReader);

        String strTriggerScanType = "";

        if (iTriggerNumber == 0) {
            strTriggerScanType = getTriggerScanType1();
        } else if ( iTriggerNumber == 1) {
            strTriggerScanType = getTriggerScanType2();
        }

        // Example: with a built-in reader, the default label on a model containing SG7100 selects
        // built-in type 9 in the chain below. A label not in the chain sends 0, which
        // sendScanCommandBuiltIn replaces with mBuildInReader.
        if (MainActivity.mBuildInReader != 0 && !strTriggerScanType.equals("Bluetooth") && strTriggerScanType.length() != 0) {

            if (strTriggerScanType.equals("idChamp\u00ae A9 UHF")) {
                sendScanCommandBuiltIn(6);
            } else
            if (strTriggerScanType.equals("idChamp\u00ae A9 Barcode")) {
                sendScanCommandBuiltIn(5);
            } else
            if (strTriggerScanType.equals("idChamp\u00ae MP5 UHF")) {
                sendScanCommandBuiltIn(9);
            } else
            if (strTriggerScanType.equals("idChamp\u00ae MP5 Barcode")) {
                sendScanCommandBuiltIn(10);
            } else
            if (strTriggerScanType.equals("idChamp\u00ae MT8-A UHF")) {
                sendScanCommandBuiltIn(11);
            } else
            if (strTriggerScanType.equals("idChamp\u00ae MT8-A Barcode")) {
                sendScanCommandBuiltIn(12);
            } else
            if (strTriggerScanType.equals("idChamp\u00ae C5100 UHF")) {
                sendScanCommandBuiltIn(14);
            } else
            if (strTriggerScanType.equals("idChamp\u00ae C5100 Barcode")) {
                sendScanCommandBuiltIn(15);
            } else
            if (strTriggerScanType.equals("idChamp\u00ae MT8-B UHF")) {
                sendScanCommandBuiltIn(16);
            } else
            if (strTriggerScanType.equals("dChamp\u00ae MT8-B Barcode")) {
                sendScanCommandBuiltIn(17);
            } else {
                sendScanCommandBuiltIn (0);
            }
            // Set whether or not the built-in call succeeded, since its result is not checked
            // here.
            b_sent = true;
        } else {
            // The external path needs at least one connected device, and only a zero result counts
            // as sent.
            if (MainActivity.mMainActivity != null) {
                if (MainActivity.mMainActivity.mConnectedDevices != null && MainActivity.mMainActivity.mConnectedDevices.size() > 0) {
                    String Address = MainActivity.mMainActivity.mConnectedDevices.get(0).getDeviceAddr();
                    int iRes = getSdmHandler().sendScanCommand(Address);
                    if (iRes != 0) {
                        String errorText = SdmError.getErrorString(iRes);
                        MainActivity.gLogger.putt("doSendScanCommand "+errorText+"\n");
                        Toast.makeText(this,"Device not connected", Toast.LENGTH_LONG).show();
                    } else {
                        b_sent = true;
                    }
                }
            }
        }

        // The single-read logo is shown only after a scan counted as sent.
        if (b_sent) {
            startShowSingleRead ();
        }
    }

    /**
     * Type 0 means the reader reported by the main activity; returns -1 when there is no handler.
     */
    int sendScanCommandBuiltIn (int iBuiltInType) {
        if (iBuiltInType == 0) iBuiltInType = MainActivity.mBuildInReader;
        MainActivity.gLogger.putt("CountPortal.sendScanCommandBuiltIn. BuiltInType=%d\n", iBuiltInType);
        if (getSdmHandler() != null) {
            return getSdmHandler().sendScanCommandBuiltIn(iBuiltInType);
        }
        return -1;
    }

    /**
     * The handler belongs to the main activity; returns null when that activity is not set.
     */
    private iSdmHandler getSdmHandler () {
        if (MainActivity.mMainActivity != null) {
            return MainActivity.mMainActivity.sdmHandler;
        } else {
            return null;
        }
    }

    /**
     * Turns constant read mode on or off for trigger index 0 or 1: on the built-in reader when the
     * label selects it, and also on connected device 0 when one exists. Then updates
     * bShowConstantModeIcon and the logo.
     */
    void doCModeCommand(boolean bEnable, int iTriggerNumber) {
        String strTriggerScanType = "";

        if (iTriggerNumber == 0) {
            strTriggerScanType = getTriggerScanType1();
        } else if ( iTriggerNumber == 1) {
            strTriggerScanType = getTriggerScanType2();
        }

        // Enabling constant mode on trigger 0 with this barcode label returns before any command,
        // flag or icon change, so that long press has no effect.
        if (bEnable && iTriggerNumber == 0 && strTriggerScanType.equals("idChamp\u00ae A9 Barcode")) {
            MainActivity.gLogger.putt("doCModeCommand A9_BARCODE. return\n");
            return;
        }

        // Uses the same label-to-type chain as doSendScanCommand, with 0 meaning the main
        // activity's reader.
        if (MainActivity.mBuildInReader != 0 && !strTriggerScanType.equals("Bluetooth") && strTriggerScanType.length() != 0) {

            if (strTriggerScanType.equals("idChamp\u00ae A9 UHF")) {
                sendConstReadModeBuiltIn(6, bEnable);
            } else
            if (strTriggerScanType.equals("idChamp\u00ae A9 Barcode")) {
                sendConstReadModeBuiltIn(5, bEnable);
            } else
            if (strTriggerScanType.equals("idChamp\u00ae MP5 UHF")) {
                sendConstReadModeBuiltIn (9, bEnable);
            } else
            if (strTriggerScanType.equals("idChamp\u00ae MP5 Barcode")) {
                sendConstReadModeBuiltIn (10, bEnable);
            } else
            if (strTriggerScanType.equals("idChamp\u00ae MT8-A UHF")) {
                sendConstReadModeBuiltIn (11, bEnable);
            } else
            if (strTriggerScanType.equals("idChamp\u00ae MT8-A Barcode")) {
                sendConstReadModeBuiltIn (12, bEnable);
            } else
            if (strTriggerScanType.equals("idChamp\u00ae C5100 UHF")) {
                sendConstReadModeBuiltIn(14, bEnable);
            } else
            if (strTriggerScanType.equals("idChamp\u00ae C5100 Barcode")) {
                sendConstReadModeBuiltIn(15, bEnable);
            } else
            if (strTriggerScanType.equals("idChamp\u00ae MT8-B UHF")) {
                sendConstReadModeBuiltIn(16, bEnable);
            } else
            if (strTriggerScanType.equals("dChamp\u00ae MT8-B Barcode")) {
                sendConstReadModeBuiltIn(17, bEnable);
            } else {
                sendConstReadModeBuiltIn(0, bEnable);
            }
        }

        // State and icon change even when a device call fails, so the next press is treated as
        // turning the mode off.
        bShowConstantModeIcon = bEnable;

        showConstantModeIconBuiltIn(bEnable);

        // The external command is sent whether or not the built-in reader was also told. With no
        // connected device, only the built-in path and the icon change happen.
        if (MainActivity.mMainActivity != null) {
            if (MainActivity.mMainActivity.mConnectedDevices != null) {
                if (MainActivity.mMainActivity != null) {
                    if (MainActivity.mMainActivity.mConnectedDevices != null && MainActivity.mMainActivity.mConnectedDevices.size() > 0) {
                        String Address = MainActivity.mMainActivity.mConnectedDevices.get(0).getDeviceAddr();
                        int iRes = getSdmHandler().sendConstReadMode(Address, bEnable);
                        if (iRes != 0) {
                            String errorText = SdmError.getErrorString(iRes);
                            MainActivity.gLogger.putt("sendConstReadMode: "+errorText+"\n");
                            Toast.makeText(this,"Device not connected", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }

        MainActivity.gLogger.putt("SerialMagicGears.doCModeCommand. bEnable=%B iTriggerNumber=%d\n", bEnable, iTriggerNumber);
    }

    /**
     * Cancels the hide task and its timer; can be called when none is running.
     */
    protected void stopShowSingleRead () {
        if (taskShowSingleRead != null) {
            ScannerHandler.gLogger.putt("CountPortal.stopScanningTimer\n");

            taskShowSingleRead.cancel();
            taskShowSingleRead = null;
        }
        if (timerShowSingleRead != null) {
            timerShowSingleRead.cancel();
            timerShowSingleRead = null;
        }
    }

    /**
     * Must run on the UI thread. It cancels a pending single-read hide so that task cannot later
     * switch off the constant-mode logo.
     */
    @SuppressLint("NewApi")
    public void showConstantModeIconBuiltIn (boolean cMode) {
        bShowConstantModeIcon = cMode;

        stopShowSingleRead();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.drawable.ic_constant);
        actionBar.setDisplayUseLogoEnabled(bShowConstantModeIcon);
    }

    /**
     * Type 0 means the main activity's reader; callers in this class ignore the returned result.
     */
    int sendConstReadModeBuiltIn(int iBuiltInType, boolean bEnable){
        if (iBuiltInType == 0) iBuiltInType = MainActivity.mBuildInReader;
        MainActivity.gLogger.putt("CountPortal.sendConstReadModeBuiltIn. BuiltInType=%d Enable:%B\n", iBuiltInType, bEnable);
        return getSdmHandler().sendConstReadModeBuiltIn (iBuiltInType, bEnable);
    }

    /**
     * True when the key's name matches any of the five roles. An unmapped key gives "" and matches
     * only a role whose stored value is "".
     */
    private boolean isKeyOurTrigger (int keyCode) {
        String strTrigger = triggerKeyMap_get(String.valueOf(keyCode));
        return getTriggerScan1().contentEquals(strTrigger) || getTriggerScan2().contentEquals(strTrigger) ||
                getTrigger2().contentEquals(strTrigger) || getTrigger3().contentEquals(strTrigger) || getTrigger4().contentEquals(strTrigger);
    }

    /**
     * Receives trigger keys on broadcast models and forwards every key code locally as
     * EVENT_R1102_KEY. F1 to F5 are turned into the onKeyLongPress and onKeyUp calls that
     * KeyEvents would give.
     */
    public class KeyReceiverR1102 extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras default to key code 0 and a key-up.
            final int keyCode = intent.getIntExtra("keyCode", 0);
            final boolean keyDown = intent.getBooleanExtra("keydown", false);

            MainActivity.gLogger.putt("KeyReceiverR1102: keyCode=%d keyDown=%B\n", keyCode, keyDown);

            Intent intentB = new Intent("EVENT_R1102_KEY");
            intentB.putExtra("key", keyCode);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intentB);

            switch (keyCode) {
                case KeyEvent.KEYCODE_F1:
                case KeyEvent.KEYCODE_F2:
                case KeyEvent.KEYCODE_F3:
                case KeyEvent.KEYCODE_F4:
                case KeyEvent.KEYCODE_F5:
                    // Key state is changed on the UI thread, the same thread the timer task posts
                    // its long press to.
                    TriggerActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if (keyDown) {
                                // cntKeyLong of 0 marks a new press, not a repeated broadcast
                                // during a hold.
                                if (cntKeyLong == 0) {
                                    bShortPressBuiltIn = true;
                                }

                                // Only keys named as a scan role get a long-press timer; other F
                                // keys act on release only.
                                if (getTriggerScan1().contentEquals(triggerKeyMap_get(String.valueOf(keyCode))) ||
                                        getTriggerScan2().contentEquals(triggerKeyMap_get(String.valueOf(keyCode)))) {

                                    int timeMillisec = ViewConfiguration.getLongPressTimeout();
                                    boolean bTimerStarted = timerCustomKeyLongPress != null;
                                    MainActivity.gLogger.putt("getLongPressTimeout: %d  [cntKeyLong=%d] bTimerStarted: %B\n",
                                            timeMillisec, cntKeyLong, bTimerStarted);

                                    // Example: a held key that sends three key-down broadcasts
                                    // starts one timer, because the first broadcast sets
                                    // cntKeyLong to 1.
                                    if (timerCustomKeyLongPress == null && cntKeyLong == 0) {
                                        cntKeyLong++;
                                        startCustomKeyLongPressTimer (keyCode);
                                    }
                                }
                            } else {
                                // Key-up ends the hold: it clears the counter, and cancels a timer
                                // that has not fired so the press stays short. It then runs
                                // onKeyUp with a null event, which reads bShortPressBuiltIn.
                                cntKeyLong = 0;
                                stopCustomKeyLongPressTimer();
                                onKeyUp (keyCode, null);
                            }
                        }
                    });
                    break;
            }
        }
    }
}
