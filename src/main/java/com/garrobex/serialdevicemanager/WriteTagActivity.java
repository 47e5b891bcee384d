/*
 * Takes a tag value typed by the user, converts it to a hex string according to the format chosen
 * in a spinner, and sends it on to be written. For every device type except 24, the converted
 * value goes back to the calling activity as a result extra and the activity finishes. For type 24
 * it runs a broadcast handshake: stop constant reading, wait for the cmode response, ask the user
 * to tap Write, call the device handler, wait for the write result, then restart constant reading.
 * The chosen format and the raw text are kept in shared preferences between launches, and the
 * format is also copied into the device's scanner parameters.
 */
package com.garrobex.serialdevicemanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.garrobex.scanners.ScannerParams;
import com.garrobex.serialdevicemanager.bluetoothspp.DeviceHandler;
import com.garrobex.serialdevicemanager.devicemanager.CallbacksSender;
import com.garrobex.serialdevicemanager.devicemanager.DeviceListSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;

import java.math.BigInteger;

/* Lets the user enter a tag ID in a chosen format and writes it to the connected device. */

public class WriteTagActivity extends MainBroadcastActivity implements AdapterView.OnItemSelectedListener {

    /**
     * The spinner adapter is built from this array, so a spinner position is an index into it.
     * formatTag tests each index for a fixed conversion, while preferences store the name string,
     * so a renamed entry would not be found by getPosition when settings are loaded.
     */
    public final static String[] FORMAT_NAMES = {"HEX", "ASCII", "DEC", "HEX-BINARY"};

    /**
     * This field is static, so the last raw text survives across instances of the activity in the
     * same process. Only the write click sets it.
     */
    static String enteredTag = "";

    EditText tagEditText;

    private Spinner formatSpinner = null;

    /**
     * This holds the format name, not its position. It starts as HEX and is replaced by
     * loadSettings and by each spinner selection.
     */
    String writingFormat = FORMAT_NAMES[0];

    String connectedDeviceAddress;
    String connectedDeviceName;

    // Passed device type
    int connectedDeviceType = 0;

    // Waiting operation
    int cModeResultCount = -1;
    /**
     * This records the last cmode command sent: 0 means stop, 1 means start, and -1 means none
     * yet. showCModeResult reads it to choose between the write dialog and a toast.
     */
    int waitCModeType = -1;

    /**
     * The click handler sets this, and the Write dialog's runnable reads it later, so the
     * converted tag must outlive the click.
     */
    String tagIdToWrite = "";

    private static boolean activityVisible = false;

    /**
     * One dialog reference is shared by the stop, write and start waits. startProgress replaces it
     * each time.
     */
    ProgressDialog progressDialog;


    /**
     * loadSettings must run after tagEditText is found, because it fills that field. It must also
     * run before the adapter is set up, so that setSelection picks the stored format.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdmHandler.gLogger.putt("WriteTagActivity\n");


        setContentView(R.layout.write_tag_sdm);

        tagEditText = (EditText) findViewById(R.id.editTag);

        formatSpinner = (Spinner) findViewById(R.id.spnFormat);

        Intent startIntent = getIntent();

        connectedDeviceAddress = startIntent.getStringExtra("connected_device_address");
        connectedDeviceName = startIntent.getStringExtra("connected_device_name");
        // When the extra is missing the type is 0, which takes the return-result path. Only type
        // 24 uses the broadcast handshake.
        connectedDeviceType = startIntent.getIntExtra("connected_device_type", 0);

        loadSettings();

        formatSpinner.setOnItemSelectedListener(this);

        ArrayAdapter<String> formatAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, FORMAT_NAMES);

        formatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        formatSpinner.setAdapter(formatAdapter);

        // setSelection moves the spinner to the stored name, and the later onItemSelected callback
        // writes that same name back into writingFormat.
        formatSpinner.setSelection(formatAdapter.getPosition(writingFormat));

        Button btn_write_tag = (Button) findViewById(R.id.btn_write_tag);
        btn_write_tag.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {

                enteredTag = tagEditText.getText().toString();

                Intent intent = new Intent();

                // The raw text is assigned first, so the field still holds it if formatTag throws.
                tagIdToWrite = enteredTag;

                try {
                    // Only the HEX branch can throw here, because decimalToHex catches its own
                    // exception. Empty HEX input also throws, since BigInteger rejects a
                    // zero-length string, so it reports the non-hex error.
                    tagIdToWrite = WriteTagActivity.this.formatTag(enteredTag);
                } catch (NumberFormatException e) {
                    SdmHandler.gLogger.putt("WriteTagActivity NumberFormatException\n");
                    showErrorDialog("Error: Non-HEX chars in value");
                    return;
                }

                // An empty result comes from HEX-BINARY with empty input, or from a format name
                // that matches no branch.
                if (tagIdToWrite == null || tagIdToWrite.length() <= 0) {
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.error_inappropriated_format_selected_sdm, Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }

                // Only lengths 13 to 15 are rejected. The padded formats always come out at least
                // 24 characters long, so in practice this checks raw HEX-BINARY input: 12 or 16
                // characters pass, 13 does not.
                if (tagIdToWrite.length() > 12 && tagIdToWrite.length() < 16) {
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.must_enter_16_chars_for_128bit_epc_sdm, Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }

                // The format is stored on the device and in preferences before either path leaves
                // this handler.
                setScannerWriteFormat(writingFormat);
                saveSettings();

                // Type 24 is the only type that goes through the stop, write and restart exchange
                // below. Every other type just returns the value.
                if (connectedDeviceType != 24) {
                    SdmHandler.gLogger.putt("do send write tag\n");

                    // The caller receives the converted tag under this extra key, together with
                    // RESULT_OK.
                    intent.putExtra("com.garrobex.serialdevicemanager.bt_message_data", tagIdToWrite);

                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    // Stop constant reading before writing
                    sendCModeCommand(0);
                    // The spinner stays up until the write_epc_cmode_cmd_response broadcast
                    // reaches resultReceiver.
                    startProgress("Constant reading stopping", "Waiting");
                }
            }
        });


        // The default result is CANCELED, so leaving by Back reports a cancel. Only the non-24
        // write path replaces it with OK.
        setResult(Activity.RESULT_CANCELED);

        activityVisible = true;

        // This call is paired with the one in onDestroy, which passes 0 as the second argument.
        CallbacksSender.getInstance().onShowActivity(4, 1);
    }

    // Store the chosen write format in the device's scanner parameters
    private void setScannerWriteFormat(String write_id_format) {
        SdmHandler.gLogger.putt("WriteTagActivity setScannerWriteTagFormat\n");

        if (connectedDeviceAddress != null) {
            // The address must already be registered in DeviceListSingleton, because the returned
            // device is used without a check.
            ScannerParams scannerParams = DeviceListSingleton.getInstance().getDevice(connectedDeviceAddress).getScannerParams();
            // The comparison is by reference, not by content, so an update is sent whenever the
            // string object differs, even if the text is the same.
            if (scannerParams.write_id_format != write_id_format) {
                scannerParams.write_id_format = write_id_format;
                DeviceListSingleton.getInstance().UpdateScannerParameters(connectedDeviceAddress, scannerParams);
            }
        } else {
            SdmHandler.gLogger.putt("WriteTagActivity setScannerWriteTagFormat m_strConnectedDevice NULL\n");
        }
    }


    /**
     * HEX, ASCII and DEC results come back as hex left-padded to 24 characters. HEX-BINARY returns
     * the input unchanged, and any other name returns an empty string. For example, HEX "1A2B"
     * becomes 20 zeros followed by "1A2B", and DEC "255" becomes 22 zeros followed by "ff".
     */
    private String formatTag(String writeTag) {
        SdmHandler.gLogger.putt("formatTag: %s (%s)\n", writeTag, writingFormat);

        String stFormattedWriteTag = writeTag;

        // The BigInteger is built only to validate the text and is then discarded. The tag keeps
        // its original letter case, and a leading minus sign also passes validation.
        if (writingFormat.contentEquals(FORMAT_NAMES[0])) {
            // Throws NumberFormatException on non-hex input
            new BigInteger(writeTag, 16);
            stFormattedWriteTag = padTagToWidth(writeTag);
        } else if (writingFormat.contentEquals(FORMAT_NAMES[1])) {
            stFormattedWriteTag = padTagToWidth(asciiToHex(writeTag));
        } else if (writingFormat.contentEquals(FORMAT_NAMES[2])) {
            stFormattedWriteTag = padTagToWidth(decimalToHex(writeTag));

        } else if (writingFormat.contentEquals(FORMAT_NAMES[3])) {
            // Save as initially entered
        } else stFormattedWriteTag = "";


        SdmHandler.gLogger.putt("formatted tag: %s\n", stFormattedWriteTag);

        SdmHandler.gLogger.putt("padded tag: %s\n", stFormattedWriteTag);

        return stFormattedWriteTag;
    }

    /**
     * Each byte of the string's default-charset encoding becomes two uppercase hex digits; "Hi"
     * gives "4869". %02X prints a negative byte as its unsigned value. Input that is null or
     * shorter than two characters gives an empty string.
     */
    private String asciiToHex(String formattedWriteTag) {
        String result = new String("");

        if (formattedWriteTag != null && formattedWriteTag.length() > 1) {
            byte[] valArr = formattedWriteTag.getBytes();

            for(int i=0;i<valArr.length;i++)
            {
                result += String.format("%02X", valArr[i]);
            }
        }
        return result;
    }

    private String decimalToHex(String formattedWriteTag) {
        try {
            // BigInteger.toString(16) uses lowercase digits with no padding, and a negative number
            // keeps its sign, so "-10" gives "-a".
            return new BigInteger(formattedWriteTag, 10).toString(16);
        }
        catch (NumberFormatException nfe) {
            // Any text that is not a decimal number, including empty text, yields an empty string.
            return "";
        }
    }


    // Left-pads the tag with zeros to 24 characters
    private String padTagToWidth(String inString) {
        // When the input is longer than 24 characters, nSize is negative, the loop does not run,
        // and the string is returned unchanged.
        int nSize = 24 - inString.length();

        String returnString = "";
        for (int i = 0; i < nSize; i++)
            returnString += "0";

        return returnString + inString;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long id) {
        // Indexing the array directly works because the adapter was built from the same array in
        // the same order.
        writingFormat = FORMAT_NAMES[selectedItemPosition];
    }

    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * This stores the raw text from the field, not the converted tag. commit writes synchronously;
     * it is called both on a write click and from onDestroy.
     */
    public void saveSettings() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("SDM-prefs", MODE_PRIVATE).edit();

        editor.putString("writing_format", writingFormat);
        editor.putString("stored_tag_id", tagEditText.getText().toString());

        editor.commit();
    }

    public void loadSettings() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("SDM-prefs", MODE_PRIVATE);

        // On first run there is no stored value, so the current value, HEX, is kept.
        writingFormat = prefs.getString("writing_format", writingFormat);
        String m_strStoredTag = prefs.getString("stored_tag_id", "");

        tagEditText.setText(m_strStoredTag);
    }

    public void onPause() {
        super.onPause();

        activityVisible = false;

        // Broadcasts are received only while the activity is resumed, between onResume and
        // onPause.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
    }

    public void onResume() {
        super.onResume();
        activityVisible = true;
        // These two actions are the ones resultReceiver tells apart.
        IntentFilter filter = new IntentFilter("write_epc_cmode_cmd_response");
        filter.addAction("write_epc_result");


        LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, filter);
    }

    public void onDestroy() {
        super.onDestroy();
        // The progress dialog is dismissed before the activity's window goes away.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // Saving here keeps the typed text even if the user leaves without writing.
        saveSettings();
        activityVisible = false;

        CallbacksSender.getInstance().onShowActivity(4, 0);
    }

    public void showErrorDialog(String error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(error);

        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, null);

        builder.show();
    }


    /*
  * Sdm functionality
  */

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The cmode result value is logged and passed on, but showCModeResult branches only on
            // waitCModeType.
            if ("write_epc_cmode_cmd_response".equals(action)) {

                String address = intent.getStringExtra("device_address");
                int cModeResult = intent.getIntExtra("cmode_result", 0);

                SdmHandler.gLogger.putt("WriteTagActivity.EVENT_WRITE_EPC_CMODE_RESPONSE[%s]: %d\n", address, cModeResult);

                showCModeResult(cModeResult);

            }
            else if ("write_epc_result".equals(action)) {


                String address = intent.getStringExtra("device_address");
                // If the extra is missing the value is 0, which is shown as success.
                int writeEpcResult = intent.getIntExtra("writeresult", 0);

                SdmHandler.gLogger.putt("WriteTagActivity.EVENT_WRITE_EPC_RESULT[%s]: %d\n", address, writeEpcResult);

                showWriteEpcResult(writeEpcResult);

            }
        }

    };

    /**
     * The counter goes up once per cmode response and is reset to -1 in writeEpc; it is used only
     * in the log. A response to a stop command (type 0) opens the Write dialog, and a response to
     * a start command (type 1) shows a toast.
     */
    private void showCModeResult(int cModeResult) {
        cModeResultCount++;

        SdmHandler.gLogger.putt("WriteTagActivity.showCModeResult: iWaitCModeType:%d, iCModeResult: %d\n", waitCModeType, cModeResultCount);

        stopProgress();

        if (waitCModeType == 0)
            showReadStoppedDialog();
        else
            if (waitCModeType == 1) {
                Toast.makeText(this, "Constant reading started", Toast.LENGTH_LONG).show();
            }
    }


    // show dialog that read stopped, pressing write starts sending write epc options to controller
    void showReadStoppedDialog () {
        android.support.v7.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Reading stopped, put tag in view and tap write");
        builder.setCancelable(false);

        builder.setPositiveButton("Write", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int Nid) {
                SdmHandler.gLogger.putt("tapWriteEPC.onClick.Write(do send write tag)\n");

                // The click already runs on the main thread. Posting defers the work until this
                // handler returns, so the dialog is dismissed before the progress dialog appears
                // and the write is sent.
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startProgress(getString(R.string.write_epc_options_sdm), getString(R.string.waiting_for_tag_sdm));
                        // send options variables and epc to write
                        writeEpc(connectedDeviceAddress, tagIdToWrite);
                    }
                });

                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Any nonzero value is a failure code and is shown in the message. Either way, Continue
     * restarts constant reading, which closes the handshake.
     */
    private void showWriteEpcResult(int writeEpcResult) {


        stopProgress();

        SdmHandler.gLogger.putt("WriteTagActivity.showWriteEpcResult: %d\n", writeEpcResult);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (writeEpcResult == 0) {
            builder.setMessage("Write EPC successful, tap continue to enable read");
        }
        else {
            builder.setMessage(String.format("Write EPC failed [error: %d], tap continue to enable read", writeEpcResult));
        }

        builder.setCancelable(false);
        builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int Nid) {
                SdmHandler.gLogger.putt("WriteTagActivity.showWriteEpcResult. Pressed: Continue\n");
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Enable read
                        sendCModeCommand(1);
                        startProgress("Constant reading starting", "Waiting");
                    }
                });



                dialog.dismiss();
            }
        });
        builder.show();

    }


    void sendCModeCommand(int cModeNum) {
        SdmHandler.gLogger.putt("WriteTagActivity.sendCmodeComd: %d\n", cModeNum);

        // The type is recorded before broadcasting, so the next cmode response is interpreted as
        // the answer to this command.
        waitCModeType = cModeNum;

        // The command goes out as a local broadcast carrying the address and cmode extras.
        Intent itCMode = new Intent("write_epc_cmode_cmd");
        itCMode.putExtra("address", connectedDeviceAddress);
        itCMode.putExtra("cmode", cModeNum);
        LocalBroadcastManager.getInstance(this).sendBroadcast(itCMode);
    }

    private void startProgress(String ttl, String msg) {
        // A dialog that is already showing is dismissed first, so only one progress dialog is
        // visible at a time.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Cancelling with Back only closes the dialog; any pending cmode or write operation is
        // left running.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progressDialog.dismiss();
            }
        });

        progressDialog.setTitle(ttl);
        progressDialog.setMessage(msg);

        SdmHandler.gLogger.putt("WriteTagActivity.startProgress: Title:%s Message:%s\n", ttl, msg);

        progressDialog.show();
    }

    private void stopProgress() {
        SdmHandler.gLogger.putt("WriteTagActivity.stopProgress\n");
        // The reference is kept after dismissing, and onDestroy dismisses it again and clears it.
        if (progressDialog != null && progressDialog.isShowing()) {
            SdmHandler.gLogger.putt("WriteTagActivity.stopProgress. stopped\n");
            progressDialog.dismiss();
        }

    }

    /* Sdm functionality end */

    public void writeEpc (String address, String tag)
    {
        // The device is marked with the scanner option opened and given the tag ID before the
        // handler is asked to write. If there is no device handler, nothing is sent and the
        // progress dialog stays up until it is cancelled.
        DeviceHandler deviceHandler = SdmSingleton.getInstance().getDeviceHandler();
        SioDevice device = DeviceListSingleton.getInstance().getDevice(address);
        device.setScannerOptionOpened(true);


        SioDeviceAccessorMain.getDevice().setTagID(device, tag);
        SdmHandler.gLogger.putt("WriteTagActivity.WriteTagActivity.  TagID = %s\n", tag);


        if(deviceHandler != null) {
            deviceHandler.writeEPC(address, tag);
        }
        // The cmode counter is reset here, so responses to the restart are counted from zero
        // again.
        cModeResultCount = -1;
    }



}
