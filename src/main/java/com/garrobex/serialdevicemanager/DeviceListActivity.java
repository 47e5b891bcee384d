/*
 * Runs the device picker screen. It lists stored and bonded Bluetooth devices in an upper list,
 * and devices found by classic discovery, BLE scanning and USB enumeration in a lower one, then
 * returns the chosen address, name and reason as the activity result. The scan button toggles
 * discoveryState between idle and scanning through doDiscovery2, while discoveryReceiver and the
 * SdmHandler callbacks route found devices into handleFoundBluetoothDevice or onFoundUSBDevice. A
 * 41-row type filter, saved in SharedPreferences, decides which new devices are listed. Picking a
 * device may open a BLE or USB type dialog before the device is stored in DeviceListSingleton and
 * the activity finishes.
 */
package com.garrobex.serialdevicemanager;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.usb.UsbDevice;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.blelib.ConstBleLib;
import com.garrobex.scanners.ScannerHandler;
import com.garrobex.serialdevicemanager.devicemanager.CallbacksSender;
import com.garrobex.serialdevicemanager.devicemanager.ConstantsSdm;
import com.garrobex.serialdevicemanager.devicemanager.DeviceListSingleton;
import com.garrobex.serialdevicemanager.devicemanager.DiscoveringComparator;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;
import com.garrobex.serialdevicemanager.devicemanager.iSdmCallbacksDiscoverBle;
import com.garrobex.serialdevicemanager.utilssio.SearchableList;
import com.garrobex.serialdevicemanager.utilssio.UtilsSDM;
import com.garrobex.siousblib.ConstantsUSB;
import com.garrobex.siousblib.SioUSBUtils;
import com.garrobex.siousblib.iSDMCallbackDiscoverUSB;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceListActivity extends MainBroadcastActivity  implements AdapterView.OnItemLongClickListener,
                                                                     iSdmCallbacksDiscoverBle, iSDMCallbackDiscoverUSB
{
    // Return Intent extra
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    public static String EXTRA_DEVICE_NAME = "device_name";
    /**
     * Read from the launching intent in onCreate and echoed back in every result; it is -1 when
     * absent. A value of zero or below makes a click check, type and store the device in the
     * database, while a positive value returns the choice without storing it. onDestroy reports to
     * CallbacksSender only when the value is zero or above.
     */
    public static String EXTRA_REASON = "reason";
    public static String EXTRA_STATUS = "status";
    /**
     * Used as the activity title whenever reason is not -1; a missing or empty value falls back to
     * the select-device string.
     */
    public static String EXTRA_TITLE = "title";
    /**
     * Address whose row DeviceAdapter paints blue in both lists, overriding every other colour; a
     * missing extra becomes an empty string.
     */
    public static String EXTRA_BLUESNAP_REMOTE_ADDRESS = "bluesnap_remote_address";

    /**
     * Set at the end of onCreate and cleared in onDestroy, so it is non-null only while an
     * instance is alive.
     */
    private static DeviceListActivity activeInstance = null;

    SdmBcastReceiver connectionReceiver = null;
	/**
	 * Refresh task and its Timer from startDiscoverTimer; both are null whenever no refresh is
	 * running.
	 */
	TimerTask updateTask = null;
	Timer updateTimer = null;
    ProgressBar progressSpinner;
    /**
     * Set when a discovery result lacks a name or address. When classic discovery then finishes,
     * unless the user stopped it or a device was picked, discovery is started once more and the
     * flag is cleared.
     */
    boolean foundNamelessDevice;
    boolean resumeDiscoveryWhenEnabled;     // need to start when Bluetooth was enabled
    IntentFilter connectionStateFilter;
	
    private BluetoothAdapter bluetoothAdapter = null;
    DeviceListSingleton deviceDb = null;
    private ArrayAdapter<SioDevice> pairedAdapter;
    private ArrayAdapter<SioDevice> newDevicesAdapter;
    SioDeviceAccessorMain deviceAccessor;
    SioDevice selectedDevice = null;
    DiscoveringComparator discoveringComparator = new DiscoveringComparator();
    /**
     * Backing list of the upper list, holding stored database devices plus bonded devices and
     * looked up by address. DeviceAdapter receives this same object, so edits show after
     * notifyDataSetChanged.
     */
    private SearchableList<SioDevice> pairedDevices = new SearchableList<SioDevice>();
    /**
     * Backing list of the lower list, filled by discovery and USB enumeration;
     * newDevicesAdapter.clear() empties this very object because the adapter shares it.
     */
    private SearchableList<SioDevice> newDevices = new SearchableList<SioDevice>();
    /**
     * Pruned by clearFilteredDevices together with newDevices whenever the filter dialog is
     * confirmed.
     */
    private SearchableList<SioDevice> filteredNewDevices = new SearchableList<SioDevice>();
    /**
     * Last-seen time for each address reported during the current scan. It drives the 500 ms
     * per-device throttle and the 3-second green highlight, and it is cleared at scan start and in
     * resetScanState.
     */
    private SearchableList<SioDeviceExt> extendedDevices = new SearchableList<SioDeviceExt>();
    /**
     * Addresses rejected by the filter during this scan; each new entry may start the filter icon
     * flash, and resetScanState clears the list.
     */
    ArrayList<String> filteredAddresses;
    SdmHandler sdmHandler;

    Button scanButton = null;
    TextView emptyView = null;
    TextView pairedTitleView;
    TextView newTitleView;

    /**
     * Incremented only when doDiscovery2 runs during a scan, that is once per stop; any positive
     * value keeps the new-devices section visible in showNoPairedDevices.
     */
    int discoveryAttempts = 0;
    /**
     * Only two values are used: BluetoothAdapter.STATE_DISCONNECTED for idle and STATE_CONNECTING
     * while any scanner runs. doDiscovery2 switches on it to decide between starting and stopping.
     */
    int discoveryState = BluetoothAdapter.STATE_DISCONNECTED;
    /**
     * One tick per filterTypeNames row, indexed like the results of mapScannerTypeToFilterIndex.
     * It is handed directly to the multi-choice dialog, whose listener writes the ticks back into
     * it.
     */
    private boolean[] filterItemEnabled;
    /**
     * Exactly 41 rows. filterItemEnabled and the saved filter_item keys take their count from this
     * length, so adding a row means growing this array.
     */
    String[] filterTypeNames = new String[41];

    boolean filterEnabled = false;
    int filterMode = 0;     //0-none, 1-on, 2-filtering
    /**
     * Set when the user stops a scan, so the discovery-finished broadcast resets the screen
     * instead of retrying for nameless devices; resetScanState clears it.
     */
    boolean stoppedByUser = false;
    Timer filterTimer = null;
    /**
     * Created on the thread that builds the activity, so runnables posted here from the filter
     * Timer thread run on the UI thread.
     */
    final Handler uiHandler = new Handler();
    TimerTask filterTimerTask;
    /**
     * True from startFilterTimer until stopFilterTimer; it keeps addFilterAddress from starting
     * overlapping icon flashes.
     */
    boolean filterTimerScheduled = false;

    private AlertDialog filterDialog;
    /**
     * Set when classic discovery ends while a BLE scan is still running; onScanFinishedBLE then
     * restarts classic discovery. It is cleared only at the start of doDiscovery2.
     */
    boolean restartDiscovery = false;
    /**
     * Counts location permission requests for the log.
     */
    int permissionRequestCount = 0;
    /**
     * Row picked in the BLE type dialog. It starts at the preselected row, and the OK handler
     * converts it back to a BLE type index.
     */
    int bleTypeChoice;
    /**
     * Row picked in the USB type dialog; it is reset to 0, the preselected row, each time the
     * dialog opens.
     */
    int usbTypeChoice;
    int spareCounter;      // type index picked in the dialog of BlueSnapBleNameItemListener
    int reason = -1;
    String title = "";
    String remoteAddress = "";
    /**
     * Set once a device is accepted, which stops the nameless-device retry from restarting
     * discovery.
     */
    boolean deviceSelected = false;

    /**
     * Repaints both lists once per second, starting after one second, while a scan runs. This is
     * what returns rows from green to their normal colour once their 3-second recently-seen window
     * has passed. Timer threads may not touch views, so the work hops to the UI thread. Pair each
     * call with stopDiscoverTimer: a second call overwrites the fields, and the earlier Timer
     * could then no longer be cancelled.
     */
    protected void startDiscoverTimer()
    {
        ScannerHandler.gLogger.putt("DeviceListActivity.startDiscoverTimer\n");
        updateTask = new TimerTask()
        {
            public void run()
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        DeviceListActivity.this.pairedAdapter.notifyDataSetChanged();
                        DeviceListActivity.this.newDevicesAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
        updateTimer = new Timer();
        updateTimer.scheduleAtFixedRate(updateTask, 1000, 1000);
    }

	/**
	 * Cancels the task and the Timer and nulls both, so repeated calls, or calls made while
	 * nothing runs, do nothing.
	 */
	protected void stopDiscoverTimer()
	{
        ScannerHandler.gLogger.putt("DeviceListActivity.stopDiscoverTimer\n");
		if(updateTask != null)
		{
			updateTask.cancel();
            updateTask = null;
		}
		if(updateTimer != null)
		{
			updateTimer.cancel();
            updateTimer = null;
		}
	}
	
    /**
     * Builds the screen in a fixed order. It reads the intent extras, then loads filter
     * preferences, which need filterTypeNames filled first. It then registers for SdmHandler
     * discovery callbacks, builds both adapters and registers the receivers. A scan starts at once
     * only if location permission is held and Bluetooth is on; otherwise
     * resumeDiscoveryWhenEnabled or the permission callback starts it later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        SdmHandler.gLogger.putt("DeviceListActivity.onCreate1\n");

        setContentView(R.layout.device_list_sdm);

        Intent intent = getIntent();
        // A missing reason gives -1, which keeps the default title and suppresses the report in
        // onDestroy.
        reason = intent.getIntExtra(EXTRA_REASON, -1);
        remoteAddress = intent.getStringExtra(EXTRA_BLUESNAP_REMOTE_ADDRESS);
        title=intent.getStringExtra(EXTRA_TITLE);
        if((title == null) || (title.length() == 0))
            title = getResources().getString(R.string.select_device_sdm);

        if(remoteAddress == null)
            remoteAddress = "";
        SdmHandler.gLogger.putt("DeviceListActivity.Intent: iReason=%d sTitle=%s BlueSnapRemoteAddr=%s\n", reason, title, remoteAddress);

        setupToolbar();

        // deviceAccessor is the channel used throughout this class to change SioDevice fields such
        // as the active flag, type, name, RSSI and discover time.
        deviceAccessor = SioDeviceAccessorMain.getDevice();

        filteredAddresses = new ArrayList<>();

        fillFilterTypeNames();
        // Sized from filterTypeNames, so fillFilterTypeNames must run before this line and before
        // loadFilterPreferences.
        filterItemEnabled = new boolean[filterTypeNames.length];
        loadFilterPreferences(true);

        deviceDb = DeviceListSingleton.getInstance();
        sdmHandler = SdmSingleton.getInstance();
        // From here on, SdmHandler delivers BLE results to onFoundDeviceBLE and attached USB
        // devices to onFoundUSBDevice.
        sdmHandler.setCallbacksDiscoverBLE(this);
        sdmHandler.setCallbacksDiscoverUSB(this);

        // Without Bluetooth hardware, bluetoothAdapter stays null; scans and the bonded-device
        // lookup then skip their Bluetooth parts, and a toast below reports it.
        if(UtilsSDM.isBluetoothPresent())
        {
            bluetoothAdapter = getBluetoothAdapter();
        }

        // Missing BLE support is only logged, with the toast text written to the log instead of
        // shown; classic discovery can still run.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
        {
            SdmHandler.gLogger.putt("DeviceListActivity.BLE is not supported\n");
            SdmHandler.gLogger.putt("Toast: %s\n", getResources().getString(R.string.ble_not_supported_sdm));
        }

        intent.putExtra(EXTRA_REASON, reason);
        // This default result means that leaving by back or by the home arrow reports
        // cancellation; a successful pick later replaces it with RESULT_OK.
        setResult(Activity.RESULT_CANCELED);

        if (bluetoothAdapter == null)
        {
            SdmHandler.gLogger.putt("DeviceListActivity.unable to get default bluetooth adapter\n");
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.unable_to_get_default_bluetooth_adapter_sdm),
                    Toast.LENGTH_SHORT).show();
        }

        // The empty-state view is built in code and added beside the paired ListView so that
        // setEmptyView can show it when that list has no rows. onConfigurationChanged moves it
        // into each new layout.
        emptyView = new TextView(this);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);

        pairedTitleView = (TextView)this.findViewById(R.id.title_paired_devices);
        newTitleView = (TextView)this.findViewById(R.id.title_new_devices);

        // setupPairedSection may write to emptyView, so emptyView must exist first.
        // fillPairedDevices runs before pairedAdapter exists, so its adapter refresh is skipped on
        // this first call.
        setupPairedSection();
        fillPairedDevices();

        // Initialize the array adapters
        pairedAdapter = new DeviceAdapter(this, pairedDevices, 0);
        // Mode 0 colours rows as stored or paired devices and mode 1 as newly found ones; see
        // DeviceAdapter.getView.
        newDevicesAdapter = new DeviceAdapter(this, newDevices, 1);

        ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
        pairedListView.setAdapter(pairedAdapter);
        pairedListView.setOnItemClickListener(pairedClickListener);
        pairedListView.setOnItemLongClickListener(this);

        ViewGroup parent = (ViewGroup)pairedListView.getParent();
        parent.addView(emptyView);
        pairedListView.setEmptyView(emptyView);

        ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(newDevicesAdapter);
        newDevicesListView.setOnItemClickListener(newDevicesClickListener);

        // Classic discovery results, the end of discovery and adapter power changes all arrive in
        // discoveryReceiver; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        this.registerReceiver(discoveryReceiver, filter);

        // Connection state changes for devices arrive as local broadcasts and only trigger a
        // repaint of the paired list.
        connectionStateFilter = new IntentFilter("com.garrobex.serialdevicemanager.action.SDM_MESSAGE_CONNECTION_STATE");
        connectionReceiver = new SdmBcastReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(connectionReceiver, connectionStateFilter);

        scanButton = (Button)findViewById(R.id.button_scan);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                SdmHandler.gLogger.putt("TAP on button_scan\n");
                // A Bluetooth state of 1 refills the paired list and starts or stops a scan, and
                // the label animation plays only when the press starts a scan from idle. Any other
                // state remembers the request and asks for Bluetooth to be enabled;
                // onActivityResult resumes the scan after approval.
                if(UtilsSDM.getBluetoothState(getApplicationContext()) == 1)
                {
                    fillPairedDevices();
                    if(discoveryState == BluetoothAdapter.STATE_DISCONNECTED)
                        startUpdateThread();
                    doDiscovery2();
                }
                else
                {
                    resumeDiscoveryWhenEnabled = true;

                    checkBluetoothState();
                }
            }
        });

        activeInstance = this;

        // From Android 6.0, Bluetooth scan results require a location permission. Without it the
        // permission dialog is shown, and onRequestPermissionsResult decides whether to scan.
        boolean haveLocationPermisions = true;
        //BT needs location permissions:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED)
            {
                haveLocationPermisions = false;
                requestLocationPermission();
            }
        }

        if(haveLocationPermisions)
        {
            int btState = UtilsSDM.getBluetoothState(getApplicationContext());
            if(btState == 1)
            {
                doDiscovery2();
            }
            else
            {
                resumeDiscoveryWhenEnabled = true;
            }
        }

        // Paired with onShowActivity(2, 0) in onDestroy.
        CallbacksSender.getInstance().onShowActivity(2, 1);
        SdmHandler.gLogger.putt("DeviceListActivity.onCreate2\n");
    }

    /**
     * Binds the toolbar and the progress spinner. It runs again after each layout re-inflation
     * because the old view references then belong to a discarded layout.
     */
    void setupToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setCollapsible(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_sdm);
        progressSpinner = (ProgressBar)findViewById(R.id.progress_spinner);
    }

    /**
     * Prefers BluetoothManager on API 18 and later and falls back to
     * BluetoothAdapter.getDefaultAdapter; the result is null when the device has no adapter.
     */
    BluetoothAdapter getBluetoothAdapter()
    {
        BluetoothAdapter btAdapter = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            BluetoothManager btManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
            if(btManager != null)
            {
                btAdapter = btManager.getAdapter();
            }
        }

        if(btAdapter == null)
        {
            btAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        return btAdapter;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.device_list_menu, menu);
        return true;
    }

    /**
     * Picks the filter icon from filterMode: off, on, or the flash shown while a device was just
     * filtered out. API 22 and later use the theme-aware getDrawable overload. A filterMode
     * outside 0 to 2 leaves the icon unchanged.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem item = menu.findItem(R.id.action_filter);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            switch(filterMode)
            {
                case 0:
                    item.setIcon(getResources().getDrawable(R.drawable.filter_data_off_sdm, this.getApplication().getTheme()));
                    break;

                case 1:
                    item.setIcon(getResources().getDrawable(R.drawable.filter_data_on_sdm, this.getApplication().getTheme()));
                    break;

                case 2:
                    item.setIcon(getResources().getDrawable(R.drawable.filter_data_black_sdm, this.getApplication().getTheme()));
                    break;
            }
        }
        else
        {
            switch(filterMode)
            {
                case 0:
                    item.setIcon(getResources().getDrawable(R.drawable.filter_data_off_sdm));
                    break;

                case 1:
                    item.setIcon(getResources().getDrawable(R.drawable.filter_data_on_sdm));
                    break;

                case 2:
                    item.setIcon(getResources().getDrawable(R.drawable.filter_data_black_sdm));
                    break;
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            finish();
            return true;
        }
        else if (id == R.id.action_filter)
        {
            // Toggling changes only the in-memory flag and the icon; the value is saved in onPause
            // or when a device is chosen. Switching the filter on also opens the type checklist.
            filterEnabled = !filterEnabled;
            setFilterMode(filterEnabled ? 1 : 0);
            if(filterEnabled)
                showFilterDialog();
            invalidateOptionsMenu();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reports the outcome first, then tears down what onCreate set up: the refresh timer, the
     * context menu, the scan and both receivers. When no device was picked, the report carries
     * empty address and name strings.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        String strAddr = "";
        String strName = "";
        if(selectedDevice != null)
        {
            strAddr = selectedDevice.getDeviceAddr();
            strName = selectedDevice.getDeviceName();
        }

        if(reason >= 0)
        {
            SdmHandler.gLogger.putt("DeviceListActivity.onDestroy. reason=%d address=%s name=%s\n", reason, strAddr, strName);
            CallbacksSender.getInstance().onDiscoverListActivity(strAddr, strName, reason);
        }
        SdmHandler.gLogger.putt("DeviceListActivity.onDestroy1\n");
        activeInstance = null;
        stopDiscoverTimer();

        ListView pairedDevicesListView = (ListView)findViewById(R.id.paired_devices);
        unregisterForContextMenu(pairedDevicesListView);

        // On API 18 and above only the BLE scan is stopped here; below that, classic discovery is
        // cancelled if it is running.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            sdmHandler.stopDiscoverBLE();
        else if ((bluetoothAdapter != null) && bluetoothAdapter.isDiscovering())
            bluetoothAdapter.cancelDiscovery();

        // Unregister broadcast listeners
        this.unregisterReceiver(discoveryReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(connectionReceiver);
        CallbacksSender.getInstance().onShowActivity(2, 0);
        SdmHandler.gLogger.putt("DeviceListActivity.onDestroy2\n");
    }

    /**
     * Reattaches the existing adapter and listeners to the ListView of a freshly inflated layout;
     * the device lists themselves carry over unchanged.
     */
    private void bindPairedAdapter()
    {
        ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
        pairedListView.setAdapter(pairedAdapter);
        pairedListView.setOnItemClickListener(pairedClickListener);
        pairedListView.setOnItemLongClickListener(this);
    }

    /**
     * Same as bindPairedAdapter for the new-devices list, without a long-click listener.
     */
    private void bindNewDevicesAdapter()
    {
        ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(newDevicesAdapter);
        newDevicesListView.setOnItemClickListener(newDevicesClickListener);
    }

    /**
     * Registers the paired list for context menus. It then either prompts to enable Bluetooth,
     * when the reported state equals BluetoothAdapter.STATE_DISCONNECTED, or fills in the empty
     * text, the title and the section visibility.
     */
    private void setupPairedSection()
    {
        ListView pairedDevicesListView = (ListView)findViewById(R.id.paired_devices);
        registerForContextMenu(pairedDevicesListView);

        if(UtilsSDM.getBluetoothState(getApplicationContext()) == BluetoothAdapter.STATE_DISCONNECTED)
        {
            checkBluetoothState();
        }
        else
            showNoPairedDevices();
    }

    /**
     * Sets the empty-list text, which shows only while the paired list has no rows. The title is
     * the default one when reason is -1 and the given title otherwise. Here the new-devices
     * section is visible only once a scan has been stopped at least once.
     */
    private void showNoPairedDevices()
    {
        emptyView.setText(R.string.none_paired_sdm);
        if(reason == -1)
            setTitle(getResources().getString(R.string.select_device_sdm));
        else
            setTitle(title);

        if(discoveryAttempts > 0)
        {
            View lt_tv_new_devices = (View)findViewById(R.id.lt_new_devices);
            if(lt_tv_new_devices != null)
                lt_tv_new_devices.setVisibility(View.VISIBLE);
        }
        else
        {
            View lt_tv_new_devices = (View)findViewById(R.id.lt_new_devices);
            if(lt_tv_new_devices != null)
                lt_tv_new_devices.setVisibility(View.GONE);
        }
    }

    /**
     * Offers the delete menu only for devices stored in deviceDb; for a bonded-only device no
     * items are added.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        pairedAdapter.getItem(info.position).getDeviceName();
        String deviceAddr = pairedAdapter.getItem(info.position).getDeviceAddr();

        SioDevice preNamed = deviceDb.getDevice(deviceAddr);
        if (preNamed != null)
        {
            // the device is in the database, so the user can delete it
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.device_context, menu);
            menu.setHeaderTitle(pairedAdapter.getItem(info.position).getDeviceName());
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Removes the device from the paired list and from the database by address, then refreshes
        // the paired count. Every item returns true, marking the selection as handled.
        if (item.getItemId() == R.id.delete)
        {
            String deviceAddr = pairedAdapter.getItem((int)info.id).getDeviceAddr();
            pairedDevices.remove(deviceAddr);
            deviceDb.deleteDevice(deviceAddr);
            pairedAdapter.notifyDataSetChanged();
            pairedTitleView.setText(String.format("%s (%d)", getResources().getString(R.string.title_paired_devices_sdm), pairedDevices.size()));
            return true;
        }
        return true;
    }

    /**
     * Rebuilds pairedDevices from scratch. It first lists a clone of every stored database device,
     * then each bonded Bluetooth device that is neither stored nor already listed, so a device
     * known both ways appears once with its stored data. Each added entry gets discover time
     * Long.MAX_VALUE; a later sighting replaces that with the real time before the list is sorted
     * by discoveringComparator.
     */
    private void fillPairedDevices()
    {
        pairedDevices.clear();
        Set<BluetoothDevice> bt_paired_devices = null;
        // Get a set of currently paired devices and append to list
        if(bluetoothAdapter != null)
            bt_paired_devices = bluetoothAdapter.getBondedDevices();

        if(bt_paired_devices != null)
        {
            // This first pass over the bonded set only logs each device's class and type.
            SdmHandler.gLogger.putt("BT getBondedDevices:\n");
            int i = 0;
            for (BluetoothDevice device : bt_paired_devices)
            {
                BluetoothClass btClass = device.getBluetoothClass();
                int BTDeviceClass = -1;
                if(btClass != null)
                    BTDeviceClass = btClass.getDeviceClass();

                SdmHandler.gLogger.putt("DeviceListActivity: BluetoothDeviceClass: %d\n", BTDeviceClass);
                SdmHandler.gLogger.putt("#%d  deviceType = %d %s  %s BluetoothDeviceClass: %d\n",
                        i++, UtilsSDM.isBLEDevice(device), device.getAddress(), device.getName(), BTDeviceClass);
            }
        }

        boolean found = false;
        SioDevice pairedDevice;
        SioDevice btFoundDevice;
        SdmHandler.gLogger.putt("db main:\n");

        for(int j = 0; j < deviceDb.size(); j++)
        {
            SioDevice stDevice = deviceDb.getDevice(j);
            btFoundDevice = pairedDevices.get(stDevice.getDeviceAddr());
            if(stDevice != null)
            {

                if(btFoundDevice == null)
                {
                    SdmHandler.gLogger.putt("#%d  addr:%s  active:%B bt_type:%d type:%d  ble_type:%d  state:%d  sn:%s  name:%s  ble_name:%s\n",
                            j, stDevice.getDeviceAddr(), deviceAccessor.getActive(stDevice), stDevice.getBtDeviceType(), stDevice.getDeviceType(), stDevice.getBLEtype(),
                            stDevice.getDeviceState(), stDevice.getDeviceSN(), stDevice.getDeviceName(), stDevice.getBleName());

                    pairedDevice = stDevice.clone();
                    deviceAccessor.setDiscoverTime(pairedDevice, Long.MAX_VALUE);
                    pairedDevices.add(pairedDevice);
                    found = true;
                }
            }
        }


        if ((bt_paired_devices != null) && bt_paired_devices.size() > 0)
        {
            // Loop through paired devices
            for (BluetoothDevice device : bt_paired_devices)
            {
                BluetoothClass btClass = device.getBluetoothClass();
                int majorDeviceClass = -1;
                if(btClass != null)
                    majorDeviceClass = btClass.getMajorDeviceClass();

                String type = getMajorClassName(majorDeviceClass);

                SdmHandler.gLogger.putt("########PairedDevice. [%s] DeviceType =%s #########\n", device.getAddress(), type);
                String strMAC = device.getAddress();

                SioDevice preNamed = deviceDb.getDevice(strMAC);

                btFoundDevice = pairedDevices.get(strMAC);

                if(preNamed == null && btFoundDevice == null)
                {
                    pairedDevice = new SioDevice(device.getName(), strMAC, "", UtilsSDM.isBLEDevice(device), -1, true, -1);
                    deviceAccessor.setDiscoverTime(pairedDevice, Long.MAX_VALUE);
                    pairedDevices.add(pairedDevice);
                    found = true;
                }
            }
        }

        // The adapter and the title refresh only when something was added and the adapter exists,
        // so a rebuild that leaves the list empty is not repainted here.
        if(found && pairedAdapter != null)
        {
            SdmHandler.gLogger.putt("fillPairedBtDevices.ListChanged\n");
            pairedAdapter.notifyDataSetChanged();
            pairedTitleView.setText(String.format("%s (%d)", getResources().getString(R.string.title_paired_devices_sdm), pairedDevices.size()));
        }

    }

    /**
     * Handles rotation and similar changes in place. The layout is inflated again, so every cached
     * view is fetched anew, while the adapters, device lists and scan state carry over. The scan
     * button text and the title are read before setContentView replaces them.
     */
    @Override
    public void onConfigurationChanged(Configuration config)
    {
        super.onConfigurationChanged(config);
        String scanBtnText = scanButton.getText().toString();
        String title = (String) getTitle();

        setContentView(R.layout.device_list_sdm);

        setupToolbar();

        bindPairedAdapter();
        bindNewDevicesAdapter();

        pairedTitleView = (TextView)this.findViewById(R.id.title_paired_devices);
        newTitleView = (TextView)this.findViewById(R.id.title_new_devices);
        pairedTitleView.setText(String.format("%s (%d)", getResources().getString(R.string.title_paired_devices_sdm), pairedDevices.size()));
        newTitleView.setText(String.format("%s (%d)", getResources().getString(R.string.title_other_devices_sdm), newDevices.size()));
        ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
        // A view can have only one parent, so emptyView is detached from the old layout before
        // joining the new one; addView would otherwise throw.
        ViewGroup oldParent = (ViewGroup)emptyView.getParent();
        if(oldParent != null)
            oldParent.removeView(emptyView);
        ((ViewGroup)pairedListView.getParent()).addView(emptyView);
        pairedListView.setEmptyView(emptyView);

        scanButton = (Button)findViewById(R.id.button_scan);
        scanButton.setText(scanBtnText);
        scanButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int btState = UtilsSDM.getBluetoothState(getApplicationContext());
                // Unlike the listener set in onCreate, this one does not refill the paired list
                // before scanning, and it shows a toast when the state is -1.
                if(btState == 1)
                {
                    if(discoveryState == BluetoothAdapter.STATE_DISCONNECTED)
                        startUpdateThread();
                    doDiscovery2();
                }
                else if(btState == -1)
                {
                    SdmHandler.gLogger.putt("DeviceListActivity.scanButton.unable to get default bluetooth adapter\n");
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.unable_to_get_default_bluetooth_adapter_sdm),
                            Toast.LENGTH_SHORT).show();
                }
                else
                {
                    resumeDiscoveryWhenEnabled = true;

                    checkBluetoothState();
                }
            }
        });

        setupPairedSection();

        // discoveryAttempts only ever grows from 0, so after a configuration change the
        // new-devices section is always shown.
        if(discoveryAttempts >= 0)
        {
            View lt_tv_new_devices = (View)findViewById(R.id.lt_new_devices);
            if(lt_tv_new_devices != null)
                lt_tv_new_devices.setVisibility(View.VISIBLE);
        }

        setTitle(title);
        invalidateOptionsMenu();
        // Restores the spinner from discoveryState because the new layout starts with its default
        // visibility.
        if(discoveryState == BluetoothAdapter.STATE_CONNECTING)
            progressSpinner.setVisibility(View.VISIBLE);
        else
            progressSpinner.setVisibility(View.INVISIBLE);
    }

    /**
     * Start device discover with the BluetoothAdapter, or stop it if it is running
     */
    private void doDiscovery2()
    {
        Log.d("DeviceListActivity", "doDiscovery()");
        restartDiscovery = false;
        // Indicate scanning in the title
        if(discoveryAttempts == 0)
        {
            View lt_tv_new_devices = (View)findViewById(R.id.lt_new_devices);
            if(lt_tv_new_devices != null)
                lt_tv_new_devices.setVisibility(View.VISIBLE);
        }
        // Counts stops: the increment happens only when this method is called while a scan is
        // running.
        if(discoveryState == BluetoothAdapter.STATE_CONNECTING)
            discoveryAttempts++;

        SdmHandler.gLogger.putt("doDiscovery[Status %d]: %d\n", discoveryState, discoveryAttempts);

        boolean bLocationGPSPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED)
            {
                bLocationGPSPermission = false;
            }
            else
            {
                bLocationGPSPermission = true;
            }
        }
        // Without the permission only a toast is shown; classic discovery still starts below, and
        // only the BLE scan is skipped.
        if(bLocationGPSPermission == false)
        {
            SdmHandler.gLogger.putt("No Permissions to discovering BLE devices\n");
            Toast.makeText(getApplicationContext(), R.string.no_permission_to_discovering_ble_dev_sdm,
                    Toast.LENGTH_LONG).show();
        }

        // If we're already discovering, stop it
        if (bluetoothAdapter != null)
        {
            switch (discoveryState)
            {
                case BluetoothAdapter.STATE_DISCONNECTED:
                {
                    // Starting from idle drops the last scan's sightings, rebuilds the paired
                    // list, then starts each scanner. discoverySubsystems counts the scanners that
                    // started: BLE when the API is 18 or later, the permission is held and
                    // startDiscoverBLE succeeds, and classic when it was not already running. With
                    // none started the state stays idle, yet the USB report and the refresh timer
                    // still start.
                    extendedDevices.clear();
                    fillPairedDevices();
                    int discoverySubsystems = 0;
                    if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) &&
                            (bLocationGPSPermission) && sdmHandler.startDiscoverBLE())
                    {
                        discoverySubsystems++;
                    }
                    if (!bluetoothAdapter.isDiscovering())
                    {
                        bluetoothAdapter.startDiscovery();
                        discoverySubsystems++;
                    }
                    // The adapter shares newDevices, so this clears the list itself, and the title
                    // below therefore shows a count of 0.
                    newDevicesAdapter.clear();
                    // Notify the array adapter of the change
                    newDevicesAdapter.notifyDataSetChanged();
                    newTitleView.setText(String.format("%s (%d)", getResources().getString(R.string.title_other_devices_sdm), newDevices.size()));
                    if(discoverySubsystems > 0)
                    {
                        discoveryState = BluetoothAdapter.STATE_CONNECTING;
                        setTitle(getResources().getString(R.string.scanning_sdm));
                        scanButton.setText(getResources().getString(R.string.stop_scanning_sdm));
                    }
                    // Asks SdmHandler to report attached USB devices, which then arrive in
                    // onFoundUSBDevice.
                    sdmHandler.postListOfAttachedUSBDevices();
                    startDiscoverTimer();
                }; break;

                case BluetoothAdapter.STATE_CONNECTING:
                {
                    // Stopping sets stoppedByUser, so the later discovery-finished broadcast
                    // resets the screen instead of restarting discovery for nameless devices.
                    stopDiscoverTimer();

                    stoppedByUser = true;
                    discoveryState = BluetoothAdapter.STATE_DISCONNECTED;
                    if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) && (bLocationGPSPermission))
                    {
                        sdmHandler.stopDiscoverBLE();
                    }
                    if(bluetoothAdapter.isDiscovering())
                        bluetoothAdapter.cancelDiscovery();
                }; break;
            }
            // Shows the new-devices title whenever either scanner is running after the start or
            // stop above.
            if(bluetoothAdapter.isDiscovering() || (sdmHandler.isScanningBLE()))
            {
                View titleNewDevices = findViewById(R.id.title_new_devices);
                titleNewDevices.setVisibility(View.VISIBLE);
            }

        }

        if(discoveryState == BluetoothAdapter.STATE_CONNECTING)
            progressSpinner.setVisibility(View.VISIBLE);
        else
            progressSpinner.setVisibility(View.INVISIBLE);

    }

    /**
     * The on-click listener for all devices in the ListViews
     */
    private AdapterView.OnItemClickListener pairedClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id)
        {
            onDeviceClicked(parent, v, position, id, 0);
        }
    };
    /**
     * Same handler as the paired list but with btnMode 1; only that value lets a BLE device's type
     * be taken from its name.
     */
    private AdapterView.OnItemClickListener newDevicesClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id)
        {
            onDeviceClicked(parent, v, position, id, 1);
        }
    };

    /**
     * Turns a tap into the activity result, stopping a running scan first. With reason zero or
     * below, the device is checked, typed and saved. An already active device returns at once. A
     * device reporting the keyboard class is refused unless ScannerHandler.isDeviceITAG accepts
     * its name. A BLE device from the new list needs a known BLE type. USB devices always go
     * through the type dialog, which finishes from its OK button. With a positive reason the
     * device is returned unchanged.
     */
    public void onDeviceClicked(AdapterView<?> parent, View v, int position, long id, int btnMode)
    {
        // Cancel discovery because it's costly and we're about to connect
        if ((bluetoothAdapter != null) && (discoveryState == BluetoothAdapter.STATE_CONNECTING))
        {
            SdmHandler.gLogger.putt("Stop Discovering.\n");
            doDiscovery2();
        }
        SdmHandler.gLogger.putt("Device item click.\n");

        selectedDevice = (SioDevice)parent.getItemAtPosition(position);
        Intent intent = new Intent();
        if(reason <= 0)
        {
            BluetoothDevice btDevice = null;
            String strMAC = selectedDevice.getDeviceAddr();
            int selectedDeviceType = selectedDevice.getDeviceType();

            // Only types 1, 2 and 11 are looked up through the Bluetooth adapter. For any other
            // type btDevice stays null, which skips the type refresh and the class check below.
            if((selectedDeviceType == 2) || (selectedDeviceType == 1) ||
                    (selectedDeviceType == 11))
            {
                btDevice = getBluetoothAdapter().getRemoteDevice(strMAC);
            }

            if((btDevice != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2))
            {
                int deviceTypeNew = btDevice.getType();
                // BluetoothDevice.getType returns 0 (DEVICE_TYPE_UNKNOWN) when the stack does not
                // know the type, so only a known type overwrites the stored one.
                if(deviceTypeNew > 0)
                {
                    SdmHandler.gLogger.putt("DeviceListActivity.onItemClick_custom. UpdateBluetoth Device Type: %d->%d\n",
                            selectedDevice.getBtDeviceType(), deviceTypeNew);
                    deviceAccessor.setBtDeviceType(selectedDevice, deviceTypeNew);
                }
            }

            // An address already marked active in the database is returned with RESULT_OK right
            // away, which skips the class check, the type dialogs and the database update.
            if(deviceDb.isDeviceActive(strMAC))
            {
                Toast.makeText(DeviceListActivity.this, R.string.device_is_already_in_list_sdm,
                        Toast.LENGTH_SHORT).show();
                intent.putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, selectedDevice.getDeviceAddr());
                intent.putExtra(DeviceListActivity.EXTRA_DEVICE_NAME, selectedDevice.getDeviceName());
                intent.putExtra(DeviceListActivity.EXTRA_REASON, reason);
                // Set result and finish this Activity
                setResult(Activity.RESULT_OK, intent);
                finish();
                return;
            }

            if(selectedDevice.getDeviceType() == 4)
            {
                SdmHandler.gLogger.putt("Device onItemClick_custom USB\n");
            }
            else
            {
                if(btDevice != null)
                {
                    BluetoothClass btClass = btDevice.getBluetoothClass();
                    int BTDeviceClass = -1;
                    if(btClass != null)
                        BTDeviceClass = btClass.getDeviceClass();

                    SdmHandler.gLogger.putt("DeviceListActivity: BluetoothDeviceClass: %d\n", BTDeviceClass);
                    if(BTDeviceClass == 1344)   // 1344 - keyboard class: device is in HID mode
                    {
                        if(!ScannerHandler.isDeviceITAG(btDevice.getName()))
                        {
                            Toast.makeText(DeviceListActivity.this,
                                    String.format(getString(R.string._is_in_hid_mode_please_change_bluetooth_mode_to_connect_to_sdm), btDevice.getName()),
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }
            }

            // Example: a BLE device from the new list whose name matches no known prefix gives -1
            // and opens the type dialog. A name whose match is entry 3 of BlE_DEVICE_NAME_READ
            // sets BLE type 3 and marks the device as needing its BLE name. A BLE device tapped in
            // the paired list keeps its stored type.
            if(selectedDevice.getDeviceType() == 2 && btnMode == 1)
            {
                int bleTypeIndx = getBleTypeForName(selectedDevice.getDeviceName());
                if(bleTypeIndx == -1)
                {
                    showBleTypeDialog(selectedDevice);
                    return;
                }
                else
                {
                    deviceAccessor.setNeedBleName(selectedDevice, true);
                    deviceAccessor.setBLEtype(selectedDevice, bleTypeIndx);
                }
            }
            else if(selectedDevice.getDeviceType() == 4)
            {
                showUsbTypeDialog(selectedDevice);
                return;
            }

            // From here the device is committed: filter settings are saved, the device is marked
            // active, and the database either gains it or has its main values updated.
            deviceSelected = true;
            SdmHandler.gLogger.putt("user selected device '%s' with MAC: %s\n", selectedDevice.getDeviceName(),
                    selectedDevice.getDeviceAddr());

            saveFilterSettings();
            deviceAccessor.setActive(selectedDevice, true);

            if (deviceDb.getDevice(strMAC) == null)
                deviceDb.addDevice(selectedDevice);
            else
                deviceDb.updateDeviceMainValue(selectedDevice);
        }
        else
        {
            SdmHandler.gLogger.putt("Device onItemClick_custom reason=%d\n", reason);
        }
        // Create the result Intent and include the MAC address
        intent.putExtra(EXTRA_DEVICE_ADDRESS, selectedDevice.getDeviceAddr());
        intent.putExtra(EXTRA_DEVICE_NAME, selectedDevice.getDeviceName());
        intent.putExtra(EXTRA_REASON, reason);
        // Set result and finish this Activity
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Returns the index of the first entry of ConstantsSdm.BlE_DEVICE_NAME_READ that the name
     * starts with, or -1 for a null, empty or unmatched name. Two fixed prefix groups are checked
     * afterwards and override any match with 5 or 8, so their result does not depend on the table
     * order.
     */
    public int getBleTypeForName(String deviceName)
    {
        int result = -1;
        if((deviceName != null) && (deviceName.length() > 0))
        {
            for (int i = 0; i < ConstantsSdm.BlE_DEVICE_NAME_READ.length; i++)
            {
                String nameKeyword = ConstantsSdm.BlE_DEVICE_NAME_READ[i];
                if (deviceName.startsWith(nameKeyword))
                {
                    result = i;
                    break;
                }
            }
            if(deviceName.startsWith("OPN2006"))
            {
                result = 5;
            }
            else if(deviceName.startsWith("1862ULE") || deviceName.startsWith("idChamp-1862") ||
                    deviceName.startsWith("idC-1862"))
            {
                result = 8;
            }
        }

        return result;
    }

    /**
     * Returns the screen to idle after a scan ends. It clears the filtered addresses and
     * sightings, which also ends every green highlight, resets the stop and nameless flags, stops
     * the refresh timer and hides the spinner. Callers set discoveryState and the title before
     * calling it.
     */
    private void resetScanState(boolean bSetTitleName)
    {
        SdmHandler.gLogger.putt("Discovery finished, number of discovery attempts: %d\n", discoveryAttempts);
        filteredAddresses.clear();
        scanButton.setText(R.string.button_scan_sdm);
        stoppedByUser = false;
        foundNamelessDevice = false;
        stopDiscoverTimer();

        extendedDevices.clear();

        pairedAdapter.notifyDataSetChanged();
        newDevicesAdapter.notifyDataSetChanged();
        newTitleView.setText(String.format("%s (%d)", getResources().getString(R.string.title_other_devices_sdm), newDevices.size()));
        progressSpinner.setVisibility(View.INVISIBLE);
    }

    /**
     * Turns a major device class into a label used only in log lines; -1, meaning no class, and
     * unlisted values give the unknown label.
     */
    private String getMajorClassName(int majorDeviceClass)
    {
        String type;
        switch (majorDeviceClass)
        {
            case BluetoothClass.Device.Major.AUDIO_VIDEO:
                type = "AUDIO_VIDEO";
                break;

            case BluetoothClass.Device.Major.COMPUTER:
                type = "COMPUTER";
                break;

            case BluetoothClass.Device.Major.HEALTH:
                type = "HEALTH";
                break;

            case BluetoothClass.Device.Major.IMAGING:
                type = "IMAGING";
                break;

            case BluetoothClass.Device.Major.MISC:
                type = "MISC";
                break;

            case BluetoothClass.Device.Major.NETWORKING:
                type = "NETWORKING";
                break;

            case BluetoothClass.Device.Major.PERIPHERAL:
                type = "PERIPHERAL";
                break;

            case BluetoothClass.Device.Major.PHONE:
                type = "PHONE";
                break;

            case BluetoothClass.Device.Major.TOY:
                type = "TOY";
                break;

            case BluetoothClass.Device.Major.WEARABLE:
                type = "AUDIO_VIDEO";
                break;

            case BluetoothClass.Device.Major.UNCATEGORIZED:
                type = "UNCATEGORIZED";
                break;

            default:
                type = "unknown!";
                break;
        }

        return type;
    }

    /**
     * Common sink for classic discovery and BLE scan results; results arriving while idle are
     * dropped. A device is processed only when both its name and its address are non-empty. Known
     * paired devices get their RSSI, type and name refreshed. Other devices must pass the
     * AUDIO_VIDEO and type filters before joining the new list, and later sightings only update
     * their RSSI.
     */
    private void handleFoundBluetoothDevice(BluetoothDevice device, int rssi)
    {
        String deviceAddress = device.getAddress();
        if(discoveryState == BluetoothAdapter.STATE_DISCONNECTED)
        {
            SdmHandler.gLogger.putt("--- We are in Stop. Not need the device: %s ---\n", deviceAddress);
            return;
        }
        String deviceName = device.getName();
        BluetoothClass btClass = device.getBluetoothClass();
        String type = getMajorClassName((btClass != null) ? btClass.getMajorDeviceClass() : -1);

        SdmHandler.gLogger.putt("########FoundBluetoothDevice. DeviceType =%s #########\n", type);

        // A result may carry no name, so a second lookup by address through the adapter is tried.
        // If the name is still null, the result is counted as nameless below.
        if (deviceAddress != null && deviceName == null)
        {
            if(bluetoothAdapter != null)
            {
                BluetoothDevice realDevice = bluetoothAdapter.getRemoteDevice(deviceAddress);
                deviceName = realDevice.getName();
                if (deviceName != null)
                {
                    SdmHandler.gLogger.putt("Oh eee! we have found name of device[%s]: %s\n", deviceAddress, deviceName);
                }
            }
        }

        long curDateLong = System.currentTimeMillis();

        if(deviceAddress != null && deviceAddress.length() > 0 && deviceName != null && deviceName.length() > 0)
        {
            String strMAC = deviceAddress;
            SioDevice stDevice = pairedDevices.get(strMAC);
            SioDeviceExt extDevice = extendedDevices.get(strMAC);
            if(extDevice != null)
            {
                // Throttle example: with lastSeen at 1000 ms, a report at 1300 ms is dropped (1300
                // < 1500) and lastSeen becomes 1300; a report at 1900 then passes. Because
                // lastSeen moves with every report, processing continues only after a gap of at
                // least 500 ms.
                if(curDateLong < extDevice.lastSeen + 500)  // limit UI updates per device to one per 500 msec
                {
                    extDevice.lastSeen = curDateLong;
                    return;
                }
                else
                    extDevice.lastSeen = curDateLong;
            }
            else
            {
                // First sighting in this scan of a paired device: its discover time becomes now in
                // both the list and the database, and the paired list is re-sorted with
                // discoveringComparator.
                if(stDevice != null)
                {
                    deviceAccessor.setDiscoverTime(stDevice, curDateLong);
                    deviceDb.updateDiscoverTime(strMAC, curDateLong);
                    extendedDevices.add(new SioDeviceExt(stDevice, curDateLong));
                    SdmHandler.gLogger.putt("Update mPairedDeviceList with discovered device\n");
                    Collections.sort(pairedDevices, discoveringComparator);
                    pairedAdapter.notifyDataSetChanged();
                }
                else
                {
                    // An unpaired device is tracked here only for the throttle and the colouring;
                    // the SioDevice shown in the list is created separately further down.
                    extendedDevices.add(new SioDeviceExt(new SioDevice(device.getName(),
                            device.getAddress(), "", -1, -1, true, rssi), curDateLong));
                }
            }

            if(stDevice != null)
            {
                SdmHandler.gLogger.putt("Device already in paired list: (%s)%s rssi:%d\n", deviceName, strMAC, rssi);
                boolean isChanged = false;
                SioDevice dbDevice = deviceDb.getDevice(strMAC);
                // -1 is the no-RSSI marker, so only a real reading counts as a change.
                if(rssi != -1)
                {
                    isChanged = true;
                    deviceAccessor.setRSSI(stDevice, rssi);
                    if(dbDevice != null)
                        deviceAccessor.setRSSI(dbDevice, rssi);
                }


                // A stored device with no name gets the discovered name saved as its BLE name.
                if((dbDevice != null) && ((dbDevice.getDeviceName() == null) || (dbDevice.getDeviceName().length() == 0)))
                {
                    if(deviceName != null && deviceName.length() > 0)
                        {
                            SdmHandler.gLogger.putt("DeviceList.Update device BleName[%s]: %s\n", strMAC, deviceName);
                            deviceAccessor.setBleName(dbDevice, deviceName);
                    }
                }

                int new_btDeviceType = UtilsSDM.isBLEDevice(device);
                int dev_btDeviceType = stDevice.getDeviceType();
                // A different type reported by UtilsSDM.isBLEDevice replaces the stored type in
                // both the listed and the database copies, and in that case the current name is
                // copied too.
                if (new_btDeviceType != dev_btDeviceType)
                {
                    isChanged = true;
                    SdmHandler.gLogger.putt("DeviceList.Update device type[%s]: %d -> %d\n", strMAC, dev_btDeviceType, new_btDeviceType);
                    deviceAccessor.setDeviceType(stDevice, new_btDeviceType);
                    if(dbDevice != null)
                        deviceAccessor.setDeviceType(dbDevice, new_btDeviceType);
                    String name_new = device.getName();
                    String name_last = stDevice.getDeviceName();
                    if (name_new != name_last)
                    {
                        SdmHandler.gLogger.putt("DeviceList.Update device name[%s]: %s -> %s\n", strMAC, name_last, name_new);
                        deviceAccessor.setDeviceName(stDevice, name_new);
                        if(dbDevice != null)
                            deviceAccessor.setDeviceName(dbDevice, name_new);
                    }
                }

                if(isChanged)
                {
                    pairedAdapter.notifyDataSetChanged();
                }
                // Paired devices never enter the new list, whatever changed above.
                return;
            }

            BluetoothClass currentClass = device.getBluetoothClass();
            int majorDeviceClass = -1;
            int deviceClass = -1;
            if(btClass != null)
            {
                majorDeviceClass = currentClass.getMajorDeviceClass();
                deviceClass = currentClass.getDeviceClass();
            }

            int new_deviceType = UtilsSDM.isBLEDevice(device);
            // Such devices get type 11, which the list shows with the HID label.
            if(deviceClass == 1344)   // 1344 - keyboard class: device is in HID mode
            {
                new_deviceType = 11;
            }

            // Devices whose major class is AUDIO_VIDEO never enter the new list. A rejected
            // device's address goes to addFilterAddress, which may flash the filter icon, and the
            // device is checked again on each later sighting.
            if(!isDeviceInList(newDevices, strMAC, deviceName) && (majorDeviceClass != BluetoothClass.Device.Major.AUDIO_VIDEO))
            {
                SdmHandler.gLogger.putt("Discovered device: (%s)%s DeviceType=%d\n", deviceName, strMAC, new_deviceType);

                if(!isDeviceAllowed(deviceName, new_deviceType))
                {
                    SdmHandler.gLogger.putt("--- Filter return ---\n");
                    addFilterAddress(strMAC);
                    return;
                }

                stDevice = new SioDevice(device.getName(), device.getAddress(), "", new_deviceType, -1, true, rssi);
                // Adds the device with the RSSI of this report, and the title then shows the new
                // count.
                newDevices.add(stDevice);
                newDevicesAdapter.notifyDataSetChanged();
                newTitleView.setText(String.format("%s (%d)", getResources().getString(R.string.title_other_devices_sdm), newDevices.size()));
            }
            else if(rssi != -1)
            {
                SioDevice newDevice = newDevices.get(strMAC);
                if(newDevice != null)
                {
                    deviceAccessor.setRSSI(newDevice, rssi);

                    newDevicesAdapter.notifyDataSetChanged();
                    newTitleView.setText(String.format("%s (%d)", getResources().getString(R.string.title_other_devices_sdm), newDevices.size()));
                }
            }
        }
        else
        {
            // Nameless results trigger one more classic discovery when the current one finishes;
            // see discoveryReceiver.
            foundNamelessDevice = true;
            String device_name = ((deviceName == null) ? "null" : deviceName);
            String device_addr = ((deviceAddress == null) ? "null" : deviceAddress);
            SdmHandler.gLogger.putt("***** DeviceListActivity:found device without Name or Address: Addr:%s  Name:%s  *****\n", device_addr, device_name);
        }

    }

    /**
     * Adds an attached USB device to the new list as type 4 unless its address is already in the
     * paired list. The serial number is read only on API 21 and later, because
     * UsbDevice.getSerialNumber does not exist before that. If the database already knows the
     * address, its stored BLE name is updated to the current USB name.
     */
    @TargetApi(12)
    @Override
    public void onFoundUSBDevice(UsbDevice usbDevice)
    {
        String strMAC = SioUSBUtils.getUSBDeviceAddress(usbDevice);
        SioDevice stDevice = pairedDevices.get(strMAC);

        if(stDevice != null)
        {
            SdmHandler.gLogger.putt("USB Device already in paired list: (%s)\n", usbDevice.getDeviceName());
        }
        else if(usbDevice != null)
        {
            String usbDeviceName = SioUSBUtils.getUSBDeviceName(usbDevice);

            String strMAC2 = SioUSBUtils.getUSBDeviceAddress(usbDevice);

            SdmHandler.gLogger.putt("Add USB device to new device list: (%s)\n", usbDeviceName);
            String serialNumber = "";

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                serialNumber = usbDevice.getSerialNumber();
            }

            // On a Nomad 5, the Welvavex USB device is never offered in the list.
            if(Build.MODEL.contains("Nomad 5")) // skip the Welvavex device on Nomad 5
            {
                if(sdmHandler.isWelvavexDevice(strMAC))
                {
                    usbDeviceName = usbDeviceName + "\n" + usbDeviceName;
                    SdmHandler.gLogger.putt("***** Found device %s. return *****\n", usbDeviceName);
                    return;
                }
            }

            // Type 4 shows the USB label in the type column and makes onDeviceClicked open the USB
            // type dialog.
            stDevice = new SioDevice(usbDeviceName, strMAC2, serialNumber, 4, -1, true, -1);
            newDevices.add(stDevice);
            newDevicesAdapter.notifyDataSetChanged();
            newTitleView.setText(String.format("%s (%d)", getResources().getString(R.string.title_other_devices_sdm), newDevices.size()));

            SioDevice dbDevice = deviceDb.getDevice(strMAC2);
            if(dbDevice != null)
            {
                String dbName = dbDevice.getBleName();
                if(!dbName.equals(usbDeviceName))
                {
                    SdmHandler.gLogger.putt("DeviceList.Update device UsbName[%s]:\nold:%s\nnew:%s \n", strMAC2, dbName, usbDeviceName);
                    deviceAccessor.setBleName(dbDevice, usbDeviceName);
                }
            }
        }

    }

    @Override
    public void onLostUSBDevice(UsbDevice usbDevice)
    {

    }

    /**
     * Searches the list by address. When the matching entry has no name and a non-empty name is
     * given, the name is filled in on that entry. It returns false for a null list or a null or
     * empty address. An exception during the loop is logged, and the result found so far is
     * returned.
     */
    boolean isDeviceInList(ArrayList<SioDevice> list, String strMAC, String deviceName)
    {
        SdmHandler.gLogger.putt("isDeviceDiscovered. strMAC:%s Name:%s\n", strMAC, deviceName);
        String str = "";
        if(strMAC == null || strMAC.length() < 1)
            return false;
        boolean found = false;
        int i = 0;

        if(list == null)
            return found;

        try
        {
            for (i = 0; i < list.size(); i++)
            {
                if (list.get(i).getDeviceAddr().contentEquals(strMAC))
                {
                    if(deviceName != null && deviceName.length() != 0)
                    {
                        str = list.get(i).getDeviceName();

                        if(str == null || str.length() == 0)
                        {
                            SdmHandler.gLogger.putt("isDeviceDiscovered. Update device name:%s\n", deviceName);
                            SioDevice updDevice = list.get(i);
                            deviceAccessor.setDeviceName(updDevice, deviceName);
                            list.set(i, updDevice);
                        }
                    }
                    found = true;
                    break;
                }

            }
        }
        catch(Exception ex)
        {
            SdmHandler.gLogger.putt("isDeviceDiscovered. Exception:%s\n", ex.getMessage());
        }

        return found;
    }



    // The BroadcastReceiver that listens for discovered devices and
    // changes the title when discovery is finished
    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action))
            {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);

                handleFoundBluetoothDevice(device, rssi);
            }

            // When discovery is finished, change the Activity title
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
            {
                // If classic discovery finished while BLE is still scanning, it remembers to
                // restart classic discovery when BLE finishes (see onScanFinishedBLE). Otherwise,
                // when no nameless device was seen or the user stopped the scan, the screen
                // returns to idle. Failing both, and if no device was picked, classic discovery
                // runs once more to resolve names.
                if(sdmHandler.isScanningBLE())
                {
                    restartDiscovery = true;
                }
                else if(!foundNamelessDevice || stoppedByUser)
                {
                    if(reason == -1)
                        setTitle(getResources().getString(R.string.select_device_sdm));
                    else
                        setTitle(title);
                    scanButton.setText(getResources().getString(R.string.button_scan_sdm));
                    discoveryState = BluetoothAdapter.STATE_DISCONNECTED;
                    resetScanState(true);
                }
                else if(!deviceSelected)
                {
                    SdmHandler.gLogger.putt("restart Discovery.Reason:FoundNonameDevice\n");
                    // The flag is cleared first, so another round follows only if the new round
                    // again finds a nameless device.
                    foundNamelessDevice = false;
                    if(bluetoothAdapter != null)
                        bluetoothAdapter.startDiscovery();
                }
            }
            else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED))
            {
                // Only STATE_OFF is handled. Both lists and counts are repainted so that rows lose
                // the colours that getView draws only while Bluetooth is on (green and red).
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                switch(state)
                {
                    case BluetoothAdapter.STATE_OFF:
                    {
                        if(pairedAdapter != null)
                        {
                            pairedAdapter.notifyDataSetChanged();
                            pairedTitleView.setText(String.format("%s (%d)", getResources().getString(R.string.title_paired_devices_sdm), pairedDevices.size()));
                        }

                        if(newDevicesAdapter != null)
                        {
                            newDevicesAdapter.notifyDataSetChanged();
                            newTitleView.setText(String.format("%s (%d)", getResources().getString(R.string.title_other_devices_sdm), newDevices.size()));
                        }

                        SdmHandler.gLogger.putt("BT OFF. Update Devices Lists\n");

                    };break;
                }
            }
        }
    };

    /**
     * Any message plays the filter label animation. startUpdateThread sends one from a worker
     * thread, and this handler, created with the activity, runs it on the UI thread.
     */
    Handler updateHandler = new Handler()
    {
        @Override
        public void handleMessage(Message message)
        {
            showFilterAnimation();
        }
    };

    /**
     * Reads the master flag, syncs filterMode and the icon, and loads each row's tick. When
     * nothing was saved, rows 0 to 10 and 12 to 17 default to ticked and row 11 and rows 18 onward
     * to unticked; for example row 11 gives false, 14 true and 40 false. onPause saves before each
     * onResume reload, so a pause and resume cycle keeps the current choices.
     */
    private void loadFilterPreferences(boolean resetTypeFilter)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        filterEnabled = sharedPreferences.getBoolean("enable_device_filter", false);

        if(filterEnabled)
            filterMode = 1;
        else
            filterMode = 0;

        setFilterMode(filterMode);

        for (int i = 0; i < filterItemEnabled.length; i++)
        {
            boolean defVal = true;
            if (i > 10)
                defVal = false;

            if(i >= 12 && i <= 17)
                defVal = true;

            filterItemEnabled[i] = sharedPreferences.getBoolean(String.format("filter_item%d", i), defVal);
        }
    }

    /**
     * Writes the master flag, the row count and one boolean per row under the keys filter_item0 to
     * filter_item40; commit writes synchronously. It is called from onPause and whenever a device
     * is chosen.
     */
    final void saveFilterSettings()
    {
        int deviceCount = filterItemEnabled.length;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean("enable_device_filter", filterEnabled);
        editor.putInt("device_filter_count", deviceCount);

        for (int i = 0; i < deviceCount; i++)
        {
            editor.putBoolean(String.format("filter_item%d", i), filterItemEnabled[i]);
        }

        editor.commit();
    }


    /**
     * Fetches bluetoothAdapter again. With no adapter a toast is shown. With the adapter off,
     * devices reported to have a built-in scanner get a confirmation dialog first, and all others
     * get the system enable request straight away. An enabled adapter needs nothing.
     */
    private void checkBluetoothState()
    {
        bluetoothAdapter = getBluetoothAdapter();
        if(bluetoothAdapter == null)
        {
            Toast.makeText(this, R.string.bluetooth_is_not_available_sdm, Toast.LENGTH_SHORT).show();
        }
        else if(!bluetoothAdapter.isEnabled())
        {
            if(sdmHandler.isCurrentDeviceHasBuiltInScanner())
            {
                showEnableBluetoothDialog();
            }
            else
            {
                requestEnableBluetooth();
            }
        }
    }

    /**
     * The dialog cannot be dismissed by back or by an outside touch, so the user must choose;
     * Cancel leaves Bluetooth off, and any pending scan keeps waiting.
     */
    private void showEnableBluetoothDialog()
    {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage("Device has built-in scanner. Do you want to enable Bluetooth to connect another Bluetooth scanner?");
        builder.setPositiveButton("Enable bluetooth", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestEnableBluetooth();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Request code for the enable request; it must differ from PERMISSION_REQUEST_CODE, which
     * onActivityResult also handles.
     */
    static final int REQUEST_ENABLE_BT = 30;
    /**
     * The system's answer arrives in onActivityResult; if no activity handles the request, a toast
     * is shown instead.
     */
    private void requestEnableBluetooth()
    {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        try
        {
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
        catch(ActivityNotFoundException e)
        {
            SdmHandler.gLogger.putt("unable to enable bluetooth: %s\n", e.toString());
            Toast.makeText(this, R.string.unable_to_turn_bluetooth_on_sdm, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * PERMISSION_REQUEST_CODE here marks the return from the app settings page opened by
     * openAppSettings: it scans if the Bluetooth state is 1 and waits otherwise. REQUEST_ENABLE_BT
     * with RESULT_OK fetches the adapter again, rebuilds the paired section and, if a scan was
     * requested earlier, starts it, with the label animation when starting from idle. A refused
     * enable request does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch(requestCode)
        {
            case PERMISSION_REQUEST_CODE:
            {
                SdmHandler.gLogger.putt("DeviceListActivity.onActivityResult.PERMISSION_REQUEST_CODE\n");
                int btState = UtilsSDM.getBluetoothState(getApplicationContext());
                if(btState == 1)
                {
                    doDiscovery2();
                }
                else
                {
                    resumeDiscoveryWhenEnabled = true;
                }
            };break;

            case REQUEST_ENABLE_BT:
            {
                if(resultCode == RESULT_OK)
                {
                    SdmHandler.gLogger.putt("DeviceListActivity.REQUEST_ENABLE_BT\n");
                    bluetoothAdapter = getBluetoothAdapter();
                    setupPairedSection();
                    if(resumeDiscoveryWhenEnabled)
                    {
                        fillPairedDevices();
                        if(discoveryState == BluetoothAdapter.STATE_DISCONNECTED)
                            startUpdateThread();
                        doDiscovery2();
                    }
                }
            }
        }
    }

    // Choice function
    private void showBleTypeChoice(String TypeStr, String[] choice, int last, SioDevice device)
    {
        // last is the device's stored BLE type, or -1 if unset; the preselected row is last + 1,
        // and no row is preselected for -1.
        int choiceIndex;
        if(last >= 0)
            choiceIndex = last + 1;
        else
            choiceIndex = last;

        bleTypeChoice = choiceIndex;
        final String[] Selchoice = choice.clone();
        SdmHandler.gLogger.putt("doshowchoice has %d records\n", choice.length);

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            // Choice dialog buttons
            @Override
            public void onClick(DialogInterface dialog, int id) {
                SdmHandler.gLogger.putt("doshowchoice OK\n");
                // Turns the picked row into a BLE type. With last = 3 the dialog opens on row 4:
                // keeping it (4 - 1 == 3) stores 3 without setting the name flag, picking row 6
                // stores 5 with the name flag, and picking row 2 stores 2 with the name flag. With
                // last = -1 the picked row is stored as it is, or -1 if nothing was picked, and
                // the name flag is set.
                if((((bleTypeChoice - 1) == last) || (bleTypeChoice == -1)) && last != -1)
                {
                    bleTypeChoice = last;
                }
                else
                {
                    if(bleTypeChoice > last && last != -1)
                        bleTypeChoice--;
                    deviceAccessor.setNeedBleName(selectedDevice, true);
                }

                deviceAccessor.setBLEtype(selectedDevice, bleTypeChoice);
                saveFilterSettings();
                deviceAccessor.setActive(selectedDevice, true);
                String strMAC = selectedDevice.getDeviceAddr();
                if (deviceDb.getDevice(strMAC) == null)
                    deviceDb.addDevice(selectedDevice);
                else
                    deviceDb.updateDeviceMainValue(selectedDevice);

                Intent intent = new Intent();
                intent.putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, selectedDevice.getDeviceAddr());
                intent.putExtra(DeviceListActivity.EXTRA_DEVICE_NAME, selectedDevice.getDeviceName());
                intent.putExtra(DeviceListActivity.EXTRA_REASON, reason);
                // Set result and finish this Activity
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                SdmHandler.gLogger.putt("doshowchoice Cancel\n");
            }
        });

        try
        {
            builder.setTitle(new String(TypeStr.getBytes("UTF8"), "UTF8"));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        DialogInterface.OnClickListener choiceClickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Logs the picked row's name from ConstBleLib.BlE_DEVICE_NAME, the same array that
                // showBleTypeDialog copies for the rows.
                SdmHandler.gLogger.putt("user BLE type: %s\n", ConstBleLib.BlE_DEVICE_NAME[which]);
                bleTypeChoice = which;
            }
        };

        builder.setSingleChoiceItems(Selchoice, choiceIndex, choiceClickListener);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    // Choice function
    private void showUsbTypeChoice(String TypeStr, String[] choice, SioDevice device)
    {
        // Shows the assigned USB names with row 0 preselected. OK commits the device with the
        // picked label as its name and finishes; Cancel keeps the screen open without a result.
        final String[] Selchoice = choice.clone();
        SdmHandler.gLogger.putt("doshowchoice USB has %d records\n", choice.length);
        usbTypeChoice = 0;

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            // Choice dialog buttons
            @Override
            public void onClick(DialogInterface dialog, int id) {
                SdmHandler.gLogger.putt("USB doshowchoice OK\n");
                deviceSelected = true;
                saveFilterSettings();
                deviceAccessor.setActive(selectedDevice, true);

                deviceAccessor.setBleName(device, device.getDeviceName());
                // Keeps the USB-reported name as the BLE name, and stores the chosen type label as
                // the device name. usbTypeChoice is reset to row 0, the preselected row, when the dialog opens.
                deviceAccessor.setDeviceName(device, Selchoice[usbTypeChoice]);

                String strMAC = device.getDeviceAddr();
                if (deviceDb.getDevice(strMAC) == null)
                    deviceDb.addDevice(device);
                else
                    deviceDb.updateDeviceMainValue(device);

                Intent intent = new Intent();
                intent.putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, selectedDevice.getDeviceAddr());
                intent.putExtra(DeviceListActivity.EXTRA_DEVICE_NAME, selectedDevice.getDeviceName());
                intent.putExtra(DeviceListActivity.EXTRA_REASON, reason);
                // Set result and finish this Activity
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                SdmHandler.gLogger.putt("USB doshowchoice Cancel\n");
            }
        });

        try
        {
            builder.setTitle(new String(TypeStr.getBytes("UTF8"), "UTF8"));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        DialogInterface.OnClickListener choiceClickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                SdmHandler.gLogger.putt("user USB type: %s\n", Selchoice[which]);
                usbTypeChoice = which;
            }
        };

        builder.setSingleChoiceItems(Selchoice, 0, choiceClickListener);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Copies the name table so the dialog works on its own array; the device's current BLE type
     * decides the preselected row.
     */
    protected void showBleTypeDialog(SioDevice device)
    {
        int bleType = device.getBLEtype();
        final String[] Selchoice = new String[ConstBleLib.BlE_DEVICE_NAME.length];
        System.arraycopy(ConstBleLib.BlE_DEVICE_NAME, 0, Selchoice, 0, ConstBleLib.BlE_DEVICE_NAME.length);
        showBleTypeChoice(getString(R.string.select_the_type_of_ble_device_sdm), Selchoice, bleType, device);
    }

    protected void showUsbTypeDialog(SioDevice device)
    {
        final String[] Selchoice = ConstantsUSB.ASSIGNED_USB_DEVICE_NAMES;
        showUsbTypeChoice(getString(R.string.select_the_type_of_usb_device_sdm), Selchoice, device);
    }

    protected void showFilterDialog()
    {
        showMultiChoiceDialog(getString(R.string.device_type_filter_sdm), filterTypeNames);
    }

    /**
     * Edits filterItemEnabled directly as boxes are ticked, so the changes apply even if the
     * dialog is dismissed without OK. OK also prunes the new list at once when the ListView's
     * checked-position map is non-empty.
     */
    private void showMultiChoiceDialog(String TypeStr, String[] choice)
    {
        final String[] Selchoice = choice.clone();
        SdmHandler.gLogger.putt("doShowMultiChoice has %d records\n", choice.length);

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setCancelable(true);

        try
        {
            builder.setTitle(new String(TypeStr.getBytes("UTF8"), "UTF8"));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        AlertDialog.OnMultiChoiceClickListener multiChoiceClickListener = new AlertDialog.OnMultiChoiceClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked)
            {
                if (isChecked)
                {
                    filterItemEnabled[which] = true;
                }
                else if (filterItemEnabled[which])
                {
                    filterItemEnabled[which] = false;
                }
            }
        };

        builder.setMultiChoiceItems(Selchoice, filterItemEnabled, multiChoiceClickListener);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog alertDialog = (AlertDialog) dialog;
                SparseBooleanArray sp = alertDialog.getListView().getCheckedItemPositions();
                if(sp.size() > 0)
                    clearFilteredDevices();
            }
        });
        builder.setCancelable(true);
        filterDialog = builder.create();
        filterDialog.show();
    }

    /**
     * Saves the filter and cancels the flash timer; a later addFilterAddress creates a fresh
     * Timer.
     */
    @Override
    public void onPause()
    {
        SdmHandler.gLogger.putt("DeviceListActivity onPause\n");
        saveFilterSettings();
        stopFilterTimer();
        if(filterTimer != null)
        {
            filterTimer.cancel();
            filterTimer.purge();
        }
        super.onPause();
    }

    /**
     * Reloads the filter state that onPause saved.
     */
    @Override
    public void onResume()
    {
        SdmHandler.gLogger.putt("DeviceListActivity onResume\n");
        loadFilterPreferences(false);
        super.onResume();
    }

    /**
     * Every mode change rebuilds the options menu so that onPrepareOptionsMenu can swap the icon.
     */
    void setFilterMode(int mode)
    {
        this.filterMode = mode;
        invalidateOptionsMenu();
    }

    /**
     * With the filter off, everything passes. Otherwise the name is matched to a filter row: BLE
     * names (type 2) and SPP names (type 1) go through ScannerHandler name checks in the written
     * order, where the first match wins, and anything else goes through detectScannerType and
     * mapScannerTypeToFilterIndex. The device passes only if that row is ticked, so a row of -1 or
     * beyond the array rejects it. Example: scanner type 0 maps to row 40, which starts unticked.
     */
    boolean isDeviceAllowed(String devName, int deviceType)
    {
        boolean allow;
        if(filterEnabled)
        {
            int scannerType = -1;
            int listType = -1;              //undefined
            if(deviceType == 2)
            {
                if (ScannerHandler.isDeviceSUH(devName))
                {
                    listType = 0;
                } else if (ScannerHandler.isDeviceSNF(devName))
                {
                    listType = 1;
                } else if (ScannerHandler.isDeviceRS4(devName))
                {
                    listType = 13;
                } else if (ScannerHandler.isDeviceRS3(devName))
                {
                    listType = 14;
                } else if (ScannerHandler.isDeviceEUA(devName))
                {
                    listType = 16;
                } else if (ScannerHandler.isDeviceEUB(devName))
                {
                    listType = 17;
                } else if (ScannerHandler.isDeviceDB9(devName) ||
                        ScannerHandler.isDeviceBlueSnapRTS(devName) ||
                        ScannerHandler.isDeviceCfRu5103(devName))
                {
                    listType = 18;
                } else if (ScannerHandler.isDeviceNF2(devName))
                {
                    listType = 20;
                } else if (ScannerHandler.isDeviceDX1(devName))
                {
                    listType = 21;
                } else if (ScannerHandler.isDeviceCfRu5103(devName))
                {
                    listType = 22;
                } else if (ScannerHandler.isDeviceBlueSnapRTS(devName))
                {
                    listType = 23;
                } else if (ScannerHandler.isDeviceITAG(devName))
                {
                    listType = 24;
                } else if (ScannerHandler.isDeviceCfRu5106(devName))
                {
                    listType = 37;
                } else if (ScannerHandler.isDeviceCfRu5109(devName))
                {
                    listType = 38;
                }
            }
            else if(deviceType == 1)
            {
                if (ScannerHandler.isDeviceRS3_SPP(devName))
                {
                    listType = 15;
                }
            }

            //Get scanner type for other devices and detect by scanner type
            if (listType == -1)
            {
                // detectScannerType is told whether the device is BLE (type 2).
                scannerType = ScannerHandler.detectScannerType(devName,
                        deviceType == 2);
                listType = mapScannerTypeToFilterIndex(scannerType);
            }

            //Compare deviceListType with filterDeviceListType:
            allow = ((listType >= 0) && (listType < filterItemEnabled.length)) ?
                    filterItemEnabled[listType] : false;
            SdmHandler.gLogger.putt("CheckDeviceFilter.[%s] detectScannerType:%d ListType:%d result:%B\n",
                    devName, scannerType, listType, allow);
        }
        else
        {
            allow = true;
        }

        return allow;
    }

    /**
     * Row labels for the filter dialog. The row numbers are fixed by isDeviceAllowed and
     * mapScannerTypeToFilterIndex and also form the saved preference keys, so rows must not be
     * reordered. Rows 0, 1, 13, 14, 16, 17, 18 and 28 take their labels from
     * ConstantsSdm.BlE_DEVICE_NAME.
     */
    void fillFilterTypeNames()
    {
        filterTypeNames[0] = ConstantsSdm.BlE_DEVICE_NAME[1];
        filterTypeNames[1] = ConstantsSdm.BlE_DEVICE_NAME[0];

        filterTypeNames[2] = "Scanfob\u00AE qid (aka qID-mini)";
        filterTypeNames[3] = "Scanfob\u00AE 2006-LE";
        filterTypeNames[4] = "Scanfob\u00AE 2006-SPP";
        filterTypeNames[5] = "Scanfob\u00AE BB2 HF/Ni/UHF/Ui";
        filterTypeNames[6] = "Scanfob\u00AE 4000i";
        filterTypeNames[7] = "Scanfob\u00AE 2002i";
        filterTypeNames[8] = "Scanfob\u00AE CS3070";
        filterTypeNames[9] = "Scanfob\u00AE 3002i (OPN-3002i)";
        filterTypeNames[10] = "idChamp 1128";
        filterTypeNames[11] = "idChamp 1153";
        filterTypeNames[12] = "idChamp-1862";

        filterTypeNames[13] = ConstantsSdm.BlE_DEVICE_NAME[7];
        filterTypeNames[14] = ConstantsSdm.BlE_DEVICE_NAME[2];
        filterTypeNames[15] = "idChamp RS3 SPP";

        filterTypeNames[16] = ConstantsSdm.BlE_DEVICE_NAME[6];
        filterTypeNames[17] = ConstantsSdm.BlE_DEVICE_NAME[16];
        filterTypeNames[18] = ConstantsSdm.BlE_DEVICE_NAME[3] + " or RTS or RSA";
        filterTypeNames[19] = "Leica DISTO";

        filterTypeNames[20] = "idChamp NF2 BLE";
        filterTypeNames[21] = "idChamp DX1";
        filterTypeNames[22] = "idChamp Ultra-RSA";
        filterTypeNames[23] = "BlueSnap BLE RTS";
        filterTypeNames[24] = "iTag";
        filterTypeNames[25] = "BlueSnap GPS";
        filterTypeNames[26] = "WiSnap bridge";
        filterTypeNames[27] = "Remote BlueSnap bridge";
        filterTypeNames[28] = ConstantsSdm.BlE_DEVICE_NAME[4];
        filterTypeNames[29] = "CHS7";
        filterTypeNames[30] = "KDC200/KDC300";
        filterTypeNames[31] = "Restock";
        filterTypeNames[32] = "vWand";
        filterTypeNames[33] = "IP30";
        filterTypeNames[34] = "Digiweigh DWP 101";
        filterTypeNames[35] = "Digiweigh DWP 102";
        filterTypeNames[36] = "Prime Scales PS-IN101";
        filterTypeNames[37] = "idChamp RU5106";
        filterTypeNames[38] = "idChamp RU5109";
        filterTypeNames[39] = "idChamp NF4";
        filterTypeNames[40] = "Show unknown device types";
    }

    /**
     * Maps a detectScannerType result to a filter row; unlisted types give -1, which
     * isDeviceAllowed rejects while the filter is on. For example, types 6 and 7 share row 5, and
     * types 100 and 101 map to rows 26 and 27.
     */
    int mapScannerTypeToFilterIndex(int iScannerType)
    {
        int ind;
        switch(iScannerType)
        {
            case 0:
                ind = 40;
                break;

            case 1:
                ind = 30;
                break;

            case 2:
                ind = 31;
                break;

            case 3:
                ind = 4;
                break;

            case 6:
            case 7:
                ind = 5;
                break;

            case 8:
                ind = 33;
                break;

            case 10:
                ind = 34;
                break;

            case 11:
                ind = 35;
                break;

            case 12:
                ind = 36;
                break;

            case 15:
                ind = 28;
                break;

            case 16:
                ind = 9;
                break;

            case 17:
                ind = 10;
                break;

            case 18:
                ind = 11;
                break;

            case 19:
                ind = 32;
                break;

            case 20:
                ind = 2;
                break;

            case 21:
                ind = 3;
                break;

            case 22:
                ind = 12;
                break;

            case 25:
                ind = 8;
                break;

            case 26:
                ind = 6;
                break;

            case 27:
                ind = 7;
                break;

            case 29:
                ind = 19;
                break;

            case 30:
                ind = 25;
                break;

            case 37:
                ind = 39;
                break;

            case 100:
                ind = 26;
                break;

            case 101:
                ind = 27;
                break;

            default: ind = -1;
        }

        return ind;
    }

    /**
     * Removes the new-list entries that the current filter rejects. Walking from the end keeps the
     * indexes of entries not yet visited valid while removing. Paired devices are never filtered.
     */
    void clearFilteredDevices()
    {
        String devName;
        if(newDevices.size() > 0)
        {
            for (int ind = newDevices.size() - 1; ind >= 0; ind--)
            {
                devName = newDevices.get(ind).getDeviceName();
                if (!isDeviceAllowed(devName, newDevices.get(ind).getDeviceType()))
                {
                    SdmHandler.gLogger.putt("ClearFilterDevice.Remove:%s\n", devName);
                    newDevices.remove(ind);
                }
            }
        }

        if(filteredNewDevices.size() > 0)
        {
            for (int ind = filteredNewDevices.size() - 1; ind >= 0; ind--)
            {
                devName = filteredNewDevices.get(ind).getDeviceName();
                if (!isDeviceAllowed(devName, filteredNewDevices.get(ind).getDeviceType()))
                {
                    SdmHandler.gLogger.putt("ClearFilterDevice.Remove:%s\n", devName);
                    filteredNewDevices.remove(ind);
                }
            }
        }

        newDevicesAdapter.notifyDataSetChanged();
        newTitleView.setText(String.format("%s (%d)", getResources().getString(R.string.title_other_devices_sdm),
                newDevices.size()));

    }

    /**
     * Offers to forget a device from the paired list. A device whose database copy is connected or
     * connecting is refused with a toast. On confirmation, the device is removed from the paired
     * list by position, from the new list by address and from the database. Rows of the paired
     * list return true, so the long press counts as handled.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id)
    {
        if(pos < pairedDevices.size())
        {
            final int position = pos;
            SioDevice sioDevice = pairedDevices.get(pos);

            final String deviceAddr = sioDevice.getDeviceAddr();
            final String deviceName = sioDevice.getDeviceName();

            final SioDevice device = sioDevice;

            SioDevice originDevice = deviceDb.getDevice(deviceAddr);
            if(originDevice != null &&
              ((originDevice == null) || ((originDevice.getDeviceState() == SioDevice.STATE_CONNECTED) ||
                    (originDevice.getDeviceState() == SioDevice.STATE_CONNECTING))))
            {
                Toast.makeText(this, R.string.please_disc_dev_to_remove_it_from_list_sdm, Toast.LENGTH_LONG).show();
            }
            else
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.remove_device_from_db_sdm);
                final String message = String.format(getString(R.string.forget_this_device_sdm), deviceName, deviceAddr);
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        SdmHandler.gLogger.putt("DeviceListActivity. %s = %B\n", message, true);
                        String addr = device.getDeviceAddr();
                        // Removal uses the position captured when the dialog opened, so the paired
                        // list must not change while the dialog is shown.
                        pairedDevices.remove(position);
                        //remove from temporary found devices list (if found):
                        newDevices.remove(addr);
                        deviceDb.deleteDevice(addr);
                        pairedAdapter.notifyDataSetChanged();
                        newDevicesAdapter.notifyDataSetChanged();
                        newTitleView.setText(String.format("%s (%d)", getResources().getString(R.string.title_other_devices_sdm),
                                newDevices.size()));
                        pairedTitleView.setText(String.format("%s (%d)", getResources().getString(R.string.title_paired_devices_sdm),
                                pairedDevices.size()));
                    }
                });

                builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        SdmHandler.gLogger.putt("DeviceListActivity. %s = %B\n", message, false);
                    }
                });

                builder.show();
            }

            return true;
        }
        else
            return false;
    }


    /**
     * Renders one row per SioDevice, with mode 0 for the paired list and mode 1 for the new list.
     * The list passed in is both the ArrayAdapter's backing list and the one getView reads, so
     * callers edit it directly and then call notifyDataSetChanged.
     */
    class DeviceAdapter extends ArrayAdapter<SioDevice>
    {
        Activity activity;
        SearchableList<SioDevice> devices;
        int mode = 0;

        DeviceAdapter(Activity _activity, SearchableList<SioDevice> _devices, int _mode)
        {
            super(_activity, R.layout.device_field_sdm, _devices);
            devices = _devices;
            activity = _activity;
            mode = _mode;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            ViewHolderDL viewHolder;
            View deviceFieldView = convertView;

            // If we haven't generated a new view to work with yet, do so
            if (deviceFieldView == null)
            {

                LayoutInflater inflater = activity.getLayoutInflater();

                viewHolder = new ViewHolderDL();

                deviceFieldView = inflater.inflate(R.layout.device_field_sdm, null);
                viewHolder.nameView = (TextView) deviceFieldView.findViewById(R.id.device_name);
                viewHolder.addrView = (TextView) deviceFieldView.findViewById(R.id.device_addr);
                viewHolder.typeView = (TextView) deviceFieldView.findViewById(R.id.device_type);
                viewHolder.rssiView = (TextView) deviceFieldView.findViewById(R.id.device_rssi);
                viewHolder.snView = (TextView) deviceFieldView.findViewById(R.id.device_sn);
                deviceFieldView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolderDL) deviceFieldView.getTag();
            }

            SioDevice device = devices.get(position);
            String deviceAddr = device.getDeviceAddr();

            // prefer the database copy of the device
            SioDevice tmpDevice = deviceDb.getDevice(deviceAddr);
            if(tmpDevice != null)
            {
                device = tmpDevice;
            }
            String strDevName = device.getDeviceName();
            String sSerialNumber = device.getDeviceSN();
            boolean isActive = deviceAccessor.getActive(device);
            int deviceState = device.getDeviceState();
            int deviceType = device.getDeviceType();
            int iRSSI = device.getRSSI();

            if (deviceType == 2)            // map deviceType to string:
                viewHolder.typeView.setText(R.string.ble_sdm);
            else if (deviceType == 1)
                viewHolder.typeView.setText(R.string.spp_sdm);
            else if(deviceType == 11)
                viewHolder.typeView.setText(R.string.hid_sdm);
            else if (deviceType == 4)
                viewHolder.typeView.setText(R.string.usb_sdm);
            else if (deviceType == 5)
                viewHolder.typeView.setText(R.string.llrp_sdm);
            else
                viewHolder.typeView.setText("");

            boolean btEnabled = false;

            // -1 means no reading, so the RSSI text is not set for such rows.
            if(iRSSI != -1)
            {
                viewHolder.rssiView.setText(String.format(getString(R.string.rssi__db_sdm), iRSSI));
            }

            // If the device has not been named...
            if (strDevName == null)
            {
                // ...set its name appropriately
                viewHolder.nameView.setText(R.string.name_not_detected_sdm);

            } else
            {
                viewHolder.nameView.setText(strDevName);
            }

            // Display the device address
            viewHolder.addrView.setText(deviceAddr);

            // Green and red are drawn only while this state is above 0; a state of 0 or -1 keeps
            // the base colours.
            btEnabled = UtilsSDM.getBluetoothState(DeviceListActivity.this) > 0;

            SioDeviceExt extDevice = extendedDevices.get(deviceAddr);

            if (deviceAddr != null)
            {
                // color by database state, recent discovery and connection state
                if(this.mode == 0)
                {
                    // Later steps override earlier ones. Example: a stored device (black) seen 1 s
                    // ago with Bluetooth on turns green; if its state is 3 it turns red instead;
                    // and if its address equals remoteAddress it ends up blue. Active devices are
                    // also drawn in bold.
                    if(deviceDb.getDevice(deviceAddr) != null)
                    {
                        viewHolder.nameView.setTextColor(Color.BLACK);
                        viewHolder.typeView.setTextColor(Color.BLACK);
                    }
                    else
                    {
                        viewHolder.nameView.setTextColor(Color.DKGRAY);
                        viewHolder.typeView.setTextColor(Color.DKGRAY);
                    }

                    if(extDevice != null && btEnabled && (System.currentTimeMillis() < extDevice.lastSeen + 3000))
                    {
                        viewHolder.nameView.setTextColor(Color.GREEN);
                        viewHolder.typeView.setTextColor(Color.GREEN);
                    }

                    if(isActive)
                    {
                        viewHolder.nameView.setTypeface(null, Typeface.BOLD);
                        viewHolder.typeView.setTypeface(null, Typeface.BOLD);
                    }

                    if(deviceState == 3 && btEnabled)
                    {
                        viewHolder.nameView.setTextColor(Color.RED);
                        viewHolder.typeView.setTextColor(Color.RED);
                    }
                }
                else if(this.mode == 1)
                {
                    // New-list rows are green within 3 seconds of their last sighting and black
                    // otherwise; the repaint from startDiscoverTimer once a second lets the colour
                    // fall back.
                    if(extDevice != null && btEnabled)
                    {
                        if(System.currentTimeMillis() < extDevice.lastSeen + 3000)
                        {
                            viewHolder.nameView.setTextColor(Color.GREEN);
                            viewHolder.typeView.setTextColor(Color.GREEN);
                        }
                        else
                        {
                            viewHolder.nameView.setTextColor(Color.BLACK);
                            viewHolder.typeView.setTextColor(Color.BLACK);
                        }
                    }
                    else
                    {
                        viewHolder.nameView.setTextColor(Color.BLACK);
                        viewHolder.typeView.setTextColor(Color.BLACK);
                    }
                }

                if(deviceAddr.equals(remoteAddress))
                {
                    viewHolder.nameView.setTextColor(Color.BLUE);
                    viewHolder.typeView.setTextColor(Color.BLUE);
                }

                viewHolder.addrView.setText(deviceAddr);
            } else
            {
                viewHolder.addrView.setText(R.string.address_not_detected_sdm);
            }

            if (sSerialNumber != null)
            {
                viewHolder.snView.setText(sSerialNumber);
            }
            else
            {
                viewHolder.snView.setText("");
            }

            viewHolder.snView.setText(devices.get(position).getDeviceSN());

            return deviceFieldView;
        }
    }

    /**
     * Caches the five text views of a row so that recycled rows skip findViewById.
     */
    static class ViewHolderDL
    {
        TextView nameView;
        TextView addrView;
        TextView typeView;
        TextView rssiView;
        TextView snView;
    }

    /**
     * Pairs a device with the time, in milliseconds, it was last reported during the current scan;
     * toString gives the device address, or an empty string when no device is held.
     */
    class SioDeviceExt
    {
        public SioDevice device;
        public long lastSeen;

        SioDeviceExt(SioDevice _dev, long _seenTime)
        {
            device = _dev;
            lastSeen = _seenTime;
        }

        @Override
        public String toString()
        {
            if(device != null)
                return device.getDeviceAddr();

            return "";
        }
    }

    /**
     * Schedules the end of the filter icon flash 1500 ms later. The posted runnable restores the
     * icon to on or off and cancels the whole Timer. With the 1 ms period several runs may come
     * first, each posting the same restore. filterTimer must already exist, as addFilterAddress
     * ensures, and a scheduling failure is only logged.
     */
    public void startFilterTimer()
    {
        filterTimerScheduled = true;
        filterTimerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                uiHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setFilterMode(filterEnabled ? 1 : 0);
                        stopFilterTimer();
                        filterTimer.cancel();
                        filterTimer.purge();
                    }
                });
            }
        };
        try
        {
            SdmHandler.gLogger.putt("DeviceListActivity schedule timer\n");
            filterTimer.schedule(filterTimerTask, 1500, 1);
        }
        catch (Exception e)
        {
            SdmHandler.gLogger.putt("doTimerTask_check: Exception: %s\n", e.getMessage());
        }
    }

    /**
     * Records each filtered address once per scan. The first new address while no flash is running
     * switches the icon to mode 2 and starts the timer that switches it back; a repeated address
     * or a running flash changes nothing.
     */
    private void addFilterAddress(String address)
    {
        int ind = filteredAddresses.indexOf(address);
        boolean newDevice = false;

        if(ind == -1)
        {
            filteredAddresses.add(address);
            newDevice = true;
            SdmHandler.gLogger.putt("DeviceListActivity. Add device in filter: %s\n", address);
        }

        if(!filterTimerScheduled && newDevice)
        {
            setFilterMode(2);
            filterTimer = new Timer();
            startFilterTimer();
        }
    }

    /**
     * Clears the scheduled flag and cancels the task; the callers cancel the Timer itself.
     */
    public void stopFilterTimer()
    {
        filterTimerScheduled = false;
        if(filterTimerTask != null)
        {
            filterTimerTask.cancel();
        }
    }

    /**
     * Reads the platform status_bar_height dimension; the result is 0 when that resource is not
     * found.
     */
    public int getStatusBarHeight()
    {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Hands the animation start to updateHandler from a short-lived thread; the handler runs it on
     * the UI thread.
     */
    private void startUpdateThread()
    {
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                //Send a message to start.
                Message message = updateHandler.obtainMessage();
                updateHandler.sendMessage(message);
            }
        };
        Thread mythread = new Thread(runnable);
        mythread.start();
    }

    /**
     * Moves the filter on or off label from its place toward the middle of the screen while
     * growing it from 10% to full size over 700 ms. After 3000 ms it runs the reverse move and
     * shrink over 700 ms. The label is visible only while the animation runs.
     */
    private void showFilterAnimation()
    {

        TextView label = (TextView)findViewById(R.id.title_filter_on);
        if(filterEnabled)
            label.setText(R.string.filtering_on_sdm);
        else
            label.setText(R.string.filtering_off_sdm);

        label.setVisibility(View.INVISIBLE);
        FrameLayout layout = (FrameLayout)findViewById(R.id.parent_frame_layout);
        DisplayMetrics matrix = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(matrix);

        // Worked example: for a 1080×1920 screen, a 1080×1776 layout, a 72-pixel status bar and a
        // 300×60 label at (0, 200), topMargin is 36 and bottomMargin 108. Then toX = 540 - 0 - 150
        // = 390 and toY = 960 - 30 + 108 = 1038, which become 390 and 838 after subtracting the
        // label's position.
        int topMargin = (matrix.heightPixels - layout.getMeasuredHeight() - getStatusBarHeight()) / 2;
        int bottomMargin = matrix.heightPixels - layout.getMeasuredHeight() - topMargin;
        int toX = (matrix.widthPixels / 2) - ((matrix.widthPixels - layout.getMeasuredWidth()) / 2) - (label.getMeasuredWidth() / 2);
        int toY = (matrix.heightPixels / 2) - (label.getMeasuredHeight() / 2) + bottomMargin;
        int[] pos = new int[2];
        label.getLocationOnScreen(pos);
        label.getWidth();

        int fromX = 0;
        int fromY = 0;
        toX -= pos[0];
        toY -= pos[1];

        TranslateAnimation mTranslateAnimTo = new TranslateAnimation(Animation.ABSOLUTE, fromX,
                Animation.ABSOLUTE, toX,
                Animation.ABSOLUTE, fromY,
                Animation.ABSOLUTE, toY);
        TranslateAnimation mTranslateAnimFrom = new TranslateAnimation(Animation.ABSOLUTE, fromX,
                Animation.ABSOLUTE, -toX,
                Animation.ABSOLUTE, fromY,
                Animation.ABSOLUTE, -toY);
        ScaleAnimation mScaleAnimTo = new ScaleAnimation(
                0.1f,
                1.0f,
                0.1f,
                1.0f);
        ScaleAnimation mScaleAnimFrom = new ScaleAnimation(
                1.0f,
                0.1f,
                1.0f,
                0.1f);

        // true makes all parts share one interpolator; the transforms combine, so the delayed
        // reverse parts undo the first translation and bring the label back to its start position.
        AnimationSet set = new AnimationSet(true);
        mTranslateAnimTo.setDuration(700);
        mScaleAnimTo.setDuration(700);
        mTranslateAnimFrom.setStartOffset(3000);
        mScaleAnimFrom.setStartOffset(3000);
        mTranslateAnimFrom.setDuration(700);
        mScaleAnimFrom.setDuration(700);

        set.addAnimation(mTranslateAnimTo);
        mTranslateAnimTo.setFillAfter(true);
        set.addAnimation(mScaleAnimTo);
        mScaleAnimTo.setFillAfter(true);
        set.addAnimation(mTranslateAnimFrom);
        mTranslateAnimFrom.setFillAfter(true);
        set.addAnimation(mScaleAnimFrom);
        mTranslateAnimFrom.setFillAfter(true);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                label.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                label.setVisibility(View.INVISIBLE);
            }
        });
        label.startAnimation(set);
    }

    /**
     * BLE scan results take the same path as classic discovery results.
     */
    @Override
    public void onFoundDeviceBLE(BluetoothDevice device, int rssi)
    {
        handleFoundBluetoothDevice(device, rssi);
    }

    /**
     * Acts only when classic discovery is not running, since otherwise classic discovery's finish
     * broadcast decides. If classic discovery ended earlier during this BLE scan, it is restarted;
     * otherwise the screen returns to idle.
     */
    @Override
    public void onScanFinishedBLE()
    {
        if (bluetoothAdapter != null && !bluetoothAdapter.isDiscovering())
        {
            if(restartDiscovery)
            {
                bluetoothAdapter.startDiscovery();
            }
            else
            {
                if(reason == -1)
                    setTitle(getResources().getString(R.string.select_device_sdm));
                else
                    setTitle(title);
                scanButton.setText(getResources().getString(R.string.button_scan_sdm));
                discoveryState = BluetoothAdapter.STATE_DISCONNECTED;
                resetScanState(true);
            }
        }
    }

    @Override
    public void onErrorDiscoverBLE(String strError)
    {

    }

/*===============================================================================
 *	REQUEST PERMISSION
 *===============================================================================*/

    // id to identify a Location request
    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * Requests the Location permission.
     */
    public void requestLocationPermission() {
        // The answer arrives in onRequestPermissionsResult; the counter only feeds the log.
        permissionRequestCount++;
        SdmHandler.gLogger.putt("DeviceListActivity.requestLocationPermissions: %d\n", permissionRequestCount);

        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                PERMISSION_REQUEST_CODE);
    }

    /**
     * Callback received when a permissions request has been completed.
     * If the permission has been granted, device discovery starts,
     * otherwise the user is informed that location permission has not been granted.
     *
     * @param requestCode  Request code
     * @param permissions  Permission array
     * @param grantResults Permission result
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults)
    {
        // An empty grantResults array, which the platform sends when the request is interrupted,
        // is ignored.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0)
        {
            // Received permission result for location permission. Check if the permission has been granted
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                // Location permission has been granted, start discover devices.
                SdmHandler.gLogger.putt("DeviceListActivity.onRequestPermissionsResult.PERMISSION_GRANTED\n");

                int btState = UtilsSDM.getBluetoothState(getApplicationContext());
                if(btState == 1)
                {
                    doDiscovery2();
                }
                else
                {
                    resumeDiscoveryWhenEnabled = true;
                }
            }
            else
            {
                // Permission denied: show a rationale with a retry button,
                // or a SnackBar leading to the app settings.
                SdmHandler.gLogger.putt("DeviceListActivity.onRequestPermissionsResult.PERMISSION_DENIED\n");
                // shouldShowRequestPermissionRationale returns false after a permanent denial, so
                // in that case the settings route is offered instead of a retry.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION))
                {
                    String message = getString(R.string.location_permission_is_needed_sdm);
                    SdmHandler.gLogger.putt(String.format("DeviceListActivity.onRequestPermissionsResult.%s\n", message));
                    Snackbar.make(scanButton, message, Snackbar.LENGTH_LONG)
                            .setAction("GRANT", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    SdmHandler.gLogger.putt("onRequestPermissionsResult.Snackbar.onClick\n");
                                    requestLocationPermission();
                                }
                            }).show();
                }
                else
                {
                    showNoLocationPermissionSnackbar();
                }
            }

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Display a SnackBar with an explanation and a button that opens the app settings.
     */
    public void showNoLocationPermissionSnackbar() {
        SdmHandler.gLogger.putt("DeviceListActivity.showNoLocationPermissionSnackbar\n");
        Snackbar.make(scanButton, R.string.location_permission_not_granted_sdm,
                Snackbar.LENGTH_LONG)
                .setAction("SETTINGS", new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        SdmHandler.gLogger.putt("showNoLocationPermissionSnackbar.Snackbar.onClick\n");
                        openAppSettings();
                        Toast.makeText(getApplicationContext(),
                                R.string.open_permission_and_grant_location_permission_to_disc_ble_sdm,
                                Toast.LENGTH_LONG).show();
                    }
                })
                .show();
    }

    /**
     * Opens the APP info page to allow the user to set permissions.
     */
    public void openAppSettings() {
        // Uses PERMISSION_REQUEST_CODE so that returning from the settings page goes through
        // onActivityResult, which scans if Bluetooth is on.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, PERMISSION_REQUEST_CODE);
    }

    /**
     * Receives the connection-state local broadcast registered in onCreate and passes on its
     * address and state extras.
     */
    class SdmBcastReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if(action.equals("com.garrobex.serialdevicemanager.action.SDM_MESSAGE_CONNECTION_STATE"))
            {
                String address = intent.getStringExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS");
                int connState = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_STATE", 0);
                onConnectionStateChanged(address, connState);
            }
        }
    }
    /**
     * Only repaints. getView reads the state from the deviceDb copy of each device, so row colours
     * follow connection changes without the list itself being edited.
     */
    private void onConnectionStateChanged(String address, int connState)
    {
        pairedAdapter.notifyDataSetChanged();
    }
}
