/*
 * Holds one process-wide implementation of this abstract accessor. Code in this package uses it to
 * read and write the per-device fields of a SioDevice: timers and timer tasks, address, names,
 * types, state flags, battery level, RSSI, and scanner and LLRP parameters. An implementation is
 * registered once through setDevice and then fetched through getDevice. Fetching before
 * registration, or registering a second time, throws IllegalStateException. Initializing this
 * class also loads and initializes SioDevice, so that class's static initializers have run before
 * any static method here returns.
 */
package com.garrobex.serialdevicemanager.bluetoothspp;

import com.garrobex.scanners.ScannerParams;
import com.garrobex.serialdevicemanager.ble.LeDevice;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;
import com.garrobex.serialdevicemanager.llrp.LlrpParams;

import java.util.Timer;
import java.util.TimerTask;

public abstract class SioDeviceAccessorSpp
{

	/**
	 * The field is volatile, so an accessor registered on one thread is visible to getDevice on
	 * any other thread without further locking.
	 */
	private static volatile SioDeviceAccessorSpp DEFAULT;
	/**
	 * Class.forName is called with initialize set to true. This forces SioDevice's static
	 * initialization as part of this class's own static initialization, using this class's loader.
	 * The field value itself is not read anywhere in the class.
	 */
	private static final Class<?> INIT_API_CLASS = loadClass(SioDevice.class.getName());

	public static SioDeviceAccessorSpp getDevice()
	{
		SioDeviceAccessorSpp api = DEFAULT;
		// No implementation has been registered yet, so the call fails instead of returning null.
		if (api == null)
			throw (new IllegalStateException("Something is wrong: " + api));

		return (api);
	}




	public static void setDevice(SioDeviceAccessorSpp device)
	{
		// Registration is allowed only once, and a second call throws IllegalStateException. The
		// check and the assignment are not atomic, so two threads registering at once can both
		// pass the check.
		if(DEFAULT != null)
			throw(new IllegalStateException());

		DEFAULT = device;
	}



	private static Class<?> loadClass(String clsName)
	{
		try
		{
			return (Class.forName(clsName, true, SioDeviceAccessorSpp.class.getClassLoader()));
		}
		catch(Exception error)
		{
			// This runs during static initialization, so the RuntimeException reaches callers as
			// an ExceptionInInitializerError. Any later use of the class then fails with
			// NoClassDefFoundError.
			throw (new RuntimeException(error));
		}
	}

	/**
	 * Every abstract method takes the SioDevice to act on as an explicit argument. A single
	 * accessor instance therefore serves every device.
	 */
	protected	abstract String getTagID(SioDevice object);
	protected abstract SioDevice newSioDevice();
	protected abstract String getSecureToken(SioDevice dev);
	protected abstract LeDevice getBleDevice(SioDevice dev);
	protected abstract void setBleDevice(SioDevice dev, LeDevice ble_device);
	protected abstract void setTagID(SioDevice dev, String tag_id);
	protected abstract void setSecureToken(SioDevice dev, String token);
	/**
	 * The timer and timer-task getters and setters come in pairs. The registered implementation
	 * decides whether each pair maps onto a single field of the device.
	 */
	protected abstract int geOldDeviceType(SioDevice dev);
	protected abstract void setOldDeviceType(SioDevice dev, int type);
	protected abstract int getReadBleNameFailed(SioDevice dev);
	protected abstract void setReadBleNameFailed(SioDevice dev, int i);
	protected abstract boolean getScannerOptionOpened(SioDevice dev);
	protected abstract void setScannerOptionOpened(SioDevice dev, boolean b);
	protected abstract Timer getTimerStreamMonitor(SioDevice dev);
	protected abstract Timer getTimerAutoReconnect(SioDevice dev);
	protected abstract Timer getTimerFirst(SioDevice dev);
	protected abstract Timer getTimerDeviceSetup(SioDevice dev);
	protected abstract boolean getRawMode(SioDevice dev);
	protected abstract boolean getNeedBleName(SioDevice dev);
	protected abstract void setConnectTime(SioDevice dev, long t);
	protected abstract void setTimerStreamMonitor(SioDevice dev, Timer timer);
	protected abstract void setTimerAutoReconnect(SioDevice dev, Timer timer);
	protected abstract void setTimerFirst(SioDevice dev, Timer timer);
	protected abstract void setTimerDeviceSetup(SioDevice dev, Timer timer);
	protected abstract void setRawMode(SioDevice dev, boolean rawMode);
	protected abstract void setNeedBleName(SioDevice dev, boolean f);
	protected abstract TimerTask getTaskTimer(SioDevice dev);
	protected abstract TimerTask getTaskStreamMonitor(SioDevice dev);
	protected abstract TimerTask getTaskSetup(SioDevice dev);
	protected abstract TimerTask getTaskAutoReconnect(SioDevice dev);
	protected abstract void setTaskTimer(SioDevice dev, TimerTask task);
	protected abstract void setTaskStreamMonitor(SioDevice dev, TimerTask timer);
	protected abstract void setConnectTimeForCompare(SioDevice dev, long t);
	protected abstract void setTaskDeviceSetup(SioDevice dev, TimerTask task);
	protected abstract void setTaskAutoReconnect(SioDevice dev, TimerTask task);
	protected abstract boolean getNeedLowBatteryNotif(SioDevice dev);
	protected abstract void setNeedLowBatteryNotif(SioDevice dev, boolean b);
	protected abstract int getStateChangeBtModeProc(SioDevice dev);
	protected abstract void setStateChangeBtModeProc(SioDevice dev, int i);
	protected abstract int getStreamMonitorState(SioDevice dev);
	protected abstract void setStreamMonitorState(SioDevice dev, int i);
	protected abstract boolean getActive(SioDevice dev);
	protected abstract void setActive(SioDevice dev, boolean state);
	protected abstract void setDeviceAddr(SioDevice dev, String address);
	protected abstract void setDeviceName(SioDevice dev, String new_name);
	protected abstract void setBleName(SioDevice dev, String new_name);
	protected abstract void setDeviceType(SioDevice dev, int type);
	protected abstract void setBtDeviceType(SioDevice dev, int type);
	protected abstract void setScannerParams(SioDevice dev, ScannerParams _p);
	protected abstract void setLlrpReaderParams(SioDevice dev, LlrpParams _p);
	protected abstract void setDiscoverTime(SioDevice dev, long t);
	protected abstract void setBattLevel(SioDevice dev, int level);
	protected abstract void setDeviceSN(SioDevice dev, String sn);
	protected abstract void setBoundState(SioDevice dev, int state);
	protected abstract void setBLEtype(SioDevice dev, int state);
	protected abstract void setRSSI(SioDevice dev, int rssi);
	protected abstract void setDeviceState(SioDevice dev, int state);
	protected abstract void setScans(SioDevice dev, long scans);
	protected abstract void setSetupDone(SioDevice dev);

}
