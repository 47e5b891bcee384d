package com.garrobex.serialdevicemanager.builtinreaders;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.garrobex.scanners.Constants;
import com.garrobex.serialdevicemanager.BuildInReaderSettingsFragment;
import com.garrobex.serialdevicemanager.R;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;
import com.seuic.uhf.EPC;
import com.seuic.uhf.UHFService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.List;

public class A9UHFReader extends BuiltInReader {
    AlarmManager am;
    boolean isWakeUpEnable;
    PendingIntent pIntent1;
    int batteryLevelValue;
    String batteryLevelString;

    /* uhf  private part*/
    private UHFService mDevice = null;
    private Thread mInventoryThread;
    public boolean mInventoryStart = false;
    private InventoryRunable mInventoryRunable;
    private List<EPC> mEPCList;

    A9UHFReader(Context contextIn) {
        super(contextIn);
        type = 6;

    }

    @Override
    protected void initReader() {
        try {

            if (Build.MODEL.contains("PDT-90P")) {
                mDevice = UHFService.getInstance();
                if (mDevice != null) {
                    if (!mDevice.open()){
                        SdmHandler.gLogger.putt("A9UHFReader.Init: Open Filed.\n");
                        mDevice = null;
                        return;
                    }
                    mInventoryRunable = new InventoryRunable();


                    SdmHandler.gLogger.putt("===== A9UHFReader.Init: Ok!!! =====\n");

                    bBuiltItReady = true;

                    IntentFilter filter = new IntentFilter("seuic.android.scanner.key_down");
                    LocalBroadcastManager.getInstance(context).registerReceiver(receiver,filter);
                    am = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                    startBatteryLevelNotifyIfNeeded();
                    checkBatteryLevelWithMinimumLevelValue(false);
                }
                else {
                    SdmHandler.gLogger.putt("A9UHFReader.Init: mDevice = null.\n");
                }
            }
        } catch (Exception e) {
            SdmHandler.gLogger.putt("A9UHFReader.Init Exception:%s\n", e.getMessage().toString());
            mDevice = null;
            showAlert("Failed to initialized built-in UHF engine.\nTry to reboot the device.", context);
        }
    }
    private void startBatteryLevelNotifyIfNeeded() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        int iDelay = 5 * 60 * 1000;
        int iPeriod = 5 * 60 * 1000;

        boolean batteryLevelCheckingEnabled = sharedPreferences.getBoolean(BuildInReaderSettingsFragment.batteryLevelNotifyKey, true);


        if (batteryLevelCheckingEnabled) {
            Log.d("MGA", "startBatteryLevelNotifyIfNeeded" + " delay: " + iDelay + " period: " + iPeriod);
            SdmHandler.gLogger.putt("startBatteryLevelNotifyIfNeeded (iDelay=%d  iPeriod=%d)\n", iDelay, iPeriod);
            stopCheckBatteryTimer();

            Intent intent1 = new Intent(context, BatteryLevelTimerBroadcastReceiver.class);
            intent1.setAction("battery_level_checking_timer");
            pIntent1 = PendingIntent.getBroadcast(context, 0, intent1, PendingIntent.FLAG_CANCEL_CURRENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


                Log.d("MGA", "startBatteryLevelNotifyIfNeeded API M");
                SdmHandler.gLogger.putt("startBatteryLevelNotifyIfNeeded API M\n");
                am.setAlarmClock(new AlarmManager.AlarmClockInfo(
                        new Date(System.currentTimeMillis() + iDelay).getTime(),
                        pIntent1), pIntent1);
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Log.d("MGA", "startBatteryLevelNotifyIfNeeded API KITKAT");
                SdmHandler.gLogger.putt("startBatteryLevelNotifyIfNeeded API KITKAT\n");
                am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+iDelay, pIntent1);
            }
            else {
                Log.d("MGA", "startBatteryLevelNotifyIfNeeded API <19");
                SdmHandler.gLogger.putt("startBatteryLevelNotifyIfNeeded API <19\n");
                am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+iDelay, iPeriod, pIntent1);
            }
        }

    }


    void stopCheckBatteryTimer() {
        if (pIntent1 != null) {
            SdmHandler.gLogger.putt("stopAutoUploadTimer\n");
            am.cancel(pIntent1);
            pIntent1 = null;
        }
    }

    public static String getBatteryValue()
    {
        SdmHandler.gLogger.putt("A9UHFReader getBatteryValue\n");
        File fileCapasity = new File("/sys/class/power_supply/bqb/capacity");

        if (fileCapasity.exists()) {
            SdmHandler.gLogger.putt("A9UHFReader getBatteryValue file exist\n");
            BufferedReader reader = null;

            try {
                reader = new BufferedReader(new FileReader(fileCapasity));
                String result = reader.readLine().trim();
                SdmHandler.gLogger.putt("A9UHFReader getBatteryValue %s\n",result);
                return result;
            } catch (IOException e) {
                SdmHandler.gLogger.putt("A9UHFReader getBatteryValue %s\n",e.getLocalizedMessage());
                return null;
            }
        }
    return null;
    }

        @Override
    protected void releaseReaderResource() {
        if (mDevice != null) {
            mDevice.close();
        }

        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }


    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            SdmHandler.gLogger.putt("A9UHFReader:BroadcastReceiver. Action: %s\n", action);
            if (action.equals("seuic.android.scanner.key_down")) {
                int keyCode = intent.getIntExtra("key", -1);
                SdmHandler.gLogger.putt("A9UHFReader:ACTION_KEY_DOWN %d\n", keyCode);
                if (isWakeUpEnable) {
                    if (keyCode == 250) {
                            SdmHandler.gLogger.putt("A9UHFReader:send wake up local broadcast\n");


                            Intent intent1 = new Intent("SeuicKeyService.wake up");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
                    }
                }
            }
        }
    };

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    synchronized (this) {
                        mEPCList = mDevice.getTagIDs();
                    }
                    postEpcList(mEPCList);

                    break;
                case 2:
                    if (msg.arg1 == 1) {
                        writeTagDataResult(true);
                    } else {
                        writeTagDataResult(false);
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };

    int failedReadEPCattempts = 0;

    @Override
    protected void startTriggerScan() {
        EPC epc = new EPC();
        if (mDevice != null) {
            if (mDevice.inventoryOnce(epc,100)) {
                String id = epc.getId();
                System.out.println("" + id);
                if (id != null && !"".equals(id)) {
                    failedReadEPCattempts = 0;
                    if (BuildInReaderSettingsFragment.waitingForTag) {
                        SdmHandler.gLogger.putt("A9UHFReader.writing EPC inventoryOnce: EPC: %s\n", id);
                        postScanData(6, id);
                    } else {
                        SdmHandler.gLogger.putt("A9UHFReader.inventoryOnce: EPC: %s\n", id);
                        postScanData(6, setEPCSizeFromEnd(formatEPCData(tagDataModification(id))));
                    }



                } else {
                    if (BuildInReaderSettingsFragment.waitingForTag) {
                        SdmHandler.gLogger.putt("A9UHFReader. startTriggerScan.writing EPC inventoryOnce: EPC NOT FOUND\n");
                        BuildInReaderSettingsFragment.postCloseProgress();
                        BuildInReaderSettingsFragment.postConfirmationDialog("Tag not found\nTry to write EPC again");
                    } else {
                        failedReadEPCattempts++;
                        SdmHandler.gLogger.putt("A9UHFReader.inventoryOnce. empty\n");
                        if (failedReadEPCattempts == 3) {
                            failedReadEPCattempts = 0;
                            SdmHandler.gLogger.putt("A9UHFReader.Attempts to get the tag EPC have been unsuccessful\n");
                            showAlert("Attempts to get the tag EPC have been unsuccessful\nPlease check Scan Tool app or reboot device", context);
                        }
                    }
                }
            } else {
                SdmHandler.gLogger.putt("A9UHFReader.inventoryOnce result false\n");
            }
        } else {
            SdmHandler.gLogger.putt("A9UHFReader.inventoryOnce result false\n");
        }
    }

    private String tagDataModification(String data) {
        SdmHandler.gLogger.putt("A9UHFReader.tagDataModification  data =%s\n", data);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        boolean isInclude4HeaderChars = sharedPreferences.getBoolean("include_id_to_scan_data", false);
        boolean isDrop__ = sharedPreferences.getBoolean("drop_0_from_scan_data", false);

        if (!isInclude4HeaderChars) {
            if (data != null && data.length() > 4) {

                data = data.substring(4);
                SdmHandler.gLogger.putt("A9UHFReader.tagDataModification newData =%s\n", data);
            }
        }

        if (data != null && isDrop__) {
            data = data.replaceFirst("^0+(?!$)", "");
            SdmHandler.gLogger.putt("A9UHFReader.tagDataModification drop_leading_0_from_scan_data  =%s\n", data);

        } else {
            if (data != null) {
                String formatString = sharedPreferences.getString("built_in_pref_epc_post", context.getString(R.string.hex_sdm));

                if (formatString.equals(Constants.DATA_POSTING_FORMAT_LIST[2])) {
                    data = data.replaceFirst("^0+(?!$)", "");
                    SdmHandler.gLogger.putt("A9UHFReader.tagDataModification Drop leading 0for ASCII  =%s\n", data);
                }
            }
        }
        return data;
    }

    private String setEPCSizeFromEnd(String data) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        boolean can_send_data = sharedPreferences.getBoolean("is_post_certain_epc_length", false);
        if (!can_send_data) {
            return data;
        }
        String epcLength = sharedPreferences.getString("pref_epc_data_length", "0");
        SdmHandler.gLogger.putt("A9UHFReader.tagDataModification epcLength =%s\n", epcLength);
        if (!epcLength.equals("0")) {
            int epcLengthInt = -1;
            try {
                epcLengthInt = Integer.parseInt(epcLength);
            } catch (NumberFormatException exception) {
                SdmHandler.gLogger.putt("A9UHFReader.setEPCSizeFromEnd can't parse value\n");
                return data;
            }
            if (data != null && epcLengthInt != -1) {
                if (data.length() > epcLengthInt) {
                    data = data.substring(data.length() - epcLengthInt, data.length());
                    SdmHandler.gLogger.putt("A9UHFReader.can't setEPCSizeFromEnd\n");
                } else {
                    SdmHandler.gLogger.putt("A9UHFReader.can't setEPCSizeFromEnd\n");
                }
            }
            else {
                SdmHandler.gLogger.putt("A9UHFReader.can't setEPCSizeFromEnd\n");
            }
        }else {
            SdmHandler.gLogger.putt("A9UHFReader setEPCSizeFromEnd length set to FULL\n");
        }
        return data;
    }

    @Override
    protected void startConstantTriggerScan() {
        if (mDevice != null) {
            if (mInventoryThread == null || !mInventoryThread.isAlive()) {
                if (mDevice.inventoryStart()) {
                    SdmHandler.gLogger.putt("A9UHFReader.RfidInventoryStart sucess.\n");
                    mInventoryStart = true;
                    mInventoryThread = new Thread(mInventoryRunable);
                    mInventoryThread.start();
                } else {
                    SdmHandler.gLogger.putt("A9UHFReader.RfidInventoryStart faild.\n");
                }
            } else {
                SdmHandler.gLogger.putt("A9UHFReader.Thread not null\n");
            }
        } else {
            SdmHandler.gLogger.putt("A9UHFReader.Thread not null\n");
        }
    }
    @Override
    protected void stopTriggerScan(){
        if (mDevice == null)
            return;

        mInventoryStart = false;

        if (mInventoryThread != null) {
            mInventoryThread.interrupt();
            mInventoryThread = null;
        }

        SdmHandler.gLogger.putt("A9UHFReader.begin stop!!\n");
         if (mDevice.inventoryStop()) {
             SdmHandler.gLogger.putt("A9UHFReader.end stop!!\n");
         }
        else{
             SdmHandler.gLogger.putt("A9UHFReader.RfidInventoryStop faild.\n");
         }
    }



    @Override
    protected int getPower() {
        if (mDevice == null)
            return 0;

        int power=mDevice.getPower();
        if (power==0)
        SdmHandler.gLogger.putt("A9UHFReader.RfidGetPower faild.\n");
        SdmHandler.gLogger.putt("A9UHFReader.power: %d\n",power);
        return power;
    }

    @Override
    public void setPower(int power) {
        if (mDevice == null)
            return;

        SdmHandler.gLogger.putt("A9UHFReader.setPower： %d\n", power);

        if (power <= 30 && power >= 0) {

        }
        else{
            power=30;
            SdmHandler.gLogger.putt("A9UHFReader.setPower. updated to： %d\n",power);
        }

        this.power = power;

        if (!mDevice.setPower(power))
            SdmHandler.gLogger.putt("A9UHFReader.RfidSetPower faild.\n");
    }



    @Override
    protected boolean isReaderPresent() {
        return mDevice != null;
    }

    @Override
    protected int getType() {
        return type;
    }

    @Override
    protected String getName() {
        return builtInTypeToName(context, type);
    }

    @Override
    protected void checkBatteryLevel() {
        checkBatteryLevelWithMinimumLevelValue(true);
    }

    private void checkBatteryLevelWithMinimumLevelValue( boolean isShowNotification) {

        SdmHandler.gLogger.putt("A9UHFReader.checkBatteryLevelWithMinimumLevelValue %b\n", isShowNotification);
        batteryLevelValue = -1;
        batteryLevelString = getBatteryValue();
        SdmHandler.gLogger.putt("A9UHFReader.checkBatteryLevelWithMinimumLevelValue batteryLevelString %s\n", batteryLevelString);

        try {
            batteryLevelValue = Integer.parseInt(batteryLevelString);
        } catch (NumberFormatException e) {
            SdmHandler.gLogger.putt("A9UHFReader.checkBatteryLevelWithMinimumLevelValue %s\n", e.getMessage());
        }

        if (batteryLevelValue != -1) {
            if (isShowNotification) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                String minimalBatteryValueToShowNotification = sharedPreferences.getString(BuildInReaderSettingsFragment.batteryLevelNotifyValueListKey, "15");

                int minimalBatteryValueToShowNotificationInt = -1;
                try {
                    minimalBatteryValueToShowNotificationInt = Integer.parseInt(minimalBatteryValueToShowNotification);
                    SdmHandler.gLogger.putt("A9UHFReader.minimalBatteryValueToShowNotificationInt %d\n", minimalBatteryValueToShowNotificationInt);

                } catch (NumberFormatException e) {
                    SdmHandler.gLogger.putt("A9UHFReader.minimalBatteryValueToShowNotificationInt %s\n", e.getMessage());
                }


                if (minimalBatteryValueToShowNotificationInt != -1)
                    if (batteryLevelValue <= minimalBatteryValueToShowNotificationInt) {
                        SdmHandler.gLogger.putt("A9UHFReader.batteryLevelValue <= minimalBatteryValueToShowNotificationInt show notification\n");
                        SdmSingleton.getInstance().getDeviceHandler().onBatteryLevel("A9-UHF RFID Battery ", batteryLevelValue);
                    }
            }
            else{
                Handler handler = new Handler();
                Runnable delayedTask = new Runnable(){
                    @Override
                    public void run() {
                        SdmSingleton.getInstance().getDeviceHandler().onBatteryLevel("A9-UHF RFID Battery ", batteryLevelValue);

                    }
                };
                handler.postDelayed(delayedTask, 100);
            }
        }


    }

    @Override
    protected String getFirmwareVersion() {

        if (mDevice == null)
            return "";

        String version=mDevice.getFirmwareVersion();
        if (version==null || version=="")
            return "";

        SdmHandler.gLogger.putt("A9UHFReader.version: %s\n", version);

        return version;
    }

    @Override
    protected int getTriggerScanKeyCode() {
         return triggerScanKeyCode;
    }

    @Override
    protected void setTriggerScanKeyCode(int triggerScanKeyCode)
    {
        this.triggerScanKeyCode =  triggerScanKeyCode;
    }

    @Override
    protected void setConstantRead(boolean isConstant) {
    }

    @Override
    protected void CModeCommand(boolean keyDown){
            SdmHandler.gLogger.putt("A9UHFReader [bBuiltItReady:%B] CModeCommand: %B\n", bBuiltItReady, keyDown);
            if (keyDown) {
                startConstantTriggerScan();
            } else {
                stopTriggerScan();
            }
    }


    @Override
    protected void setWakeUp(boolean wakeUpState) {
        SdmHandler.gLogger.putt("A9UHFReader  setWakeUp %b\n", wakeUpState);
        isWakeUpEnable = wakeUpState;
    }

    @Override
    protected String getTemperature() {

        if (mDevice == null)
            return "";

        String temperature=mDevice.getTemperature();
        if (temperature==null || temperature=="") {
            SdmHandler.gLogger.putt("A9UHFReader.RfidGetTemperature faild.\n");
            return "";
        }
        else
            SdmHandler.gLogger.putt("A9UHFReader.temperature: %s\n",temperature);
        return temperature;
    }

    @Override
    protected String getRegion() {

        if (mDevice == null)
            return "";

        String region=mDevice.getRegion();
        if (region==null) {
            SdmHandler.gLogger.putt("A9UHFReader.RfidGetRegion faild.\n");
            return "";
        }
        else
            SdmHandler.gLogger.putt("A9UHFReader.region: %s\n",region);

        return region;
    }

    @Override
    protected boolean setRegion(String rangeType) {

        if (mDevice == null)
            return false;

        if (rangeType == null || rangeType.length()==0)
            rangeType = "FCC";

        boolean res = mDevice.setRegion(rangeType);
        if (!res)
            SdmHandler.gLogger.putt("A9UHFReader.RfidSetRegion faild.\n");
        return res;
    }


    /* UHF service ********************/
    public void ReadTagData(byte[] epc,byte[] pwd, int membank, int offset, int dataCount, byte[] data){

        SdmHandler.gLogger.putt("A9UHFReader.ReadTagData.\n");
        mDevice.readTagData(epc,pwd, membank, offset, dataCount, data);
    }

    @Override
    public void writeEPCTagData ( final byte[] epcOfTag, final byte[] epcToWrite){
        SdmHandler.gLogger.putt("A9UHFReader.EPC bank  =%d, address = %d, data length = %d\n", 1, 4, epcToWrite.length);
        SdmHandler.gLogger.putt("A9UHFReader.writeEPCTagData.\n");

        final byte[] password = new byte[]{'\u0000', '\u0000', '\u0000', '\u0000'};

            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean result = mDevice.writeTagData(epcOfTag, password, 1, 4, epcToWrite.length, epcToWrite);
                    Message msgx = Message.obtain();
                    msgx.what=2;
                    msgx.arg1=(result) ? 1 : 0;
                    if (handler != null)
                        handler.sendMessage(msgx);
                }
            }).start();

    }

    private void writeTagDataResult(boolean result) {

        SdmHandler.gLogger.putt("DeviceHandler.writeResult %b:\n", result);
        BuildInReaderSettingsFragment.postWriteTagResult(result);
    }

    private class InventoryRunable implements Runnable {
        @Override
        public void run() {
            while (mInventoryStart) {
                Message msg = Message.obtain();
                msg.what = 1;
                if (handler !=null)
                    handler.sendMessage(msg);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    void postEpcList(List<EPC> epcList) {

        for (int i = 0; i < epcList.size(); i++) {

                if (!mInventoryStart) {
                    SdmHandler.gLogger.putt("A9UHFReader.postEpcList Cmode is stopped so we no need more scan data\n");
                    return;
                }

                    EPC epc = epcList.get(i);
                    if (null != epc.getId() && epc.getId().length() > 0) {


                        SdmHandler.gLogger.putt("A9UHFReader.postEpcList %s\n", epc.getId());
                        if (BuildInReaderSettingsFragment.waitingForTag) {
                            postScanData(6, epc.getId());
                        } else {
                            postScanData(6, setEPCSizeFromEnd(formatEPCData(tagDataModification(epc.getId()))));
                        }

                    } else {
                        SdmHandler.gLogger.putt("A9UHFReader.postEpcList empty\n");
                    }
        }
    }


}
