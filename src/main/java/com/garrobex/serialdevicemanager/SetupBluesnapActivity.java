package com.garrobex.serialdevicemanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

/**
 * Step 1 of the BlueSnap setup: the address and PIN of the remote device the BlueSnap is to
 * connect to, and its auto-connect and authentication flags, returned to the caller.
 */
public class SetupBluesnapActivity extends MainBroadcastActivity {
    /**
     * These keys are public so the caller reads the result with the same names.
     */
    public static final String deviceAddressExtra = "deviceAddressExtra";
    public static final String devicePinExtra = "devicePinExtra";
    public static final String autoConnectExtra = "autoConnectExtra";
    public static final String authenExtra = "authenExtra";

    EditText addressEdit;
    EditText pinEdit;
    CheckBox autoConnectBox;
    CheckBox authenBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdmHandler.gLogger.putt("SetupBluesnapActivity.onCreate\n");
        setTitle(getString(R.string.bluesnap_setup));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView label = new TextView(this);
        label.setText("Remote device address");
        addressEdit = new EditText(this);
        addressEdit.setHint("AA:BB:CC:DD:EE:FF");
        pinEdit = new EditText(this);
        pinEdit.setHint("PIN");
        autoConnectBox = new CheckBox(this);
        autoConnectBox.setText("Auto connect");
        authenBox = new CheckBox(this);
        authenBox.setText("Authentication");
        Button okButton = new Button(this);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Address and PIN are sent as typed, and may be empty. Only OK sets a result. Back
                // leaves it canceled, with no data.
                intent.putExtra(deviceAddressExtra, addressEdit.getText().toString());
                intent.putExtra(devicePinExtra, pinEdit.getText().toString());
                intent.putExtra(autoConnectExtra, autoConnectBox.isChecked());
                intent.putExtra(authenExtra, authenBox.isChecked());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        layout.addView(label);
        layout.addView(addressEdit);
        layout.addView(pinEdit);
        layout.addView(autoConnectBox);
        layout.addView(authenBox);
        layout.addView(okButton);
        setContentView(layout);
    }
}
