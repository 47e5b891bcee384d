/*
 * Manages Android USB devices for the app through one shared instance that wraps UsbManager and
 * keeps a list of opened SioUsbDevice objects. Callers get the instance, call init to create that
 * list, then call connect, which looks the device up by name and either opens it at once when
 * permission is already granted or asks the system for permission. Each outcome (connected,
 * failed, none, lost) is posted as a MSG_CONNECTION_STATUS message to the Handler passed to the
 * latest connect or disconnect, with the device's PID/VID address in the bundle. Received bytes go
 * to the same Handler through sendRawDataToClient, and discovery events go to the registered
 * iSDMCallbackDiscoverUSB listener.
 */
package com.garrobex.siousblib;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garrobex.loggerlib.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SioUSB {
    private static final boolean D = true;

    UsbManager m_usbManager;
    /**
     * Opened devices only; created by init, so findDevice, openDevice and deinit throw
     * NullPointerException if init was never called.
     */
    ArrayList<SioUsbDevice> m_devices;

    Handler  handler; // main activity handler
    Context  m_context;

    static     Logger gLogger = new Logger();
    static     SioUSB  instance = null;
    
    private static final String TAG = "SioUSB";
    /**
     * Last state posted by setState; it changes only while a handler is set.
     */
    private int mState;
    
    iSDMCallbackDiscoverUSB listener;

    public Map<String, Long> attachedDeviceWithTime = new HashMap<String, Long>();
    public Map<String, Long> detachedDeviceWithTime = new HashMap<String, Long>();
    /**
     * Keyed by the device name given to connect; openDevice reads it with device.getDeviceName(),
     * the same value SioUSBUtils.getUSBDeviceName returns, and passes the result (null if connect
     * was never called for that name) to SioUsbDevice.
     */
    private Map<String, String> mapOfDeviceWithAssignedName = new HashMap<String, String>();
    
    public static final int STATE_NONE = 0;       // we're doing nothing
    public static final int STATE_CONNECTION_FAIL = 1; // connection attempt failed
    public static final int STATE_CONNECTING = 2; // now initiating an outgoing connection
    public static final int STATE_CONNECTED = 3;  // now connected to a remote device
    public static final int STATE_CONNECTION_LOST = 4; // connection to the device was lost
    public static final int STATE_DISCONNECTING = 5;  // device should be disconnected
    public static final int STATE_TRYING = 6; 
    
    

    /**
     * Not synchronized; the Context from the first call is kept for the life of the instance and
     * later calls ignore their argument.
     */
    public static SioUSB getInstance(Context applicationContext)
    {
        if (instance == null) {
           instance = new SioUSB(applicationContext);
        }
        return instance;
    }

    @SuppressLint("NewApi")
    private SioUSB(Context aContext){

    	this.m_context= aContext;
        m_usbManager = (UsbManager)this.m_context.getSystemService(Context.USB_SERVICE);
    }

    @SuppressLint("NewApi")
    public boolean init(Logger logger){
    	
    	Log.d(TAG, "init() ");
    	gLogger.putt("SioUSB.init\n");
        // The start message goes to the old logger; every later message goes to the one passed in.
        gLogger = logger;
        
        m_usbManager = (UsbManager)this.m_context.getSystemService(Context.USB_SERVICE);
        // Replaces any earlier list without closing the devices it held.
        m_devices = new ArrayList<SioUsbDevice>();

        return true;
    }

    public void deinit(){
    	
    	Log.d(TAG, "deinit() ");
    	gLogger.putt("SioUSB.deinit\n");
        // Removing through the iterator, rather than through the list, avoids
        // ConcurrentModificationException while emptying the list.
        Iterator<SioUsbDevice> devIterator = m_devices.iterator();
        while (devIterator.hasNext()) {
            SioUsbDevice dev = devIterator.next();
            dev.closeDevice();
            devIterator.remove();
        }
		
    }
    
    public void setCallbacksDiscover(iSDMCallbackDiscoverUSB listener){
    	this.listener = listener;
    }
    
    public void foundDevice(UsbDevice device)
    {
    	gLogger.putt("SioUSB.foundDevice\n");
        if (listener != null) {
            listener.onFoundUSBDevice(device);
        }
    }
    
    @TargetApi(12)
    public void setLostDevice(UsbDevice device)
    {
    	gLogger.putt("SioUSB.setLostDevice %s\n", device.getDeviceName());
    	
    	// Give the new state to the Handler so the UI Activity can update
    	setState(STATE_CONNECTION_LOST, SioUSBUtils.getUSBDeviceAddress(device));
    	
        if (listener != null) {
            listener.onLostUSBDevice(device);
        }
    }

    /**
     * Set the current state of the USB connection
     * @param state  An integer defining the current connection state
     */
    private synchronized void setState(int state, String deviceAddress) {
        // With no Handler yet, the update is dropped entirely, and mState stays unchanged too.
        if (this.handler != null){
        	Log.d(TAG, "setState() " + mState + " -> " + state);
            gLogger.putt("SioUSB.setState %d -> %d\n", mState, state);
            mState = state;

            // Give the new state to the Handler so the UI Activity can update
            Message msg = this.handler.obtainMessage(ConstantsUSB.MSG_CONNECTION_STATUS, state, 0);
            Bundle bundle = new Bundle();
            // A null address leaves the bundle empty, so receivers must allow a missing "address"
            // key.
            if (deviceAddress!=null)
            	bundle.putString("address", deviceAddress);
            msg.setData(bundle);
            msg.sendToTarget();

        }
    }
    
    /**
     * Request permission for and open the USB device with the given name.
     * @param devname  The name of the USB device to connect
     */
    public void connect(Handler handler, String devname, String deviceAddress, String assignedName) {
        Log.d(TAG, "connect() " + devname);
        gLogger.putt("SioUSB.connect %s\n", deviceAddress);
        
        // Recorded before the lookup, so the name is kept even when the device is not attached
        // now.
        mapOfDeviceWithAssignedName.put(devname, assignedName);
        
    	UsbDevice device = this.getUsbDeviceByName(devname);
    	
    	// This must stay in front of any other codes
    	this.handler = handler; 
        
        // Found: requestPermission may call openDevice synchronously, which reports CONNECTED or
        // CONNECTION_FAIL through the handler set just above; otherwise the result comes later via
        // the permission broadcast.
        if (device != null){
        	
        	requestPermission(device);
        	
        	return;
        }
        
        setState(SioUSB.STATE_CONNECTION_FAIL, deviceAddress);
    }

    /**
     * Close the USB device with the given name.
     * @param devname  The name of the USB device to disconnect
     */
    public void disconnect(Handler handler, String devname, String deviceAddress) {
        Log.d(TAG, "disconnect() " + devname);
        gLogger.putt("SioUSB.disconnect %s\n", deviceAddress);
        
    	UsbDevice device = this.getUsbDeviceByName(devname);
    	
    	// This must stay in front of any other codes
    	this.handler = handler; 
        
        if (device != null){
        	
        	// closeDevice posts STATE_NONE itself whether or not the device was open.
        	closeDevice(device);
        	return;
        }
        
        // Device not attached: still reports STATE_NONE so the caller's UI settles.
        setState(SioUSB.STATE_NONE, deviceAddress);
    }
   
    @TargetApi(12)
    public String[] enumDevices()
    {
    	gLogger.putt("SioUSB.enumDevices\n");
        if (m_usbManager == null)
            return null;
        
        // Names follow HashMap iteration order, which is not stable; no attached devices gives
        // null rather than an empty array.
        HashMap<String, UsbDevice> deviceList = m_usbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        
        String dev[];
        int i=0;
        if (deviceList.size() > 0) {
        	dev = new String[deviceList.size()];
            while (deviceIterator.hasNext()) {
                UsbDevice device = deviceIterator.next();
                gLogger.putt("USB devID: %X\n", device.getDeviceId());
                gLogger.putt("USB prodID: %X\n", device.getProductId());
                gLogger.putt("USB name: %s\n", device.getDeviceName());
                
                dev[i] = device.getDeviceName();

                i++;
            }

        	return dev;
        }
        return null;
    }
    
    @TargetApi(12)
    public void postListOfAttachedUSBDevices()
    {
    	gLogger.putt("SioUSB.postListOfAttachedUSBDevices\n");
        if (m_usbManager == null || listener == null)
            return;
        
        HashMap<String, UsbDevice> deviceList = m_usbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        
        // Reports only the first device the map iterator yields, even when several are attached.
        if (deviceList.size() > 0) {
                UsbDevice device = deviceIterator.next();
                listener.onFoundUSBDevice(device);
        }
    }
    
    @TargetApi(12)
    public UsbDevice getUsbDeviceByName(String name) {
    	gLogger.putt("SioUSB.getUsbDeviceByName (%s)\n", name);
        if (m_usbManager == null)
            return null;
        
        HashMap<String, UsbDevice> deviceList = m_usbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        
        if (deviceList.size() > 0) {
            while (deviceIterator.hasNext()) {
                UsbDevice device = deviceIterator.next();
        		// Case-insensitive comparison of the device path, for example
        		// "/dev/bus/usb/001/002".
        		if (SioUSBUtils.getUSBDeviceName(device).equalsIgnoreCase(name)) {
        			Log.d(TAG, "getUsbDeviceByName() " + device.getDeviceName());
        			gLogger.putt("SioUSB.getUsbDeviceByName %s\n", device.getDeviceName());
        			return device;
        		}
            }
        }
        
		Log.d(TAG, "getUsbDeviceByName() not found");
		gLogger.putt("SioUSB.getUsbDeviceByName. Device not found\n");
        return null;
    }
    
    
    public void requestPermission(UsbDevice device)
    {
    	Log.d(TAG, "requestPermission()");
    	gLogger.putt("SioUSB.requestPermission\n");
    	if (device == null) return;

        // hasPermission exists only from API 12 (HONEYCOMB_MR1); on older versions, or without a
        // manager, it always falls through to asking permission.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
            if (m_usbManager != null){
                if (m_usbManager.hasPermission(device)){
                	Log.d(TAG, "SioUSB.requestPermission.openDevice");
                	gLogger.putt("SioUSB.requestPermission.openDevice\n");
                	openDevice(device);
                	return;
                }
            }
        }
        
    	Log.d(TAG, "SioUSB.requestPermission.PendingIntent");
    	gLogger.putt("SioUSB.requestPermission.PendingIntent\n");
    	// Asks the system to show the permission prompt; the answer arrives later as a broadcast
    	// with ACTION_USB_PERMISSION, not as a return value here.
    	PendingIntent mPermissionIntent = PendingIntent.getBroadcast(m_context, 0, new Intent(ConstantsUSB.ACTION_USB_PERMISSION), 0);
        requestPermission(device, mPermissionIntent);
    }

    @TargetApi(12)
    public boolean openDevice(UsbDevice device){
    	Log.d(TAG, "openDevice()");
    	gLogger.putt("SioUSB.openDevice %s\n", device.getDeviceName());
        // An already opened device returns false but still posts CONNECTED, so a repeated connect
        // looks successful to the Handler.
        if (findDevice(device) != null)
        {
        	Log.d(TAG, "openDevice()");
        	gLogger.putt("device %s is already opened\n", device.getDeviceName());
        	
        	// Give the new state to the Handler so the UI Activity can update
        	setState(SioUSB.STATE_CONNECTED, SioUSBUtils.getUSBDeviceAddress(device));
        	
            return false;
        }
        
        SioUsbDevice sioDevice = new SioUsbDevice(this.m_context);
        String assignedName = mapOfDeviceWithAssignedName.get(device.getDeviceName());
        if (sioDevice.openDevice(device, assignedName))
        {
        	Log.d(TAG, "openDevice( siodevice opened)");
        	gLogger.putt("SioUSB.openDevice OK %s\n", device.getDeviceName());
            // Only successfully opened devices enter the list, so findDevice never returns one
            // whose openDevice failed.
            m_devices.add(sioDevice);
            
            // Give the new state to the Handler so the UI Activity can update
            setState(SioUSB.STATE_CONNECTED, SioUSBUtils.getUSBDeviceAddress(device));
            
            return true;
        } else {
        	
        	Log.d(TAG, "openDevice() siodevice not opened");
        	gLogger.putt("SioUSB.openDevice CAN'T open %s\n", device.getDeviceName());
        	// Give the new state to the Handler so the UI Activity can update
        	setState(SioUSB.STATE_CONNECTION_FAIL, SioUSBUtils.getUSBDeviceAddress(device));
        	return false;
        }
        

    }

    @TargetApi(12)
    public void closeDevice(UsbDevice device){
    	Log.d(TAG, "closeDevice()");
    	gLogger.putt("SioUSB.closeDevice %s\n", device.getDeviceName());
    	SioUsbDevice sioDevice = findDevice(device);
        if (sioDevice!=null) {
        	
        	Log.d(TAG, "closeDevice() siodevice not null");
        	gLogger.putt("SioUSB.closeDevice OK %s\n", device.getDeviceName());
        	
            // Removed from the list before closing, so a failing close cannot leave a closed
            // device findable.
            m_devices.remove(sioDevice);
            sioDevice.closeDevice();
        }
        else 
        {
        	Log.d(TAG, "openDevice unable to close usb device (divice not found)");
        	gLogger.putt("SioUSB.unable to close usb device: %s not found\n", device.getDeviceName());
        }
        
        // Give the new state to the Handler so the UI Activity can update
        setState(SioUSB.STATE_NONE, SioUSBUtils.getUSBDeviceAddress(device));
        
    }

    @TargetApi(12)
    public SioUsbDevice findDevice(UsbDevice device){
    	Log.d(TAG, "findDevice()");
    	gLogger.putt("SioUSB.findDevice %s\n", device.getDeviceName());
    	
    	String deviceName = SioUSBUtils.getUSBDeviceName(device);
    	
    	// Linear scan by case-insensitive name; returns the first match, so duplicate names
    	// resolve to the earliest opened device.
    	for (SioUsbDevice dev: m_devices){
    		if (dev.getDeviceName().equalsIgnoreCase(deviceName))
    		{
    			Log.d(TAG, "findDevice()" + dev.getDeviceName());
    			gLogger.putt("SioUSB.findDevice. Device founded %s\n", device.getDeviceName());
    			return dev;
    		}        	
    	}
    	
		Log.d(TAG, "findDevice() NOT FOUND");
		gLogger.putt("SioUSB.findDevice. Device NOT found %s\n", device.getDeviceName());
		return null;
    }
    
    
    @TargetApi(12)
	public void requestPermission(UsbDevice device, PendingIntent mPermissionIntent){
    	Log.d(TAG, "requestPermission()" + device.getDeviceName());
	    // Unlike the one-argument overload, this neither checks for a null device nor checks
	    // whether permission is already held.
	    m_usbManager.requestPermission(device, mPermissionIntent);
    }


    @TargetApi(12)
    public void write(String strDevice, byte[] buffer){
    	Log.d(TAG, "write to" + strDevice);
    	gLogger.putt("SioUSB.write to %s\n", strDevice);
    	gLogger.putHex(buffer);

    	// Two lookups: the name must match an attached device and that device must have been
    	// opened; otherwise the bytes are logged and dropped.
    	UsbDevice device = getUsbDeviceByName(strDevice);
    	if (device!=null){
            SioUsbDevice sioDevice = findDevice(device);
            if (sioDevice!=null){
            	sioDevice.write(buffer);
            	return;            	
            }
            
        	gLogger.putt("SioUSB.Unable to write: Usb device %s not found\n", SioUSBUtils.getUSBDeviceName(device));
    	}
    	else {
        	gLogger.putt("SioUSB. can't write to %s. Device not fond by name\n", strDevice);
    	}
    }

    public synchronized void sendRawDataToClient(byte[] buffer, String deviceAddress, int size){
		if (D) Log.d(TAG, "sendRawDataToClient");
		// The copy decouples the message from the caller's buffer, so the caller can reuse it
		// before the Handler runs; size tells how many bytes are valid.
		byte clonedArray[] = buffer.clone();
		
	    // Send the received data back to the UI Activity
	    Message msg = Message.obtain(this.handler, ConstantsUSB.MSG_RECEIVE_DATA, size, 0);
        Bundle bundle = new Bundle();
        bundle.putString("address", deviceAddress);
        bundle.putByteArray("data", clonedArray);
        
	    msg.setData(bundle);
	    msg.sendToTarget();
	}

}
