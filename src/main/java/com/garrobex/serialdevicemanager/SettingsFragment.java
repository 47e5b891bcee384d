/*
 * Builds a settings screen for one serial device from a preference XML, fills it from that
 * device's stored ScannerParams, and hides or reshapes the items that the detected scanner type
 * does not use. In onCreate the device is looked up by the address argument, its params are pushed
 * into the widgets, the layout is pruned, and summaries are refreshed; later edits arrive through
 * onSharedPreferenceChanged. savePreferencesToDeviceDb reads every widget back, reverses the
 * per-type power offsets, writes the result into ScannerParams and the device list, and pushes
 * settings to a connected device. Tag write, lock and monitor actions launch separate activities
 * and finish in onActivityResult, while a static Handler reaches the live fragment through
 * currentInstance.
 */
package com.garrobex.serialdevicemanager;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import com.garrobex.bluetoothlib.BluetoothThread;
import com.garrobex.loggerlib.Logger;
import com.garrobex.loggerlib.LoggerSinglton;
import com.garrobex.scanners.Constants;
import com.garrobex.scanners.ScannerHandler;
import com.garrobex.scanners.ScannerParams;
import com.garrobex.serialdevicemanager.bluetoothspp.DeviceHandler;
import com.garrobex.serialdevicemanager.devicemanager.ConstantsSdm;
import com.garrobex.serialdevicemanager.devicemanager.DeviceListSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;
import com.garrobex.serialdevicemanager.settings.RS4ContactlessConfigSettingsActivitySDM;
import com.garrobex.serialdevicemanager.utilssio.androidprocesses.DeviceAbilityChecker;

public class SettingsFragment extends PreferenceFragment
		implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Preference keys used both for findPreference and as SharedPreferences keys. Each must match
     * a key in R.xml.pref_sdm, because onCreate casts the lookup result straight into a field and
     * later calls methods on it; a missing key leaves that field null.
     */
    public static String actionByteKey="pref_action_byte";
    public static String startFlagKey="pref_start_flag";

    public static String tagTypeKey="pref_tag_type";
    public static String unitTypeKey="pref_unit_type";
    public static String roundDownEnableKey="pref_round_down_enable";
    public static String roundDownValueKey="pref_round_down_value";
    public static String epcPostKey="pref_epc_post";
    public static String byteOrderPostKey = "pref_byte_order_post";
    public static String tidPostKey="pref_tid_post";
    public static String utidoPostKey="pref_utido_post";
    public static String userDataPostKey="pref_user_data_post";
    public static String userDataSizeKey="pref_user_data_size";
    public static String userDataPagesKey="pref_user_data_pages";
    public static String ndefReadKey="pref_ndef_read";
    public static String separatorKey="pref_separator";
    public static String rssiPostKey="pref_rssi_post";
    public static String rawModeKey="pref_raw_mode";
    public static String enableBeepKey="pref_enable_beep";
    
    public static String constantReadModeKey="pref_constant_read_mode";
    public static String scanningTimeKey="pref_scanning_time";
    public static String streamMonitorTimeKey = "pref_stream_monitor_time";
	public static String packetByTimerModeKey = "pref_packet_by_timer_mode";
	public static String sdmRs4ContactlessConfigKey = "pref_sdm_rs4_contactless_config";
	public static String sdmRs4CsnCredentialFormatKey = "pref_sdm_rs4_csn_credential_format";
	
    public static String intervalTimeKey="pref_interval_time";
   
	public static String readerPowerKey="pref_reader_power";
    public static String scanfobModeKey="pref_scanfob_mode";
    
    public static String writeEpcKey="pref_write_epc";
    public static String writeUserDataKey="pref_write_user_data";
    public static String lockTagKey="pref_lock_tag";
    public static String writeNdefKey="pref_write_ndef";
    
    public static String setupScannerKey="pref_setup_scanner";
    public static String enableBattKey="pref_enable_batt";
    public static String autoreconnectKey="pref_autoreconnect";
    public static String batchModeKey="pref_batch_mode";
    public static String autoclearBatchKey="pref_autoclear_batch";
    public static String setupTimeKey="pref_setup_time";
    public static String showUnitTypeKey="pref_show_unit_type";
    public static String showMonitorScanKey="pref_show_monitor_scan";
    public static String autoOffTimeKey="pref_auto_off_time";
    public static String rfidOrBarcodeKey="pref_rfid_or_barcod";

    public static String enableRtsKey="pref_enable_rts";
    public static String disableRtsKey="pref_disable_rts";
    public static String pulseRtsKey="pref_pulse_rts";
    public static String pulseTimeRtsKey="pref_pulse_time_rts";
    public static String fixedNumberOfDigitsKey = "pref_fixed_number_of_digits";

	/**
	 * The fragment the static handler talks to. It is set near the end of onCreate and cleared in
	 * onDestroy, so only the most recently created fragment receives messages, and messages sent
	 * while none exists are dropped.
	 */
	private static SettingsFragment currentInstance = null;

	/**
	 * Built with the no-argument Handler constructor, so it delivers on the Looper of the thread
	 * that first loads this class. Codes: 1 (write result) and 4 (lock result) are logged and
	 * close the progress dialog; 2 shows a toast with address and message; 3 opens or updates the
	 * please-wait spinner. Other codes are ignored.
	 */
	private static final Handler handler = new Handler() {
		@Override public void handleMessage(Message msg) {
			// Results can arrive after onDestroy, when there is no fragment whose activity could
			// host a toast or dialog, so the message is discarded instead.
			if (currentInstance == null) {
				return;
			}
			switch(msg.what) {
				case 	1:
					Bundle data = msg.getData();
					String address = data.getString("address");
					int command = data.getInt("command");
					int iResult = data.getInt("result");
					Logger logger = LoggerSinglton.getInstance();
					logger.putt("DeviceSettingsActivity.Handler.[MSG_RESULT_WRITE_TAG] Addr:%s  Cmd:%d Result:%d\n",
							address,command,iResult);
					// Command 3 only dismisses a dialog that is currently showing, so a result
					// with no open dialog just ends up in the log.
					currentInstance.showProgress(3,"","");
					break;
				case 2:
					data = msg.getData();
					address = data.getString("address");
					String message = data.getString("message");
					currentInstance.showMessage(address,message);
					break;
				case	3:
					// Command 2 reuses a showing dialog and only swaps its message, so repeated
					// wait messages do not stack dialogs.
					currentInstance.showProgress(2,"",
							currentInstance.getString(R.string.please_wait));
					break;
				case 	4:
					data = msg.getData();
					int result = data.getInt("result");
					Logger slogger = LoggerSinglton.getInstance();
					slogger.putt("DeviceSettingsActivity.Handler.[MSG_RESULT_LOCK_TAG] Result:%d\n",
							result);
					currentInstance.showProgress(3,"","");
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Taken from the SdmHandler singleton in onCreate; it carries every device command this screen
	 * issues: constant read on and off, EPC, user data and NDEF writes, tag lock and pushing the
	 * scanner settings.
	 */
	DeviceHandler deviceHandler;

	private CheckBoxPreference batchModeBox;
	private CheckBoxPreference showUnitTypeBox;
	private CheckBoxPreference autoclearBatchBox;
	private CheckBoxPreference setupTimeBox;

    /**
     * Timing seek bars whose int values are kept under the same keys in SharedPreferences and
     * copied to and from the rfid_scanning_time and rfid_interval_time fields of ScannerParams.
     */
    private TimingSeekBarPreference scanningTimeSeekBar;
    private TimingSeekBarPreference intervalTimeSeekBar;
    private StreamMonitorSeekBarPreference streamMonitorSeekBar;
    private PacketByTimerSeekBarPreference packetByTimerSeekBar;

	private PowerSeekBarPreference powerSeekBar;
	private ListPreferenceShowValueInSummary   scanfobModeList;
    private ListPreferenceShowValueInSummary   autoOffTimeList;
    private ListPreferenceShowValueInSummary   rfidOrBarcodeList;
    private ListPreferenceShowValueInSummary   byteOrderList;

	private Preference writeEpcPref;
    private Preference writeUserDataPref;
    private Preference lockTagPref;
    private Preference writeNdefPref;
    private Preference setupScannerPref;

	private Preference enableRtsPref;
	private Preference disableRtsPref;
	private Preference pulseRtsPref;
	private EditTextPreference pulseTimeRtsEdit;

	private EditTextPreference fixedDigitsEdit;

	/**
	 * Copied from the SioDevice in onCreate, not from the argument; it identifies the device in
	 * every handler call and filters the connection broadcasts in SdmBcastReceiver.
	 */
	private String deviceAddress;

	/**
	 * At most one dialog at a time, created and replaced by showProgress and dismissed and cleared
	 * in onDestroy.
	 */
	ProgressDialog progressDialog;

	Preference monitorScanPref;

	IntentFilter connectionFilter;

	private ListPreferenceShowValueInSummary actionByteList;
	private ListPreferenceShowValueInSummary startByteList;
	private ListPreferenceShowValueInSummary tagTypeList;
	private ListPreferenceShowValueInSummary unitTypeList;
	private ListPreferenceShowValueInSummary epcPostList;
	private ListPreferenceShowValueInSummary tidPostList;
	private ListPreferenceShowValueInSummary utidoPostList;
	private ListPreferenceShowValueInSummary userDataPostList;
	private ListPreferenceShowValueInSummary userDataSizeList;
	private PagesSeekBarPreference pagesSeekBar;
	private ListPreferenceShowValueInSummary delimiterList;
	private ListPreferenceShowValueInSummary roundDownValueList;
	private CheckBoxPreference rssiPostBox;
	private CheckBoxPreference rawModeBox;
	private CheckBoxPreference beepBox;
	private CheckBoxPreference roundDownEnableBox;
	private Preference contactlessConfigPref;
	private ListPreferenceShowValueInSummary csnCredentialFormatList;
	private CheckBoxPreference constantReadBox;

	/**
	 * The device record and its params, resolved once in onCreate. scannerParams is the same
	 * object the device returned, and savePreferencesToDeviceDb edits it in place before storing
	 * it again.
	 */
	SioDevice device;
	ScannerParams scannerParams;
	DeviceListSingleton deviceList;
	SdmHandler sdmHandler;

	boolean pendingWrite = false;

	private String deviceName = null;

	/**
	 * True when the device reports type 2; together with the name it selects scannerType and
	 * decides whether the scanner counts as RFID in configurePreferencesForScanner.
	 */
	boolean deviceTypeTwo = false;
	/**
	 * Stays 0 until onCreate sets it from ScannerHandler.detectScannerType; most layout, power and
	 * save decisions below switch on this number.
	 */
	int scannerType = 0;

	/**
	 * Title for the power seek bar; updatePowerPreference replaces it with a resource string
	 * chosen by device name before it is shown.
	 */
	String power_value_label = "Reader power"; //default value

	SdmBcastReceiver connectionReceiver = null;

	/**
	 * Stores the address in the fragment arguments so it survives recreation; onCreate reads it
	 * back under the same "deviceAddress" key and expects DeviceListSingleton to hold a device for
	 * it.
	 */
	public static SettingsFragment newInstance(String address) {
		SettingsFragment f = new SettingsFragment();

		Bundle args = new Bundle();
		args.putString("deviceAddress", address);
		f.setArguments(args);

		return f;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Order matters here: the XML must be loaded before any findPreference, applyScannerParams
		// must run before configurePreferencesForScanner because the latter reads values it sets
		// on epcPostList and scanfobModeList, and summaries are refreshed last so only items left
		// in the pruned tree are touched.
		Bundle b = getArguments();
		String address = b.getString("deviceAddress");
		deviceList = DeviceListSingleton.getInstance();
		device = deviceList.getDevice(address);
		scannerParams = device.getScannerParams();
		deviceName = device.getDeviceName();
		this.deviceAddress = device.getDeviceAddr();
		sdmHandler = SdmSingleton.getInstance();
		deviceHandler = sdmHandler.getDeviceHandler();


        // The subtitle shows the device name and connection state together; SdmBcastReceiver
        // redraws it when the state changes later.
        updateActionBar(device);

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.pref_sdm);

		actionByteList = (ListPreferenceShowValueInSummary) findPreference(actionByteKey);
		startByteList = (ListPreferenceShowValueInSummary) findPreference(startFlagKey);

        tagTypeList = (ListPreferenceShowValueInSummary) findPreference(tagTypeKey);
		unitTypeList = (ListPreferenceShowValueInSummary) findPreference(unitTypeKey);
		roundDownEnableBox = (CheckBoxPreference) findPreference(roundDownEnableKey);
		roundDownValueList = (ListPreferenceShowValueInSummary) findPreference(roundDownValueKey);

		epcPostList = (ListPreferenceShowValueInSummary) findPreference(epcPostKey);

		byteOrderList = (ListPreferenceShowValueInSummary) findPreference(byteOrderPostKey);

		tidPostList = (ListPreferenceShowValueInSummary) findPreference(tidPostKey);
		utidoPostList = (ListPreferenceShowValueInSummary) findPreference(utidoPostKey);
		userDataPostList = (ListPreferenceShowValueInSummary) findPreference(userDataPostKey);
		userDataSizeList = (ListPreferenceShowValueInSummary) findPreference(userDataSizeKey);
		pagesSeekBar =   (PagesSeekBarPreference) findPreference(userDataPagesKey);
		delimiterList = (ListPreferenceShowValueInSummary) findPreference(separatorKey);
		scanfobModeList = (ListPreferenceShowValueInSummary) findPreference(scanfobModeKey);
		autoOffTimeList = (ListPreferenceShowValueInSummary) findPreference(autoOffTimeKey);
		rawModeBox = (CheckBoxPreference) findPreference(rawModeKey);
		rssiPostBox = (CheckBoxPreference) findPreference(rssiPostKey);
		beepBox = (CheckBoxPreference) findPreference(enableBeepKey);
		contactlessConfigPref = findPreference(sdmRs4ContactlessConfigKey);
		csnCredentialFormatList = (ListPreferenceShowValueInSummary) findPreference(sdmRs4CsnCredentialFormatKey);
		constantReadBox = (CheckBoxPreference) findPreference(constantReadModeKey);
		scanningTimeSeekBar =   (TimingSeekBarPreference) findPreference(scanningTimeKey);
		intervalTimeSeekBar =  (TimingSeekBarPreference) findPreference(intervalTimeKey);
		streamMonitorSeekBar = (StreamMonitorSeekBarPreference) findPreference(streamMonitorTimeKey);
		packetByTimerSeekBar =  (PacketByTimerSeekBarPreference) findPreference(packetByTimerModeKey);
		powerSeekBar =   (PowerSeekBarPreference) findPreference(readerPowerKey);

		writeEpcPref = (Preference) findPreference(writeEpcKey);
		writeUserDataPref = (Preference) findPreference(writeUserDataKey);
		lockTagPref = (Preference) findPreference(lockTagKey);
		writeNdefPref = (Preference) findPreference(writeNdefKey);

		setupScannerPref = (Preference) findPreference(setupScannerKey);

		fixedDigitsEdit = (EditTextPreference)findPreference(fixedNumberOfDigitsKey);

		//RTS line
		enableRtsPref = (Preference) findPreference(enableRtsKey);
		disableRtsPref = (Preference) findPreference(disableRtsKey);
		pulseRtsPref = (Preference) findPreference(pulseRtsKey);
		pulseTimeRtsEdit = (EditTextPreference) findPreference(pulseTimeRtsKey);



		rfidOrBarcodeList = (ListPreferenceShowValueInSummary) findPreference(rfidOrBarcodeKey);

		// The connection state is checked once here; a later connection only redraws the subtitle,
		// so this item stays disabled until the screen is rebuilt.
		if(device.getDeviceState() != SioDevice.STATE_CONNECTED)
			setupScannerPref.setEnabled(false);
		//batch mode option
		batchModeBox = (CheckBoxPreference) findPreference(batchModeKey);
		showUnitTypeBox  = (CheckBoxPreference) findPreference(showUnitTypeKey);
		autoclearBatchBox  = (CheckBoxPreference) findPreference(autoclearBatchKey);
		setupTimeBox  = (CheckBoxPreference) findPreference(setupTimeKey);


		// Reset before the test so the flag reflects only the current device's type.
		deviceTypeTwo = false;
		if( device.getDeviceType() == 2)
			deviceTypeTwo = true;
		// Every later per-type branch keys off this number, so it has to be known before
		// applyScannerParams and configurePreferencesForScanner run.
		scannerType = ScannerHandler.detectScannerType(deviceName,deviceTypeTwo);




		// Opens RS4ContactlessConfigSettingsActivitySDM with this device's address. Returning
		// false reports the click as not consumed, so any default click action of the preference
		// still runs.
		contactlessConfigPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				openRs4ConfigActivity(deviceAddress);
				return false;
			}

		});

        applyScannerParams(scannerParams);
        configurePreferencesForScanner(deviceName,scannerParams);
        // Set only after the layout is built and filled, so handler messages that arrive earlier
        // are dropped rather than touching half-built state.
        currentInstance=this;
		updateSummariesRecursive(getPreferenceScreen());

		//Setup the Monitor Scan preferences
		monitorScanPref = findPreference(showMonitorScanKey);
		if (monitorScanPref != null) {
			// Load saved value
			Context context = getActivity().getApplicationContext();
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
			String savedTag = sharedPref.getString("heartbeat_tag", "");

			// Display saved value as summary
			monitorScanPref.setSummary(savedTag);

			// Set click listener to open the monitor screen
			monitorScanPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					openMonitorEpcActivity();
					return true;
				}
			});
		}
		// Set apart from the recursive pass because updateSummary handles only list and edit-text
		// items, not the stream monitor seek bar.
		updateStreamMonitorSummary(streamMonitorSeekBar);


		// Registered through LocalBroadcastManager, so only in-process broadcasts with this action
		// reach it; onDestroy unregisters the same receiver.
		connectionFilter = new IntentFilter("com.garrobex.serialdevicemanager.action.SDM_MESSAGE_CONNECTION_STATE");
		connectionReceiver = new SdmBcastReceiver();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				connectionReceiver,
				connectionFilter);

    }

	/**
	 * Starts the contactless config screen for the given address; no result is expected, so
	 * nothing on this screen is updated when it closes.
	 */
	public void openRs4ConfigActivity(String address) {
		Intent intent = new Intent(getActivity(), RS4ContactlessConfigSettingsActivitySDM.class);
		intent.putExtra("deviceAddress", address);
		startActivity(intent);
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Builds the subtitle from the device name in opaque green, a space, and the bracketed state
     * name from BluetoothThread.getStateName. The host is cast to AppCompatActivity, so this
     * fragment must live in one that has a support action bar.
     */
    private void updateActionBar(SioDevice device) {
    	ActionBar actionBar = ((AppCompatActivity)this.getActivity()).getSupportActionBar();

    	String str = String.format("%s",device.getDeviceName());
	    Spannable sb = new SpannableString(str);
	    sb.setSpan(new ForegroundColorSpan(0xFF00FF00), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

	    str = String.format("[%s]",BluetoothThread.getStateName(device.getDeviceState()));
	    SpannableStringBuilder  ssb = new SpannableStringBuilder(str) ;
	    ssb.setSpan(new AbsoluteSizeSpan(8), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    Spanned cs3 = (Spanned) TextUtils.concat(sb, " ", str);
	    actionBar.setSubtitle(cs3);
    }
    

    /**
     * Copies a ScannerParams record into the widgets after logging each field. Some widgets share
     * one field: tagTypeList and unitTypeList both take tag_type, and batchModeBox and
     * showUnitTypeBox both take batch_mode, so whichever the layout keeps shows the value. It also
     * normalises auto_off_time, RS4PACSCredentialFormat and fixed_number_digits in place on the
     * passed object, so the change check in savePreferencesToDeviceDb compares against the
     * adjusted values.
     */
    public void applyScannerParams(ScannerParams scannerParams)
    {
		SdmHandler.gLogger.putt("SettingsFragment.initPrefWithInitialValues.  tag_type or unit_type = %s\n", scannerParams.tag_type);
		SdmHandler.gLogger.putt("SettingsFragment.initPrefWithInitialValues.  epc_posting_format = %s\n",scannerParams.epc_posting_format);
		SdmHandler.gLogger.putt("SettingsFragment.initPrefWithInitialValues.  byte order = %s\n",scannerParams.byteOrderPost);
		SdmHandler.gLogger.putt("SettingsFragment.initPrefWithInitialValues.  tid_posting_format = %s\n",scannerParams.tid_posting_format);
		SdmHandler.gLogger.putt("SettingsFragment.initPrefWithInitialValues.  utidu_posting_format = %s\n",scannerParams.utidu_posting_format);
		SdmHandler.gLogger.putt("SettingsFragment.initPrefWithInitialValues.  userdata_posting_format = %s\n",scannerParams.userdata_posting_format);
		SdmHandler.gLogger.putt("SettingsFragment.initPrefWithInitialValues.  userdata_size = %s\n",scannerParams.userdata_size);
		SdmHandler.gLogger.putt("SettingsFragment.initPrefWithInitialValues.  rfid_delimiter = %s\n",scannerParams.rfid_delimiter);
		SdmHandler.gLogger.putt("SettingsFragment.initPrefWithInitialValues.  rfid_rssi_post = %b\n",scannerParams.rfid_rssi_post);
		SdmHandler.gLogger.putt("SettingsFragment.initPrefWithInitialValues.  rfid_constant_read = %b\n",scannerParams.rfid_constant_read);
		SdmHandler.gLogger.putt("SettingsFragment.initPrefWithInitialValues.  rfid_scanning_time = %d\n",scannerParams.rfid_scanning_time);
		SdmHandler.gLogger.putt("SettingsFragment.initPrefWithInitialValues.  rfid_interval_time = %d\n",scannerParams.rfid_interval_time);
		SdmHandler.gLogger.putt("SettingsFragment.initPrefWithInitialValues.  rfid_reader_power = %d\n",scannerParams.rfid_reader_power);
		SdmHandler.gLogger.putt("SettingsFragment.initPrefWithInitialValues.  bRawMode = %b\n",scannerParams.bRawMode);
		SdmHandler.gLogger.putt("SettingsFragment.initPrefWithInitialValues.  bBeep = %b\n",scannerParams.bBeep);
		SdmHandler.gLogger.putt("SettingsFragment.initPrefWithInitialValues.  StartByte = %d\n",scannerParams.iStartByte);
		SdmHandler.gLogger.putt("SettingsFragment.initPrefWithInitialValues.  ActionByte = %d\n",scannerParams.iActionByte);
		SdmHandler.gLogger.putt("SettingsFragment.initPrefWithInitialValues.  scanfob mode = %s\n",scannerParams.rfid_scanfob_nfc_mode);
		SdmHandler.gLogger.putt("SettingsFragment.initPrefWithInitialValues.  batch_mode or show_unit_type = %B\n",scannerParams.batch_mode);
		SdmHandler.gLogger.putt("SettingsFragment.initPrefWithInitialValues.  autoclear_batch = %B\n",scannerParams.autoclear_batch);
		SdmHandler.gLogger.putt("SettingsFragment.initPrefWithInitialValues.  setup_time = %B\n",scannerParams.setup_time);
		SdmHandler.gLogger.putt("SettingsFragment.initPrefWithInitialValues.  stream_monitor_time = %d\n",scannerParams.stream_monitor_time);
		SdmHandler.gLogger.putt("SettingsFragment.initPrefWithInitialValues.  packet_by_timer = %d\n",scannerParams.packet_by_timer);
		SdmHandler.gLogger.putt("SettingsFragment.initPrefWithInitialValues.  auto_off_time = %d\n",scannerParams.auto_off_time);
		SdmHandler.gLogger.putt("SettingsFragment.initPrefWithInitialValues.  rs4CredentialFormat = %s\n",scannerParams.RS4PACSCredentialFormat);
		SdmHandler.gLogger.putt("SettingsFragment.initPrefWithInitialValues.  fixed_number_digits = %d\n",scannerParams.fixed_number_digits);

        // The four timing ints are committed before the seek bars are set, so the stored
        // preferences and the widgets agree. In onCreate this runs before onResume registers the
        // change listener, so these commits do not reach onSharedPreferenceChanged.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext());

		SharedPreferences.Editor editor = sharedPref.edit();		
		editor.putInt(scanningTimeKey, scannerParams.rfid_scanning_time);
		editor.putInt(intervalTimeKey, scannerParams.rfid_interval_time);
		editor.putInt(streamMonitorTimeKey, scannerParams.stream_monitor_time);
		editor.putInt(packetByTimerModeKey, scannerParams.packet_by_timer);
		editor.commit();

		tagTypeList.setValue(scannerParams.tag_type);
		unitTypeList.setValue(scannerParams.tag_type);

        epcPostList.setValue(scannerParams.epc_posting_format);
        // A null or empty byte order leaves the list at whatever value it already holds instead of
        // clearing it.
        if( scannerParams.byteOrderPost != null && !scannerParams.byteOrderPost.contentEquals(""))
			byteOrderList.setValue(scannerParams.byteOrderPost);
        tidPostList.setValue(scannerParams.tid_posting_format);
        utidoPostList.setValue(scannerParams.utidu_posting_format);
        userDataPostList.setValue(scannerParams.userdata_posting_format);
        userDataSizeList.setValue(scannerParams.userdata_size);
        delimiterList.setValue(scannerParams.rfid_delimiter);
        
        scanfobModeList.setValue(scannerParams.rfid_scanfob_nfc_mode);
        
        rawModeBox.setChecked(scannerParams.bRawMode);
        rssiPostBox.setChecked(scannerParams.rfid_rssi_post);
        beepBox.setChecked(scannerParams.bBeep);
        constantReadBox.setChecked(scannerParams.rfid_constant_read);
		scanningTimeSeekBar.setCurrentValue(scannerParams.rfid_scanning_time);
		intervalTimeSeekBar.setCurrentValue(scannerParams.rfid_interval_time);
		streamMonitorSeekBar.setCurrentValue(scannerParams.stream_monitor_time);
		packetByTimerSeekBar.setCurrentValue(scannerParams.packet_by_timer);

        // Start and action bytes are stored as ints but shown as labels; byteToLabel turns 13 into
        // the cr_sdm string, and labelToByte turns that string back into 13 on save.
        startByteList.setValue(byteToLabel(scannerParams.iStartByte));
        actionByteList.setValue(byteToLabel(scannerParams.iActionByte));
        batchModeBox.setChecked(scannerParams.batch_mode);
        showUnitTypeBox.setChecked(scannerParams.batch_mode);
        autoclearBatchBox.setChecked(scannerParams.autoclear_batch);
        setupTimeBox.setChecked(scannerParams.setup_time);
		// Zero is treated as 300 seconds. The list holds whole minutes as "N min": 300 becomes "5
		// min", and 90 becomes "1 min" because of integer division. Saving turns "5 min" back into
		// 300.
		if(scannerParams.auto_off_time == 0)
			scannerParams.auto_off_time = 300;
 		String str = String.format("%d min", scannerParams.auto_off_time/60);
		autoOffTimeList.setValue(str);

		// The list mirrors batch_mode: false selects item 0 of R.array.rfid_or_barcode_arr_sdm and
		// true selects item 1. For types 17 and 18, savePreferencesToDeviceDb derives batch_mode
		// back from this choice.
		if(!scannerParams.batch_mode)
			rfidOrBarcodeList.setValue(getResources().getStringArray(R.array.rfid_or_barcode_arr_sdm)[0]);
		else
			rfidOrBarcodeList.setValue(getResources().getStringArray(R.array.rfid_or_barcode_arr_sdm)[1]);

		//set CSN credential format for RS4
		if( scannerParams.RS4PACSCredentialFormat != null) {
			// A stored format containing that text is replaced by item 3 of R.array.rs4_csn_format
			// before it is selected. The replacement is kept on scannerParams, so it also becomes
			// the baseline for the change check.
			if (scannerParams.RS4PACSCredentialFormat.contains("H10301 26-bit"))
				scannerParams.RS4PACSCredentialFormat = getResources().getStringArray(R.array.rs4_csn_format)[3];
			csnCredentialFormatList.setValue(scannerParams.RS4PACSCredentialFormat);
		}

		// Clamps to 0..128 and writes the result back: 200 becomes 128 and -3 becomes 0. The
		// summary set just below is later overwritten by updateSummariesRecursive, which shows
		// "Disabled" for 0.
		if(scannerParams.fixed_number_digits < 0)
			scannerParams.fixed_number_digits = 0;
		else if(scannerParams.fixed_number_digits > 128)
			scannerParams.fixed_number_digits = 128;
		String fixed_number_digits = String.format("%d", scannerParams.fixed_number_digits);
		fixedDigitsEdit.setText(fixed_number_digits);
		fixedDigitsEdit.setSummary(fixed_number_digits);

    }


	/**
	 * Maps the byte values 0, 2, 3, 10, 13 and 36 to label strings. Any other value falls to the
	 * none label, so saving turns it into 0.
	 */
	String byteToLabel(int value)
	{
		String str = getString(R.string.none_sdm);
		switch (value)
		{
			case 0:
				str = getString(R.string.none_sdm);
				break;
			case 2:
				str = getString(R.string.stx_sdm);
				break;
			case 3:
				str = getString(R.string.etx_sdm);
				break;
			case 10:
				str = getString(R.string.lf_sdm);
				break;
			case 13:
				str = getString(R.string.cr_sdm);
				break;
			case 36:
				str = getString(R.string.bucks_sdm);
				break;
			default: break;
		}
		return str;
	}

	/**
	 * Reverses byteToLabel with case-insensitive comparison against the same string resources; a
	 * label that matches none returns 0. Round trip: 36 becomes the bucks_sdm string and comes
	 * back as 0x24, which is 36.
	 */
	int  labelToByte(String label)
	{
		int value = 0;//none
		if( label.equalsIgnoreCase(getString(R.string.none_sdm)))
			value = 0;
		else if( label.equalsIgnoreCase(getString(R.string.stx_sdm)))
			value = 2;
		else if( label.equalsIgnoreCase(getString(R.string.etx_sdm)))
			value = 3;
		else if( label.equalsIgnoreCase(getString(R.string.lf_sdm)))
			value = 0x0a;
		else if( label.equalsIgnoreCase(getString(R.string.cr_sdm)))
			value = 0x0d;
		else if( label.equalsIgnoreCase(getString(R.string.bucks_sdm)))
			value = 0x24;
		return value;
	}

	/** Shows or hides the preference categories and items that apply to the given scanner. */
    public void configurePreferencesForScanner(String deviceName, ScannerParams scannerParams)
    {
    	// Works in two passes. Whole categories and single items are first removed by scannerType;
    	// then, for RFID scanners, every post-format list is stripped and each device family adds
    	// back only what it uses. Removing an item that is already gone returns false and has no
    	// further effect, so rssiPostBox can be hit by two rules. Removed items stay gone for the
    	// life of the screen.
    	PreferenceScreen prefScreen =  (PreferenceScreen)findPreference("app_settings");
        PreferenceCategory postFormatPref = (PreferenceCategory)findPreference("post_format_cat");
        PreferenceCategory postFormatPref1 = (PreferenceCategory)findPreference("post_format_cat1");
        PreferenceCategory tagTypePref = (PreferenceCategory)findPreference("tag_type_cat");
        PreferenceCategory timingPref = (PreferenceCategory)findPreference("timing_cat");
        PreferenceCategory powerPref = (PreferenceCategory)findPreference("power_cat");
        PreferenceCategory commonPref = (PreferenceCategory)findPreference("common_cat");
        PreferenceCategory additTagPref = (PreferenceCategory)findPreference("addit_tag_cat");
        PreferenceCategory batchPref = (PreferenceCategory)findPreference("batch_cat");
        PreferenceCategory postFlagsPref = (PreferenceCategory)findPreference("post_flags_cat");
        PreferenceCategory dataStreamPref = (PreferenceCategory)findPreference("data_stream_cat");
        PreferenceCategory rtsLinePref = (PreferenceCategory)findPreference("rts_line_cat");
        boolean bRfidScanner = ScannerHandler.isRfidScanner(deviceName, deviceTypeTwo);

        SdmHandler.gLogger.putt("SettingsFragment.ScannerType=%d\n", scannerType);
        SdmHandler.gLogger.putt("SettingsFragment.bRfidScanner=%B\n", bRfidScanner);

        // Type 33 drops the common, data stream and post flags categories but keeps the RTS line
        // category; every other type drops RTS, so raiseRts, lowerRts and sendRtsPulse are only
        // reachable for type 33.
        if( scannerType == 33)
        {
            prefScreen.removePreference(commonPref);
            prefScreen.removePreference(dataStreamPref);
            prefScreen.removePreference(postFlagsPref);
        }
        else
            prefScreen.removePreference(rtsLinePref);

        // Only type 22 enables the stream monitor seek bar here; for other types it keeps whatever
        // enabled state the XML gives it.
        if( scannerType == 22)
            streamMonitorSeekBar.setEnabled(true);

        // For types other than 0 and 34 the start and action byte lists stay visible but cannot be
        // edited. Types 0 and 34 keep them editable and lose RSSI and constant read instead.
        if( scannerType != 0 && scannerType != 34)
        {
            actionByteList.setEnabled(false);
            startByteList.setEnabled(false);
        }
        else
        {
            commonPref.removePreference(rssiPostBox);
            commonPref.removePreference(constantReadBox);
        }

        if(!ScannerHandler.isDeviceScanfob(deviceName))
            prefScreen.removePreference(batchPref);

        // Beep stays only for types 6, 7, 3, 21, 16 and 31, and RSSI only for types 8, 20, 24, 38
        // and 9; every other type loses the item from the common category.
        if( scannerType != 6 && scannerType != 7 && scannerType != 3 && scannerType != 21
                && scannerType != 16 && scannerType != 31)
            commonPref.removePreference(beepBox);

        if( scannerType != 8 && scannerType != 20 && scannerType != 24 && scannerType != 38 && scannerType != 9)
            commonPref.removePreference(rssiPostBox);

        // The second post-format category appears only for type 29, which is also the type whose
        // unit and round-down widgets are saved into shared ScannerParams fields.
        if( scannerType != 29)
            prefScreen.removePreference(postFormatPref1);

        if( scannerType != 23)
        {
            tagTypePref.removePreference(contactlessConfigPref);
            postFormatPref.removePreference(csnCredentialFormatList);
        }

        // Type 23 relabels the EPC list and disables the credential format list while EPC posting
        // holds the off value. onSharedPreferenceChanged keeps that link when the value changes
        // later. This reads epcPostList.getValue, so applyScannerParams must already have set it.
        if( scannerType == 23)
        {
            epcPostList.setTitle(getString(R.string.rs4_csn_post_sdm));
            epcPostList.setDialogTitle(getString(R.string.rs4_csn_post_sdm));
            if(epcPostList.getValue().equals(getString(R.string.scanner_data_post_arr_sdm_off)))
                csnCredentialFormatList.setEnabled(false);
        }
        else if( scannerType == 5 || scannerType == 7 || scannerType == 19 || scannerType == 31)
        {
            epcPostList.setTitle(getString(R.string.csn_post_sdm));
            epcPostList.setDialogTitle(getString(R.string.csn_post_sdm));
        }

        // Auto-off time is shown only for types 6, 7 and 22, and the RFID-or-barcode choice only
        // for type 17.
        if( scannerType != 6 && scannerType != 7 && scannerType != 22)
            commonPref.removePreference(autoOffTimeList);

        if( scannerType != 17)
            commonPref.removePreference(rfidOrBarcodeList);

        // Non-RFID scanners lose all five RFID categories and return here, so power setup and the
        // per-device lists below never run for them.
        if(!bRfidScanner)
        {
            prefScreen.removePreference(postFormatPref);
            prefScreen.removePreference(timingPref);
            prefScreen.removePreference(powerPref);
            prefScreen.removePreference(tagTypePref);
            prefScreen.removePreference(additTagPref);
            return;
        }

        // updatePowerPreference returns false for types without a power range, and the power
        // category is then removed; for supported types the same call also seeds the seek bar.
        if(!updatePowerPreference(scannerType, scannerParams.rfid_reader_power))
            prefScreen.removePreference(powerPref);

        // Every post-format item is stripped and write EPC and lock are disabled, so each device
        // branch below starts from the same state and re-adds only what it uses. byteOrderList is
        // not part of this strip.
        postFormatPref.removePreference(tagTypeList);
        postFormatPref.removePreference(epcPostList);
        postFormatPref.removePreference(tidPostList);
        postFormatPref.removePreference(utidoPostList);
        postFormatPref.removePreference(userDataPostList);
        postFormatPref.removePreference(userDataSizeList);
        postFormatPref.removePreference(delimiterList);
        postFormatPref.removePreference(pagesSeekBar);
        writeEpcPref.setEnabled(false);
        lockTagPref.setEnabled(false);

        // A null name cannot match any device family, so timing and user data items are disabled,
        // the TID title is set, and the method stops.
        if(deviceName == null)
        {
            intervalTimeSeekBar.setEnabled(false);
            scanningTimeSeekBar.setEnabled(false);
            userDataPostList.setEnabled(false);
            userDataSizeList.setEnabled(false);
            tidPostList.setTitle(getString(R.string.tid_post_sdm));
            return;
        }

        // Branches are tried in order and the first matching name check wins; the final else only
        // retitles the TID list. Branches that set tidPostList or utidoPostList to
        // DATA_POSTING_FORMAT_LIST[0] leave those lists hidden, yet that value is what
        // savePreferencesToDeviceDb reads and stores.
        if(ScannerHandler.isDeviceIP30(deviceName))
        {
            postFormatPref.addPreference(epcPostList);
            postFormatPref.addPreference(tidPostList);
            postFormatPref.addPreference(userDataPostList);
            postFormatPref.addPreference(userDataSizeList);
            postFormatPref.addPreference(delimiterList);
            commonPref.removePreference(constantReadBox);
            writeEpcPref.setEnabled(true);
        }
        else if(ScannerHandler.isDeviceScanfobUHF(deviceName))
        {
            postFormatPref.addPreference(epcPostList);
            postFormatPref.addPreference(tidPostList);
            postFormatPref.addPreference(userDataPostList);
            postFormatPref.addPreference(userDataSizeList);
            postFormatPref.addPreference(delimiterList);
            utidoPostList.setValue(Constants.DATA_POSTING_FORMAT_LIST[0]);
            intervalTimeSeekBar.setEnabled(true);
            scanningTimeSeekBar.setEnabled(true);
            userDataSizeList.setEnabled(true);
            writeEpcPref.setEnabled(true);
            lockTagPref.setEnabled(true);
            writeNdefPref.setEnabled(false);
        }
        else if(ScannerHandler.isDeviceScanfobHF(deviceName) || ScannerHandler.isDeviceVWand(deviceName))
        {
            postFormatPref.addPreference(epcPostList);
            postFormatPref.addPreference(userDataPostList);
            postFormatPref.addPreference(userDataSizeList);
            postFormatPref.addPreference(delimiterList);
            tidPostList.setValue(Constants.DATA_POSTING_FORMAT_LIST[0]);
            utidoPostList.setValue(Constants.DATA_POSTING_FORMAT_LIST[0]);
            intervalTimeSeekBar.setEnabled(true);
            scanningTimeSeekBar.setEnabled(true);
            userDataSizeList.setEnabled(true);
            // This branch removes lock and write EPC from the additional tag category entirely,
            // instead of only leaving them disabled as other branches do.
            additTagPref.removePreference(lockTagPref);
            additTagPref.removePreference(writeEpcPref);
        }
        else if(ScannerHandler.isDeviceRS4(deviceName))
        {
            postFormatPref.addPreference(epcPostList);
            postFormatPref.addPreference(userDataPostList);
            postFormatPref.addPreference(userDataSizeList);
            postFormatPref.addPreference(delimiterList);
            tidPostList.setValue(Constants.DATA_POSTING_FORMAT_LIST[0]);
            utidoPostList.setValue(Constants.DATA_POSTING_FORMAT_LIST[0]);
            intervalTimeSeekBar.setEnabled(true);
            scanningTimeSeekBar.setEnabled(true);
            userDataSizeList.setEnabled(true);
            lockTagPref.setEnabled(true);
        }
        else if(ScannerHandler.isDeviceUhf1153(deviceName) || ScannerHandler.isDeviceUhf1128(deviceName))
        {
            postFormatPref.addPreference(epcPostList);
            postFormatPref.addPreference(tidPostList);
            postFormatPref.addPreference(utidoPostList);
            postFormatPref.addPreference(userDataPostList);
            postFormatPref.addPreference(userDataSizeList);
            postFormatPref.addPreference(delimiterList);
        }
        else if(ScannerHandler.isDeviceU1862(deviceName))
        {
            postFormatPref.addPreference(epcPostList);
            postFormatPref.addPreference(userDataPostList);
            postFormatPref.addPreference(userDataSizeList);
            postFormatPref.addPreference(delimiterList);
            writeEpcPref.setEnabled(true);
        }
        else if(ScannerHandler.isDeviceNF2(deviceName))
        {
            // This family loses the whole tag type category but gains user data and NDEF writes.
            prefScreen.removePreference(tagTypePref);
            postFormatPref.addPreference(epcPostList);
            postFormatPref.addPreference(userDataPostList);
            postFormatPref.addPreference(userDataSizeList);
            postFormatPref.addPreference(delimiterList);
            writeUserDataPref.setEnabled(true);
            writeNdefPref.setEnabled(true);
        }
        else if(ScannerHandler.isDeviceScanfobQID(deviceName) || ScannerHandler.isDeviceEUA(deviceName)
                || ScannerHandler.isDeviceEUB(deviceName))
        {
            postFormatPref.addPreference(epcPostList);
            postFormatPref.addPreference(userDataPostList);
            postFormatPref.addPreference(userDataSizeList);
            postFormatPref.addPreference(delimiterList);
            intervalTimeSeekBar.setEnabled(true);
            scanningTimeSeekBar.setEnabled(true);
            userDataSizeList.setEnabled(true);
            writeEpcPref.setEnabled(true);
            prefScreen.removePreference(tagTypePref);
        }
        else if(ScannerHandler.isDeviceCfRu5103(deviceName) || ScannerHandler.isDeviceCfRu5106(deviceName)
                || ScannerHandler.isDeviceCfRu5109(deviceName))
        {
            SdmHandler.gLogger.putt("SettingsFragment.addPreference isDeviceCfRu5103 epcOrCsnPref\n");
            postFormatPref.addPreference(epcPostList);
            // These three names keep only the EPC post list and lose timing, tag type and
            // additional tag items; the first of them also loses the power category that
            // updatePowerPreference may have just set up.
            prefScreen.removePreference(timingPref);
            prefScreen.removePreference(tagTypePref);
            prefScreen.removePreference(additTagPref);
            commonPref.removePreference(constantReadBox);
            if(ScannerHandler.isDeviceCfRu5103(deviceName))
                prefScreen.removePreference(powerPref);
        }
        else if(ScannerHandler.isDeviceDX1(deviceName))
        {
            // The scanfob mode list is repurposed with DX1_TAG_TYPE_ALLOW entries and the
            // delimiter list gets DATA_DELIMITER_NEWPOST. applyDx1TagType then chooses the item
            // set from the current mode, and the pages seek bar is seeded from userdata_size.
            scanfobModeList.setTitle("DX1 tag type");
            scanfobModeList.setDialogTitle("DX1 tag type");
            scanfobModeList.setEntries(Constants.DX1_TAG_TYPE_ALLOW);
            scanfobModeList.setEntryValues(Constants.DX1_TAG_TYPE_ALLOW);
            delimiterList.setEntries(Constants.DATA_DELIMITER_NEWPOST);
            delimiterList.setEntryValues(Constants.DATA_DELIMITER_NEWPOST);
            prefScreen.removePreference(dataStreamPref);
            prefScreen.removePreference(timingPref);
            commonPref.removePreference(constantReadBox);
            additTagPref.removePreference(writeEpcPref);
            additTagPref.removePreference(writeNdefPref);
            additTagPref.removePreference(lockTagPref);
            postFormatPref.removePreference(byteOrderList);
            postFormatPref.addPreference(epcPostList);
            epcPostList.setTitle(getString(R.string.animal_post_sdm));
            epcPostList.setDialogTitle(getString(R.string.animal_post_sdm));
            applyDx1TagType();
            setUserDataPagesValue(scannerParams.userdata_size);
        }
        else
            tidPostList.setTitle(getString(R.string.tid_post_sdm));
    }

    /**
     * Keeps only the digits of the stored size, so "8" stays 8, then forces anything outside 1..17
     * to 1, so 32 becomes 1. A string with no digits reduces to "", which Integer.parseInt rejects
     * with NumberFormatException. The value is committed under userDataPagesKey as well as set on
     * the seek bar and its summary.
     */
    void setUserDataPagesValue(String str)
    {
	    String temp = str.replaceAll("[\\D]", "");
	    int value = Integer.parseInt(temp);
	    if (value < 1 || value >17)
	    	value = 1;
	    SdmHandler.gLogger.putt("SettingsFragment.setUserDataPagesValue. %d\n",value);

	    pagesSeekBar.setCurrentValue(value);
	    pagesSeekBar.setSummary(String.format(getString(R.string.user_data_pages_sdm1), (value)));
 	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext());
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(userDataPagesKey, value );
		editor.commit();
    }

    /**
     * Returns true and configures the power seek bar only for types 6, 7, 8, 17, 18, 20, 22, 24,
     * 38, 103 and 105; all other types return false and the caller removes the power category.
     * Several types show the raw stored power shifted by an offset, which
     * savePreferencesToDeviceDb subtracts again.
     */
    boolean updatePowerPreference(int scannerType, int power)
    {
		boolean retval = false;
		int min_power_value = 10;
		int max_power_value = 22;

	    switch(scannerType)
	    {
	    case 6:
	    case 7:
	    case 8:
	    case 17:
	    case 18:
	    case 20:
	    case 22:
	    case 24:
	    case 38:
	    case 103:
	    case 105:
	    	{
			// Starts from the generic title and lets the first matching name check pick a
			// device-specific one; with a null name the generic title stays.
			power_value_label = getString(R.string.reader_power_sdm);
			if(deviceName != null) {
				if (deviceName.indexOf(ConstantsSdm.BlE_DEVICE_NAME_READ[1]) >= 0)
					power_value_label = getString(R.string.scanfob_ultra_bb2_le_power_sdm);
				else if(deviceName.contains("Scanfob-U"))
					power_value_label = getString(R.string.scanfob_ultra_bb_power_sdm);
				else if(deviceName.contains("IP30"))
					power_value_label = getString(R.string.ip30_power_sdm);
				else if(deviceName.contains("idChamp-1128"))
					power_value_label = getString(R.string.scanfob_uhf_1128_power_sdm);
				else if(deviceName.contains("idChamp-1153"))
					power_value_label = getString(R.string.scanfob_uhf_1153_power_sdm);
				else if (deviceName.indexOf(ConstantsSdm.BlE_DEVICE_NAME_READ[6]) >= 0)	//EUA
					power_value_label = getString(R.string.idchamp_eua_power_conducted_sdm);
				else if (deviceName.indexOf(ConstantsSdm.BlE_DEVICE_NAME_READ[16]) >= 0)	//EUB
					power_value_label = getString(R.string.idchamp_eub_power_conducted_sdm);
				else if(ScannerHandler.isDeviceScanfobQID(deviceName))
					power_value_label = getString(R.string.qidmini_power_erp_sdm);
				else if(ScannerHandler.isDeviceU1862(deviceName))
					power_value_label = getString(R.string._1862_uhf_power_sdm);
				else if(ScannerHandler.isDeviceCfRu5106(deviceName))
					power_value_label = getString(R.string.idchamp_ru5106_power_sdm);
				else if(ScannerHandler.isDeviceCfRu5109(deviceName))
					power_value_label = getString(R.string.idchamp_ru5109_power_sdm);
			}

			// Negative power is clamped to 0 here, but the offset cases below recompute from the
			// raw power, so the clamp only lasts for type 8 and the default branch.
			int pwr_value = 0;
			if( power < 0)
		    	pwr_value = 0;
		    else
		    	pwr_value = power;

			// offset scanners add the offset to the raw stored value
			switch(scannerType)
			{
			// Type 20 shows 5..22: a stored 10 is displayed as 15, and saving subtracts 5 to get
			// 10 back.
			case 20:
				min_power_value = 5;
				pwr_value = power + 5;
				max_power_value = 22;
				break;
			// Types 24 and 38 show 10..27: a stored 12 is displayed as 22.
			case 24:
			case 38:
				min_power_value = 10;
				pwr_value = power + 10;
				max_power_value = 27;
				break;
			// Types 17 and 18 use the same +10 offset with a higher ceiling of 29.
			case 17:
			case 18:
				min_power_value = 10;
				pwr_value = power + 10;
				max_power_value = 29;
				break;
			// Types 103 and 105 show the raw value over 0..30 with no offset.
			case 103:
			case 105:
				min_power_value = 0;
				pwr_value = power;
				max_power_value = 30;
				break;
			case 8:
				min_power_value = 0;
				max_power_value = 15;
				break;
			// Covers types 6, 7 and 22 from the outer list: range 0..19, no offset.
			default:
				min_power_value = 0;
				max_power_value = 19;
				break;
			}
			
			// Only the upper bound is enforced. For type 24 a stored 20 becomes 30 and is capped
			// to 27, so saving without touching the bar stores 17.
			if( pwr_value > max_power_value)
		    	pwr_value = max_power_value;
	 		// The displayed value is committed under readerPowerKey before the seek bar is set,
	 		// keeping the stored preference equal to the display.
	 		SharedPreferences sharedPref=PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext());
	 		SharedPreferences.Editor editor=sharedPref.edit();
	 		editor.putInt(readerPowerKey, pwr_value);
	 		editor.commit();

		    powerSeekBar.setEnabled(true);
		    powerSeekBar.setMinValue(min_power_value);
			powerSeekBar.setMaxValue(max_power_value);
		    powerSeekBar.setCurrentValue(pwr_value);
		    powerSeekBar.setTitle(power_value_label);


	    	powerSeekBar.setSummary(String.format(getString(R.string.current_value_is__db_sdm), pwr_value));
		    retval = true;
	    	}
	    	break;

	    default:
	    	{
	    	retval = false;
	    	}
	    	break;
	    }
		return retval;

    }

	/** Registers this fragment as a shared preference change listener */
    @Override
	public void onResume() {
	    // The listener is added on resume and removed in onStop, so preference writes made while
	    // the screen is hidden do not trigger the dialogs and the scanner push in
	    // onSharedPreferenceChanged.
	    super.onResume();
	    PreferenceManager.getDefaultSharedPreferences(getActivity()
			    .getApplicationContext()).registerOnSharedPreferenceChangeListener(this);

	}

    /** Unregisters this fragment as a shared preference change listener */
    @Override
	public void onStop() {
	    super.onStop();
	    PreferenceManager.getDefaultSharedPreferences(getActivity()
			    .getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);

    }

    /**
     * Undoes what onCreate set up: the receiver is unregistered, the device's option-opened flag
     * is cleared, any progress dialog is dismissed, and currentInstance is nulled so the static
     * handler drops later messages.
     */
    @Override
    public void onDestroy() 
    { 
    	// Unregister broadcast listeners
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(connectionReceiver);
        device.setScannerOptionOpened(false);
        if (progressDialog != null) {
        	progressDialog.dismiss();
			progressDialog=null;
		}
        currentInstance=null;
    super.onDestroy();
    } 
    
    /**
     * Index 0 is EPC write, 1 user data write and 2 NDEF write. Each needs a connected device and
     * then a yes from DeviceAbilityChecker for this name; otherwise a toast explains why and no
     * activity opens. Other indexes do nothing.
     */
    void onWriteOptionSelected(int which)
    {
		 if(device.getDeviceState() == SioDevice.STATE_CONNECTED){
			 switch (which) {
				 case 0: {
						 if (DeviceAbilityChecker.isDeviceCanWritEPC(deviceName)) {
							 openWriteEpcActivity();
						 } else {
							 Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.not_scanfob_uhf_sdm), Toast.LENGTH_SHORT).show();
						 }
					 }
					 break;
				 case 1: {
					 if (DeviceAbilityChecker.isDeviceCanWriteUD(deviceName)) {
						 openWriteUserDataActivity();
					 } else {
						 Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.not_uhf_hf_rs4_sdm), Toast.LENGTH_SHORT).show();
					 }
				 }
				 break;
				 case 2: {
					 if (DeviceAbilityChecker.isDeviceCanWriteNDEF(deviceName)) {
						 openWriteNdefActivity();
					 } else {
						 Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.not_uhf_hf_rs4_sdm), Toast.LENGTH_SHORT).show();
					 }
				 }
				 break;

				 default:
					 break;
			 }
		 }
		 else{
			 Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.device_isnt_connected_sdm), Toast.LENGTH_SHORT).show();
		 }
     }
    
    void showLockTagScreen()
    {
		// The lock flow needs a connected device; otherwise only a toast is shown.
		if(device.getDeviceState() == SioDevice.STATE_CONNECTED)
			lockTagIfSupported(deviceName);
		else
			{
				Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.device_isnt_connected_sdm), Toast.LENGTH_SHORT).show();
			}
    }


    /**
     * Only the three families in the first check can lock. For the isDeviceRS4 family a note
     * dialog comes first and its Continue button opens the lock activity; the others open it
     * directly. The lock itself is sent later, from onActivityResult.
     */
    private void lockTagIfSupported(final String deviceName){
        if ((ScannerHandler.isDeviceScanfobUHF(deviceName)) || (ScannerHandler.isDeviceScanfobHF(deviceName)) || (ScannerHandler.isDeviceRS4(deviceName))) {
			if(ScannerHandler.isDeviceRS4(this.deviceName))
				showNoteDialog("idChamp RS4 currently supports only tag lock for Mifare Ultralight chips");
            else
				openLockTagActivity(this.deviceName);
        }
        else {
            Toast.makeText(getActivity().getApplicationContext(),getResources().getString(R.string.not_uhf_hf_sdm), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Launch the activity to handle write epc
     */
    private void openWriteEpcActivity() {
        // Targets the write activity by explicit component in this package and passes address,
        // name and scannerType; the result under REQUEST_WRITE_EPC carries the tag ID handled in
        // onActivityResult.
        Intent serverIntent = new Intent(Intent.ACTION_VIEW);
        serverIntent.setComponent(new ComponentName(getActivity().getPackageName(), WriteTagActivity.class.getName()));     	        	       
        serverIntent.putExtra("connected_device_address", deviceAddress);
        serverIntent.putExtra("connected_device_name", deviceName);        	        
        serverIntent.putExtra("connected_device_type", scannerType);        	        
        startActivityForResult(serverIntent, ConstantsSdm.REQUEST_WRITE_EPC);
    }
    
    /**
     * Launch the activity to handle write NDEF
     */
    private void openWriteNdefActivity() 
    {
        Intent serverIntent = new Intent(Intent.ACTION_VIEW);
        // No extras are passed; the NDEF bytes and offset come back in the result under
        // REQUEST_WRITE_NDEF.
        serverIntent.setComponent(new ComponentName(getActivity().getPackageName(), WriteNDEFActivity.class.getName()));     	        	       
        startActivityForResult(serverIntent, ConstantsSdm.REQUEST_WRITE_NDEF);        
    }           

    /**
     * Launch the WriteUserDataActivity to handle user data writing
     */
    private void openWriteUserDataActivity() 
    {
		Intent serverIntent = new Intent(getActivity(), WriteUserDataActivity.class);
		serverIntent.putExtra("connected_device", deviceName);

		// Type 32 passes the current scanfob mode value as the tag type; every other type passes
		// TAG_TYPES[0].
		if(scannerType == 32)
			serverIntent.putExtra("tag_type", scanfobModeList.getValue());
		else
			serverIntent.putExtra("tag_type", Constants.TAG_TYPES[0]);

		serverIntent.putExtra("scanner_type", scannerType);
        startActivityForResult(serverIntent, ConstantsSdm.REQUEST_WRITE_USERDATA);
    }
     
    /**
     * Launch the LockTagActivity to handle lock tag
     */
    private void openLockTagActivity(String deviceName) 
    {
        Intent serverIntent = new Intent(Intent.ACTION_VIEW);
        serverIntent.setComponent(new ComponentName(getActivity().getPackageName(), LockTagActivity.class.getName()));
        serverIntent.putExtra("device_name", deviceName);
        startActivityForResult(serverIntent, ConstantsSdm.REQUEST_lOCK_TAG);        
    }

	private void openMonitorEpcActivity() {
		// The returned tag is not read from the result intent; onActivityResult re-reads
		// "heartbeat_tag" from SharedPreferences instead.
		Intent serverIntent = new Intent(Intent.ACTION_VIEW);
		serverIntent.setComponent(new ComponentName(getActivity().getPackageName(), MonitorEPCActivity.class.getName()));
		serverIntent.putExtra("adderess", deviceAddress);
		startActivityForResult(serverIntent, ConstantsSdm.REQUEST_MONITOR_SCAN);
	}

	/**
	 * Static entry point for callers that have no fragment reference: packs address, command and
	 * result into message 1, which the handler logs before closing the progress dialog.
	 */
	public static void sendWriteTagResult(String address, int command, int result) {
		Handler handler = SettingsFragment.handler;
		if (handler != null) {
			Message msg = handler.obtainMessage(1);
			Bundle data = new Bundle();
			data.putString("address", address);
			data.putInt("command", command);
			data.putInt("result", result);
			msg.setData(data);
			msg.sendToTarget();
		}
	}

	/**
	 * Sends the lock result as message 4, which the handler logs before closing the progress
	 * dialog.
	 */
	public static void sendLockTagResult(int result) {
		Handler handler = SettingsFragment.handler;
		if (handler != null) {
			Message msg = handler.obtainMessage(4);
			Bundle data = new Bundle();
			data.putInt("result", result);
			msg.setData(data);
			msg.sendToTarget();
		}
	}

	/**
	 * Its three arguments are not put into the message; message 3 only shows the please-wait
	 * spinner.
	 */
	public static void sendShowWait(String address, int command, int result) {
		Handler handler = SettingsFragment.handler;
		if (handler != null) {
			Message msg = handler.obtainMessage(3);
			msg.setData(new Bundle());
			msg.sendToTarget();
		}
	}

	/**
	 * Shows address and message together in a short toast, one per line.
	 */
	private void showMessage(final String address,final String message) 
	{
		Toast.makeText(getActivity().getApplicationContext(), String.format("Addr:%s\nMsg:%s",address,message), Toast.LENGTH_SHORT).show();
	}  
			
	/**
	 * Command 0 always replaces the dialog with a new one; 2 updates the message of a showing
	 * dialog or creates one; 3 dismisses a showing dialog; other values do nothing. Created
	 * dialogs are cancelable, and cancelling turns constant read off on the device, which ends a
	 * tag wait started in onActivityResult.
	 */
	private void showProgress(int nCommand,String title, String message) 
	{
		switch(nCommand)
		{
		case 2:
			if((progressDialog != null) && (progressDialog.isShowing()))
				progressDialog.setMessage(message);
			else
			{
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if(deviceHandler != null) {
							SdmHandler.gLogger.putt("wait tag canceled\n");
							// Uses the beep flag from scannerParams, whereas the wait was started
							// with the beep value currently stored in preferences.
							deviceHandler.setConstantRead(deviceAddress,false,scannerParams.bBeep);
						}
					}
				});
				progressDialog.setTitle(title);
				progressDialog.setMessage(message);
				progressDialog.show();
			}
			break;
		case 0:
			if((progressDialog != null) &&((progressDialog.isShowing())))
				progressDialog.dismiss();
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(deviceHandler != null)
					{
						SdmHandler.gLogger.putt("wait tag canceled\n");
						deviceHandler.setConstantRead(deviceAddress,false,scannerParams.bBeep);
					}
				}
			});
			progressDialog.setTitle(title);
			progressDialog.setMessage(message);
			progressDialog.show();
		break;
		case 3:
			if((progressDialog != null) && progressDialog.isShowing())
				progressDialog.dismiss();
			break;
		default:
			break;
		}
	}

	  /**
	   * Handle activity result
	   */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Refreshes the heartbeat summary whatever the result code, since the monitor screen
			// saves its tag straight to SharedPreferences.
			case ConstantsSdm.REQUEST_MONITOR_SCAN:
				SharedPreferences sharedPref=PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
				String heartbeatTag = sharedPref.getString("heartbeat_tag", "");
				monitorScanPref.setSummary(heartbeatTag);
				break;

			case ConstantsSdm.REQUEST_WRITE_EPC:
				if (resultCode != getActivity().RESULT_OK) 
				{
					break;
				}

				if (data != null) 
				{
					String tagID = data.getStringExtra("com.garrobex.serialdevicemanager.bt_message_data");
					// The option-opened flag set here is cleared again in onDestroy.
					device.setScannerOptionOpened(true);
					SioDeviceAccessorMain.getDevice().setTagID(device, tagID);

					  SdmHandler.gLogger.putt("SettingsFragment.REQUEST_WRITE_EPC.  TagID = %s\n", tagID);
					  // The isDeviceU1862 family writes the EPC at once and then clears the stored
					  // tag ID, skipping the constant-read wait used by other devices below.
					  if((deviceName != null) && (ScannerHandler.isDeviceU1862(deviceName))) {
						SdmHandler.gLogger.putt("SettingsFragment.REQUEST_WRITE_EPC. DeviceU1862  m_strTagID = %s\n", tagID);
						String str = getString(R.string.waiting_writing_epc_data_sdm);
						if (deviceHandler != null) {
							showProgress(0, getString(R.string.write_epc_sdm), str);
							deviceHandler.writeEPC(deviceAddress, tagID);
							SioDeviceAccessorMain.getDevice().setTagID(device, "");
						}
						break;
					}

					// Wait for the tag in constant read mode
					if(deviceHandler != null) {
						showProgress(0, getString(R.string.write_epc_options_sdm),
								getString(R.string.waiting_for_tag_sdm));
						// The beep flag comes from the preference currently on screen, so an
						// unsaved change to the beep box already applies to this wait.
						deviceHandler.setConstantRead(deviceAddress, true, getPreferenceScreen().getSharedPreferences().getBoolean(enableBeepKey, false));
					}
				}
				else
				{
			    	 Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.no_epc_defined_sdm), Toast.LENGTH_SHORT).show();	        	 

				}

				break;

			case ConstantsSdm.REQUEST_WRITE_USERDATA:
				if (resultCode != getActivity().RESULT_OK)
				{
					break;
				}

				if (data != null) 
				{
					String strUserData = data.getStringExtra("data");
					// The offset defaults to 1 when the result has none; the third writeUserData
					// argument is always null here.
					int offset = data.getIntExtra("offset",1);
					String str = getString(R.string.waiting_for_tag_please_put_tag_in_view_sdm);
					if((deviceName != null) && (ScannerHandler.isDeviceU1862(deviceName)))
						str = getString(R.string.waiting_writing_user_data_to_scanner_buffer_sdm);
					if(deviceHandler != null) {
						showProgress(0, getString(R.string.write_userdata_sdm), str);
						deviceHandler.writeUserData(deviceAddress, offset, null, strUserData);
					}
				}
				else
				{
			    	 Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.no_tag_defined_sdm), Toast.LENGTH_SHORT).show();
				}
				break;

			case ConstantsSdm.REQUEST_lOCK_TAG:            
                if (resultCode != getActivity().RESULT_OK) 
                {                
                 break;
                }
                
                if (data != null) 
                {
					String payload = data.getStringExtra("payload");
					String str = getString(R.string.waiting_for_tag_please_put_tag_in_view_sdm);
					// With no payload nothing is sent and no dialog opens, and unlike the
					// null-data case no toast is shown either.
					if(deviceHandler != null && payload != null) {
						showProgress(0, getString(R.string.lock_tag_sdm), str);
						deviceHandler.lockTag(deviceAddress, payload);
					}
                  }
                  else
                  {
			    	 Toast.makeText(getActivity(), getResources().getString(R.string.no_tag_defined_sdm), Toast.LENGTH_SHORT).show();	        	 
                  }
                
                  break;    


			case ConstantsSdm.REQUEST_WRITE_NDEF:
				if (resultCode != getActivity().RESULT_OK) 
				{
					break;
				}


				if (data != null) 
				{
					String str = getString(R.string.waiting_for_tag_please_put_tag_in_view_sdm);
					String mess = getString(R.string.writing_ndef_data_sdm);
					byte ndefData[] = data.getByteArrayExtra("ndefData");
					int offset = data.getIntExtra("offset",1);
					// Only the prompt differs by device; the bytes and offset go to writeNDEF
					// unchanged.
					if((deviceName != null) && (ScannerHandler.isDeviceRS4(deviceName)))
						str = getString(R.string.wput_tag_in_view_rs4_sdm);
					showProgress(0,mess, str);
					deviceHandler.writeNDEF(deviceAddress,offset,null,ndefData);
				}
				else
				{
			    	 Toast.makeText(getActivity(), "No TAG defined", Toast.LENGTH_SHORT).show();
				}
				
				break;

			default: break;
		}

		// The base class is called for every request code after the local handling.
		super.onActivityResult(requestCode, resultCode, data);
     }

	/**
	 * Reads every widget, turns the values into ScannerParams form, and with bCheckChanges true
	 * compares them to the current params first. When nothing changed the activity is cancelled
	 * and nothing is written; otherwise the params object is updated, stored on the device and in
	 * the device list, returned as the activity result, and pushed to the scanner if it is
	 * connected.
	 */
	public void savePreferencesToDeviceDb(boolean bCheckChanges)
	{
		SdmHandler.gLogger.putt("SettingsFragment.savePreferencesToDeviceDB. bCheckChanges=%B\n",bCheckChanges);

		String tag_type = tagTypeList.getValue();
        boolean round_down_enabled = beepBox.isChecked(); //beep, or round down enable for DISTO
        String round_down_value = tidPostList.getValue(); //tid posting, or round down value for DISTO
        boolean batch_mode = batchModeBox.isChecked();

        // Type 29 saves its unit type, round-down flag, round-down value and show-unit-type box
        // into the tag_type, bBeep, tid_posting_format and batch_mode fields that other types fill
        // from the tag type list, beep box, TID list and batch box.
        if(scannerType == 29) {
            tag_type = unitTypeList.getValue();
            round_down_enabled = roundDownEnableBox.isChecked(); //DISTO
            round_down_value = roundDownValueList.getValue(); //DISTO
            batch_mode = showUnitTypeBox.isChecked();
        }

        String epc_posting_format = epcPostList.getValue();
		String byte_order_format = byteOrderList.getValue();
        String utidu_posting_format = utidoPostList.getValue();
        String userdata_posting_format = userDataPostList.getValue();
        String userdata_size = userDataSizeList.getValue();
		// Type 32 saves the pages seek bar as userdata_size, so the size becomes a plain number
		// such as "4" that setUserDataPagesValue can parse again.
		if (scannerType == 32) {
			userdata_size = String.valueOf(pagesSeekBar.getCurrentValue());
		}
        String delimiter_type = delimiterList.getValue();
        String credentialFormat = csnCredentialFormatList.getValue();
	    String ndef_reading = scanfobModeList.getValue();
	    
        boolean enableRaw = rawModeBox.isChecked();
        boolean enableRSSI = rssiPostBox.isChecked();
        boolean enableConstantRead = constantReadBox.isChecked();
        int scanningTimeMs = scanningTimeSeekBar.getCurrentValue();
        int intervalTimeMs = intervalTimeSeekBar.getCurrentValue();
        int power = powerSeekBar.getCurrentValue();
        int streamMonitorTime = streamMonitorSeekBar.getCurrentValue();
		int packetByTimerTime = packetByTimerSeekBar.getCurrentValue();

        // Reverses the display offsets from updatePowerPreference: type 20 subtracts 5, types 24,
        // 38, 17 and 18 subtract 10. For 17 and 18 batch_mode also comes from the RFID-or-barcode
        // list: item 0 means false, anything else true.
        switch(scannerType)
        {
        case 20:
        	power = power - 5;
        	break;
        case 24:
    	case 38:
    		power = power - 10;
    		break;
    	case 17:
    	case 18:
		  {
	        power = power -10;
	        if(rfidOrBarcodeList.getValue().equals(getResources().getStringArray(R.array.rfid_or_barcode_arr_sdm)[0]))
        		batch_mode = false;
        	else
        		batch_mode = true;
		  }
    		break;
    	default:
    		break;
        }

		int start_byte = labelToByte(startByteList.getValue());
        int action_byte = labelToByte(actionByteList.getValue());

        boolean autoclear_batch = autoclearBatchBox.isChecked();
        boolean setup_time = setupTimeBox.isChecked();

		// "5 min" loses its space and "min" to become "5", which is turned into 300 seconds, the
		// inverse of what applyScannerParams put in the list.
		String rh_str = autoOffTimeList.getValue();
		rh_str = rh_str.replace(" ", "");
		rh_str = rh_str.replace("min", "");

		int iAutoOffTime = (Integer.valueOf(rh_str))*60;

		// An empty field counts as 0, the value updateSummary shows as "Disabled".
		String fixNumStr = fixedDigitsEdit.getText();
		if(fixNumStr.length() == 0)
			fixNumStr = "0";
		int fixedNumberDigits = Integer.valueOf(fixNumStr);

		SdmHandler.gLogger.putt("SettingsFragment.savePreferencesToDeviceDB.  tag_type or unit type = %s\n", tag_type);
		SdmHandler.gLogger.putt("SettingsFragment.savePreferencesToDeviceDB.  epc_posting_format = %s\n",epc_posting_format);
		SdmHandler.gLogger.putt("SettingsFragment.savePreferencesToDeviceDB.  byte order format = %s\n",byte_order_format);
		SdmHandler.gLogger.putt("SettingsFragment.savePreferencesToDeviceDB.  tid_posting_format or round enable (DISTO scanner) = %s\n",round_down_value);
		SdmHandler.gLogger.putt("SettingsFragment.savePreferencesToDeviceDB.  utidu_posting_format = %s\n",utidu_posting_format);
		SdmHandler.gLogger.putt("SettingsFragment.savePreferencesToDeviceDB.  userdata_posting_format = %s\n",userdata_posting_format);
		SdmHandler.gLogger.putt("SettingsFragment.savePreferencesToDeviceDB.  userdata_size = %s\n",userdata_size);
		SdmHandler.gLogger.putt("SettingsFragment.savePreferencesToDeviceDB.  rfid_delimiter = %s\n",delimiter_type);
		SdmHandler.gLogger.putt("SettingsFragment.savePreferencesToDeviceDB.  rfid_rssi_post = %b\n",enableRSSI);
		SdmHandler.gLogger.putt("SettingsFragment.savePreferencesToDeviceDB.  rfid_constant_read = %b\n",enableConstantRead);
		SdmHandler.gLogger.putt("SettingsFragment.savePreferencesToDeviceDB.  rfid_scanning_time = %d\n",scanningTimeMs);
		SdmHandler.gLogger.putt("SettingsFragment.savePreferencesToDeviceDB.  rfid_interval_time = %d\n",intervalTimeMs);
        SdmHandler.gLogger.putt("SettingsFragment.savePreferencesToDeviceDB.  rfid_reader_power = %d\n",power);
        SdmHandler.gLogger.putt("SettingsFragment.savePreferencesToDeviceDB.  bRawMode = %b\n",enableRaw);
        SdmHandler.gLogger.putt("SettingsFragment.savePreferencesToDeviceDB.  bBeep (or round enable DISTO scanner)= %b\n",round_down_enabled);
        SdmHandler.gLogger.putt("SettingsFragment.savePreferencesToDeviceDB.  StartByte = %d\n",start_byte);
        SdmHandler.gLogger.putt("SettingsFragment.savePreferencesToDeviceDB.  ActionByte = %d\n",action_byte);
		SdmHandler.gLogger.putt("SettingsFragment.savePreferencesToDeviceDB.  scanfob mode = %s\n",ndef_reading);
        SdmHandler.gLogger.putt("SettingsFragment.savePreferencesToDeviceDB.  batch_mode or show_unit_type = %B\n",batch_mode);
        SdmHandler.gLogger.putt("SettingsFragment.savePreferencesToDeviceDB.  autoclear_batch = %B\n",autoclear_batch);
        SdmHandler.gLogger.putt("SettingsFragment.savePreferencesToDeviceDB.  setup_time = %B\n",setup_time);
		SdmHandler.gLogger.putt("SettingsFragment.savePreferencesToDeviceDB.  stream_monitor_time = %d\n", streamMonitorTime);
		SdmHandler.gLogger.putt("SettingsFragment.savePreferencesToDeviceDB.  packet_by_timer = %d\n", packetByTimerTime);

        SdmHandler.gLogger.putt("SettingsFragment.savePreferencesToDeviceDB.  iAutoOffTime = %d\n",iAutoOffTime);
		SdmHandler.gLogger.putt("SettingsFragment.savePreferencesToDeviceDB.  rs4CredentialFormat = %s\n",credentialFormat);
		SdmHandler.gLogger.putt("SettingsFragment.savePreferencesToDeviceDB.  FixedNumberDigits = %s\n",fixedNumberDigits);

		boolean paramsChanged=false;

		// Every saved field is compared with scannerParams. The credential format (only when
		// non-null) and the fixed digit count are checked after that comparison, so either can
		// mark a change on its own: fixed digits going from 0 to 4 sets paramsChanged even when
		// everything else matches.
		if(bCheckChanges)
		{
			if(tag_type.equals(scannerParams.tag_type)
					&& epc_posting_format.equals(scannerParams.epc_posting_format)
					&& round_down_value.equals(scannerParams.tid_posting_format)
					&& utidu_posting_format.equals(scannerParams.utidu_posting_format)
					&& userdata_posting_format.equals(scannerParams.userdata_posting_format)
					&& userdata_size.equals(scannerParams.userdata_size)
					&& delimiter_type.equals(scannerParams.rfid_delimiter)
					&& enableRSSI == scannerParams.rfid_rssi_post
					&& enableConstantRead == scannerParams.rfid_constant_read
					&& scanningTimeMs == scannerParams.rfid_scanning_time
					&& intervalTimeMs == scannerParams.rfid_interval_time
					&& power == scannerParams.rfid_reader_power
					&& enableRaw == scannerParams.bRawMode
					&& round_down_enabled == scannerParams.bBeep
					&& ndef_reading.equals(scannerParams.rfid_scanfob_nfc_mode)
					&& start_byte == scannerParams.iStartByte
					&& action_byte == scannerParams.iActionByte
					&& batch_mode == scannerParams.batch_mode
					&& autoclear_batch == scannerParams.autoclear_batch
					&& setup_time == scannerParams.setup_time
					&& streamMonitorTime == scannerParams.stream_monitor_time
					&& packetByTimerTime == scannerParams.packet_by_timer
					&& iAutoOffTime == scannerParams.auto_off_time
					&& byte_order_format.equals(scannerParams.byteOrderPost))
				paramsChanged=false;
			else
				paramsChanged=true;

				if(credentialFormat != null)
					if(!credentialFormat.equals(scannerParams.RS4PACSCredentialFormat))
						paramsChanged=true;

				if(fixedNumberDigits != (scannerParams.fixed_number_digits))
					paramsChanged=true;
		}
		else
            paramsChanged=true;

		// An unchanged check cancels the activity and returns without writing. With bCheckChanges
		// false the flag is always true and the method writes and pushes unconditionally.
		if(!paramsChanged)
		{
			if (bCheckChanges)
			{
				SdmHandler.gLogger.putt("SettingsFragment.savePreferencesToDeviceDB.  SETTINGS NOT CHANGED\n");
				((DeviceSettingsActivity)getActivity()).cancelAndFinish();
				return;
			}
		}
		
        //Set all values back to ScannerParams structure and update Reading settings.
        scannerParams.tag_type = tag_type;
        // The ScannerParams object resolved in onCreate is updated in place and then handed to the
        // device accessor and to the device list.
        scannerParams.epc_posting_format = epc_posting_format;
        scannerParams.tid_posting_format = round_down_value;
        scannerParams.utidu_posting_format = utidu_posting_format;
        scannerParams.userdata_posting_format = userdata_posting_format;
        scannerParams.userdata_size = userdata_size;
        scannerParams.rfid_delimiter = delimiter_type;
        scannerParams.rfid_rssi_post = enableRSSI;
        scannerParams.rfid_constant_read = enableConstantRead;
        scannerParams.rfid_scanning_time = scanningTimeMs;
        scannerParams.rfid_interval_time = intervalTimeMs;
        scannerParams.rfid_reader_power = power;
        scannerParams.rfid_scanfob_nfc_mode = ndef_reading;
        scannerParams.bRawMode = enableRaw; 
        scannerParams.bBeep = round_down_enabled;
        scannerParams.iStartByte = start_byte;
        scannerParams.iActionByte = action_byte;     
        scannerParams.batch_mode = batch_mode;
        scannerParams.autoclear_batch = autoclear_batch;
        scannerParams.setup_time = setup_time;
		scannerParams.stream_monitor_time = streamMonitorTime;
		scannerParams.packet_by_timer = packetByTimerTime;
        scannerParams.auto_off_time = iAutoOffTime;
		scannerParams.byteOrderPost = byte_order_format;
        // A null credential format keeps the stored one.
        if(credentialFormat != null)
			scannerParams.RS4PACSCredentialFormat = credentialFormat;
		scannerParams.fixed_number_digits = fixedNumberDigits;

        // The params are stored on the device, then in the device list, then the activity result
        // is set; only a connected device also has the new settings sent to it.
        SioDeviceAccessorMain.getDevice().setScannerParams(device, scannerParams);

		deviceList.UpdateScannerParameters(deviceAddress, scannerParams);

		((DeviceSettingsActivity)getActivity()).setResultWithAddress(deviceAddress,bCheckChanges);

		 if(device.getDeviceState() == SioDevice.STATE_CONNECTED)
		 	deviceHandler.setScannerSettings(deviceAddress);
	}

    /**
     * Reacts only to connection-state broadcasts for this screen's address. The received state is
     * only logged, and the subtitle is rebuilt from the device record's own state.
     */
    class SdmBcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("com.garrobex.serialdevicemanager.action.SDM_MESSAGE_CONNECTION_STATE")) {
                String address = intent.getStringExtra("com.garrobex.serialdevicemanager.EXTRA_ADDRESS");
                if( deviceAddress.equals(address)) {
                    int state = intent.getIntExtra("com.garrobex.serialdevicemanager.EXTRA_STATE", 0);
                    SdmHandler.gLogger.putt("SettingsFragment.setAddress[%s] CONNECTION_STATE=%d\n",deviceAddress,state);
					updateActionBar(device);
                }
            }
        }
    }

	/**
	 * Click hooks that map to onWriteOptionSelected indexes 0 and 1; pendingWrite is set even when
	 * that call only showed a toast.
	 */
	public void onWriteEpcClicked() {
		onWriteOptionSelected(0);
		pendingWrite = true;
	}

	public void onWriteUserDataClicked() {
		onWriteOptionSelected(1);
		pendingWrite = true;
	}

	/**
	 * Maps to NDEF write, index 2 of onWriteOptionSelected.
	 */
	public void onWriteNdefClicked() {
		onWriteOptionSelected(2);
	}

	public void onLockTagClicked() {
		showLockTagScreen();

	}

	/**
	 * Plain message dialog whose OK button only closes it.
	 */
	private void showInfoDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("SerialDeviceManager");
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}
		);
		builder.show();
	}

	/**
	 * Continue opens the lock activity for this device's name; Cancel has no listener and just
	 * closes the dialog, so nothing is locked.
	 */
	private void showNoteDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Note");
		builder.setMessage(message);
		builder.setPositiveButton("Continue",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openLockTagActivity(deviceName);
					}
				}
		);
		builder.setNegativeButton("Cancel", null);
		builder.show();
	}

	/**
	 * Saves without the change check, so settings are always written and, when connected, sent.
	 * onSharedPreferenceChanged also calls this after a scanfob mode change.
	 */
	public void clickSetupScanner() {
		savePreferencesToDeviceDb(false);
	}


	/**
	 * Shown after raw mode has already been turned on. No unchecks the box, which reaches
	 * onSharedPreferenceChanged again with the box off, so no second dialog appears; Yes re-checks
	 * an already checked box; dismissing the dialog leaves it checked.
	 */
	public void showRawModeDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(true);
		builder.setTitle("Raw mode");
		builder.setMessage(getString(R.string.using_this_option_disables_packet_mode_processing_sdm));
		builder.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						rawModeBox.setChecked(true);
					}
				}
		);
		builder.setNegativeButton(android.R.string.no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						rawModeBox.setChecked(false);
					}
				}
		);
		builder.show();


	}

	/**
	 * The RTS commands go through sdmHandler rather than deviceHandler, and only while the device
	 * is connected; otherwise a toast is shown.
	 */
	public void raiseRts() {

		if(device.getDeviceState() == SioDevice.STATE_CONNECTED)
		{
			sdmHandler.setRTS(deviceAddress,true);
		}
		else{
			Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.device_isnt_connected_sdm), Toast.LENGTH_SHORT).show();
		}


	}

	public void lowerRts() {
		if(device.getDeviceState() == SioDevice.STATE_CONNECTED)
		{
			sdmHandler.setRTS(deviceAddress,false);
		}
		else{
			Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.device_isnt_connected_sdm), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Text that does not parse falls back to 1000, and the field is reset to "1000" so the next
	 * pulse uses the same value.
	 */
	public void sendRtsPulse() {
		if(device.getDeviceState() == SioDevice.STATE_CONNECTED)
		{
			int iVal = 1000;
			try {
				iVal = Integer.parseInt(pulseTimeRtsEdit.getText().toString());
			} catch(NumberFormatException nfe) {
				System.out.println("Could not parse " + nfe);
				pulseTimeRtsEdit.setText("1000");
			}
			sdmHandler.setRTSpulse(deviceAddress, iVal);
		}
		else{
			Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.device_isnt_connected_sdm), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Lists show their selected entry's text and edit fields their text. The fixed digits field is
	 * clamped to 0..128 and written back: "300" becomes 128 and shows "128", and "0" shows
	 * "Disabled". Other preference types keep their summary.
	 */
	private void updateSummary(Preference preference) {
		if (preference instanceof ListPreferenceShowValueInSummary) {
			ListPreferenceShowValueInSummary listPreference = (ListPreferenceShowValueInSummary) preference;
			preference.setSummary(listPreference.getEntry());
		}
		else if (preference instanceof EditTextPreference) {
			EditTextPreference editText = (EditTextPreference) preference;

			if(preference == fixedDigitsEdit) {
				String fixNumStr = fixedDigitsEdit.getText();
				if(fixNumStr.length()==0)
					fixNumStr="0";
				int fixedDigits = Integer.valueOf(fixNumStr);
				if(fixedDigits < 0)
					fixedDigits = 0;
				else if(fixedDigits > 128)
					fixedDigits = 128;
				if(fixedDigits == 0)
					fixedDigitsEdit.setSummary("Disabled");
				else {
					preference.setSummary(String.valueOf(fixedDigits));
				}
				fixedDigitsEdit.setText(String.valueOf(fixedDigits));
			}
			else
				preference.setSummary(editText.getText());
		}
	}

	/**
	 * Recurses into groups and updates only leaf items, so only items still in the pruned tree get
	 * summaries.
	 */
	private void updateSummariesRecursive(Preference p) {
		if (p instanceof PreferenceGroup) {
			PreferenceGroup pGroup = (PreferenceGroup) p;
			for (int i = 0; i < pGroup.getPreferenceCount(); i++) {
				updateSummariesRecursive(pGroup.getPreference(i));
			}
		} else {
			updateSummary(p);
		}
	}

	/**
	 * The stored value is shown times five: 3 shows "Current value is: 15", and 0 or less shows
	 * "disabled".
	 */
	private void updateStreamMonitorSummary(Preference preference) {
		if (preference instanceof StreamMonitorSeekBarPreference) {
			StreamMonitorSeekBarPreference seekBar = (StreamMonitorSeekBarPreference) preference;
			int value = seekBar.getCurrentValue();

			String displayValue = value > 0 ? String.format("%d", value*5) : "disabled";
			seekBar.setSummary(String.format("Current value is: %s", displayValue));
		}
	}

	/**
	 * Power and pages seek bars show their current value through the same format strings used when
	 * they were first set up.
	 */
	private void updatePowerAndPagesSummary(Preference preference) {
		if (preference instanceof PowerSeekBarPreference) {
			PowerSeekBarPreference seekBar = (PowerSeekBarPreference) preference;
			int value = seekBar.getCurrentValue();
			seekBar.setSummary(String.format(getString(R.string.current_value_is__db_sdm), value));
		} else if (preference instanceof PagesSeekBarPreference) {
			PagesSeekBarPreference seekBar = (PagesSeekBarPreference) preference;
			int value = seekBar.getCurrentValue();
			seekBar.setSummary(String.format(getString(R.string.user_data_pages_sdm1), value));
		}
	}

	/**
	 * Both categories are looked up by key, and the one stored in tagTypePref holds the
	 * post-format items. When the mode equals DX1_TAG_TYPE[3], user data write, user data posting,
	 * delimiter and pages are shown and EPC posting is hidden; any other mode is forced to
	 * DX1_TAG_TYPE[2] and gets the reverse set.
	 */
	void applyDx1TagType() {
		PreferenceScreen pref = (PreferenceScreen) findPreference("app_settings");
		PreferenceCategory tagTypePref = (PreferenceCategory) findPreference("post_format_cat");
		PreferenceCategory additTagPref = (PreferenceCategory) findPreference("addit_tag_cat");

		if (scanfobModeList.getValue().equals(Constants.DX1_TAG_TYPE[3])) {
			additTagPref.addPreference(writeUserDataPref);
			tagTypePref.addPreference(userDataPostList);
			tagTypePref.addPreference(delimiterList);
			tagTypePref.addPreference(pagesSeekBar);
			tagTypePref.removePreference(epcPostList);
		} else {
			scanfobModeList.setValue(Constants.DX1_TAG_TYPE[2]);
			additTagPref.removePreference(writeUserDataPref);
			tagTypePref.removePreference(userDataPostList);
			tagTypePref.removePreference(delimiterList);
			tagTypePref.removePreference(pagesSeekBar);
			tagTypePref.addPreference(epcPostList);
		}
	}



	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// findPreference returns null for keys not on the screen, such as heartbeat_tag or items
		// pruned earlier. All three summary helpers test the type with instanceof, so a null
		// preference passes through them unchanged.
		Preference connectionPref = findPreference(key);
		boolean bVal;
		updateSummary(connectionPref);
		updatePowerAndPagesSummary(connectionPref);
		updateStreamMonitorSummary(connectionPref);
		// The info dialog shows only when constant read is turned on for the isDeviceScanfobUHF or
		// isDeviceScanfobHF names; turning it off shows nothing.
		if(key.equals(constantReadModeKey)) // constant read mode
		{
			bVal = constantReadBox.isChecked();
			if((ScannerHandler.isDeviceScanfobUHF(deviceName) || ScannerHandler.isDeviceScanfobHF(deviceName)) && bVal)
			{
				showInfoDialog(getString(R.string.when_scanfob_hf_and_uhf_are_in_constant_mode_yellow_led_flesh_sdm));
			}
		}
		else if(key.equals(rawModeKey))  //Raw mode
		{
			bVal = rawModeBox.isChecked();
			if(bVal)
			{
				showRawModeDialog();
			}
		}
		else if(key.equals(unitTypeKey)) // disto scanner no grid
		{
			// Choosing item 2 of R.array.unit_type_list_sdm also checks the round-down box; other
			// choices leave the box as it is.
			String entry = unitTypeList.getValue();
			if(entry.equals(getResources().getStringArray(R.array.unit_type_list_sdm)[2]))
			{
				roundDownEnableBox.setChecked(true);
			}
		}
		else if(key.equals(epcPostKey))  //rs4 NOT disable all
		{
			String value = epcPostList.getValue() ;
			// Type 23 keeps the credential format list enabled only while EPC posting is not the
			// off value. Type 7 warns when both EPC and user data posting are "OFF" but does not
			// revert the choice.
			if(scannerType == 23) {
				if (value.equals(getString(R.string.scanner_data_post_arr_sdm_off)))
					csnCredentialFormatList.setEnabled(false);
				else
					csnCredentialFormatList.setEnabled(true);
			} else if(scannerType == 7){
				String valDisab = userDataPostList.getValue();
				if(value.equals("OFF") && valDisab.equals("OFF")) {
					Toast.makeText(getActivity().getApplicationContext(), "You disabled all formats to post data. Please select at least one to post data.", Toast.LENGTH_LONG).show();
				}
			}
		}
		else if(key.equals(scanfobModeKey))
		{
			// A scanfob mode change rebuilds the DX1 layout on a DX1 and saves straight away without
			// a change check, so it also reaches a connected device.
			if(deviceName != null && ScannerHandler.isDeviceDX1(deviceName))
				applyDx1TagType();
			clickSetupScanner();
		}
	}

}
