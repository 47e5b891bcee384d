/*
 * Shows a yes/no dialog offering to switch off user-data posting for one scanner. The launching
 * intent carries either the message text and scanner address, or an "is_finish" flag that closes
 * the dialog instead. Both onCreate and onNewIntent pass their intent to setupActivity, so a later
 * intent can refresh the text or dismiss a dialog that is already open. Pressing Yes reads that
 * scanner's settings from the shared SdmHandler, sets the first posting format from Constants and
 * writes them back; No just closes.
 */
package com.garrobex.serialdevicemanager.utilssio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garrobex.scanners.Constants;
import com.garrobex.scanners.ScannerParams;
import com.garrobex.serialdevicemanager.MainBroadcastActivity;
import com.garrobex.serialdevicemanager.R;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;

public class DisableUserDataPostDialogActivity extends MainBroadcastActivity {
    SdmHandler sdmHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disable_user_data_post_activity);
        // sdmHandler is set before the listeners exist, so the Yes handler can always read and
        // write settings through it.
        sdmHandler = SdmSingleton.getInstance();
        SdmHandler.gLogger.putt("DisableUserDataPostDialogActivity\n");

        Intent intent = getIntent();
        setupActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SdmHandler.gLogger.putt("DisableUserDataPostDialogActivity.onNewIntent\n");

        setupActivity(intent);
    }

    private void setupActivity(Intent intent) {
        // A missing extra defaults to false, so an intent without it builds the dialog.
        boolean is_finish = intent.getBooleanExtra("is_finish", false);
        if (is_finish) {
            SdmHandler.gLogger.putt("DisableUserDataPostDialogActivity.finish1\n");
            // close dialog
            finish();
        }
        else {
            // construct dialog with params
            updateUI(intent);
        }
    }

    private void updateUI(Intent intent) {
        String message = intent.getStringExtra("dialog_message");
        // The Yes listener captures address, which selects the scanner whose settings change.
        String address = intent.getStringExtra("address");

        TextView tvMessage = (TextView) findViewById(R.id.tvMessage);
        Button btnYes = (Button) findViewById(R.id.btnYes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // update address global data scanner params
                ScannerParams scannerParams = sdmHandler.getScannerSettings(address);
                // Index 0 of the posting format list becomes the new value; the other fields keep
                // what getScannerSettings returned.
                scannerParams.userdata_posting_format = Constants.USER_DATA_POSTING_FORMAT_LIST[0];

                sdmHandler.setScannerSettings(address, scannerParams);

                // close activity
                finish();
            }
        });
        Button btnNo = (Button) findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // close activity
                finish();
            }
        });

        // With a null message there is nothing to show, so the dialog closes right after its
        // listeners are attached.
        if(message != null) {
            tvMessage.setText(message);
        }
        else {
            SdmHandler.gLogger.putt("DisableUserDataPostDialogActivity.finish2\n");
            // no data, close dialog
            finish();
        }
    }
}
