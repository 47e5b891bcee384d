/*
 * Connects a built-in barcode reader through the ReaderManager API and forwards decoded text to
 * postScanData. initReader registers m_bcastReceiver for the reader service's broadcast actions,
 * then obtains the ReaderManager and sets bBuiltItReady when one is returned. Each
 * SERVICE_CONNECTED broadcast runs configRS30, which activates the reader, logs its type and
 * switches input-method keyboard emulation off. Scanned text then arrives as a PASS_DATA_2_APP
 * broadcast, and onReceive posts it. releaseReaderResource drops the manager and unregisters the
 * receiver, so it must follow initReader, because unregistering a receiver that was never
 * registered throws IllegalArgumentException.
 */
package com.garrobex.serialdevicemanager.builtinreaders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cipherlab.barcode.ReaderManager;
import com.cipherlab.barcode.decoder.BcReaderType;
import com.cipherlab.barcode.decoder.ClResult;
import com.cipherlab.barcode.decoder.KeyboardEmulationType;
import com.cipherlab.barcode.decoderparams.ReaderOutputConfiguration;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

public class RS30 extends BuiltInReader {

    /**
     * Set only by initReader and cleared by releaseReaderResource; every ReaderManager call in
     * configRS30 checks it for null first, and isReaderPresent reports whether it is set.
     */
    private ReaderManager readerManager=null;

    /**
     * The type value 1 is what getName passes to builtInTypeToName, and it matches the literal 1
     * that onReceive passes to postScanData.
     */
    RS30(Context context) {
        super(context);
        type = 1;

        readerManager =null;
    }

    @Override
    protected void initReader() {

        // The receiver is registered before InitInstance, so a SERVICE_CONNECTED broadcast that
        // follows initialisation already finds m_bcastReceiver in place and triggers configRS30.
        IntentFilter aIntentFilter = createIntentFilter();
        context.registerReceiver(m_bcastReceiver, aIntentFilter);
        readerManager = ReaderManager.InitInstance(context);

        if (readerManager != null) {
            SdmHandler.gLogger.putt("++++++ RS_30 reader manager NOT NULL ++++++\n");
            bBuiltItReady = true;
        } else {
            SdmHandler.gLogger.putt("++++++ RS_30 reader manager NULL ++++++\n");
        }
    }

    @Override
    protected boolean isReaderPresent() {
        // True from a successful initReader until releaseReaderResource, and false if InitInstance
        // returned null.
        return readerManager!=null;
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
    protected void startTriggerScan() {
        SdmHandler.gLogger.putt(" RS_30  startTriggerScan NOT IMPLEMENTED FOR THIS SCANNER\n");
    }

    @Override
    protected void startConstantTriggerScan() {
        SdmHandler.gLogger.putt(" RS_30  startConstantTriggerScan NOT IMPLEMENTED FOR THIS SCANNER\n");
    }

    @Override
    protected void stopTriggerScan() {
        SdmHandler.gLogger.putt(" RS_30  stopTriggerScan NOT IMPLEMENTED FOR THIS SCANNER\n");
    }

    @Override
    protected void checkBatteryLevel() {
        SdmHandler.gLogger.putt("RS_30. checkBatteryLevel NOT IMPLEMENTED FOR THIS SCANNER\n");
    }

    @Override
    protected boolean setRegion(String region) {
        return false;
    }

    @Override
    protected String getRegion() {
        return null;
    }

    @Override
    protected String getTemperature() {
        return null;
    }

    @Override
    protected String getFirmwareVersion() {
        return null;
    }

    @Override
    protected int getPower() {
        SdmHandler.gLogger.putt(" RS_30  getPower NOT IMPLEMENTED FOR THIS SCANNER\n");
        // Returns the value last stored by setPower, or the inherited default; the device is never
        // queried.
        return power;
    }

    @Override
    public void setPower(int power) {
        // The value is kept only in the inherited field so that getPower can echo it; nothing is
        // sent to the reader.
        this.power = power;
        SdmHandler.gLogger.putt(" RS_30  setPower NOT IMPLEMENTED FOR THIS SCANNER\n");
    }

    @Override
    protected void setConstantRead(boolean bConstantRead) {

    }

    @Override
    protected int getTriggerScanKeyCode() {
        // Held in the inherited field only; this class never uses it to start a scan.
        return triggerScanKeyCode;
    }

    @Override
    protected void setTriggerScanKeyCode(int keyCode) {
        triggerScanKeyCode = keyCode;
    }

    @Override
    protected void setWakeUp(boolean enable) {
        SdmHandler.gLogger.putt("RS_30. setWakeUp NOT IMPLEMENTED FOR THIS SCANNER\n");
    }

    @Override
    protected void writeEPCTagData(byte[] epcData, byte[] tagData) {
        SdmHandler.gLogger.putt("RS_30. writeEPCTagData NOT IMPLEMENTED FOR THIS SCANNER\n");
    }

    @Override
    protected void CModeCommand(boolean bEnable) {
        SdmHandler.gLogger.putt("RS_30. CModeCommand NOT IMPLEMENTED FOR THIS SCANNER\n");
    }
    @Override
    protected void releaseReaderResource() {
        // If initReader never ran, unregisterReceiver throws IllegalArgumentException, and the
        // manager reference has already been cleared by then.
        readerManager = null;
        context.unregisterReceiver(m_bcastReceiver);
    }


    /**
     * Registered on the application context without a Handler, so onReceive runs on the main
     * thread; most actions are only logged, and only PASS_DATA_2_APP and SERVICE_CONNECTED change
     * anything.
     */
    BroadcastReceiver m_bcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            SdmHandler.gLogger.putt("Broadcast message: %s\n",strAction);
            if(strAction.equals("com.cipherlab.barcodebaseapi.enable_2D_Reader")) {
                SdmHandler.gLogger.putt("######## GeneralString.Intent_ENABLE_2D_READER #####\n");
            } else if(strAction.equals("android.intent.action.FUNC_BUTTON")) {
                SdmHandler.gLogger.putt("######## GeneralString.Intent_FUNC_BUTTON #####\n");
            }else if(strAction.equals("android.intent.action.FUNC_RELEASE_BUTTON")) {
                SdmHandler.gLogger.putt("######## GeneralString.Intent_FUNC_RELEASE_BUTTON #####\n");
            } else if(strAction.equals("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP")) {
                SdmHandler.gLogger.putt("######## GeneralString.Intent_PASS_TO_APP #####\n");
                // A PASS_DATA_2_APP broadcast without a Decoder_Data string extra yields null and
                // is dropped without posting.
                String strDataContent = intent.getStringExtra("Decoder_Data");
                if (strDataContent != null) {
                    SdmHandler.gLogger.putt("######## GeneralString.Intent_PASS_TO_APP DATA : %s\n",strDataContent);

                    // The scanner type 1 is passed as a literal, so it must be changed together
                    // with the value set in the constructor.
                    postScanData(1,strDataContent);
                }
            } else if (strAction.equals("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED")) {
                    SdmHandler.gLogger.putt("######## GeneralString.Intent_READERSERVICE_CONNECTED #####\n");
                    // Configuration waits for this broadcast because the ReaderManager calls in
                    // configRS30 go to the reader service; every repeated SERVICE_CONNECTED
                    // broadcast reruns the whole sequence.
                    configRS30();
                } else if(strAction.equals("com.cipherlab.barcodebaseapi.GET_DATA")) {
                    SdmHandler.gLogger.putt("######## GeneralString.Intent_RECEIVE_DATA #####\n");
                } else if(strAction.equals("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA")) {
                    SdmHandler.gLogger.putt("######## GeneralString.Intent_SOFTTRIGGER_DATA #####\n");
                }
        }
    };


    /**
     * Each action handled in onReceive must also be added here, or the receiver never sees it.
     */
    private IntentFilter createIntentFilter() {
        IntentFilter aIntentFilter = new IntentFilter();
        aIntentFilter.addAction("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED");
        aIntentFilter.addAction("android.intent.action.FUNC_BUTTON");
        aIntentFilter.addAction("android.intent.action.FUNC_RELEASE_BUTTON");
        aIntentFilter.addAction("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP");
        aIntentFilter.addAction("com.cipherlab.barcodebaseapi.GET_DATA");
        aIntentFilter.addAction("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA");
        aIntentFilter.addAction("com.cipherlab.barcodebaseapi.enable_2D_Reader");
        return aIntentFilter;
    }


    /**
     * Runs three independent try blocks (activate, read type, adjust output) so that an exception
     * in one step is logged and the following steps still run.
     */
    private void configRS30() {
        // Starts false, so a null manager or an exception from GetActive leads to a
        // SetActive(true) attempt rather than skipping activation.
        boolean isactive = false;
        try {
            if (readerManager != null) {
                isactive =  readerManager.GetActive();
                SdmHandler.gLogger.putt("++++++ RS_30 reader get active ++++++\n");
            }
        } catch (Exception e) {
            SdmHandler.gLogger.putt("++++++ RS_30 Exception GetActive++++++\n");
            e.printStackTrace();
        }

        if (!isactive) {
            SdmHandler.gLogger.putt("++++++ RS_30 reader doesnot active ++++++\n");
            try {
                if (readerManager != null) {
                    // Only S_ERR and S_OK are logged; any other ClResult passes silently, and
                    // configuration continues either way.
                    ClResult result= readerManager.SetActive(true);
                    if (result==ClResult.S_ERR) {
                        SdmHandler.gLogger.putt("++++++ RS_30 reader set active S_ERR ++++++\n");
                    } else if (result==ClResult.S_OK) {
                        SdmHandler.gLogger.putt("++++++ RS_30 reader set active S_OK ++++++\n");
                    }
                }
            } catch (Exception e) {
                SdmHandler.gLogger.putt("++++++ RS_30 Exception SetActive++++++\n");
                e.printStackTrace();
            }
        } else {
            SdmHandler.gLogger.putt("++++++ RS_30 reader is active ++++++\n");
        }

        try {
            if (readerManager != null) {
                // The reader type is only logged; no branch changes behaviour, and unlisted types
                // produce no log line.
                BcReaderType readerType = readerManager.GetReaderType();
                if (readerType == BcReaderType.CL_1D_SM1) {
                    SdmHandler.gLogger.putt("++++++ RS_30 reader readerType CL_1D_SM1++++++\n");
                } else if (readerType == BcReaderType.Moto_1D_SE955) {
                    SdmHandler.gLogger.putt("++++++ RS_30 reader readerType Moto_1D_SE955++++++\n");
                } else if (readerType == BcReaderType.Moto_1D_SE965) {
                    SdmHandler.gLogger.putt("++++++ RS_30 reader readerType Moto_1D_SE965++++++\n");
                } else if (readerType == BcReaderType.Moto_2D_4500) {
                    SdmHandler.gLogger.putt("++++++ RS_30 reader readerType Moto_2D_4500++++++\n");
                }

            }
        } catch (Exception e) {
            SdmHandler.gLogger.putt("++++++ RS_30 Exception GetReaderType++++++\n");
            e.printStackTrace();
        }

        try {
            SdmHandler.gLogger.putt("++++++ RS_30 ReaderConfiguration ++++++\n");
            if (readerManager != null) {
                // The settings object is first filled by Get_ReaderOutputConfiguration and then
                // written back with a single field changed, so the reader's other output settings
                // keep their current values.
                ReaderOutputConfiguration settings = new ReaderOutputConfiguration();
                ClResult getOutputConfigResult = readerManager.Get_ReaderOutputConfiguration(settings);
                if (getOutputConfigResult == ClResult.S_ERR) {
                    SdmHandler.gLogger.putt("++++++ RS_30 reader getOutputConfigResult S_ERR ++++++\n");
                }
                else if (getOutputConfigResult == ClResult.S_OK) {
                    SdmHandler.gLogger.putt("++++++ RS_30 readergetOutputConfigResult S_OK ++++++\n");
                    // Only the InputMethod emulation value is switched off; any other emulation
                    // value is left as the reader reports it and nothing is written back.
                    if (KeyboardEmulationType.InputMethod == settings.enableKeyboardEmulation
                            || KeyboardEmulationType.InputMethod == settings.enableKeyboardEmulation) {
                        String strMessage = "Disabling Keyboard Emulation";

                        showToast(strMessage, null);
                        SdmHandler.gLogger.putt("++++++ RS_30 reader Enable_State.TRUE == settings.enableKeyboardEmulation ++++++\n");
                        // With emulation set to None, decoded data is no longer typed into the
                        // focused view and reaches the app only through the PASS_DATA_2_APP
                        // broadcast handled above.
                        settings.enableKeyboardEmulation = KeyboardEmulationType.None;
                        ClResult outputConfigResult = readerManager.Set_ReaderOutputConfiguration(settings);
                        if (outputConfigResult == ClResult.S_ERR) {
                            SdmHandler.gLogger.putt("++++++ RS_30 reader outputConfigResult S_ERR ++++++\n");
                        }
                        else if (outputConfigResult == ClResult.S_OK) {
                            SdmHandler.gLogger.putt("++++++ RS_30 reader outputConfigResult S_OK ++++++\n");
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            SdmHandler.gLogger.putt("++++++ Exception settings++++++\n");
            e.printStackTrace();
        }
    }
}
