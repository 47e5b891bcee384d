package com.garrobex.serialdevicemanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

/**
 * Asks for the lock payload sent to the next tag the scanner named in "device_name" reads; the
 * payload goes back to the caller in "payload".
 */
public class LockTagActivity extends MainBroadcastActivity {
    EditText payloadEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String deviceName = getIntent().getStringExtra("device_name");
        SdmHandler.gLogger.putt("LockTagActivity.onCreate [%s]\n", deviceName);
        setTitle(getString(R.string.lock_tag_sdm));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView nameView = new TextView(this);
        nameView.setText(deviceName);
        payloadEdit = new EditText(this);
        payloadEdit.setHint("Lock payload (hex)");
        Button okButton = new Button(this);
        okButton.setText(R.string.lock_tag_sdm);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The payload is returned exactly as typed, and may be empty. Back returns no data
                // and the default canceled result.
                intent.putExtra("payload", payloadEdit.getText().toString());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        layout.addView(nameView);
        layout.addView(payloadEdit);
        layout.addView(okButton);
        setContentView(layout);
    }
}
