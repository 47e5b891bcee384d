/*
 * Opens a USB serial device and forwards everything it receives to SioUSB clients from a
 * background thread. openDevice picks a baud rate from the device name. If the D2xx library
 * recognises the device, it opens it through that library; otherwise, or if that open fails, it
 * uses the Android USB host API with the first interface's bulk endpoints. Either path creates and
 * starts a UsbThread whose loop passes each chunk read to
 * SioUSB.getInstance(context).sendRawDataToClient, tagged with the device address. write and
 * closeDevice both act on that thread object, so they need a prior successful openDevice.
 */
package com.garrobex.siousblib;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

import java.util.Arrays;

public class SioUsbDevice {
	private static final String TAG = "SioUsbDevice";
	private static final boolean D = true;
	
	Context context;
	String m_strDeviceName;
	/**
	 * Read by both read loops to tag every chunk sent to clients, so it must be set before the
	 * thread starts.
	 */
	String m_strDeviceAddress;
	UsbManager m_usbManager;
	/**
	 * Set by openDevice and cleared by closeDevice; write dereferences it, so write needs an open
	 * device.
	 */
	UsbThread m_thread;
	/**
	 * Stays null when the constructor cannot get the D2xx instance; openDevice then skips every
	 * library call and goes straight to the Android API path.
	 */
	D2xxManager ftdid2xx;	
	
		
	
	@SuppressLint("NewApi")
	public SioUsbDevice(Context context) {
		Log.d(TAG, "create SioUsbDevice()");
		this.context = context;
		m_usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
	
		try {
			ftdid2xx = D2xxManager.getInstance(context);
		} catch (D2xxManager.D2xxException e) {
			Log.d(TAG, "create SioUsbDevice() D2xxManager.D2xxException");
            SioUSB.gLogger.putt("SioUsbDevice.unable to get FTDI instance: %s\n", e.toString());
		}
	}

	/** open a connection to a USB device **/
	@TargetApi(12)
	public boolean openDevice(UsbDevice usbDevice, String deviceName) {
		Log.d(TAG, "copenDevice()" + usbDevice.getDeviceName());
        SioUSB.gLogger.putt("SioUsbDevice.openDevice %s [%s]\n", usbDevice.getDeviceName(), deviceName);

		boolean d2xx_result = false;
		int	venID = usbDevice.getVendorId();
		int	prodID = usbDevice.getProductId();
		// Kept when deviceName is null or matches none of the branches below.
		int baudRate = 115200;
		if (ftdid2xx != null)
			d2xx_result = ftdid2xx.setVIDPID(venID, prodID);
		SioUSB.gLogger.putt("*** SioUsbDevice. ftdid2xx.setVIDPID(0x%04X, 0x%04X). Rresult:%B ***\n",
				venID, prodID, d2xx_result);
		
		String[] deviceNamesArray = {"idChamp EM-RS3", "idChamp EM-RS4", "idChamp EM-NF2", "idChamp EM-NF3", "idChamp EM-NF4", "idChamp NF4"};

		// The branches are tested in order and the first match wins, so a name containing "RS3"
		// gets 9600 even if a later branch would also match it.
		if(deviceName != null) {		
			if(deviceName.equals(ConstantsUSB.ASSIGNED_USB_DEVICE_NAMES[5]) || deviceName.equals(ConstantsUSB.ASSIGNED_USB_DEVICE_NAMES[6]) || deviceName.equals(ConstantsUSB.ASSIGNED_USB_DEVICE_NAMES[7])) {
				baudRate = 38400;
				Log.d(TAG, "baudRate 38400" + usbDevice.getDeviceName());
				SioUSB.gLogger.putt("SioUsbDevice.openDevice baudRate 38400\n");
			}
			else if(deviceName.equals(deviceNamesArray[0]) || deviceName.equals(ConstantsUSB.ASSIGNED_USB_DEVICE_NAMES[2]) || deviceName.equals(ConstantsUSB.ASSIGNED_USB_DEVICE_NAMES[9]) || deviceName.equals(deviceNamesArray[3]) || deviceName.indexOf("OEM200") >= 0 || deviceName.indexOf("NF3") >= 0 || deviceName.indexOf("RS3") >= 0 || deviceName.indexOf("NF4") >= 0) {
				baudRate = 9600;
				Log.d(TAG, "baudRate 9600" + usbDevice.getDeviceName());
				SioUSB.gLogger.putt("SioUsbDevice.openDevice baudRate 9600\n");
			}
			else if(deviceName.equals(deviceNamesArray[2]) || deviceName.equals(ConstantsUSB.ASSIGNED_USB_DEVICE_NAMES[1]) || deviceName.indexOf("NF2") >= 0) {
				baudRate = 19200;
				Log.d(TAG, "baudRate 19200" + usbDevice.getDeviceName());
				SioUSB.gLogger.putt("SioUsbDevice.openDevice baudRate 19200\n");
			}
			else if(deviceName.equals(ConstantsUSB.ASSIGNED_USB_DEVICE_NAMES[12]) || deviceName.equals(ConstantsUSB.ASSIGNED_USB_DEVICE_NAMES[3]) || deviceName.equals(ConstantsUSB.ASSIGNED_USB_DEVICE_NAMES[13])|| deviceName.equals(ConstantsUSB.ASSIGNED_USB_DEVICE_NAMES[14])) {
				baudRate = 57600;
				Log.d(TAG, "baudRate 57600" + usbDevice.getDeviceName());
				SioUSB.gLogger.putt("SioUsbDevice.openDevice baudRate 57600\n");
			}
			else {
	            String s = String.format("default baudRate: %d DeviceName: %s", baudRate, usbDevice.getDeviceName());
	            Log.d(TAG, s);
	            SioUSB.gLogger.putt("SioUsbDevice.openDevice: %s\n", s);
			}
		} else {
            Log.d(TAG, "baudRate 115200" + usbDevice.getDeviceName());
            SioUSB.gLogger.putt("SioUsbDevice.openDevice baudRate 115200\n");
        }
			

		// Computed before either open path so that m_strDeviceAddress is ready when the read loop
		// sends data.
		m_strDeviceName = SioUSBUtils.getUSBDeviceName(usbDevice);
		m_strDeviceAddress = SioUSBUtils.getUSBDeviceAddress(usbDevice);
		
		  // Skipped, like setVIDPID above, when the constructor failed to get the D2xx instance;
		  // the Android API path below then opens the device.
		  if (ftdid2xx != null)
			  ftdid2xx.createDeviceInfoList(context);

        // isFtDevice decides the path; the instance's device list is rebuilt just above so the
        // check sees the device now attached.
        if (ftdid2xx != null && ftdid2xx.isFtDevice(usbDevice)) {
            Log.d(TAG, "FTDI device is detected. use FTDI lib");
            SioUSB.gLogger.putt("SioUsbDevice.FTDI device is detected. use FTDI lib\n");
            FT_Device devFTDI = ftdid2xx.openByUsbDevice(context, usbDevice);
            if (devFTDI != null) {
                Log.d(TAG, "FTDI device opened:" + devFTDI.isOpen());
                SioUSB.gLogger.putt("SioUsbDevice.FTDI device opened: %B\n", devFTDI.isOpen());
                // This constructor only stores the device and baud rate; the port is configured in
                // run, on the new thread.
                m_thread = new UsbThread(devFTDI, baudRate);
                m_thread.start();
            } else {
                Log.d(TAG, "unable to open FTDI device");
                SioUSB.gLogger.putt("SioUsbDevice.unable to open FTDI device\n");
                Log.d(TAG, "Try to use Android API");
                SioUSB.gLogger.putt("SioUsbDevice.Try to use Android API\n");

				// Fallback when the library recognised the device but could not open it; baudRate
				// is not used on this path.
				UsbDeviceConnection connection = m_usbManager.openDevice(usbDevice);
				if (connection != null) {
					Log.d(TAG, "create SioUsbDevice()");
					m_thread = new UsbThread(connection, usbDevice);
					m_thread.start();
					return true;
				} else {
					return false;
				}
			}
        } else {
            Log.d(TAG, "Try to use Android API");
            SioUSB.gLogger.putt("SioUsbDevice.Try to use Android API\n");

			UsbDeviceConnection connection = m_usbManager.openDevice(usbDevice);
			if (connection != null) {
				Log.d(TAG, "create SioUsbDevice()");
				m_thread = new UsbThread(connection, usbDevice);
				m_thread.start();
				return true;
			} else {
				return false;
			}
		}
		// Reached only after the D2xx device was opened and its thread started.
		return true;
	}

	/** Close device **/
	public void closeDevice() {
        Log.d(TAG, "closeDevice");
        SioUSB.gLogger.putt("SioUsbDevice.closeDevice\n");

		// Dropping the reference makes a second closeDevice do nothing and lets a later openDevice
		// start a fresh thread.
		if (m_thread != null) {
			m_thread.cancel2();
			m_thread = null;
		}
	}
	
	public String getDeviceName(){
		return m_strDeviceName;
	}
	
	/** write data to USB device **/
	public void write(byte[] p_ucRawData){
		Log.d(TAG, "SioUsbDevice.write");
        SioUSB.gLogger.putt("SioUsbDevice.write: ");
        SioUSB.gLogger.putHex(p_ucRawData);
		// Runs on the caller's thread, not the UsbThread, so the per-byte pauses in write2 block
		// the caller.
		m_thread.write2(p_ucRawData);		
	}

	@TargetApi(12)
	private class UsbThread extends Thread {
		UsbDevice device;
		UsbDeviceConnection connection;
		UsbEndpoint inEndpoint;
		UsbEndpoint outEndpoint;
		/**
		 * Volatile so that when cancel2, called from another thread, clears these fields, the read
		 * loops see it and stop.
		 */
		volatile UsbInterface usbInterface;
		volatile FT_Device	ftDevice = null;
		int baudRate = 115200;

		public UsbThread(UsbDeviceConnection connection2, UsbDevice device2) {
			Log.d(TAG, "UsbThread");
            SioUSB.gLogger.putt("SioUsbDevice.UsbThread\n");
			
			connection = connection2;
			device = device2;
			// Only interface 0 is used; if several endpoints share a direction, the last one
			// listed wins.
			usbInterface = device.getInterface(0);
			int endpointCount = usbInterface.getEndpointCount();
			Log.d(TAG, "number of end points found:" + endpointCount);
            SioUSB.gLogger.putt("SioUsbDevice.number of end points found: %d\n", endpointCount);
			for (int i = 0; i < endpointCount; ++i) {
				UsbEndpoint endpoint = usbInterface.getEndpoint(i);
				if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
					Log.d(TAG, "IN endpoint found");
                    SioUSB.gLogger.putt("SioUsbDevice.IN endpoint found\n");
					inEndpoint = endpoint;
				}
				if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
					Log.d(TAG, "OUT endpoint found");
                    SioUSB.gLogger.putt("SioUsbDevice.OUT endpoint found\n");
                    outEndpoint = endpoint;
				}
			}
			// Force-claims the interface, detaching any kernel driver bound to it, before bulk
			// transfers start in run.
			connection.claimInterface(usbInterface, true);
		}
		
		public UsbThread(FT_Device devFTDI, int baudeRate) {
			Log.d(TAG, "create SioUsbDevice()");
            SioUSB.gLogger.putt("SioUsbDevice.UsbThread - FTDI version\n");
			ftDevice = devFTDI;
			ftDevice.isOpen();
			baudRate = baudeRate;
		}

		@Override
		public void run() {
			if (ftDevice != null)
				runFtdiApi(baudRate);
			else
				runAndroidApi2();
		}
		
		/**
		 * Configures 8 data bits, 1 stop bit, no parity and no flow control, then polls the
		 * receive queue without pausing. It locks the same object that cancel2 locks, so a close
		 * waits for the current pass to finish.
		 */
		void runFtdiApi(int baudrate) {
			Log.d(TAG, "UsbThread.runFtdiApi()");
            SioUSB.gLogger.putt("SioUsbDevice.UsbThread.runFtdiApi\n");

			byte[] buf_readFTDI = new byte[2048];
			
			setConfig(baudrate, (byte) (8), (byte) 1, (byte) 0, (byte) 0);
			setDeviceActive(true);
			while (true) {
				FT_Device devFTDI = ftDevice;
				if (devFTDI == null)
					break;
				
				synchronized (devFTDI) {
                    try {
                        int iAvailable = ftDevice.getQueueStatus();
                        if (iAvailable > 0) {
                            Log.d(TAG, "available data in queue, length" + iAvailable);
                            SioUSB.gLogger.putt("available data in queue (%d)\n", iAvailable);
                            // Clamps the read to the buffer size; for example, with 3000 bytes
                            // queued, 2048 are read now and the remaining 952 on the next pass.
                            if (iAvailable > buf_readFTDI.length)
                                iAvailable = buf_readFTDI.length;
                            int readCount = ftDevice.read(buf_readFTDI, iAvailable);
                            if (readCount > 0) {
                                Log.d(TAG, "Raw data length: " + readCount);
                                SioUSB.gLogger.putt("SioUsbDevice.Raw data (%d)\n", readCount);
                                SioUSB.gLogger.putHex(buf_readFTDI, readCount);
                                SioUSB.getInstance(context).sendRawDataToClient(buf_readFTDI, m_strDeviceAddress, readCount);
                            }
                        }
                    } catch (NullPointerException e) {
                        return;
                    }
				}
			}
		}
		
		/**
		 * Reads with bulk transfers until cancel2 clears usbInterface.
		 */
		void runAndroidApi2() {
			Log.d(TAG, "runAndroidApi()");
            SioUSB.gLogger.putt("SioUsbDevice.UsbThread.runAndroidApi\n");

			byte[] buf = new byte[2048];
			while (usbInterface != null) {
				// Timeout 0 waits indefinitely for input; the loop ends once cancel2() has released
				// the interface and closed the connection, or the thread is interrupted.
				int readCount = connection.bulkTransfer(inEndpoint, buf, buf.length, 0);
				// Zero or negative results are skipped and the loop keeps reading.
				if (readCount > 0) {
					Log.d(TAG, "\"Raw data length: " + readCount);
                    SioUSB.gLogger.putt("SioUsbDevice.Raw data (%d)\n", readCount);
                    SioUSB.gLogger.putHex(buf, readCount);
					SioUSB.getInstance(context).sendRawDataToClient(buf, m_strDeviceAddress, readCount);
				}
				try {
					// Pauses 50 ms between reads.
					sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		public void write2(byte[] bytes) {
			Log.d(TAG, "write()" + Arrays.toString(bytes));
            SioUSB.gLogger.putt("SioUsbDevice.Send raw data (%d)\n", bytes.length);
            SioUSB.gLogger.putHex(bytes, -1);
			// The D2xx path writes the whole buffer in one call. The Android path sends one byte
			// per bulk transfer with a 200 ms pause after each, so 10 bytes take at least 2
			// seconds.
			if(ftDevice!=null && ftDevice.isOpen()) {
				Log.d(TAG, "try to send data to FTDI device" + bytes.length);
                SioUSB.gLogger.putt("SioUsbDevice.try to send data to FTDI device (%d)\n", bytes.length);
				int host2dev = ftDevice.write(bytes, bytes.length);
                SioUSB.gLogger.putt("SioUsbDevice.written bytes %d\n", host2dev);
				Log.d(TAG, "written bytes " + host2dev);
			} else {
				// send one byte at a time
				for (int i = 0; i < bytes.length; ++i) {
					byte[] b = { bytes[i] };
					Log.d(TAG, "try to send data " + b.length);
                    SioUSB.gLogger.putt("SioUsbDevice.try to send data (%d)\n", b.length);
					int usbWritten = connection.bulkTransfer(outEndpoint, b, b.length, 0);
					if (usbWritten > 0) {
						Log.d(TAG, "create SioUsbDevice()");
                        SioUSB.gLogger.putt("SioUsbDevice.Sent data (%d)\n", usbWritten);
					}
					try {
						sleep(200);
					} catch (InterruptedException e) {
						// An interrupt is only printed; the remaining bytes are still sent.
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * The D2xx device is closed under its lock, then the field is nulled, which ends
		 * runFtdiApi. On the Android path, releasing and closing the connection and then nulling
		 * usbInterface ends runAndroidApi2.
		 */
		public void cancel2() {
			Log.d(TAG, "cancel()");
            SioUSB.gLogger.putt("SioUsbDevice.UsbThread.cancel\n");

			if (ftDevice != null) {
				synchronized (ftDevice) {
					if (true == ftDevice.isOpen()) { 
						ftDevice.close();
					}
				}
				ftDevice = null;
			}
			
			if (usbInterface != null) {
				connection.releaseInterface(usbInterface);
				connection.close();
				usbInterface = null;
			}
		}
		
	    
	    /**
	     * Returns without changes if the device is not open. Data bits other than 7 become 8, and
	     * stop bits 1 and 2 map to 0 and 2, with anything else giving 0. Parity 0 to 4 passes
	     * through, with anything else giving 0. Flow control 1, 2 and 3 map to 0x0100, 0x0200 and
	     * 0x0400, with anything else giving 0.
	     */
	    public void setConfig(int baud, byte dataBits, byte stopBits, byte parity, byte flowControl) {
	    	int libStopBits = 0;
	    	int libDataBits = 8;
	    	int libParity = 0;
	    	int libFlowControl = 0;
	    	
	    	if (ftDevice.isOpen() == false) {
				Log.e("j2xx", "SetConfig: device not open");
				return;
			}

			// configure our port
			// reset to UART mode for 232 devices
	    	
    		ftDevice.setBitMode((byte) 0, (byte) 0);

			// configure our port
			ftDevice.setBaudRate(baud);

			switch (dataBits)
			{
			case 7:
				libDataBits = 7;
				break;
			case 8:
				libDataBits = 8;
				break;
			default:
				libDataBits = 8;
				break;
			}

			switch (stopBits)
			{
			case 1:
				libStopBits = 0;
				break;
			case 2:
				libStopBits = 2;
				break;
			default:
				libStopBits = 0;
				break;
			}

			switch (parity)
			{
			case 0:
				libParity = 0;
				break;
			case 1:
				libParity = 1;
				break;
			case 2:
				libParity = 2;
				break;
			case 3:
				libParity = 3;
				break;
			case 4:
				libParity = 4;
				break;
			default:
				libParity = 0;
				break;
			}

			ftDevice.setDataCharacteristics((byte)libDataBits, (byte)libParity, (byte)libStopBits);

			switch (flowControl)
			{
			case 1:
				libFlowControl = 0x0100;
				break;
			case 2:
				libFlowControl = 0x0200;
				break;
			case 3:
				libFlowControl = 0x0400;
				break;
			default:
				libFlowControl = 0x0000;
				break;
			}

			ftDevice.setFlowControl((short)libFlowControl, (byte)11, (byte)13);
	    }
	    
	    /**
	     * run calls this with true after setConfig and before polling, so input is purged and the
	     * library's input task restarted before the first read; false stops that task.
	     */
	    public void setDeviceActive(boolean active) {
		   	 
	   		if(active) {
	   			ftDevice.purge((byte) 0x02);
	   			ftDevice.restartInTask();
	   		} else {
	   			ftDevice.stopInTask();
	   		}
	    }
	}
}
