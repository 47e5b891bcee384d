/*
 * Hosts NFC tag reading for subclasses: onCreate checks the registration key held by the shared
 * SdmHandler, then either prepares foreground dispatch or, when NFC is off or absent, shows a
 * toast and finishes. The PendingIntent, filters and tech list built in onCreate are handed to
 * enableForegroundDispatch in onResume and withdrawn in onPause, so tags seen while the activity
 * is in front come back to this same instance. showMessageDialog and isDeviceGenuine are helpers
 * for subclasses: a blocking notice that closes the activity, and a genuineness check that picks
 * which device name SdmHandler.isGenuine is given.
 */
package com.garrobex.serialdevicemanager;

import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.garrobex.scanners.ScannerHandler;
import com.garrobex.serialdevicemanager.bluetoothspp.DeviceHandler;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;

public class NFCConnect extends MainBroadcastActivity {
    NfcAdapter nfcAdapter;
    PendingIntent pendingIntent;
    IntentFilter[] intentFilters;
    String[][] techLists;
    SdmHandler sdmHandler;
    boolean registered;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sdmHandler = SdmSingleton.getInstance();

        String nfcKey = sdmHandler.getRegKey();

        // Only a result above zero counts as registered; zero or any negative code leaves the flag
        // false.
        registered = sdmHandler.checkRegistrationCode(nfcKey) > 0;

        NfcManager manager = (NfcManager) getSystemService(Context.NFC_SERVICE);

        nfcAdapter = manager.getDefaultAdapter();
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            // getClass() targets the running subclass, and FLAG_ACTIVITY_SINGLE_TOP makes a
            // discovered tag reach this instance instead of starting a new copy on top of it.
            pendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

            IntentFilter filter1 = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
            IntentFilter filter2 = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);

            intentFilters = new IntentFilter[] { filter1, filter2 };

            // Matches NfcV (ISO 15693) tags for tech discovery, while the two filters above catch
            // generic tag and NDEF intents.
            techLists = new String[][] { new String[] { NfcV.class.getName() } };
        } else if (nfcAdapter != null && !nfcAdapter.isEnabled()) {
            // Adapter exists but is switched off; the activity cannot read tags, so it closes
            // right after the toast.
            showDeviceToast("Please enable NFC", null);
            finish();
        } else {
            showDeviceToast("NFC not supported", null);
            finish();
        }

    }

    /**
     * Routes the text through the shared DeviceHandler; if the singleton or its device handler is
     * null, nothing is shown and no error is raised.
     */
    public void showDeviceToast (String tag, String message) {
        SdmHandler sdmHandler = SdmSingleton.getInstance();
        if (sdmHandler != null) {
            DeviceHandler deviceHandler = sdmHandler.getDeviceHandler();
            if (deviceHandler != null) {
                deviceHandler.showToast(tag, message);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Disable foreground dispatch
        if ( nfcAdapter != null ) {
            // Android requires foreground dispatch to be turned off before the activity leaves the
            // foreground, so this must run in onPause.
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if ( nfcAdapter != null ) {
            // Dispatch can only be enabled while resumed, which is why it lives here and is paired
            // with the disable call in onPause.
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, techLists);
        }
    }

    public void showMessageDialog(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(message);
        // Not cancelable, so back or an outside touch cannot dismiss it; OK is the only way out,
        // and it also finishes the activity.
        dialog.setCancelable(false);
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Returns SdmHandler.isGenuine for the device address, the chosen name and the type; for
     * example a type 2 device whose name detects as scanner type 21 is checked by its device name,
     * any other detected type by its BLE name.
     */
    protected boolean isDeviceGenuine (SdmHandler sdmHandler, SioDevice device) {
        String customAddr = device.getDeviceName();

        // for device type 2 the BLE name is used unless the scanner type is 21
        if (device.getDeviceType() == 2)    {
            int scannerType = ScannerHandler.detectScannerType(customAddr, true);
            if (scannerType != 21) {
                customAddr = device.getBleName();
            }
        }
        return sdmHandler.isGenuine(device.getDeviceAddr(), customAddr, device.getDeviceType());
    }
}
