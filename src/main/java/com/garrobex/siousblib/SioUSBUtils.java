/*
 * Builds the name and PID/VID address strings that SioUSB uses to identify USB devices.
 */
package com.garrobex.siousblib;

import android.annotation.TargetApi;
import android.hardware.usb.UsbDevice;

@TargetApi(12)
public class SioUSBUtils {

	public static String getUSBDeviceName(UsbDevice usbDevice)
	{
		return usbDevice.getDeviceName();
	}
	
 	public static String getUSBDeviceAddress(UsbDevice usbDevice)
	{
		String PID = "PID:"+  getHexStringRepresentation(usbDevice.getProductId());
		String VID =  "VID:"+ getHexStringRepresentation(usbDevice.getVendorId());
		
		return PID+"\n"+VID;
	}
	
	public static String getHexStringRepresentation(int n)
	{
		
		// No zero padding: 1027 gives "0x403" and 0x0428 gives "0x428".
		return "0x"+Integer.toString(n, 16).toUpperCase();
	}

}
