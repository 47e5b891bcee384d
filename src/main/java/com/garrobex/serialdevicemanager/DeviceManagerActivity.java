/*
 * Runs the device manager screen. It lists the active serial devices, sorted by connection state,
 * shows up to two built-in reader slots, and starts the connect, settings, setup and scanning
 * screens; onActivityResult routes each result by its request code. Shared state comes from the
 * singletons SdmSingleton, DeviceListSingleton and SioLLRP. The screen refreshes when local
 * broadcasts reach SdmBcastReceiver and llrpReceiver, which are registered in onCreate and
 * unregistered in onDestroy. When a device the user just picked connects, or after scan data
 * arrives with no interaction, a draggable FloatingWindow overlay appears; its Done path
 * broadcasts back and finishes the activity. The static activeInstance lets the receiver reach the
 * live instance and is cleared in onDestroy.
 */
package com.garrobex.serialdevicemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.loggerlib.Logger;
import com.garrobex.scanners.ScannerHandler;
import com.garrobex.serialdevicemanager.bluetoothspp.DeviceHandler;
import com.garrobex.serialdevicemanager.builtinreaders.BuiltInReader;
import com.garrobex.serialdevicemanager.builtinreaders.BuiltInReaderManager;
import com.garrobex.serialdevicemanager.devicemanager.BlueSnapSetup;
import com.garrobex.serialdevicemanager.devicemanager.BuiltInScannerSettings;
import com.garrobex.serialdevicemanager.devicemanager.CallbacksSender;
import com.garrobex.serialdevicemanager.devicemanager.ConnectionComparator;
import com.garrobex.serialdevicemanager.devicemanager.ConstantsSdm;
import com.garrobex.serialdevicemanager.devicemanager.DeviceListSingleton;
import com.garrobex.serialdevicemanager.devicemanager.ScannerCommonParams;
import com.garrobex.serialdevicemanager.devicemanager.SdmCommonParams;
import com.garrobex.serialdevicemanager.devicemanager.SdmError;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;
import com.garrobex.serialdevicemanager.llrp.LLRP_TYPE;
import com.garrobex.serialdevicemanager.llrp.LlrpParams;
import com.garrobex.serialdevicemanager.settings.CommonSettingsActivitySDM;
import com.garrobex.serialdevicemanager.settings.CommonSettingsFragmentSDM;
import com.garrobex.serialdevicemanager.settings.ITagSettingActivitySDM;
import com.garrobex.serialdevicemanager.utilssio.SearchableList;
import com.garrobex.serialdevicemanager.utilssio.UtilsSDM;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import static com.garrobex.serialdevicemanager.devicemanager.SdmHandler.gLogger;

public class DeviceManagerActivity extends MainBroadcastActivity implements ActiveDeviceAdapter.DeviceManagerInterface {
    /**
     * Number of built-in reader slots. Every per-slot array below is sized from it, and the layout
     * provides views for exactly two slots (build_in_readers and build_in_readers2).
     */
    final int maxReaders = 2;

    /**
     * Set in onCreate and cleared in onDestroy. SdmBcastReceiver dispatches through it, and when
     * it is null the receiver only writes a log line.
     */
    public static DeviceManagerActivity activeInstance = null;
    public static boolean isActivityResumed() {return resumed;}
    /**
     * These are static, so they are shared by all instances. resumed becomes true in onResume and
     * false only in onDestroy, while visible also drops in onPause. startNoInteractionTimer and
     * its task test visible, so the overlay is not opened while the screen is not in front.
     */
    static boolean resumed = false;
    static boolean visible = false;

    DeviceHandler deviceHandler;
    DeviceListSingleton deviceList;
    SdmCommonParams commonParams;


    ListView deviceListView;                           // list of active devices
    /**
     * Snapshot of the active devices, built on by the adapter in initDeviceList. Each update
     * refills it from deviceList, sorts it with connectionComparator and then calls
     * notifyDataSetChanged.
     */
    private SearchableList<SioDevice> activeDevices;
    public ArrayAdapter<SioDevice> deviceAdapter;      // adapter to display activeDevices

    RelativeLayout[] builtInLayouts;
    ImageButton[] connectButtons;
    ImageButton[] settingsButtons;
    TextView[] builtInNameViews;
    /**
     * Slot number for each built-in reader slot. onCreate sets readerIndices[i] = i and nothing
     * changes it afterwards, so a listener's readerIndex always equals the slot it was created
     * for.
     */
    int[] readerIndices;

    TextView infoTitleView;
    TextView scanTitleView;
    TextView connectTitleView;
    /**
     * The three progress dialogs that showProgressDialog picks by ID (0 info, 2 connection, 3
     * scan). onDestroy dismisses them and sets them to null.
     */
    ProgressDialog connectDialog;
    ProgressDialog infoDialog;
    ProgressDialog scanDialog;
    AlertDialog.Builder llrpDialogBuilder;
    AlertDialog llrpDialog;
    Button scanButton;

    ProgressBar scanProgressBar;
    /**
     * Views of the LLRP dialog. They are kept as members because the button listeners and
     * llrpReceiver read and write them after showAddLlrpDialog has returned.
     */
    EditText ipEdit, aliasEdit;

    BlueSnapSetup bluesnapSetup;
    SearchableList<BuiltInScannerSettings> builtInScannerSettings;

    SioLLRP llrp;
    IntentFilter connectionFilter ;

    BuiltInReaderManager builtInReaderManager;
    SdmHandler sdmHandler;

    public FloatingWindow floatingWindow;

    /**
     * pendingAddress holds the device that waits for Bluetooth to be turned on: connectDevice sets
     * it on error 22 and the REQUEST_ENABLE_BT result uses it. floatingAddress holds the device
     * just chosen in the device list; when that device connects, the overlay opens.
     */
    String pendingAddress = "";
    String floatingAddress = "";
    /**
     * dialogShowing is true while a showWarningDialog dialog is up. pendingOverlay records that
     * the chosen device connected during that time, so the overlay opens once the dialog goes
     * away.
     */
    boolean dialogShowing  = false;
    boolean pendingOverlay = false;

    Menu optionsMenu = null;
    /**
     * Set when any device reports the connected state. The no-interaction task shows the "Stay"
     * overlay only while this is true and clears it when it does; the overlay's second button
     * clears it too.
     */
    boolean awaitingStay = false;

    /**
     * At most one timer runs at a time: startNoInteractionTimer returns early while
     * noInteractionTimer is non-null, and stopNoInteractionTimer cancels both fields and sets them
     * to null.
     */
    TimerTask noInteractionTask = null;
    Timer noInteractionTimer = null;

    ConnectionComparator connectionComparator = new ConnectionComparator();

    /**
     * Tells showPasswordPrompt which settings screen was asked for, so that screen can be opened
     * after a correct password.
     */
    enum SettingType  {
        COMMON,
        BUILT_IN_SCANNER,
        BT_SCANNER
    }
    /**
     * Address whose settings screen is open. It is used to report settingsOpened(address, false)
     * when that screen returns without a usable address: canceled device settings, and always for
     * iTag settings.
     */
    String settingsAddress = "";
    SdmBcastReceiver bcastReceiver = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // gLogger is a static shared with SdmHandler. It is created here only if nothing has set
        // it yet, because every later step logs through it.
        if(gLogger == null) {
            gLogger = new Logger();
            gLogger.putt("DeviceManagerActivity. new Logger()!?!??!\n");
        }
        gLogger.putt("DeviceManagerActivity.onCreate\n");

        setContentView(R.layout.device_manager_list_sdm);
        setupToolbar();

        // The empty view replaces the list while the list has no rows. updateEmptyView later
        // overrides its visibility depending on orientation.
        final TextView emptyView = (TextView)findViewById(android.R.id.empty);
        emptyView.setText(R.string.tap_plus_to_add_device_sdm);
        deviceListView = (ListView) findViewById(R.id.list_devices);
        deviceListView.setEmptyView(emptyView);

        // The per-slot arrays must exist before initBuiltInReaderViews fills them. sdmHandler and
        // builtInReaderManager must also be fetched before that call runs.
        builtInLayouts = new RelativeLayout[maxReaders];
        connectButtons = new ImageButton[maxReaders];
        settingsButtons = new ImageButton[maxReaders];
        builtInNameViews = new TextView[maxReaders];
        readerIndices = new int[maxReaders];
        for(int i = 0; i < maxReaders; i++) readerIndices[i] = i;

        sdmHandler = SdmSingleton.getInstance();
        builtInReaderManager = sdmHandler.getBuildInReaderManager();
        builtInScannerSettings = sdmHandler.getBuiltInScannersSettingsList();
        // Sets up listeners, labels and visibility for the built-in reader slots that are present.
        // It does nothing when the manager is null.
        initBuiltInReaderViews();

        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.add_device);
        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openDeviceList();
            }
        });
        fab.setAlpha(0.5f);

        // The instance is published before the receivers are registered, so SdmBcastReceiver can
        // reach it from the first broadcast on.
        activeInstance = this;
        // The result stays RESULT_CANCELED unless finishWithResult replaces it with RESULT_OK on a
        // regular exit (back, home, or the overlay's Done).
        setResult(Activity.RESULT_CANCELED);

        deviceHandler = SdmSingleton.getInstance().getDeviceHandler();
        bluesnapSetup = SdmSingleton.getInstance().getBSSutupClass();
        // deviceList must be assigned before initDeviceList, because initDeviceList fills the new
        // list from it.
        deviceList = DeviceListSingleton.getInstance();

        // Initialize the ArrayAdapter for the Active Devices
        initDeviceList();
        // Refills the list and sorts it with connectionComparator, so the first display has the
        // same order as every later refresh.
        deviceList.FillActiveList(activeDevices);
        Collections.sort(activeDevices,connectionComparator);
        deviceAdapter.notifyDataSetChanged();

        // Create and init dialog
        connectDialog = new ProgressDialog(this);
        connectDialog.setCanceledOnTouchOutside(false);
        infoDialog = new ProgressDialog(this);
        infoDialog.setCanceledOnTouchOutside(false);
        // setCanceledOnTouchOutside(false) leaves the back key as the way to cancel the info
        // dialog. Canceling it calls deviceHandler.CloseProgressConnBT.
        infoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                deviceHandler.CloseProgressConnBT();
            }
        });

        scanDialog = new ProgressDialog(this);
        scanDialog.setCanceledOnTouchOutside(false);

        // Custom bold titles for the three progress dialogs. showProgressDialog sets their text
        // and attaches them with setCustomTitle each time a dialog is shown.
        infoTitleView = new TextView(this);
        infoTitleView.setTypeface( Typeface.DEFAULT_BOLD);
        infoTitleView.setTextSize(18);
        infoTitleView.setTextColor(Color.BLACK);
        infoTitleView.setPadding(12,12,12,12);

        scanTitleView = new TextView(this);
        scanTitleView.setTypeface( Typeface.DEFAULT_BOLD);
        scanTitleView.setTextSize(18);
        scanTitleView.setTextColor(Color.BLACK);
        scanTitleView.setPadding(12,12,12,12);

        connectTitleView = new TextView(this);
        connectTitleView.setTypeface( Typeface.DEFAULT_BOLD);
        connectTitleView.setTextSize(18);
        connectTitleView.setTextColor(Color.BLACK);
        connectTitleView.setPadding(12,12,12,12);

        // Set the SDM Activity as showing
        CallbacksSender.getInstance().onShowActivity(1, 1);

        //Defalult Settings
        commonParams = deviceList.getCommonParams();

        // Receiver for LLRP actions
        llrp = SioLLRP.getInstance();
        IntentFilter filter = new IntentFilter("llrp_scan_progress_event");
        filter.addAction("llrp_scan_finished_event");
        filter.addAction("llrp_reader_state_event");
        // llrpReceiver drives the LLRP dialog's progress bar, scan button and closing. It is
        // unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(llrpReceiver, filter);

        // All SDM actions go to this one receiver instance, so onDestroy can unregister exactly
        // what was registered here.
        connectionFilter = new IntentFilter("com.garrobex.serialdevicemanager.action.SDM_MESSAGE_CONNECTION_STATE");
        connectionFilter.addAction("com.garrobex.serialdevicemanager.action.MSG_FLOATING_WINDOW_DONE");
        connectionFilter.addAction("com.garrobex.serialdevicemanager.action.MSG_FLOATING_WINDOW_ANOTHER");
        connectionFilter.addAction("com.garrobex.serialdevicemanager.action.MSG_PROGRESS");
        connectionFilter.addAction("com.garrobex.serialdevicemanager.action.MSG_UPDATE_DEVICE_LIST");
        connectionFilter.addAction("com.garrobex.serialdevicemanager.action.MSG_SHOW_WARNING");
        connectionFilter.addAction("com.garrobex.serialdevicemanager.action.MSG_ON_RECEIVE_DATA");
        connectionFilter.addAction("com.garrobex.serialdevicemanager.action.MSG_UPDATE_BUILTIN_LEVEL");
        bcastReceiver = new SdmBcastReceiver();

        LocalBroadcastManager.getInstance(this).registerReceiver(bcastReceiver, connectionFilter);

        setTitle(getString(R.string.device_manager_sdm) + "1.5.97c-mga");
        gLogger.putt("DeviceManagerActivity.onCreate2\n");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        gLogger.putt("DeviceManagerActivity.onNewIntent\n");
    }

    /**
     * The toolbar replaces the action bar. Its home-as-up arrow arrives as android.R.id.home in
     * onOptionsItemSelected, which finishes with RESULT_OK.
     */
    void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setCollapsible(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_sdm);
    }

    /**
     * Dispatches the SDM local broadcasts by action. An intent carries one action, so at most one
     * of the branches below runs for it.
     */
    class SdmBcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String addr = intent.getStringExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS");
            // A missing address becomes "---", so logging and the address comparisons further on
            // never see null.
            if (addr == null) addr = "---";

            if (gLogger != null)
                gLogger.putt("DeviceManagerActivity.SdmBcastReceiver. [addr:%s] Action:%s\n", addr, action);

            // After onDestroy clears activeInstance, a late broadcast only writes a log line.
            if(activeInstance != null) {
                if (action.equals("com.garrobex.serialdevicemanager.action.SDM_MESSAGE_CONNECTION_STATE")) {
                    // EXTRA_STATE defaults to 0, which onConnectionStateChanged treats as neither
                    // connected (3) nor disconnected (1); it then only refreshes and re-sorts the
                    // list.
                    int state = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_STATE", 0);
                    onConnectionStateChanged(addr, state);
                }

                if (action.equals("com.garrobex.serialdevicemanager.action.MSG_PROGRESS")) {
                    int id = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_ID", 0);
                    int type = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_TYPE", 0);
                    String title = intent.getStringExtra("com.garrobex.serialdevicemanager.EXTRA_TITLE");
                    String msg = intent.getStringExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE");
                    activeInstance.showProgressDialog(addr, id, type, title, msg);
                }

                // Sent by the overlay's Done button and by the end of its countdown. It leaves the
                // activity with RESULT_OK.
                if (action.equals("com.garrobex.serialdevicemanager.action.MSG_FLOATING_WINDOW_DONE")) {
                    activeInstance.exitActivity();
                }
                if (action.equals("com.garrobex.serialdevicemanager.action.MSG_FLOATING_WINDOW_ANOTHER")) {
                }

                if (action.equals("com.garrobex.serialdevicemanager.action.MSG_UPDATE_DEVICE_LIST")) {
                    activeInstance.updateDeviceList(addr);
                }
                if (action.equals("com.garrobex.serialdevicemanager.action.MSG_SHOW_WARNING")) {
                    String message = intent.getStringExtra("com.garrobex.serialdevicemanager.EXTRA_MESSAGE");
                    int  value = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_VALUE", 0);
                    activeInstance.showWarningDialog(message, value);
                }

                if (action.equals("com.garrobex.serialdevicemanager.action.MSG_ON_RECEIVE_DATA")) {
                     // Incoming data starts the no-interaction timer. The call does nothing if the
                     // screen is not visible or a timer is already running.
                     activeInstance.startNoInteractionTimer();
                }
                if (action.equals("com.garrobex.serialdevicemanager.action.MSG_UPDATE_BUILTIN_LEVEL")) {
                    int level = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_VALUE", 0);
                    // EXTRA_VALUE defaults to 0. updateBuiltInBattery ignores negative levels and
                    // caps values above 100.
                    activeInstance.updateBuiltInBattery(addr, level);
                }
            }
            else if (gLogger != null) gLogger.putt("DeviceManagerActivity.SdmBcastReceiver. m_instance = null\n");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateEmptyView();
    }

    /**
     * Landscape always hides the empty hint. Portrait shows it only when there are no active
     * devices. Any other orientation value leaves it as it is.
     */
    void updateEmptyView() {
        int orientation = getResources().getConfiguration().orientation;
        TextView emptyView = (TextView)findViewById(android.R.id.empty);
        if(orientation == Configuration.ORIENTATION_LANDSCAPE)
            emptyView.setVisibility(View.GONE);
        else if(orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            if(activeDevices.size() == 0) emptyView.setVisibility(View.VISIBLE);
            else emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        gLogger.putt("DeviceManagerActivity.onResume\n");
        super.onResume();

        resumed = true;
        visible = true;
        updateEmptyView();
    }

    @Override
    public void onPause() {
        // Any overlay is closed when the screen leaves the foreground. visible = false also stops
        // the no-interaction task from opening a new one.
        super.onPause();
        visible = false;
        if(floatingWindow != null)
        {
            this.floatingWindow.close();
        }
        gLogger.putt("DeviceManagerActivity.onPause\n");
    }

    @Override
    public void onDestroy() {
        // The dialogs are dismissed before the activity goes away, which avoids a leaked-window
        // error. They are then set to null so showProgressDialog sees them as absent.
        super.onDestroy();
        resumed = false;
        visible = false;
        gLogger.putt("DeviceManagerActivity.onDestroy\n");
        if (connectDialog != null) {
            connectDialog.dismiss();
            connectDialog = null;
        }
        if(infoDialog != null) {
            infoDialog.dismiss();
            infoDialog = null;
        }
        if(scanDialog != null) {
            scanDialog.dismiss();
            scanDialog = null;
        }
        if(floatingWindow != null)
        {
            floatingWindow.close();
        }
        stopNoInteractionTimer();

        // activeInstance is cleared before the receivers are unregistered, so a broadcast still
        // being delivered only writes a log line.
        activeInstance = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(llrpReceiver);
        // These match the registrations made in onCreate. The onShowActivity(1, 0) call that
        // follows undoes the onShowActivity(1, 1) sent there.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bcastReceiver);

        // Set flag that SDM Activity is no longer shown
        CallbacksSender.getInstance().onShowActivity(1, 0);
    }

    @Override
    public void onBackPressed() {
        // Back finishes with RESULT_OK, the same as Home and the overlay's Done, instead of the
        // RESULT_CANCELED set in onCreate.
        gLogger.putt("DeviceManagerActivity.onBackPressed\n");
        finishWithResult();
        finish();
    }

    /**
     * Stops the timer and closes the overlay before setting RESULT_OK with an empty intent.
     * Callers still call finish() themselves.
     */
    void finishWithResult()
    {
        stopNoInteractionTimer();
        if(floatingWindow != null)
        {
            floatingWindow.close();
        }

        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Used by SdmBcastReceiver when the overlay reports Done, whether by its button or by the end
     * of its countdown.
     */
    public void exitActivity()
    {
        finishWithResult();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.device_manager_menu, menu);
        optionsMenu = menu;
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The wait-for-connection item is pinned to the action bar while waiting is on, and moved
        // to the overflow menu otherwise.
        MenuItem item = menu.findItem(R.id.action_wait_for_commection);
        if(commonParams.bWaitForConnection)
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        else
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Any menu choice counts as user interaction and stops the no-interaction timer before the
        // item is handled.
        stopNoInteractionTimer();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            if(floatingWindow != null)
            {
                floatingWindow.close();
            }
            finishWithResult();
            finish();
            return true;
        }
        else if (id == R.id.common_option) {
            // When a non-empty password is stored, the common settings open only after
            // showPasswordPrompt has checked it.
            if(isPasswordEnabled()) {
                showPasswordPrompt(SettingType.COMMON, null);
            }
            else {

                startingCommonSettings();
            }

        }
        else if (id == R.id.action_wait_for_commection) {
            gLogger.putt("DeviceManagerActivity.action_wait_for_commection\n");
            // The shared flag is toggled first, so updateWaitMenuItem, which reads
            // commonParams.bWaitForConnection, and deviceHandler both see the new value.
            commonParams.bWaitForConnection = !commonParams.bWaitForConnection;
            updateWaitMenuItem(commonParams.bWaitForConnection);
            deviceHandler.waitForConnection(commonParams.bWaitForConnection);
        }
        else if (id == R.id.action_bluesnap_setup) {
            gLogger.putt("DeviceManagerActivity.action_bluesnap_setup\n");
            startBluesnapSetup();
        }
        else if (id == R.id.action_monitor_epc) {
            gLogger.putt("DeviceManagerActivity.action_bluesnap_setup\n");
            openMonitorEpc();
        }
        else if (id == R.id.action_connect_via_qr) {
            gLogger.putt("DeviceManagerActivity.action_connect_via_qr\n");
            scanBarcode();
        }
        else if (id == R.id.action_connect_via_nfc) {
            gLogger.putt("DeviceManagerActivity.action_connect_via_nfc\n");
            {
                startNfcConnect();
            }
        }
        else if (id == R.id.action_connect_via_nfc_setup) {
            gLogger.putt("DeviceManagerActivity.action_connect_via_nfc_setup\n");
            {
                openNfcSetup();
            }
        }
        else if (id == R.id.action_llrp) {
            showAddLlrpDialog();
            // After the LLRP dialog opens, the soft keyboard is hidden for whichever view had
            // focus.
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Request code 4 sends the result to loadCommonPreferences and to the scan-parameter
     * comparison in onActivityResult.
     */
    private void startingCommonSettings() {
        if(floatingWindow != null)
        {
            floatingWindow.close();
        }
        Intent startIntent = new Intent( this, CommonSettingsActivitySDM.class );
        startActivityForResult( startIntent, 4);
    }

    /**
     * Password logic. If enabled, prompt user to enter password. If password is correct, open
     * settings.
     */

    private void showPasswordPrompt(final SettingType type, final String address) {

        // Builds the password dialog. OK with empty text or a wrong password only shows a toast;
        // since AlertDialog buttons close the dialog, the user must open the settings again to
        // retry. On a match, COMMON starts the common settings with request code 4 and BT_SCANNER
        // opens the device settings for address.
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        alertDialogBuilder
                .setMessage("Please enter password to access settings")
                .setView(input)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {

                                String entered = input.getText().toString();
                                if (TextUtils.isEmpty(entered)) {
                                    Toast.makeText(DeviceManagerActivity.this,
                                            "Password field is empty", Toast.LENGTH_LONG).show();
                                } else if (isPasswordCorrect(entered)) {
                                    if(type == SettingType.COMMON) {
                                        if(floatingWindow != null)
                                            floatingWindow.close();
                                        Intent startIntent = new Intent( DeviceManagerActivity.this, CommonSettingsActivitySDM.class );
                                        startActivityForResult( startIntent, 4);
                                    }
                                    else if(type == SettingType.BT_SCANNER) {
                                        openDeviceSettings(address);
                                    }
                                    else if(type == SettingType.BUILT_IN_SCANNER) {
                                    }
                                } else {
                                    Toast.makeText(DeviceManagerActivity.this,
                                            "Password is wrong", Toast.LENGTH_LONG).show();
                                }
                            }
                        });

        alertDialogBuilder.setNegativeButton(android.R.string.cancel, null).show();
    }

    private void openNfcSetup() {
        Intent startIntent = new Intent(this, NFCBLEConnectSetup.class);
        startActivity(startIntent);
    }


    /**
     * Returns true only when the enable flag is set and a non-empty phrase is stored. A set flag
     * with no phrase leaves the settings open.
     */
    private boolean isPasswordEnabled() {
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        Boolean enabled = sharedPrefs.getBoolean("sdm_settings_password_enabled", false);
        String phrase = sharedPrefs.getString("sdm_settings_phrase", null);

        if(enabled && (phrase != null)) {
            if(phrase.length() > 0) return true;
        }
        return false;
    }

    /**
     * The stored phrase is Base64 text. It is decoded with default flags, read as UTF-8 and
     * compared with the entered text exactly, case included.
     */
    private boolean isPasswordCorrect(String entered) {

        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        String phrase = sharedPrefs.getString("sdm_settings_phrase", null);
        if(phrase != null) {
            byte[] data = Base64.decode(phrase, 0);
            String text;
            try {
                text = new String(data, "UTF-8");
            }
            catch (UnsupportedEncodingException e) {
                gLogger.putt("DeviceManagerActivity.isPasswordCorrect. UnsupportedEncodingException !!!!!!\n");
                return true;                                        // unsupported encoding - allow for access SDM settings
            }
            return text.equals(entered);
        }
        return true;                                                // no stored password - allow for access SDM settings
    }


    /**
     * Request code 8. onActivityResult turns the returned NFC_RESULT into a colon-separated MAC
     * and connects it over BLE.
     */
    private void startNfcConnect() {
        Intent startIntent = new Intent( this, NFCBLEConnect.class );
        startActivityForResult( startIntent, 8);
    }
    /**
     * Does nothing before onCreateOptionsMenu has stored optionsMenu. The item's placement follows
     * commonParams.bWaitForConnection.
     */
    public void updateWaitMenuItem(boolean bWait)
    {
        if(optionsMenu != null) {
            MenuItem item = optionsMenu.findItem(R.id.action_wait_for_commection);
            if (commonParams.bWaitForConnection)
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            else
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    /**
     * Creates the list, fills it from deviceList and binds it through ActiveDeviceAdapter, with
     * this activity set as the adapter's DeviceManagerInterface listener.
     */
    private void initDeviceList() {
        activeDevices = new SearchableList<SioDevice>();
        deviceList.FillActiveList(activeDevices);
        deviceAdapter = new ActiveDeviceAdapter(this, activeDevices);
        ((ActiveDeviceAdapter)deviceAdapter).setListener(this);
        deviceListView.setAdapter(deviceAdapter);
    }



    /**
     * Reason 0 marks a plain user selection. When the result comes back with reason 0, case 1
     * connects through connectDevice and remembers the address for the overlay.
     */
    private void openDeviceList() {
        Intent scanIntent = new Intent( this, DeviceListActivity.class );
        scanIntent.putExtra(DeviceListActivity.EXTRA_REASON, 0);                // call DeviceListActivity for activation BT device by User
        startActivityForResult(scanIntent, 1);
        if(floatingWindow != null)
        {
            floatingWindow.close();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Each case below matches a request code used by the start calls in this class. For
        // RESULT_OK results the extras are read directly from data.
        String addr = "";

        switch(requestCode) {

            case 1: {   // device list scan
                if (resultCode == Activity.RESULT_OK) {
                    addr = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    String strName = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_NAME);
                    int iReason = data.getExtras().getInt(DeviceListActivity.EXTRA_REASON);
                    gLogger.putt("DeviceManagerActivity.onActivityResult. Selected device:%s  iReason=%d\n",addr, iReason);

                    // A positive returned reason connects directly by address and name through
                    // sdmHandler.connect. Zero goes through connectDevice, where Bluetooth being
                    // off is handled, and sets floatingAddress so the overlay opens once that
                    // device connects.
                    if (iReason > 0) {
                          sdmHandler.connect(addr, strName);
                    }
                    else {
                            SioDevice device = deviceList.getDevice(addr);
                            if (device != null) {
                                deviceList.updateCommonScanParams(addr);

                                gLogger.putt("DeviceManagerActivity.onActivityResult. Selected[%s] Nmane=%s DeviceType=%d mRssi=%d strBle_name=%s\n", addr,
                                        device.getDeviceName(), device.getDeviceType(), device.getRSSI(), device.getBleName());
                                connectDevice(device.getDeviceAddr(), 1);
                                floatingAddress = device.getDeviceAddr();
                            }
                        }
                } //if (resultCode == Activity.RESULT_OK)
                // The list is refilled and sorted whatever the result, whether or not a device was
                // chosen.
                deviceList.FillActiveList(activeDevices);
                Collections.sort(activeDevices, connectionComparator);

                deviceAdapter.notifyDataSetChanged();

                break;
            }
            case 2:     // device settings
            {
                if (resultCode == Activity.RESULT_OK) {
                    // On OK, the returned address is reported as no longer in settings. Otherwise
                    // the address saved by openDeviceSettings is used, because the canceled result
                    // is not read.
                    String deviceAddress = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    boolean bShowDialog = data.getExtras().getBoolean(DeviceListActivity.EXTRA_STATUS);
                    if (deviceHandler != null) deviceHandler.settingsOpened(deviceAddress, false);
                    gLogger.putt("DeviceManagerActivity.onActivityResult. REQUEST_DEVICE_SETTINGS [%s]\n", deviceAddress);
                }
                else {
                    if (deviceHandler != null) deviceHandler.settingsOpened(settingsAddress, false);
                }

                break;
            }
            case 3:     // built-in reader settings
            {
                if (resultCode == Activity.RESULT_OK) {
                    int id = data.getExtras().getInt("scanner_index");
                    gLogger.putt("DeviceManagerActivity.onActivityResult. REQUEST_BULT_IN_DEVICE_SETTINGS [%d]\n", id);

                    // Only indices of readers that are present are handled. The preferences below
                    // use the same numeric suffix that the slot's settings button used when it
                    // wrote them.
                    if (id < builtInReaderManager.CountBuildInReaderPresent()) {

                        String suffix = String.valueOf(id);
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
                        // Defaults apply when a key is missing: power 15, region FCC, empty
                        // trigger key. Only the constant-read flag is acted on here; the other
                        // values are only logged.
                        int iBuildInPower = prefs.getInt("pref_buildin_reader_power" + suffix, 15);
                        boolean constant_read_mode = prefs.getBoolean("pref_buildin_constant_read_mode" + suffix, false);
                        String strBuildInRegion = prefs.getString("pref_buildin_region" + suffix, "FCC");
                        String strTriggerScanKey = prefs.getString("pref_trigger_scan_key_sdm" + suffix, "");
                        boolean triggerMode = prefs.getBoolean("pref_buildin_trigger_wake_up_mode", false);
                        gLogger.putt("DeviceManagerActivity.REQUEST_BULT_IN_DEVICE_SETTINGS[%d] power=%d  constant_read_mode=%B strTriggerScanKey=%s wakeup =%b\n", id,
                                iBuildInPower, constant_read_mode, strTriggerScanKey, triggerMode);

                        if ((builtInReaderManager != null) && (id >= 0)) {
                            // CModeCommand is sent only when the saved constant-read flag differs
                            // from the in-memory setting, so closing the settings unchanged sends
                            // no command. updateBuiltInSettings and the callback run in both
                            // cases.
                            if(builtInScannerSettings.get(id).constant_read_mode != constant_read_mode)
                                builtInReaderManager.CModeCommand(id, constant_read_mode);

                            sdmHandler.updateBuiltInSettings(id);
                            CallbacksSender.getInstance().onBuilInSettings(builtInScannerSettings.get(id).builtin_type);
                        }
                    }
                }
                break;
            }
            case 10:    // iTag settings
            {
                // Settings-open state is cleared for the stored settingsAddress, the returned
                // address is logged, and the rows are redrawn.
                if(deviceHandler != null) deviceHandler.settingsOpened(settingsAddress, false);
                addr = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                gLogger.putt("DeviceManagerActivity.onActivityResult. REQUEST_ITAG_SETTINGS [%s]\n", addr);
                deviceAdapter.notifyDataSetChanged();
                break;
            }


            case 4: {   // common scanners settings
                gLogger.putt("DeviceManagerActivity.onActivityResult. REQUEST_COMMON_SCANNERS_SETTINGS\n");

                // loadCommonPreferences first refreshes SdmCommonParams. The block below
                // separately compares the same keys with ScannerCommonParams and writes back only
                // on a change.
                loadCommonPreferences();

                // Show battery flag
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                boolean bNew_show_batt = prefs.getBoolean("pref_enable_batt", true);

                boolean bNew_vibration = prefs.getBoolean("pref_vibrate_on_scan", true);

                boolean bNew_bAutoReconnect = prefs.getBoolean("pref_autoreconnect", false);
                String strNew_soundscan = prefs.getString("pref_sound_file_on_scan_sdm", "");
                boolean bNew_sound = prefs.getBoolean("pref_sound_on_scan", false);

                ScannerCommonParams params = deviceList.getCommonScanParams();

                // Computed before the fields are overwritten, because afterwards params.bSowBatt
                // already holds the new value.
                boolean bBattChanged = (params.bSowBatt != bNew_show_batt);               // Check if value of "show battery"" has changed ?

                // Any changed field writes all five back at once. For example, toggling only
                // vibration still passes auto-reconnect to deviceHandler again.
                if ((params.bAutoReconnect != bNew_bAutoReconnect) ||
                    (params.bSowBatt != bNew_show_batt) ||
                    (params.bVibrateOnScan != bNew_vibration) ||
                    (params.bSound_on_scan != bNew_sound) || !params.strSoundOnScan.equals(strNew_soundscan)
                ) {
                    params.bAutoReconnect = bNew_bAutoReconnect;
                    params.bSowBatt = bNew_show_batt;
                    params.bVibrateOnScan = bNew_vibration;
                    params.bSound_on_scan = bNew_sound;
                    params.strSoundOnScan = strNew_soundscan;
                    gLogger.putt( "CommonScanParams WERE CHANGED\n");
                    deviceList.setCommonScanParams(params);

                    // The battery display is pushed to devices only when the show-battery flag
                    // itself changed.
                    if (bBattChanged) updateBatteryDisplay();

                   deviceHandler.setAutoReConnect(bNew_bAutoReconnect);
                }

                break;
            }
            case ConstantsSdm.REQUEST_ENABLE_BT:    // enable Bluetooth
            {
                // When the request to enable Bluetooth returns
                if(resultCode == Activity.RESULT_OK) {
                    // Continues only when the user accepted and getBluetoothState returns 1. Any
                    // other outcome ends here without a connection attempt.
                    if (UtilsSDM.getBluetoothState(this) != 1)
                        break;
                }
                else break;
                // There is nothing to resume when no connection was waiting for Bluetooth.
                if(pendingAddress.length() <= 0) break;
                String strMessage = String.format("Connection: %s", pendingAddress);
                // Shows a waiting message for the pending address before the delayed connect.
                CallbacksSender.getInstance().ShowProgress(pendingAddress, 0, strMessage, "Waiting for Bluetooth");
                CallbacksSender.getInstance().ProgressMessage(pendingAddress,0, 0, strMessage, "Waiting for Bluetooth");
                gLogger.putt("DeviceManagerActivity.REQUEST_ENABLE_BT\n");
                // Let's wait for a while to allow system to start bluetooth
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gLogger.putt("DeviceHandler. postDelayed 200ms");
                        // Runs 1500 ms after the result and looks the device up again at that
                        // point, so a device removed in the meantime is skipped. Unlike
                        // connectDevice, it sends no second enable request: any non-zero error, 22
                        // included, becomes a toast.
                        SioDevice device = deviceList.getDevice(pendingAddress);
                        if(device != null) {
                            gLogger.putt("DeviceManagerActivity.REQUEST_ENABLE_BT[%s]%s Connect=%d DeviceType=%d blename=%s\n", pendingAddress, device.getDeviceName(), 1,
                                    device.getDeviceType(), device.getNeedBleName());
                            int error = sdmHandler.connectDisconnect( 1, device);
                            if(error != 0)
                            {
                                String strErr = "SDM error: " + SdmError.getErrorString(error);
                                Toast.makeText(DeviceManagerActivity.this, strErr, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, 1500);
                break;
            }

            case 6:     // BlueSnap setup
                gLogger.putt("DeviceManagerActivity.onActivityResult - REQUEST_SETUP_BLUESNAP\n");
                if (resultCode == Activity.RESULT_OK)
                {
                    // Stores mode 157 and the values returned by SetupBluesnapActivity before the
                    // power-on prompt. That prompt's OK opens the device list with reason 157 and
                    // this remote address.
                    bluesnapSetup.mBSmode= 157;
                    bluesnapSetup.m_strBsRemoteAddr = data.getStringExtra(SetupBluesnapActivity.deviceAddressExtra);

                    bluesnapSetup.m_strBsPin = data.getStringExtra(SetupBluesnapActivity.devicePinExtra);
                    bluesnapSetup.m_bBsAutoConnect = data.getBooleanExtra(SetupBluesnapActivity.autoConnectExtra, false);
                    bluesnapSetup.m_bBsAuthen = data.getBooleanExtra(SetupBluesnapActivity.authenExtra, false);

                    askPowerOnBluesnap("",true, getString(R.string.step_2_power_up_bluesnap_to_setup));
                }
                break;

            case 7: {   // barcode scan connect
                gLogger.putt("DeviceManagerActivity.onActivityResult - REQUEST_BARCODE_SCAN_CONNECT\n");
                if (resultCode == Activity.RESULT_OK) {
                    String strBarcode = data.getStringExtra("SCAN_RESULT");
                    if(strBarcode == null)
                    {
                        strBarcode = "";
                    }

                    gLogger.putt("have Barcode scan: %s\n", strBarcode);
                    String strFinal = "";

                    // A 12-character code gets a colon after each pair. i = 0 to 8 appends "AA:"
                    // through "EE:", then the last pair is added, so AABBCCDDEEFF becomes
                    // AA:BB:CC:DD:EE:FF. A 17-character code is taken as already formatted; the
                    // length is the only check.
                    if(strBarcode.length() == 12)                              // MAC without ":"
                    {
                        for(int i = 0; i < 10; i += 2)
                        {
                            strFinal = strFinal + strBarcode.substring(i,i+2) + ":";
                        }
                        strFinal = strFinal + strBarcode.substring(10,12);
                    }
                    else if(strBarcode.length() == 17)  strFinal = strBarcode;  // MAC with ":"
                    else
                    {
                        Toast.makeText(this, "Barcode is not MAC address. Please use code like 'AABBCCDDEEFF' or 'AA:BB:CC:DD:EE:FF'", Toast.LENGTH_LONG).show();
                    }
                    sdmHandler.ConnectBLE(strFinal);
                }
                else if (resultCode == Activity.RESULT_CANCELED) {
                    gLogger.putt("camera scan canceled\n");
                }
                break;
            }
            case 8: {   // NFC connect
                gLogger.putt("DeviceManagerActivity.onActivityResult - REQUEST_NFC_CONNECT\n");
                if (resultCode == Activity.RESULT_OK) {
                    String strNFC = data.getStringExtra("NFC_RESULT");
                    if(strNFC == null)
                    {
                        strNFC = "";
                    }
                    gLogger.putt("have NFC scan: %s\n", strNFC);
                    String strFinal = "";
                    // Same MAC formatting as the barcode case. Any other length returns after the
                    // toast without connecting.
                    if(strNFC.length() == 12)                              // MAC without ":"
                    {
                        for(int i = 0; i < 10; i += 2)
                        {
                            strFinal = strFinal + strNFC.substring(i,i+2) + ":";
                        }
                        strFinal = strFinal + strNFC.substring(10,12);
                    }
                    else if(strNFC.length() == 17)  strFinal = strNFC;          // MAC with ":"
                    else
                    {
                        Toast.makeText(this, "Please use NFC data like 'AABBCCDDEEFF' or 'AA:BB:CC:DD:EE:FF'", Toast.LENGTH_LONG).show();
                        return;
                    }
                    sdmHandler.ConnectBLE(strFinal);
                }
                else if (resultCode == Activity.RESULT_CANCELED) {
                    gLogger.putt("NFC scan canceled\n");
                }
                break;
            }
            case 5:     // overlay permission for the floating window
                // SYSTEM_ALERT_WINDOW permission not needed below Marshmallow.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requestCode == 5) {
                    // Reached after checkOverlayPermission sent the user to the overlay settings.
                    // If the permission is now granted, the "Another" overlay opens; otherwise
                    // only a log line is written. Below Android M the case does nothing.
                    if (!Settings.canDrawOverlays(this)) {
                        gLogger.putt("DeviceManagerActivity.SYSTEM_ALERT_WINDOW permission not granted\n");
                    }
                    else {
                        gLogger.putt("DeviceManagerActivity.SYSTEM_ALERT_WINDOW permission granted\n");
                        if(floatingWindow != null)
                            floatingWindow.close();
                        floatingWindow = new FloatingWindow(this,"Another");
                    }
                }
                break;
        }
    }

    // Load the common preferences.
    public void loadCommonPreferences() {
        // Copies each common option from the default SharedPreferences into the shared
        // SdmCommonParams. Missing keys take the defaults written here, for example battery
        // display, vibration and app launch on, sounds and alarms off.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        SdmCommonParams params = deviceList.getCommonParams();
        // The old last-device flag is kept so that connectLastDeviceTimer is called, with the new
        // flag and 1000, only when the flag changes.
        boolean bPreviousAutoConnect = params.bScanConnectLastDevice;

        params.bSound_on_scan = prefs.getBoolean("pref_sound_on_scan", false);
        params.bSound_on_scan_present = prefs.getBoolean(CommonSettingsFragmentSDM.keySoundOnScanPresent, false);
        params.strSoundOnScanPresent = prefs.getString(CommonSettingsFragmentSDM.keySoundFileOnScanPresent, "");

        params.bAutoReconnect =  prefs.getBoolean("pref_autoreconnect", false);
        params.bSowBatt = prefs.getBoolean("pref_enable_batt", true);
        params.bVibrateOnScan = prefs.getBoolean("pref_vibrate_on_scan", true);
        params.bOutOfRangeAlarm =  prefs.getBoolean("pref_alarm_out_of_range", false);
        params.strSoundOnScan = prefs.getString("pref_sound_file_on_scan_sdm", "");
        params.bSoundOnOutOfRange = prefs.getBoolean("pref_alarm_out_of_range_sound_enable", false);
        params.strSoundOnOutOfRange = prefs.getString("pref_alarm_out_of_range_sound", "");
        params.bOutOfRangeAlarmVibrate =  prefs.getBoolean("pref_alarm_out_of_range_vibrate", false);
        params.bLaunchAppWithScanData = prefs.getBoolean("pref_launch_app_for_scan_data", true);
        params.bScanConnectLastDevice = prefs.getBoolean("pref_scan_and_connect_last_device", false);
        gLogger.putt("SdmHandler.loadPreferencesOfDevices: bSound_on_scan=%B\n", deviceList.getCommonParams().bSound_on_scan);
        if(bPreviousAutoConnect != params.bScanConnectLastDevice)
            sdmHandler.connectLastDeviceTimer(params.bScanConnectLastDevice, 1000);
    }

    void updateBatteryDisplay()
    {
        // Calls setShowBattery for each connected device that ScannerHandler.isDeviceScanfob
        // accepts by name. It sleeps 500 ms between consecutive devices, not before the first, on
        // the calling thread; three such devices block it for about one second.
        gLogger.putt("UpdateShowBattery\n");

        SearchableList<SioDevice> devices = deviceList.getConnectedList();
        int count = 0;
        for(int i = 0; i < devices.size(); i++)
        {
            SioDevice device = devices.get(i);
            if(device != null) {
                if (ScannerHandler.isDeviceScanfob(device.getDeviceName())) {
                    gLogger.putt("UpdateShowBattery. %d  [%s]%s\n", i, device.getDeviceAddr(), device.getDeviceName());
                    if (count > 0) SystemClock.sleep(500);
                    deviceHandler.setShowBattery(device.getDeviceAddr());
                    count++;
                }
            }
        }
    }

    // remove or DeActivate from system device with address well_known to (from) device manager
    @Override
    public void removeOrDeactivateDevice(String address, boolean bWhat)
    {
        // bWhat true deletes the device from deviceList; false keeps it but marks it inactive.
        // Either way the list is refilled and sorted, and updateEmptyView shows the hint in
        // portrait if no device is left.
        stopNoInteractionTimer();
        if(bWhat)  deviceList.deleteDevice(address);
        else  deviceList.setActiveDevice(address, false);
        deviceList.FillActiveList(activeDevices);
        Collections.sort(activeDevices, connectionComparator);
        deviceAdapter.notifyDataSetChanged();
        updateEmptyView();
    }

    @Override
    public void connectDevice(String address, int ConnectDisconnect) {

        stopNoInteractionTimer();
        // Cleared first so that a stale address from an earlier Bluetooth request cannot be
        // connected by a later REQUEST_ENABLE_BT result. It is set again only after the enable
        // request has started.
        pendingAddress = "";

        SioDevice device = deviceList.getDevice(address);
        if(device != null) {
            gLogger.putt("handleMessage.MESSAGE_CONNECT[%s]%s Connect=%d DeviceType=%d blename=%s\n", address, device.getDeviceName(), ConnectDisconnect,
                    device.getDeviceType(), device.getBleName());

            // ConnectDisconnect is passed on unchanged; this class uses 1 to connect. An unknown
            // address does nothing.
            int error = sdmHandler.connectDisconnect(ConnectDisconnect, device, this);
            if (error == 22) {                  // Bluetooth has to be turned on first

                try {
                    Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBT, ConstantsSdm.REQUEST_ENABLE_BT);
                    pendingAddress = address;

                } catch (ActivityNotFoundException e) {
                    // No activity handles ACTION_REQUEST_ENABLE. The exception skips the
                    // assignment above, so pendingAddress stays empty.
                    gLogger.putt("unable to enable bluetooth: %s\n", e.toString());
                    Toast.makeText(this, R.string.unable_to_yurn_bl_on_sdm, Toast.LENGTH_LONG).show();
                }

            } else if (error != 0) {
                String strErr = "SDM error: " + SdmError.getErrorString(error);
                Toast.makeText(this, strErr, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void requestDeviceSettings(String address)
    {
        // An unknown address keeps deviceType 0 and falls through to the general device settings.
        // When a password is set, a correct entry also opens the general device settings for this
        // address.
        stopNoInteractionTimer();

        if (isPasswordEnabled()) {
            showPasswordPrompt(SettingType.BT_SCANNER, address);
        } else {
            boolean isBle = false;
            int deviceType = 0;
            SioDevice device = deviceList.getDevice(address);
            if( device != null) {
                deviceType = device.getDeviceType();
                if(device.getDeviceType() == 2) isBle = true;
                int scan_type = ScannerHandler.detectScannerType(device.getDeviceName(), isBle);
                // scanner type 35 uses the iTag settings screen
                if (scan_type == 35) {
                    openITagSettings(address);
                    return;
                }
            }

            // device type 5 is an LLRP reader
            if (deviceType == 5)
                openLlrpSettings(address);
            else
                openDeviceSettings(address);
        }
    }

    private void openDeviceSettings(String address) {

        if(floatingWindow != null)
            floatingWindow.close();

        // settingsOpened(address, true) here is matched by settingsOpened(..., false) in the
        // request-code-2 result, which uses settingsAddress when the screen is canceled.
        Intent startIntent = new Intent( this, DeviceSettingsActivity.class );
        startIntent.putExtra("address", address);
        settingsAddress = address;
        if(deviceHandler != null) deviceHandler.settingsOpened(address, true);
        startActivityForResult( startIntent, 2);
    }

    private void openITagSettings(String address) {

        if(floatingWindow != null)
            floatingWindow.close();


        // Same bookkeeping as openDeviceSettings, but the result arrives as request code 10, which
        // always reports settingsAddress.
        Intent startIntent = new Intent( this, ITagSettingActivitySDM.class );
        startIntent.putExtra("address", address);
        settingsAddress = address;
        if(deviceHandler != null) deviceHandler.settingsOpened(address, true);
        startActivityForResult( startIntent, 10);
    }

    private void openLlrpSettings(String address) {

        // The reader type comes from SioLLRP's stored parameters for the address and defaults to
        // LLRP_TYPE.LLRP when none exist. XARRAY and XSPAN open their own settings activity; every
        // other type opens the RSSI threshold screen. The type's ordinal is passed as the llrptype
        // extra.
        LlrpParams param = llrp.addrToLlrpParams(address);
        LLRP_TYPE type = LLRP_TYPE.LLRP;
        if(param != null) type = param.type;
        gLogger.putt("openLlrpSettings: %s, TYPE: %s\n", address, type.name());
        Intent startIntent;
        if((type == LLRP_TYPE.XARRAY) || (type == LLRP_TYPE.XSPAN)) {
            startIntent = new Intent(this, OctaneLlrpSettingsActivity.class);
        } else {
            startIntent = new Intent(this, ThresholdLlrpRSSI.class);
        }
        startIntent.putExtra("address", address);

        startIntent.putExtra("llrptype", type.ordinal());
        startActivityForResult( startIntent, 9);
    }

    private void onConnectionStateChanged(String address, int iState) {

        // iState: 1 = disconnected, 3 = connected
        gLogger.putt("DeviceManagerActivity.setConnectionState[%s] [state=%d] [FloatingAddress=%s]\n", address, iState ,floatingAddress);
        // Each state change refills and re-sorts the list and drops any overlay deferred earlier;
        // only the branch below can set pendingOverlay again.
        deviceList.FillActiveList(activeDevices);
        Collections.sort(activeDevices, connectionComparator);
        deviceAdapter.notifyDataSetChanged();
        pendingOverlay = false;
        if(iState == 3) {             // if some device is connected - show "Stay ..." notification
            awaitingStay = true;
            deviceListView.smoothScrollToPosition(0);
        }


        // Only the device last chosen in the list screen opens the overlay. On connect it opens at
        // once, unless a warning dialog is up; then pendingOverlay defers it until that dialog
        // closes. A disconnect forgets the address, so a later reconnect does not open the
        // overlay.
        if(floatingAddress.equals(address)) {
            if(iState == 3) {
                if(!dialogShowing) {
                    floatingAddress = "";
                    // checkOverlayPermission may start the permission screen instead. Its result,
                    // request code 5, then opens the overlay.
                    if(this.checkOverlayPermission()) {
                        if(floatingWindow != null) floatingWindow.close();
                        floatingWindow = new FloatingWindow(this, "Another");
                    }
                }
                else pendingOverlay = true;
            }
            else if(iState == 1) floatingAddress = "";
        }
    }

    // ID: 0 = info, 2 = connection, 3 = scan; iState: 0 = show, 1 = update message, 2 = dismiss
    private void showProgressDialog(String address, int ID, int iState, String title, String message) {
        // For IDs other than 0, 2 and 3, these new objects are the dialog and title used below.
        ProgressDialog dialog = new ProgressDialog(this);
        TextView titleView = new TextView(this);
        if(ID == 0) {
            dialog = infoDialog;
            titleView = infoTitleView;
        }
        else if(ID == 2) {
            dialog = connectDialog;
            titleView = connectTitleView;
        }
        else if(ID == 3) {
            dialog = scanDialog;
            titleView = scanTitleView;
            // A show request for a scan dialog that is already visible becomes a message update,
            // so repeated progress broadcasts do not close and reopen it.
            if(dialog.isShowing())
                if(iState == 0) iState = 1;
        }

        // After onDestroy the stored dialogs are null, and the request is dropped here.
        if(dialog == null) return;
        // State 2 dismisses the dialog and, for the info dialog, redraws the rows. State 0
        // dismisses any visible instance, then sets the title and message and shows it. State 1
        // changes the message only while the dialog is visible, so an update for a closed dialog
        // has no effect.
        switch(iState) {
            case 2:
                if(dialog.isShowing()) dialog.dismiss();
                if (ID == 0) deviceAdapter.notifyDataSetChanged();
                break;
            case 0:
                if(dialog.isShowing()) dialog.dismiss();
                titleView.setText(title);
                dialog.setCustomTitle(titleView);
                dialog.setMessage(message);
                dialog.show();
                break;
            case 1:
                if(dialog.isShowing()) dialog.setMessage(message);
                break;
        }
    }

    public void updateDeviceList(String addr) {
        // The same refill, sort and notify step used after other list changes. It is triggered by
        // MSG_UPDATE_DEVICE_LIST and by an LLRP reader reaching the connected state.
        gLogger.putt("DeviceManagerActivity.UpdateDeviceList[%s]]\n", addr);
        deviceList.FillActiveList(activeDevices);
        Collections.sort(activeDevices, connectionComparator);
        deviceAdapter.notifyDataSetChanged();
    }

    private void initBuiltInReaderViews()
    {
        if(builtInReaderManager != null) {
            // Views for both slots are looked up, but only the first count_reader slots get
            // listeners, a visible layout and a name.
            int count_reader = builtInReaderManager.CountBuildInReaderPresent();
            gLogger.putt("DeviceManagerActivity.initBuiltInReaderViews, count readers: %d\n", count_reader);
            builtInLayouts[0] = (RelativeLayout) findViewById(R.id.build_in_readers);
            connectButtons[0] = (ImageButton) findViewById(R.id.btnConnectDisconnect);
            settingsButtons[0] = (ImageButton) findViewById(R.id.btnSettings);
            builtInNameViews[0] = (TextView) findViewById(R.id.device_type_name);

            builtInLayouts[1] = (RelativeLayout) findViewById(R.id.build_in_readers2);
            connectButtons[1] = (ImageButton) findViewById(R.id.btnConnectDisconnect2);
            settingsButtons[1] = (ImageButton) findViewById(R.id.btnSettings2);
            builtInNameViews[1] = (TextView) findViewById(R.id.device_type_name2);

            for (int index = 0; index < count_reader; index++) {
                final String suffix = String.valueOf(index);
                // slot is a final copy of the loop index, so each anonymous listener captures its
                // own slot number.
                final int slot = index;
                connectButtons[index].setOnClickListener(new View.OnClickListener() {
                    final int readerIndex = readerIndices[slot];

                    @Override
                    public void onClick(View view)
                    {
                        if(floatingWindow != null)
                            floatingWindow.close();
                        gLogger.putt("builtInConnectBtn.OnClick[%d]\n", readerIndex);
                        sdmHandler.sendScanCommandBuiltIn(builtInReaderManager.getBuiltInReaderType(0));
                    }
                });

                // Returning true marks the long press as handled, so the short-press listener does
                // not also fire when the finger lifts.
                connectButtons[index].setOnLongClickListener(new View.OnLongClickListener() {
                    final int readerIndex = readerIndices[slot];

                    @Override
                    public boolean onLongClick(View v) {
                        if(floatingWindow != null)
                            floatingWindow.close();
                        gLogger.putt("builtInConnectBtn.OnLongClick[%d]\n", readerIndex);
                        sdmHandler.sendScanCommandBuiltIn(builtInReaderManager.getBuiltInReaderType(1));
                        return true;
                    }
                });

                settingsButtons[index].setOnClickListener(new View.OnClickListener() {
                    final int readerIndex = readerIndices[slot];

                    @Override
                    public void onClick(View view) {
                        if(floatingWindow != null)
                            floatingWindow.close();
                        // Copies the reader's live values into preferences under the slot suffix:
                        // type, power, constant-read mode, trigger key as text, region,
                        // temperature and firmware. The request-code-3 result reads them back.
                        // commit writes synchronously, so the values are stored before the
                        // activity starts.
                        SharedPreferences settingsPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = settingsPreferences.edit();
                        editor.putInt("builtin_type" + suffix, builtInReaderManager.getBuiltInReaderType(readerIndex));
                        editor.putInt("pref_buildin_reader_power" + suffix, builtInReaderManager.getPower(readerIndex));
                        editor.putBoolean("pref_buildin_constant_read_mode" + suffix, builtInReaderManager.getConstantRead(readerIndex));
                        String shortKeys = BuiltInScannerSettings.IntKeyToStringKey(DeviceManagerActivity.this, builtInReaderManager.getTriggerScanKeyCode(readerIndex));
                        editor.putString("pref_trigger_scan_key_sdm" + suffix, shortKeys);
                        editor.putString("pref_buildin_region" + suffix, builtInReaderManager.getRegion(readerIndex));
                        editor.putString("pref_buildin_temperature" + suffix, builtInReaderManager.getTemperature(readerIndex));
                        editor.putString("pref_buildin_firmware" + suffix, builtInReaderManager.getFirmwareVersion(readerIndex));

                        gLogger.putt("builtInSettings.OnClick[%d]  constant_read_mode=%B TriggerScanKeyCode=%s \n", readerIndex, builtInReaderManager.getConstantRead(readerIndex), shortKeys);

                        editor.commit();
                        Intent startIntent = new Intent(DeviceManagerActivity.this, BuildInReaderSettingsActivity.class);
                        startIntent.putExtra("scanner_index", readerIndex);
                        startActivityForResult(startIntent, 3);
                    }
                });

                builtInLayouts[index].setVisibility(View.VISIBLE);
                // The reader type sets the label text and, through the switch, whether the
                // settings button shows. Types not listed keep the layout's default visibility.
                final int type = builtInReaderManager.getBuiltInReaderType(index);
                builtInNameViews[index].setText(BuiltInReader.builtInTypeToName(this, type));
                // reader types without a settings screen hide the settings button
                switch (type) {
                    case 0:
                    case 1:
                    case 8:
                    case 10:
                    case 12:
                    case 13:
                    case 15:
                    case 17:
                        settingsButtons[index].setVisibility(View.GONE);
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 9:
                    case 11:
                    case 14:
                    case 16:
                        settingsButtons[index].setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        }
    }


    void updateBuiltInBattery(String address, int level)  {

        gLogger.putt("onBatteryLevel (updateBuiltInBattery %s, level:%d", address, level);
        // Negative levels are ignored and values above 100 are capped; for example, 130 shows as
        // 100%.
        if(level >= 0) {
            if (level > 100)
                level = 100;
            int count = builtInReaderManager.CountBuildInReaderPresent();
            String strName = "";
            int AddrIndex = 0;
            // Scans the present readers for types 6 and 12. The label text is built only when the
            // address also contains that type's marker text. AddrIndex points at the last reader
            // of either type found.
            for (int i = 0; i < count; i++) {
                int type = builtInReaderManager.getBuiltInReaderType(i);
                if (type == 6) {
                    if (address.contains("A9-UHF"))
                        strName = String.format("%s %d%%", getResources().getString(R.string.a9_uhf_sdm), level);
                    AddrIndex = i;
                }
                else if (type == 12) {
                    if (address.contains("LFR1115"))
                        strName = String.format("%s %d%%", getResources().getString(R.string.r1115_barcode_sdm), level);
                    AddrIndex = i;
                }
            }
            if (strName.length() > 0) {
                // Below 15% the label turns red and an auto-dismissing battery notification uses
                // the out-of-range alarm sound. For example, level 10 gives red text plus the
                // notification; level 50 gives black text only.
                if (level < 15) {
                    builtInNameViews[AddrIndex].setTextColor(Color.RED);
                    sdmHandler.showAutoDismissNotification( "Battery", address + level + "%", true, deviceList.getCommonParams().strSoundOnOutOfRange, false);
                }
                else builtInNameViews[AddrIndex].setTextColor(Color.BLACK);
                builtInNameViews[AddrIndex].setText(strName);
            }
        }
    }

    public void showWarningDialog(String message, int delay)
    {
        // Shows the message and closes it after delay milliseconds, unless the user closes it
        // first. While it is up, dialogShowing holds back the overlay. The OK button, the timed
        // task and the dismiss listener each clear the flag and open a deferred overlay; each
        // clears pendingOverlay before opening it, so only the first to run opens a window.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("Serial Device Manager")
                .setMessage(message);

        dialogShowing = true;
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogShowing = false;
                if(pendingOverlay) {
                    pendingOverlay = false;
                    floatingAddress = "";
                    if(checkOverlayPermission()) {
                        if(floatingWindow != null) floatingWindow.close();
                        floatingWindow = new FloatingWindow(DeviceManagerActivity.this, "Another");
                    }
                }
            }
        });


        final AlertDialog dialog = builder.create();
        dialog.show();

        final Handler handler = new Handler();

        final Runnable task = new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialogShowing = false;
                    dialog.dismiss();
                    if(pendingOverlay) {
                        pendingOverlay = false;
                        floatingAddress = "";
                        if(checkOverlayPermission()) {
                            if(floatingWindow != null) floatingWindow.close();
                            floatingWindow = new FloatingWindow(DeviceManagerActivity.this, "Another");
                        }
                    }
                }
            }
        };

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogShowing = false;
                // Any dismissal cancels the timed task, so the task cannot run after the dialog
                // has closed.
                handler.removeCallbacks(task);
                if(pendingOverlay) {
                    pendingOverlay = false;
                    floatingAddress = "";
                    if(checkOverlayPermission()) {
                        if(floatingWindow != null) floatingWindow.close();
                        floatingWindow = new FloatingWindow(DeviceManagerActivity.this, "Another");
                    }
                }
            }
        });
        // delay comes from the broadcast's EXTRA_VALUE and defaults to 0 there.
        handler.postDelayed(task, delay);
    }

    public boolean checkOverlayPermission() {
        // Below Android M overlays need no runtime grant, so it returns true. Otherwise, without
        // the grant, it shows a toast, opens the system overlay settings for this package with
        // request code 5 and returns false. Callers then skip creating the window, and case 5
        // creates it if the user grants the permission.
        boolean bRet = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                bRet = false;
                Toast.makeText(this, R.string.permission_denied_sdm, Toast.LENGTH_LONG).show();

                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 5);
            }
        }
        return bRet;
    }

    // ------------------------------ Bluesnap ------------------------------
    private void startBluesnapSetup() {
        gLogger.putt("showSetupBluesnap\n");
        Intent startIntent = new Intent( this, SetupBluesnapActivity.class );
        startActivityForResult( startIntent, 6);
    }
    protected void askPowerOnBluesnap(String address, boolean openList, String message)
    {
        // OK with openList true opens the device list with reason 157 and the stored remote
        // address; this is the request-code-6 path. With openList false it connects address; this
        // is the BluesnapPowerOnListener path. address and openList are read inside the listener,
        // so they must stay effectively final.
        final AlertDialog.Builder builder = new AlertDialog.Builder( this );
        gLogger.putt("askForPowerOnBluesnap\n");
        builder.setTitle(getString(R.string.bluesnap_setup));

        builder.setMessage(message);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (openList) {
                    openBluesnapSetupList(157, getString(R.string.bluesnap_setup_tap_bluesnap));
                } else {
                    connectDevice(address, 1);
                }
            }
        });
        builder.show();
    }

    private void openBluesnapSetupList(int reason, String title) {
        // Uses request code 1, the same result case as the normal device list, and passes the
        // reason, a title and bluesnapSetup.m_strBsRemoteAddr.
        Intent openSetup =  new Intent(this, DeviceListActivity.class);
        openSetup.putExtra(DeviceListActivity.EXTRA_REASON, reason);
        openSetup.putExtra(DeviceListActivity.EXTRA_TITLE, title);
        openSetup.putExtra(DeviceListActivity.EXTRA_BLUESNAP_REMOTE_ADDRESS,  bluesnapSetup.m_strBsRemoteAddr);
        if(floatingWindow != null)
        {
            floatingWindow.close();
        }
        startActivityForResult(openSetup, 1);
    }
    // -----------------------------------------------------------------------

    private void openMonitorEpc() {
        Intent startIntent = new Intent( this, MonitorEPCActivity.class );
        startActivity(startIntent);
    }

    private void scanBarcode()
    {
        // Asks an external scanner app by its intent action; its SCAN_RESULT comes back as request
        // code 7. If no such app exists, the user is offered the app store, and if there is no
        // store app either, askDownloadCameraApp offers a browser download.
        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        try {
            startActivityForResult(intent, 7);
        } catch (ActivityNotFoundException anfe){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Install Barcode Scanner?");
            builder.setMessage("This application can use the camera for Barcode Scanning. Would you like to install the camera scanner?");
            builder.setPositiveButton(android.R.string.yes,  new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse("market://search?q=pname:com.google.zxing.client.android");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException anfe) {
                                askDownloadCameraApp();
                            }
                        }
                    });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
    }

    protected void askDownloadCameraApp() {
        // The last fallback of scanBarcode. A missing browser only produces a toast.
        gLogger.putt("askForDownloadCameraApp\n");

        final AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setTitle("SerialDeviceManager");

        builder.setMessage("Market app not found on this device" + "\n" + "Do you want to download scanner app directly using the browser app?");

        builder.setPositiveButton("Download",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String url = "https://zxing.googlecode.com/files/BarcodeScanner4.31.apk";
                Uri uri = Uri.parse(url);
                Intent intent = new Intent( Intent.ACTION_VIEW, uri );
                try {
                    startActivity(intent);
                }
                catch (android.content.ActivityNotFoundException anfe) {
                    Toast.makeText(getApplicationContext(), "Note: Default browser not found!", Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNegativeButton("Discard", null);
        builder.show();
    }

    protected void startNoInteractionTimer()
    {
        // Starts only while the screen is visible and no timer is running, so repeated data
        // broadcasts do not restart the countdown. The first check fires 6000 ms after the first
        // data, then every 6000 ms until stopNoInteractionTimer.
        if(!visible) return;
        if(noInteractionTimer != null) return;
        ScannerHandler.gLogger.putt("startNoInteractionTimer\n");
        noInteractionTask = new TimerTask() { @Override public void run() {
            // TimerTask runs on the Timer's own thread. Posting to the main looper keeps the
            // window and view work on the UI thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run() {
                // awaitingStay is tested first, so checkOverlayPermission and its possible
                // permission screen are reached only after a device has connected. Showing the
                // "Stay" overlay clears the flag, so later ticks do nothing until the next
                // connection.
                if(awaitingStay && checkOverlayPermission() && visible) {
                    awaitingStay = false;
                    if(floatingWindow != null) floatingWindow.close();
                    floatingWindow = new FloatingWindow(DeviceManagerActivity.this, "Stay");
                }
            }});
        }};
        noInteractionTimer  = new Timer();
        noInteractionTimer.schedule(noInteractionTask, 6000, 6000);
    }

    protected void stopNoInteractionTimer()
    {
        // Called on user actions handled here and on exit. Canceling the Timer ends its thread,
        // and setting both fields to null lets a later start create a new timer.
        ScannerHandler.gLogger.putt("stopNoInteractionTimer\n");
        if(noInteractionTask != null) {
            noInteractionTask.cancel();
            noInteractionTask = null;
        }
        if(noInteractionTimer != null) {
            noInteractionTimer.cancel();
            noInteractionTimer = null;
        }
    }

    /*************************** LLRP **********************************/
    private void showAddLlrpDialog() {
        ScannerHandler.gLogger.putt("addLlrpReader\n");
        // Builds a dialog for adding an LLRP reader that the back key cannot close. Fields are
        // prefilled from the saved values, the scan button toggles a search that llrpReceiver
        // reports on, and Add checks the address, saves it and asks sdmHandler to connect.
        llrpDialogBuilder = new AlertDialog.Builder(this);
        llrpDialogBuilder.setTitle("Add LLRP reader");
        llrpDialogBuilder.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_llrp_sdm, null);

        // This will reload last settings.
        llrp.loadLlrpPreferences();

        aliasEdit = (EditText) layout.findViewById(R.id.etAlias);
        ipEdit = (EditText)  layout.findViewById(R.id.etIP);

        // loadLlrpPreferences must run first so the fields show the last saved alias and address.
        aliasEdit.setText(llrp.lastLllrpAlias);
        ipEdit.setText(llrp.lastLllrpAddress);

        // Set the list type to the spinner.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, llrp.listLlrpType);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Spinner spinner = (Spinner) layout.findViewById(R.id.spinnerd_connect_type);
        spinner.setAdapter(adapter);
        spinner.setPrompt("Connect type");
        // Preselects the last used connect type. A new choice updates lastLllrpType at once, so
        // the scan's LlrpParams use it.
        spinner.setSelection(llrp.listLlrpType.indexOf(llrp.lastLllrpType));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                llrp.lastLllrpType = llrp.listLlrpType.get(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Buttons
        scanButton = (Button) layout.findViewById(R.id.buttonScanllrpReader);
        scanProgressBar = (ProgressBar) layout.findViewById(R.id.ProgressBarScanllrpReader);
        scanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // One button starts or stops the search, depending on llrp.isSearchingReader.
                // Starting checks the address, saves the fields and switches the label before the
                // scan begins.
                if(!llrp.isSearchingReader()){

                    llrp.lastLllrpAlias = aliasEdit.getText().toString();
                    llrp.lastLllrpAddress = ipEdit.getText().toString();
                    if(!UtilsSDM.validateIP(llrp.lastLllrpAddress)) {
                        Toast.makeText(DeviceManagerActivity.this, "Please enter correct start IP address", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    llrp.saveLlrpPreferences();

                    scanButton.setText("Stop scan LLRP readers");
                    // The typed address is where the search starts. A finished event with result 0
                    // later writes the found reader's address back into the field.
                    LlrpParams param = new LlrpParams(llrp.lastLllrpAddress, llrp.textToLlrpType(llrp.lastLllrpType));
                    startLlrpScan(ipEdit.getText().toString(), aliasEdit.getText().toString(), param);
                }
                else {
                    scanButton.setText("Start scan LLRP readers");
                    llrp.stopSearchReader();
                }
            }
        });

        // Add layout to the dialog, and the buttons.
        llrpDialogBuilder.setView(layout);

        llrpDialogBuilder.setPositiveButton("Add",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // AlertDialog buttons close the dialog after the click, so an invalid address
                // shows a toast and the dialog closes without connecting.
                if(!UtilsSDM.validateIP(ipEdit.getText().toString())) {
                    Toast.makeText(DeviceManagerActivity.this, "Please enter correct IP address", Toast.LENGTH_LONG).show();
                    return;
                }

                llrp.lastLllrpAlias = aliasEdit.getText().toString();
                llrp.lastLllrpAddress = ipEdit.getText().toString();
                // Save the current settings for next times usage.
                llrp.saveLlrpPreferences();


                gLogger.putt("DeviceManagerActivity.addLlrpReader. Addr:%s Name:%s\n", llrp.lastLllrpAddress, llrp.lastLllrpAlias);
                sdmHandler.ConnectLLRP(llrp.lastLllrpAddress, llrp.lastLllrpAlias);
            }
        });

        llrpDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // The builder's OnDismissListener exists from API 17. There, any way the dialog closes
        // also stops a running search.
        if (Build.VERSION.SDK_INT >= 17) {
            llrpDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    llrp.stopSearchReader();
                }
            });
        }

        llrpDialog = llrpDialogBuilder.create();
        llrpDialog.show();
    }

    private void startLlrpScan(String sAddress, String sAlias, LlrpParams param)
    {
        // Resets the bar to 0 and shows it before the search. llrpReceiver moves the bar and hides
        // it when the search finishes.
        gLogger.putt("StartScanLLRP. sAddress=%s sAlias=%s \n", sAddress, sAlias);
        scanProgressBar.setVisibility(View.VISIBLE);
        scanProgressBar.setProgress(0);
        llrp.startSearchReader(sAddress, param);
    }

    /** Let's receive events about LLRP readers **/
    private BroadcastReceiver llrpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            gLogger.putt("DeviceManagerActivity.LlrpReceiver: %s\n", intent.getAction());
            if (intent.getAction().equals("llrp_scan_progress_event")) {
                int progress = intent.getIntExtra("current", 0);
                // max is applied only at the start of a scan, when current is 0 or 1. For example,
                // max 254 with current 1 sets the range once; later events with current 120 only
                // move the bar.
                int max = intent.getIntExtra("max", 1);
                gLogger.putt(String.format("scanProgress.  max:%d current:%d\n",max,progress));
                scanProgressBar.setVisibility(View.VISIBLE);
                if (progress <= 1) scanProgressBar.setMax(max);
                scanProgressBar.setProgress(progress);
            }
            else if (intent.getAction().equals("llrp_scan_finished_event")) {

                // The button label goes back to start. On result 0 the found reader's address is
                // put into the IP field and a toast confirms the connection.
                scanButton.setText("Start scan LLRP readers");
                String address = intent.getStringExtra("address");
                int res = intent.getIntExtra("state", 0);
                gLogger.putt(String.format("scanFinished.  iResult:%d addr:%s\n",res,address));

                if (scanProgressBar != null)    scanProgressBar.setVisibility(View.GONE);

                if (res == 0) {             // reader connected
                    if(ipEdit != null) ipEdit.setText(address);
                    String resultTxt = String.format("Connected to the LLRP reader: %s", address);
                    Toast.makeText(DeviceManagerActivity.this, resultTxt, Toast.LENGTH_LONG).show();
                }
            }
            else if (intent.getAction().equals("llrp_reader_state_event")) {
                String addr = intent.getStringExtra("address");
                int state = intent.getIntExtra("state", -1);
                // A reader reaching state 3 while the add dialog is open closes the dialog, which
                // from API 17 also stops any search, and refreshes the list.
                if (state == 3) {           // reader connected
                    if ((llrpDialog != null) && llrpDialog.isShowing()) {
                        gLogger.putt("DeviceManagerActivity.LlrpReceiver.dismiss llrpDialog\n");
                        llrpDialog.dismiss();
                        updateDeviceList(addr);
                    }
                }
            }
        }
    };
    /************************************************************ */

    public class FloatingWindow {
        /**
         * Overlay window with a Done button and a second button labeled by the constructor's text.
         * It closes itself after a short countdown and reports through local broadcasts that
         * SdmBcastReceiver handles.
         */
        WindowManager windowManager=null;
        LinearLayout panelLayout=null;
        /**
         * Start of the countdown. Each one-second tick decrements first, so the label shows 3, 2,
         * 1, and the fourth tick closes the window about four seconds after creation.
         */
        int secondsLeft = 4;
        TextView timerView;
        /**
         * Set by close(). A tick that was already queued checks it and stops without rescheduling.
         */
        boolean closed = false;
        private Handler closeHandler;
        private Runnable closeTick;

        public FloatingWindow(Context context, String text) {

            gLogger.putt("FloatingWindow.Create\n");

            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            panelLayout = new LinearLayout(context);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            panelLayout.setBackgroundColor(Color.WHITE);
            panelLayout.setLayoutParams(params);
            panelLayout.setOrientation(LinearLayout.VERTICAL);

            WindowManager.LayoutParams initialParams;
            // Uses TYPE_PHONE before Android O and TYPE_APPLICATION_OVERLAY from O on, the type
            // apps must use for overlays there. FLAG_NOT_FOCUSABLE keeps key input going to the
            // windows behind.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            {
               initialParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
            }
            else {
                initialParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
            }

            // The window starts centered and shifted 200 px down from the center; the drag
            // listener moves it from there.
            initialParams.gravity = Gravity.CENTER;
            initialParams.x = 0;
            initialParams.y = 200;

            //inflate buttons from XML layout
            View view = getLayoutInflater().inflate(R.layout.floating_panel_sdm, panelLayout, true);
            timerView = (TextView) view.findViewById(R.id.txTimer);

            Button button_done = (Button) view.findViewById(R.id.button_done);
            Button button_another = (Button) view.findViewById(R.id.button_another);
            button_another.setText(text);

            button_done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gLogger.putt("FloatingWindow.button_done\n");
                    // Done closes the overlay and broadcasts MSG_FLOATING_WINDOW_DONE, which makes
                    // the activity finish with RESULT_OK.
                    close();
                    CallbacksSender.getInstance().sendLocalBroadcastMessage("com.garrobex.serialdevicemanager.action.MSG_FLOATING_WINDOW_DONE");
                }
            });
            button_another.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gLogger.putt("FloatingWindow.button_another\n");
                    // The second button also clears awaitingStay, so the no-interaction task does
                    // not show "Stay" until another device connects.
                    close();
                    CallbacksSender.getInstance().sendLocalBroadcastMessage("com.garrobex.serialdevicemanager.action.MSG_FLOATING_WINDOW_ANOTHER");
                    awaitingStay = false;
                }
            });

            //add the panel to the window manager
            windowManager.addView(panelLayout, initialParams);

            //drag and drop the panel
            panelLayout.setOnTouchListener(new View.OnTouchListener() {
                // Shares initialParams with the window manager. ACTION_DOWN records the window
                // position and the raw touch point; each move sets position = start + finger
                // delta. For example, y 200, touch at 500, finger at 560 gives y 260.
                WindowManager.LayoutParams params = initialParams;
                double startX;
                double startY;
                double touchX;
                double touchY;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            startX = params.x;
                            startY = params.y;
                            touchX = event.getRawX();
                            touchY = event.getRawY();
                            break;
                        case MotionEvent.ACTION_UP:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            params.x = (int)(startX + (event.getRawX() - touchX));
                            params.y = (int)(startY + (event.getRawY() - touchY));
                            //update the view layout when the view is moved
                            if(windowManager != null && panelLayout != null) {
                                windowManager.updateViewLayout(panelLayout, params);
                            }
                            break;
                        case MotionEvent.ACTION_OUTSIDE:
                            break;
                    }
                    return false;
                }
            });
            closeHandler = new Handler();
            closeTick = new Runnable() {
                @Override
                public void run() {
                    // A tick queued before close() ran returns here without rescheduling.
                    if(closed) {
                        gLogger.putt("FloatingWindow.Timer.bStop\n");
                        return;
                    }

                    if (--secondsLeft > 0) {
                        closeHandler.postDelayed(closeTick, 1000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(timerView != null) {
                                    gLogger.putt("FloatingWindow.Timer = %d sec\n" , secondsLeft);
                                    timerView.setText(String.format(getString(R.string.window_will_be_closed_sdm), secondsLeft));
                                }
                            }
                        });
                    }
                    else {
                        // The end of the countdown closes the overlay and broadcasts the same
                        // action as Done, so the activity finishes as if Done were tapped.
                        FloatingWindow.this.close();
                        gLogger.putt("FloatingWindow.Timer finished\n");
                        CallbacksSender.getInstance().sendLocalBroadcastMessage("com.garrobex.serialdevicemanager.action.MSG_FLOATING_WINDOW_DONE");
                    }
                }
            };
            closeHandler.postDelayed(closeTick, 1000);
        }

        /**
         * May be called more than once; for example, the countdown closes the window and then the
         * activity's exit path calls close again. removeView runs only while panelLayout is set,
         * and panelLayout is set to null afterwards.
         */
        public void close() {
            closed = true;
            if(closeHandler != null) closeHandler.removeCallbacks(closeTick);
            if(windowManager != null && panelLayout != null) {
                gLogger.putt("FloatingWindow.Close()\n");
                windowManager.removeView(panelLayout);
                panelLayout = null;
            }
        }
    }
}
