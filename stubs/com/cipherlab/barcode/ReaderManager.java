// Stand-in for the CipherLab barcode SDK (com.cipherlab.barcode): the RS30's reader service.
// InitInstance() connects to the service, which says so by the SERVICE_CONNECTED broadcast. A test
// decodes a barcode with decode(data): an active reader whose keyboard emulation is off sends it to
// apps in the PASS_DATA_2_APP broadcast ("Decoder_Data"). setAvailable(false): no service, null instance.
package com.cipherlab.barcode;

import android.content.Context;
import android.content.Intent;

import com.cipherlab.barcode.decoder.BcReaderType;
import com.cipherlab.barcode.decoder.ClResult;
import com.cipherlab.barcode.decoder.KeyboardEmulationType;
import com.cipherlab.barcode.decoderparams.ReaderOutputConfiguration;

public class ReaderManager {
    private static boolean available = true;
    private static ReaderManager instance;
    private final Context context;
    private boolean active;
    private KeyboardEmulationType emulation = KeyboardEmulationType.InputMethod;

    private ReaderManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void setAvailable(boolean value) {
        available = value;
    }

    public static synchronized ReaderManager InitInstance(Context context) {
        if (!available) {
            return null;
        }
        if (instance == null) {
            instance = new ReaderManager(context);
        }
        instance.context.sendBroadcast(new Intent("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED"));
        return instance;
    }

    public static void decode(String data) {
        ReaderManager m = instance;
        if (m != null && m.active && m.emulation == KeyboardEmulationType.None) {
            Intent intent = new Intent("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP");
            intent.putExtra("Decoder_Data", data);
            m.context.sendBroadcast(intent);
        }
    }

    public boolean GetActive() {
        return active;
    }

    public ClResult SetActive(boolean value) {
        active = value;
        return ClResult.S_OK;
    }

    public BcReaderType GetReaderType() {
        return BcReaderType.CL_1D_SM1;
    }

    public ClResult Get_ReaderOutputConfiguration(ReaderOutputConfiguration settings) {
        settings.enableKeyboardEmulation = emulation;
        return ClResult.S_OK;
    }

    public ClResult Set_ReaderOutputConfiguration(ReaderOutputConfiguration settings) {
        emulation = settings.enableKeyboardEmulation;
        return ClResult.S_OK;
    }
}
