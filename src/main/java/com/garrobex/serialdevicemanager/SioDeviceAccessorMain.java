package com.garrobex.serialdevicemanager;

import com.garrobex.scanners.ScannerParams;
import com.garrobex.serialdevicemanager.ble.LeDevice;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;
import com.garrobex.serialdevicemanager.llrp.LlrpParams;

//to access package-protected methods
public abstract class SioDeviceAccessorMain
{
	/**
	 * Set once, by SioDevice's static block through setDevice. Volatile so that getDevice on
	 * another thread sees the registered instance.
	 */
	private static volatile SioDeviceAccessorMain DEFAULT;

	// loading SioDevice runs its static block, which registers DEFAULT
	private static final Class<?> INIT_API_CLASS = loadClass(SioDevice.class.getName());

	/**
	 * This class's static initializer loads SioDevice before this method can run, so the
	 * registration has already had its chance. It throws IllegalStateException when nothing is
	 * registered.
	 */
	public static SioDeviceAccessorMain getDevice()
	{
		SioDeviceAccessorMain device = DEFAULT;
		if (device == null) throw new IllegalStateException("Something is wrong: " +  device);
		return device;
	}

	/**
	 * Only one registration is accepted. A second call throws and leaves the first instance in
	 * place.
	 */
	public static void setDevice(SioDeviceAccessorMain device)
	{
		if (DEFAULT != null) throw new IllegalStateException();
		DEFAULT = device;
	}

	//force load class
	private static Class<?> loadClass(String name)
	{
		try
		{
			return Class.forName(name, true, SioDeviceAccessorMain.class.getClassLoader());
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Each hook takes the device it acts on. The instance registered through setDevice supplies
	 * all of them.
	 */
	abstract protected SioDevice newSioDevice();
	abstract protected void setDeviceName(SioDevice device, String name);
	abstract protected void setDeviceAddr(SioDevice device, String addr);
	abstract protected void setDeviceSN(SioDevice device, String serialNumber);
	abstract protected void setDeviceState(SioDevice device, int i);
	abstract protected void setDeviceType(SioDevice device, int i);
	abstract protected void setBLEtype(SioDevice device, int i);
	abstract protected void setBleName(SioDevice device, String s);
	abstract protected void setRSSI(SioDevice device, int i);
	abstract protected void setScannerParams(SioDevice device, ScannerParams params);
	abstract protected void setLlrpReaderParams(SioDevice device, LlrpParams params);
	abstract protected void setNeedBleName(SioDevice device, boolean isDefault);
	abstract protected boolean getNeedBleName(SioDevice device);
	abstract protected void setScannerOptionOpened(SioDevice device, boolean scannerOptionOpened);
	abstract protected boolean getScannerOptionOpened(SioDevice device);
	abstract protected void setActive(SioDevice device, boolean active);
	abstract protected boolean getActive(SioDevice device);
	abstract protected void setTagID(SioDevice device, String tagID);
	abstract protected String getTagID(SioDevice device);
	abstract protected void setBleDevice(SioDevice device, LeDevice le);
	abstract protected LeDevice getBleDevice(SioDevice device);
	abstract protected void setSecureToken(SioDevice device, String secureToken);
	abstract protected String getSecureToken(SioDevice device);
	abstract protected void setRawMode(SioDevice device, boolean rawMode);
	abstract protected boolean getRawMode(SioDevice device);
	abstract protected void setBattLevel(SioDevice device, int battLevel);
	abstract protected void setScans(SioDevice device, long scans);
	abstract protected void setConnectTime(SioDevice device, long connectTime);
	abstract protected void setConnectTimeForCompare(SioDevice device, long connectTimeForCompare);
	abstract protected void setDiscoverTime(SioDevice device, long discoverTime);
	abstract protected void setReadBleNameFailed(SioDevice device, int readBleNameFailed);
	abstract protected int getReadBleNameFailed(SioDevice device);
	abstract protected void setSetupDone(SioDevice device);
	abstract protected void setBtDeviceType(SioDevice device, int i);
	abstract protected void setBoundState(SioDevice device, int i);
}
