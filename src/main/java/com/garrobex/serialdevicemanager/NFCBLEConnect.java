package com.garrobex.serialdevicemanager;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.TextView;

import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Waits for an NFC tag holding a device address in an NDEF text record (as NFCBLEConnectSetup
 * writes it) and returns the address in "NFC_RESULT".
 */
public class NFCBLEConnect extends NFCConnect {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("Tap the NFC tag of the device");
        setContentView(textView);
    }

    /**
     * Only tags arriving while the activity is in front reach here; one good tag ends the activity
     * with a result.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An unregistered manager gets a dialog and no result, so the caller keeps waiting.
        if (!registered) {
            showMessageDialog("NFC connect needs a registered Serial Device Manager");
            return;
        }
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (messages == null || messages.length == 0) {
            showDeviceToast("No NDEF data on tag", null);
            return;
        }
        // Only the first record of the first NDEF message is read; any further records are
        // ignored.
        String address = readText(((NdefMessage) messages[0]).getRecords()[0]);
        if (address == null) {
            showDeviceToast("No text record on tag", null);
            return;
        }
        SdmHandler.gLogger.putt("NFCBLEConnect tag: %s\n", address);
        Intent result = new Intent();
        result.putExtra("NFC_RESULT", address);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    // Text of an NDEF text record: status byte (language code length), language, text.
    // Returns null when the record is not a well-formed text record.
    static String readText(NdefRecord record) {
        if (record.getTnf() != NdefRecord.TNF_WELL_KNOWN || !Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
            return null;
        }
        byte[] payload = record.getPayload();
        if (payload == null || payload.length == 0) {
            return null;
        }
        // Only the low six bits give the language length, and the text is always decoded as UTF-8.
        // Example: payload 02 'e' 'n' 'A' 'B' gives length 2 and text "AB", read from offset 3 for
        // 2 bytes.
        int languageLength = payload[0] & 0x3F;
        // A status byte whose length runs past the payload means a malformed record.
        if (payload.length < 1 + languageLength) {
            return null;
        }
        return new String(payload, 1 + languageLength, payload.length - 1 - languageLength, Charset.forName("UTF-8"));
    }
}
