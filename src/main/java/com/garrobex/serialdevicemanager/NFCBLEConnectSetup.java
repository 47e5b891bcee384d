package com.garrobex.serialdevicemanager;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

/**
 * Writes the device address typed here to the next NFC tag tapped, as an NDEF text record, so
 * NFCBLEConnect can connect the device from that tag.
 */
public class NFCBLEConnectSetup extends NFCConnect {
    EditText addressEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView textView = new TextView(this);
        textView.setText("Type the device address, then tap an NFC tag to write it");
        addressEdit = new EditText(this);
        addressEdit.setHint("AA:BB:CC:DD:EE:FF");
        layout.addView(textView);
        layout.addView(addressEdit);
        setContentView(layout);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!registered) {
            showMessageDialog("NFC connect needs a registered Serial Device Manager");
            return;
        }
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        String address = addressEdit.getText().toString();
        SdmHandler.gLogger.putt("NFCBLEConnectSetup write: %s\n", address);
        // Ndef.get returns null for a tag that has no NDEF support.
        Ndef ndef = Ndef.get(tag);
        if (ndef == null) {
            showDeviceToast("Tag does not support NDEF", null);
            return;
        }
        try {
            ndef.connect();
            // A single text record tagged "en". NFCBLEConnect reads this layout back with
            // readText.
            ndef.writeNdefMessage(new NdefMessage(NdefRecord.createTextRecord("en", address)));
            ndef.close();
            showMessageDialog("Address written to tag");
        } catch (Exception e) {
            SdmHandler.gLogger.putt("NFCBLEConnectSetup write error: %s\n", e.toString());
            showDeviceToast("Tag write failed: " + e.getMessage(), null);
        }
    }
}
