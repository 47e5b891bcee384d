/*
 * Lets code in this package reach SioDevice setters and getters through one registered
 * implementation, held in a static field. Loading this class loads and initializes SioDevice
 * first, so SioDevice's static initializers run before getDevice can be called. setDevice accepts
 * exactly one implementation, and getDevice throws until one is set.
 */
package com.garrobex.serialdevicemanager.ble;

import com.garrobex.scanners.ScannerParams;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;
import com.garrobex.serialdevicemanager.llrp.LlrpParams;

//to access package-protected methods
public abstract class SioDeviceAccessorBle
{
	/**
	 * Marked volatile so that a registration made on one thread is seen by getDevice on other
	 * threads.
	 */
	private static volatile SioDeviceAccessorBle DEFAULT;

	/**
	 * Evaluated during static initialization of this class. The failure path in loadClass
	 * therefore makes this class's initialization fail.
	 */
	private static final Class<?> INIT_API_CLASS = loadClass(SioDevice.class.getName());

	public static SioDeviceAccessorBle getDevice()
	{
		SioDeviceAccessorBle device = DEFAULT;
		// The message always ends in "null", because this branch is only taken when device is
		// null.
		if (device == null) throw new IllegalStateException("Something is wrong: " +  device);
		return device;
	}

	public static void setDevice(SioDeviceAccessorBle device)
	{
		// A second registration throws, which keeps the first implementation in place.
		if (DEFAULT != null) throw new IllegalStateException();
		DEFAULT = device;
	}

	//force load class
	private static Class<?> loadClass(String name)
	{
		try
		{
			return Class.forName(name, true, SioDeviceAccessorBle.class.getClassLoader());
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * These members are protected, so apart from subclasses only code in this package can call
	 * them, through the instance from getDevice().
	 */
	abstract protected SioDevice newSioDevice();
	abstract protected void setDeviceType(SioDevice device, int type);
	abstract protected void setBtDeviceType(SioDevice device, int type);
	abstract protected void setDeviceName(SioDevice device, String name);
	abstract protected void setBleName(SioDevice device, String name);
	abstract protected void setDiscoverTime(SioDevice device, long time);
	abstract protected void setConnectTime(SioDevice device, long time);
	abstract protected void setConnectTimeForCompare(SioDevice device, long time);
	abstract protected void setDeviceAddr(SioDevice device, String address);
	abstract protected void setRSSI(SioDevice device, int rssi);
	abstract protected void setBattLevel(SioDevice device, int level);
	abstract protected void setDeviceSN(SioDevice device, String sn);
	abstract protected void setDeviceState(SioDevice device, int state);
	abstract protected void setScans(SioDevice device, long scans);
	abstract protected void setTagID(SioDevice device, String tagid);
	abstract protected void setSetupDone(SioDevice device);
	abstract protected void setActive(SioDevice device, boolean active);
	abstract protected void setNeedBleName(SioDevice device, boolean needBleName);
	abstract protected void setReadBleNameFailed(SioDevice device, int value);
	abstract protected void setBleDevice(SioDevice device, LeDevice bleDevice);
	abstract protected void setSecureToken(SioDevice device, String secureToken);
	abstract protected void setBLEtype(SioDevice device, int type);
	abstract protected void setBoundState(SioDevice device, int bound);

	abstract protected boolean getActive(SioDevice device);
	abstract protected String getTagID(SioDevice device);
	abstract protected boolean getNeedBleName(SioDevice device);
	/**
	 * BleHandler uses this count to choose between retrying the BLE name read, starting the first
	 * command, or doing neither.
	 */
	abstract protected int getReadBleNameFailed(SioDevice device);
	abstract protected LeDevice getBleDevice(SioDevice device);
	abstract protected String getSecureToken(SioDevice device);

	abstract protected void setLlrpReaderParams(SioDevice device, LlrpParams params);

	abstract protected void setScannerParams(SioDevice device, ScannerParams params);
	abstract protected void setScannerOptionOpened(SioDevice device, boolean state);
	abstract protected void setRawMode(SioDevice device, boolean state);
	abstract protected boolean getScannerOptionOpened(SioDevice device);
	abstract protected boolean getRawMode(SioDevice device);

}
