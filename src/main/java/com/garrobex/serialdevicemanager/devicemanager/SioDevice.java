/*
 * A mutable record for one serial or Bluetooth device: name, address, type, connection state,
 * timestamps, battery, RSSI, scanner and LLRP parameters, and the Timer/TimerTask pairs other code
 * schedules for it. Most setters are package-private, while the public getters expose state to
 * callers outside the package. setDeviceState is the main hook: besides storing the state, it
 * stamps or clears the connect timestamps, re-arms the low-battery flag and resets the BLE-name
 * failure counter. compareTo orders devices by last connect time, and clone builds a new device
 * from the default constructor and copies most fields.
 */
package com.garrobex.serialdevicemanager.devicemanager;

import com.garrobex.scanners.Constants;
import com.garrobex.scanners.ScannerHandler;
import com.garrobex.scanners.ScannerParams;
import com.garrobex.serialdevicemanager.SioDeviceAccessorMain;
import com.garrobex.serialdevicemanager.ble.LeDevice;
import com.garrobex.serialdevicemanager.ble.SioDeviceAccessorBle;
import com.garrobex.serialdevicemanager.bluetoothspp.SioDeviceAccessorSpp;
import com.garrobex.serialdevicemanager.llrp.LLRP_TYPE;
import com.garrobex.serialdevicemanager.llrp.LlrpParams;
import com.garrobex.serialdevicemanager.settings.SioDeviceAccessorSettings;

import java.util.Timer;
import java.util.TimerTask;

public class SioDevice implements Cloneable, Comparable<SioDevice>
{

	/**
	 * Runs once, when the class is initialized, so each of the four accessor classes receives its
	 * implementation before any SioDevice instance exists.
	 */
	static
	{
		SioDeviceAccessorMain.setDevice(new SioDeviceAccessorMainImpl());
		SioDeviceAccessorBle.setDevice(new SioDeviceAccessorBleImpl());
		SioDeviceAccessorSpp.setDevice(new SioDeviceAccessorSppImpl());
		SioDeviceAccessorSettings.setDevice(new SioDeviceAccessorSettingsImpl());
	}
	// device state
	public static final int STATE_NONE = 0;
	/**
	 * Each state value doubles as an index into STATE_NAME, so the order must match; for example,
	 * STATE_CONNECTED (3) prints as "Connected".
	 */
	public static final int STATE_CONNECTION_FAIL 	= 1;
	public static final int STATE_CONNECTING 		= 2;
	public static final int STATE_CONNECTED 		= 3;
	public static final int STATE_CONNECTION_LOST 	= 4;
	public static final int STATE_DISCONNECTING 	= 5;
	public static final int STATE_TRYING			= 6;

	//device type
	public static final int DEVICE_TYPE_UNDEFINED 	= 0;
	public static final int DEVICE_TYPE_SPP 		= 1;
	public static final int DEVICE_TYPE_BLE 		= 2;
	public static final int DEVICE_TYPE_WISNAP 		= 3;
	public static final int DEVICE_TYPE_USB 		= 4;
	public static final int DEVICE_TYPE_LLRP 		= 5;
	/**
	 * getDeviceTypeString indexes DEVICE_TYPE_NAME by the raw value, so only values 0 to 6 resolve
	 * to a name and any other value gives an empty string.
	 */
	public static final int DEVICE_TYPE_HID 		= 11;

	private static final String[] DEVICE_TYPE_NAME = {
			"UNDEFINED", "SPP", "BLE" , "WISNAP", "USB", "LLRP", "HID"
	};

	private static final String[] STATE_NAME = {
			"Disconnected", "Fail", "Connecting", "Connected", "Lost", "Disconnecting", "Trying..."
	};
	
	/**
	 * These values are stored in iStreamMonitorState, which starts at -1, outside this set, until
	 * setStreamMonitorState is first called.
	 */
	public static final int STREAM_MONITOR_RECONNECTED = 1;
	public static final int STREAM_MONITOR_TIMEOUT = 0;
	public static final int STREAM_MONITOR_TIMER_ON = 2;
	public static final int STREAM_MONITOR_TIMER_OFF = 3;
	public static final int STREAM_MONITOR_RECONNECT_PROCESS = 4;
	
	/**
	 * setBattLevel re-arms bNeedLowBatteryNotif once a reported level rises above this percentage.
	 */
	public static final int BATTERY_NOTIF_THRESHOLD = 15; //15% 
	/**
	 * Keeps the most recent nonzero connect time: connection loss and connection failure clear
	 * mLastConnectTime, but leave this field alone.
	 */
	private long mLastConnectTimeForCompare = 0;
	private long mLastConnectTimeOnCurSession = 0;
	//partner
	private int mPartnerState = -1;


	// Name
	private String mDeviceName;
	// MAC Address
	private String mDeviceAddr;
	private String mDeviceSN;
	
	// Last connection state
	private int mDeviceState;
	private int mDeviceType;
	private int mBLE_type;
	private String mBleName;
	private boolean bNeedToReadBleName = false;
	/**
	 * Grows through setReadBleNameFailed and returns to 0 on NONE, CONNECTED or CONNECTION_FAIL,
	 * but only after it has reached 5.
	 */
	private int iReadBleNameFailed = 0;
	private LeDevice m_bleDevice;
	//RSSI level
	private int m_rssi;
	//last connection time
	private long mLastConnectTime;
	// scan time
	public long mLastDiscoverTime;
	//token
	private String mSecureToken;
	// battery level
	private int iBatteryLevel;
	//scans
	private long mScans;
	//PARAMS
	private ScannerParams scan_params;
	private boolean mActive;

	private String m_strTagID;
	private boolean bScannerOptionOpened;
	private TimerTask taskSetup = null;
	private Timer timerSetup = null;
	private int iBoundState = 0;
	private TimerTask taskFirstCommand = null;
	private Timer timerFirstCommand = null;
	private TimerTask taskReconnect = null;
	private Timer timerReconnect = null;
	private TimerTask taskStreamMonitor = null;
	private Timer timerStreamMonitor = null;
	private int iStreamMonitorState = -1;
	/**
	 * Cleared on every switch to STATE_CONNECTED and set again only by setSetupDone, so it
	 * reflects the current connection only.
	 */
	boolean bSetupDone = false;


	private String db9BleAttachedDevice;

	//BT Mode
	private int mBtDeviceType;
	/**
	 * Each constructor starts this at the device's initial type.
	 */
	private int mOldDeviceType;

	int StateChangeBtModeProc;
	private boolean bNeedLowBatteryNotif;

	public static String getDeviceTypeString(int type)
	{
		String res = "";
		if(type >= 0 && type < DEVICE_TYPE_NAME.length)
			res = DEVICE_TYPE_NAME[type];
		
		return res;
	}
	/**
	 * Values outside STATE_NAME, such as -1 or 7, give "INVALID_STATE" rather than throwing.
	 */
	public static String getStateString(int state)
	{
		String res = "INVALID_STATE";
		if(state >= 0 && state < STATE_NAME.length)
			res = STATE_NAME[state];
		
		return res;
	}

	/**
	 * Returns only the address, so any list or log that prints a device shows its MAC.
	 */
	@Override
    public String toString()
    {
        return mDeviceAddr;
    }
	void setDeviceName(String deviceName)
	{
		mDeviceName = deviceName;
	}
	public final String getDeviceName()
	{
		return mDeviceName;
	}
	
	void setDeviceAddr(String deviceAddr)
	{
		mDeviceAddr = deviceAddr;
	}
	public String getDeviceAddr()
	{
		return mDeviceAddr;
	}
	
	void setDeviceSN(String deviceSN)
	{
		mDeviceSN = deviceSN;
	}
	public String getDeviceSN()
	{
		return mDeviceSN;
	}
	
	/**
	 * After storing the state, applies side effects that depend on it. CONNECTED stamps the
	 * current time into all three connect-time fields and clears bSetupDone. CONNECTION_LOST
	 * zeroes only mLastConnectTime. CONNECTION_FAIL also zeroes the session time. For example, a
	 * device connected at 5000 that is then lost keeps 5000 as both its session time and its
	 * compare time. DISCONNECTING and TRYING only store the value.
	 */
	void setDeviceState(int deviceState)
	{
		mDeviceState = deviceState;
		switch(mDeviceState)
		{
			case STATE_NONE:
				if( iReadBleNameFailed >= 5)
					iReadBleNameFailed = 0;
				break;
			case STATE_CONNECTING:
				bNeedLowBatteryNotif = true;
				break;
			case STATE_CONNECTED:
				if( iReadBleNameFailed >= 5)
					iReadBleNameFailed = 0;
				
				mLastConnectTime = System.currentTimeMillis();
				// The chained assignment makes the compare time and the session time equal to the
				// new connect time.
				mLastConnectTimeForCompare = mLastConnectTimeOnCurSession = mLastConnectTime;
				bSetupDone = false;
				break;
			case STATE_CONNECTION_LOST: 
				mLastConnectTime = 0;
				break;
			case STATE_CONNECTION_FAIL: 
				mLastConnectTime = 0;
				mLastConnectTimeOnCurSession = 0;
				if( iReadBleNameFailed >= 5)
					iReadBleNameFailed = 0;
				break;
		}
	}
	public final int getDeviceState()
	{
		return mDeviceState;
	}
	
	public final long getConnectTime()
	{
		return mLastConnectTime;
	}

	public final long getConnectTimeForCompare()
	{
		return mLastConnectTimeForCompare;
	}

	void setConnectTimeForCompare(long longest_connection_time)
	{
		mLastConnectTimeForCompare = longest_connection_time;
	}
	public final long getConnectSessionTime()
	{
		return mLastConnectTimeOnCurSession;
	}

	/**
	 * A zero value clears the current connect time but keeps the compare value:
	 * setConnectTime(1000) followed by setConnectTime(0) leaves getConnectTimeForCompare at 1000.
	 */
	void setConnectTime(long connectTime)
	{
		mLastConnectTime = connectTime;
		if(mLastConnectTime > 0)
			mLastConnectTimeForCompare = mLastConnectTime;
	}

	public final long getDiscoverTime()
	{
		return mLastDiscoverTime;
	}
	
	void setDiscoverTime(long discoverTime)
	{
		mLastDiscoverTime = discoverTime;
	}
	
	void setDeviceType(int deviceType)
	{
		SdmHandler.gLogger.putt("SioDevice.setDeviceType [%s]: %d -> %d\n", mDeviceAddr, mDeviceType, deviceType);
		mDeviceType = deviceType;
	}
	public final int getDeviceType()
	{
		return mDeviceType;
	}
	
	/**
	 * Can only arm the notification flag, never clear it: with the flag false, a level of 40 sets
	 * it true, while 10 leaves it false. Only seNeedLowBatteryNotif and a switch to
	 * STATE_CONNECTING change it otherwise.
	 */
	void setBattLevel(int batteryLevel)
	{
		iBatteryLevel = batteryLevel;

		if(!bNeedLowBatteryNotif && iBatteryLevel > BATTERY_NOTIF_THRESHOLD)
		{
			bNeedLowBatteryNotif = true;
			SdmHandler.gLogger.putt("SioDevice.setBattLevel[%s]=%d  bNeedLowBatteryNotif\n", mDeviceAddr, batteryLevel, bNeedLowBatteryNotif);
		}
	}
	public final int getLastBattLevel()
	{
		return iBatteryLevel;
	}

	void seNeedLowBatteryNotif(boolean needLowBatteryNotif)
	{
		bNeedLowBatteryNotif = needLowBatteryNotif;
	}
	boolean getNeedLowBatteryNotif()
	{
		return bNeedLowBatteryNotif;
	}
	void setBLEtype(int BLE_type)
	{
		mBLE_type = BLE_type;
	}
	public final int getBLEtype()
	{
		return mBLE_type;
	}
	
	void setScans(long scans)
	{
		mScans = scans;
	}
	
	public final long getScans()
	{
		return mScans;
	}
	
	/**
	 * Null becomes an empty string, so getBleName gives callers "" instead of null.
	 */
	void setBleName(String newBleName)
	{
		if(newBleName == null)
			newBleName = "";
		mBleName = newBleName;
	}
	public final String getBleName()
	{
		return mBleName;
	}
	
	void setRSSI(int rssi)
	{
		m_rssi = rssi;
	}
	
	public final int getRSSI()
	{
		return m_rssi;
	}

	void setPartnerState(int partnerState)
	{
		mPartnerState = partnerState;
	}
	public final int getPartnerState()
	{
		return mPartnerState;
	}

	/**
	 * Stores a new ScannerParams built from the argument instead of the caller's reference, while
	 * getScannerParams returns this device's own object, so a caller that edits the returned
	 * object changes this device.
	 */
	void setScannerParams(ScannerParams params)
	{
		scan_params = new ScannerParams(params);
	}

	public final ScannerParams getScannerParams()
	{
		return scan_params;
	}

	void setNeedBleName(boolean needToRead)
	{
		bNeedToReadBleName = needToRead;
	}
	
	public final boolean getNeedBleName()
	{
		return bNeedToReadBleName;
	}

	//---
	void setReadBleNameFailed(int count)
	{
		iReadBleNameFailed += count;
	}
	public final int getReadBleNameFailed()
	{
		return iReadBleNameFailed;
	}
	
	void setBleDevice(LeDevice bleDevice)
	{
		m_bleDevice = bleDevice;
	}

	LeDevice getBleDevice()
	{
		return m_bleDevice;
	}
	
	/**
	 * Calls setDefaultValues and then sets the type fields; unlike the seven-argument constructor,
	 * it does not apply scanner-specific defaults.
	 */
	public SioDevice()
	{
		mDeviceName = "";
		mDeviceAddr = "";
		mDeviceSN = "";
		setDefaultValues();
		mBLE_type = -1;
		bNeedToReadBleName = false;
		iReadBleNameFailed = 0;
		m_rssi = -1;
		scan_params = new ScannerParams();
		llrp_params = new LlrpParams("", LLRP_TYPE.LLRP);
		mDeviceType = DEVICE_TYPE_UNDEFINED;
		bSetupDone = false;
		mBtDeviceType = DEVICE_TYPE_UNDEFINED;
		mOldDeviceType = mDeviceType;
		bNeedLowBatteryNotif = true;
	}
	
	/**
	 * setDefaultValues runs last here, so it overwrites mBtDeviceType and resets the runtime
	 * fields after the arguments are stored.
	 */
	@SuppressWarnings("unused")
	public SioDevice(String _deviceName, String _macAddr, int _type, int _BLE_type)
	{
		mDeviceName = _deviceName;
		mDeviceAddr = _macAddr;
		mDeviceSN = "";
		mDeviceType = _type;
		mBLE_type = _BLE_type;
		bNeedToReadBleName = false;
		iReadBleNameFailed = 0;
		m_rssi = -1;
		scan_params = new ScannerParams();
		llrp_params = new LlrpParams("", LLRP_TYPE.LLRP);
		bSetupDone = false;
		mBtDeviceType = DEVICE_TYPE_UNDEFINED;
		bNeedLowBatteryNotif = true;
		mOldDeviceType = mDeviceType;
		setDefaultValues();
	}

	/**
	 * iReadBleNameFailed keeps Java's default of 0. updateDefaultValues must follow the
	 * assignments of name, type and scan_params, because it reads all three to choose
	 * scanner-specific parameters.
	 */
	@SuppressWarnings("unused")
	public SioDevice(String _deviceName, String _macAddr, String _btDeviceSN, int _type, int _BLE_type, boolean needToRead, int rssi)
	{
		mDeviceName = _deviceName;
		mDeviceAddr = _macAddr;
		mDeviceSN = _btDeviceSN;
		mDeviceType = _type;
		mBLE_type = _BLE_type;
		bNeedToReadBleName = needToRead;
		m_rssi = rssi;
		scan_params = new ScannerParams();
		llrp_params = new LlrpParams("", LLRP_TYPE.LLRP);
		bSetupDone = false;
		mBtDeviceType = DEVICE_TYPE_UNDEFINED;
		mOldDeviceType = mDeviceType;
		bNeedLowBatteryNotif = true;
		setDefaultValues();
		updateDefaultValues();
	}

	void setActive(boolean active)
	{
		mActive = active;
	}
	
	final boolean getActive()
	{
		return mActive;
	}

	void setTagID(String tagID)
	{
		m_strTagID = tagID;
	}
	String getTagID()
	{
		return m_strTagID;
	}
	
	void setSecureToken(String token)
	{
		mSecureToken = token;
	}
	String getSecureToken()
	{
		return mSecureToken;
	}
	
	/**
	 * Writes straight into the scan_params object that this device holds.
	 */
	void setRawMode(boolean raw)
	{
		scan_params.bRawMode = raw;
	}
	public final boolean getRawMode()
	{
		return scan_params.bRawMode;
	}

	public void setScannerOptionOpened(boolean scannerOptionOpened)
	{
		bScannerOptionOpened = scannerOptionOpened;
	}
	boolean getScannerOptionOpened()
	{
		return bScannerOptionOpened;
	}


	//-----------------
	void setTimerFirst(Timer timer)
	{
		timerFirstCommand = timer;
	}
	Timer getTimerFirst()
	{
		return timerFirstCommand;

	}
	void setTaskTimer(TimerTask task)
	{
		taskFirstCommand = task;
	}
	TimerTask getTaskTimer()
	{
		return taskFirstCommand;
	}
	//---
	void setTimerReconnect(Timer timer)
	{
		timerReconnect = timer;
	}
	Timer getTimerReconnect()
	{
		return timerReconnect;
		
	}
	void setTaskReconnect(TimerTask task)
	{
		taskReconnect = task;
	}
	TimerTask getTaskReconnect()
	{
		return taskReconnect;
	}
	
	

	
	//----------
	void setTimerStreamMonitor(Timer timer)
	{
		timerStreamMonitor = timer;
	}
	Timer getTimerStreamMonitor()
	{
		return timerStreamMonitor;
		
	}
	void setTaskStreamMonitor(TimerTask task)
	{
		taskStreamMonitor = task;
	}
	TimerTask getTaskStreamMonitor()
	{
		return taskStreamMonitor;
	}
	
	/**
	 * Logs the old and new values before storing the new one.
	 */
	void setStreamMonitorState(int state)
	{
		SdmHandler.gLogger.putt("SioDevice.setStreamMonitorState.StreamMonitorState[%s]: %d -> %d\n", mDeviceAddr, iStreamMonitorState, state);
		iStreamMonitorState = state;
	}
	int getStreamMonitorState()
	{
		return iStreamMonitorState;
	}
	
	void setSetupDone()
	{
		bSetupDone = true;
		SdmHandler.gLogger.putt("SioDevice.setSetupDone[%s] %B\n", mDeviceAddr, bSetupDone);
	}
	public final boolean getSetupDone()
	{
		return bSetupDone;
	}
	
	void setBtDeviceType(int deviceType)
	{
		mBtDeviceType = deviceType;
	}
	public final int getBtDeviceType()
	{
		return mBtDeviceType;
	} 
	
	void setOldDeviceType(int oldDeviceType)
	{
		mOldDeviceType = oldDeviceType;
	}
	int geOldDeviceType()
	{
		return mOldDeviceType;
	}

	void setStateChangeBtModeProc(int stateChangeBtModeProc)
	{
		SdmHandler.gLogger.putt("SioDevice.setStateChangeBtModeProc [%s]: %d -> %d\n", mDeviceAddr, StateChangeBtModeProc, stateChangeBtModeProc);
		StateChangeBtModeProc = stateChangeBtModeProc;
	}
	int getStateChangeBtModeProc()
	{
		return StateChangeBtModeProc;
	}


	void setBoundState(int boundState)
	{
		iBoundState = boundState;
	}
	public int geBoundState()
	{
		return iBoundState;
	}
    /**
     * Orders devices by mLastConnectTime in ascending order, so disconnected devices (0) sort
     * before a device connected at 1500.
     */
    @Override
    public int compareTo(SioDevice sioDevice)
    {
        return Long.valueOf(mLastConnectTime).compareTo(sioDevice.getConnectTime());
    }

	/**
	 * Starts from the default constructor, so any field not copied here keeps that constructor's
	 * value, such as mPartnerState -1, iStreamMonitorState -1, iReadBleNameFailed 0 and
	 * bNeedLowBatteryNotif true. scan_params and llrp_params receive fresh copies, while
	 * m_bleDevice and every timer and task are shared with the original.
	 */
	@Override
    public SioDevice clone()
    {
        SioDevice obj = new SioDevice();
        obj.mDeviceName = mDeviceName;
        obj.mDeviceAddr = mDeviceAddr;
        obj.mDeviceSN = mDeviceSN;
        obj.mDeviceState = mDeviceState;
		obj.mDeviceType = mDeviceType;
		obj.mBLE_type = mBLE_type;
		obj.mBleName = mBleName;
		obj.bNeedToReadBleName = bNeedToReadBleName;
        obj.m_rssi = m_rssi;
        obj.mActive =  mActive;
        obj.mLastConnectTime = mLastConnectTime;
        obj.mLastDiscoverTime = mLastDiscoverTime;
        obj.mSecureToken = mSecureToken; 
        obj.iBatteryLevel = iBatteryLevel;
        obj.mScans =  mScans;
        obj.scan_params =  new ScannerParams(scan_params);
        obj.m_strTagID = m_strTagID;
        obj.bScannerOptionOpened = bScannerOptionOpened;
        obj.m_bleDevice = m_bleDevice;
        obj.taskFirstCommand = taskFirstCommand;
        obj.timerFirstCommand = timerFirstCommand;
        obj.taskSetup = taskSetup;
        obj.timerSetup = timerSetup;
        obj.taskReconnect = taskReconnect;
        obj.timerReconnect = timerReconnect;
        obj.taskStreamMonitor = taskStreamMonitor;
        obj.timerStreamMonitor = timerStreamMonitor;
        obj.bSetupDone = bSetupDone;
        obj.mBtDeviceType = mBtDeviceType;
        obj.mOldDeviceType = mOldDeviceType;
        obj.llrp_params = llrp_params.copy();
        return obj;
    }

    /**
     * Resets the runtime fields (state, timestamps, token, battery -1, scan count, BLE device) to
     * the state of a never-connected device; every constructor calls it.
     */
    private void setDefaultValues()
    {
		mBleName = "";
		m_strTagID = "";
		bScannerOptionOpened = false;
		mDeviceState = STATE_NONE;
		m_bleDevice = null;
		mLastConnectTime = 0;
		mLastDiscoverTime = 0;
		mSecureToken = "";
		iBatteryLevel = -1;
		mScans = 0;
		mBtDeviceType = DEVICE_TYPE_UNDEFINED;
    }

    /**
     * Asks ScannerHandler.detectScannerType for a type code, based on the name and whether the
     * device type is BLE, then overrides a few scan_params fields for the listed codes; any other
     * code leaves the parameters unchanged. This must run after the name and type are set.
     */
    public void updateDefaultValues()
	{
		boolean bBleDevice = (mDeviceType == DEVICE_TYPE_BLE);
		int iScType = ScannerHandler.detectScannerType(mDeviceName, bBleDevice);
		SdmHandler.gLogger.putt("SioDevice.updateDefaultValues. Name:%s  ScannerType:%s\n", mDeviceName, iScType);
		// scanner-type specific defaults
		switch(iScType)
		{
			case 31:
				scan_params.rfid_scanfob_nfc_mode = Constants.NF2_ISO_MODE[0];
				break;
			case 36:
				scan_params.fixed_number_digits =6;
				break;
			case 23:
				scan_params.tid_posting_format = Constants.DATA_POSTING_FORMAT_LIST[1];
				break;
			case 35:
				scan_params.auto_off_time = 1;
				scan_params.stream_monitor_time = 1;
				scan_params.rfid_reader_power = 0;
				break;
			case 32:
				scan_params.userdata_size = "1";
				scan_params.userdata_posting_format = Constants.DATA_POSTING_FORMAT_LIST[1];
				scan_params.rfid_scanfob_nfc_mode = Constants.DX1_TAG_TYPE[3];
				break;
			case 29:
				scan_params.tag_type = Constants.UNIT_TYPES[0];
				break;
		}
	}

	/**
	 * Every constructor assigns a new LlrpParams here, and clone replaces it with
	 * llrp_params.copy().
	 */
	LlrpParams llrp_params;

	void setLlrpReaderParams(LlrpParams params)
	{

	}

	public final LlrpParams getLlrpReaderParams()
	{
		return llrp_params;
	}

	/**
	 * These public accessors hold the setup Timer and TimerTask in the same way as the
	 * package-private first-command, reconnect and stream-monitor pairs.
	 */
	public TimerTask getTaskSetup()
	{
		return taskSetup;
	}

	public void setTaskSetup(TimerTask newTaskSetup)
	{
		taskSetup = newTaskSetup;
	}

	public Timer getTimerSetup()
	{
		return timerSetup;
	}

	public void setTimerSetup(Timer newTimerSetup)
	{
		timerSetup = newTimerSetup;
	}

}
