package com.garrobex.serialdevicemanager.utilssio.androidprocesses;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.garrobex.serialdevicemanager.MainBroadcastActivity;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

/**
 * Shows a message a scanner asks to confirm ("dialog_message" extra); "is_finish" closes it.
 * isActive tells DeviceHandler whether the dialog is up.
 */
public class MessageDialogActivitySDM extends MainBroadcastActivity {
    public static boolean isActive = false;
    AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static, so it reflects only the latest instance; onDestroy clears it.
        isActive = true;
        setupActivity(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // When the running activity gets a new intent, that intent replaces the dialog shown.
        super.onNewIntent(intent);
        setupActivity(intent);
    }

    @Override
    protected void onDestroy() {
        isActive = false;
        // Dismissed before super.onDestroy so the dialog window is not left attached to a
        // destroyed activity.
        if (dialog != null)
            dialog.dismiss();
        super.onDestroy();
    }

    private void setupActivity(Intent intent) {
        String message = intent.getStringExtra("dialog_message");
        // A missing message counts like is_finish, so an intent with only is_finish closes the
        // dialog.
        if (intent.getBooleanExtra("is_finish", false) || message == null) {
            SdmHandler.gLogger.putt("MessageDialogActivitySDM.finish\n");
            finish();
            return;
        }
        // The old dialog goes first, so at most one is shown.
        if (dialog != null)
            dialog.dismiss();
        // Not cancelable: back and outside taps do nothing, and only OK, is_finish or destroy
        // close it.
        dialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        finish();
                    }
                })
                .show();
    }
}
