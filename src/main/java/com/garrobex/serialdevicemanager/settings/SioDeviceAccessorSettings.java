/*
 * Holds one process-wide accessor through which settings code creates SioDevice objects and reads
 * or writes their fields. The concrete subclass is supplied elsewhere. The instance is installed
 * once through setDevice and fetched with getDevice, and a call to getDevice before installation
 * throws IllegalStateException. Loading this class forces SioDevice to be loaded and initialized
 * during this class's own static initialization.
 */
package com.garrobex.serialdevicemanager.settings;

import com.garrobex.scanners.ScannerParams;
import com.garrobex.serialdevicemanager.ble.LeDevice;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;
import com.garrobex.serialdevicemanager.llrp.LlrpParams;

public abstract class SioDeviceAccessorSettings {

	/**
	 * Volatile so an accessor set on one thread is seen by getDevice on others.
	 */
	private static volatile SioDeviceAccessorSettings DEFAULT;

	/**
	 * Class.forName with initialize set to true runs SioDevice's static initializers while this
	 * class is being initialized.
	 */
	private static final Class<?> INIT_API_CLASS = loadClass(SioDevice.class.getName());

	/**
	 * Returns instance of the device accessor
	 * 
	 * @return the accessor set through setDevice
	 */
	public static SioDeviceAccessorSettings getDevice() {
		// Read once into a local so the null check and the return see the same value of the
		// volatile field.
		SioDeviceAccessorSettings result = DEFAULT;
		if (result == null) {
			throw new IllegalStateException("Something is wrong: "+result);
		}
		return result;
	}

	/**
	 * Sets the accessor instance; it may be set only once.
	 * 
	 * @param device
	 */
	public static void setDevice(SioDeviceAccessorSettings device) {
		// A second call with an instance already set throws. A call with null leaves the field
		// unset, so getDevice still throws and a later setDevice can still succeed.
		if (DEFAULT != null) {
      throw new IllegalStateException();
    } else  DEFAULT = device;
	}

	private static Class<?> loadClass(final String className) {
		try {
			return Class.forName(className, true, SioDeviceAccessorSettings.class.getClassLoader());
		} catch (Exception e) {
			// Wraps any lookup failure, such as ClassNotFoundException, in an unchecked exception,
			// so a failure here fails this class's static initialization.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Every abstract method below takes the SioDevice to act on, so one accessor serves all
	 * devices, and the implementation decides how each value is read or stored.
	 */
	protected abstract SioDevice newSioDevice();

	protected abstract void setDeviceAddr(SioDevice instance, final String arg);

	protected abstract void setDeviceName(SioDevice instance, final String arg);

	protected abstract void setDeviceSN(SioDevice instance, final String arg);

	protected abstract void setDeviceType(SioDevice instance, int arg);

	protected abstract void setDeviceState(SioDevice instance, int arg);

	protected abstract boolean getRawMode(SioDevice instance);

	protected abstract boolean getNeedBleName(SioDevice instance);

	protected abstract boolean getActive(SioDevice instance);

	protected abstract void setActive(SioDevice instance, boolean arg);

	protected abstract void setNeedBleName(SioDevice instance, boolean arg);

	protected abstract void setRawMode(SioDevice instance, boolean arg);

	protected abstract void setBtDeviceType(SioDevice instance, int arg);

	protected abstract void setSecureToken(SioDevice instance, final String arg);

	protected abstract String getSecureToken(SioDevice instance);

	protected abstract void setTagID(SioDevice instance, final String arg);

	protected abstract String getTagID(SioDevice instance);

	protected abstract void setConnectTimeForCompare(SioDevice instance, long arg);

	protected abstract void setConnectTime(SioDevice instance, long arg);

	protected abstract void setBoundState(SioDevice instance, int arg);

	protected abstract void setDiscoverTime(SioDevice instance, long arg);

	protected abstract void setSetupDone(SioDevice instance);

	protected abstract void setBattLevel(SioDevice instance, int arg);

	protected abstract void setRSSI(SioDevice instance, int argi);

	protected abstract void setBleName(SioDevice instance, final String arg);

	protected abstract void setBLEtype(SioDevice instance, int argi);

	protected abstract void setBleDevice(SioDevice instance, LeDevice arg);

	protected abstract void setScans(SioDevice instance, long arg);

	protected abstract boolean getScannerOptionOpened(SioDevice instance);

	protected abstract void setScannerOptionOpened(SioDevice instance, boolean b);

	protected abstract void setReadBleNameFailed(SioDevice instance, int tryTimes);

	protected abstract int getReadBleNameFailed(SioDevice instance);

	protected abstract void setScannerParams(SioDevice device, ScannerParams scannerParams);

	protected abstract void setLlrpReaderParams(SioDevice device, LlrpParams llrpParams);

	protected abstract LeDevice getBleDevice(SioDevice instance);

}
