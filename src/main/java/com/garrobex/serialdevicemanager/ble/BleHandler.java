/*
 * Connects the BLE library to the serial device manager. The constructor takes the one
 * BLEHandlerSingleton instance, seen through three interfaces. It registers this object for
 * connection and scanner callbacks, then initializes the library. Library callbacks are matched by
 * address to LeDevice objects in listLeDevices and to SioDevice records in DeviceListSingleton.
 * They are then passed on to the DeviceHandler given to setBtHandler, to CallbacksSender or to the
 * discovery callback. LeDevice calls back through sendBleData, sendBatteryLevel and
 * startFirstCommand, which use BtServiceHandler without a null check, so setBtHandler must run
 * before a device reaches them.
 */
package com.garrobex.serialdevicemanager.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;

import com.garrobex.blelib.BLEDeviceList;
import com.garrobex.blelib.BLEHandlerSingleton;
import com.garrobex.blelib.DeviceSerializable;
import com.garrobex.blelib.LIBCallbacks;
import com.garrobex.blelib.LIBCallbacksScanner;
import com.garrobex.blelib.LIBHandler;
import com.garrobex.blelib.LIBHandlerAPI;
import com.garrobex.blelib.LIBHandlerAPIscanner;
import com.garrobex.blelib.LIBHandlerAPItruconnect;
import com.garrobex.blelib.ServiceCharacteristic;
import com.garrobex.scanners.ScannerHandler;
import com.garrobex.serialdevicemanager.bluetoothspp.DeviceHandler;
import com.garrobex.serialdevicemanager.devicemanager.CallbacksSender;
import com.garrobex.serialdevicemanager.devicemanager.DeviceListSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SdmError;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;
import com.garrobex.serialdevicemanager.devicemanager.iSdmCallbacksDiscoverBle;
import com.garrobex.serialdevicemanager.utilssio.SearchableList;

import java.util.ArrayList;

public class BleHandler implements LIBCallbacks, LIBCallbacksScanner, LeDevice.iLeDevice {

	DeviceHandler BtServiceHandler=null;
	Context mContext;
	CallbacksSender callbacks;

	/**
	 * Holds one LeDevice per address. An entry is added when connection state 3 arrives and
	 * removed on states 0 and 4.
	 */
	protected SearchableList<LeDevice> listLeDevices;
	public LIBHandlerAPI mBLEHandler;
	public LIBHandlerAPItruconnect mBLEHandlerTru;
	public LIBHandlerAPIscanner mBLEHandler_scan;
	iSdmCallbacksDiscoverBle callbacks_discover;
	/**
	 * Set when the library service disconnects. Its only effect is to stop the logging in
	 * onNotification, and nothing shown clears it.
	 */
	boolean bBLEServiceDisConnected = false;

	DeviceListSingleton devListSingl;

	public BleHandler(Context context)
	{
		int error;
		mContext=context;
		callbacks=CallbacksSender.getInstance();
		listLeDevices = new SearchableList<>();


		// All three fields refer to the same singleton object, so a call through any of them
		// reaches that one instance.
		mBLEHandler=(LIBHandlerAPI)BLEHandlerSingleton.getInstance();
		mBLEHandlerTru=(LIBHandlerAPItruconnect)BLEHandlerSingleton.getInstance();
		mBLEHandler_scan=(LIBHandlerAPIscanner)BLEHandlerSingleton.getInstance();
		mBLEHandler.SetCallbacks(this);
		mBLEHandler_scan.SetCallbacksScanner(this);

		devListSingl=DeviceListSingleton.getInstance();

		if (mBLEHandler!=null) {
			mBLEHandler.setLogger(SdmHandler.gLogger);
			// A non-zero return from init is an error code; it is shown to the user as a toast
			// with its error text.
			if ((error = mBLEHandler.init(mContext))!=0)
				showToast("BleLib init:"+ SdmError.getErrorString(error), null);
		}
	}

	/**
	 * Does nothing when the SdmSingleton instance or its DeviceHandler is null.
	 */
	private void showToast(String str, String iconName)
	{
		SdmHandler singl=SdmSingleton.getInstance();
		if (singl!=null) {
			DeviceHandler devHandler = singl.getDeviceHandler();
			if (devHandler != null)
				devHandler.showToast(str, iconName);
		}
	}

	public void deinit()
	{
		SdmHandler.gLogger.putt("BleHandler.deinit()\n");
		// The library is shut down first; after that, both callback registrations are removed.
		mBLEHandler.deinit();
		mBLEHandler.UnregisterCallbacks(this);
		mBLEHandler_scan.UnregisterCallbacksScanner(this);
	}

	public void setCallbacksDiscover(iSdmCallbacksDiscoverBle callback) {
		callbacks_discover=callback;
	}
	public void setBtHandler(DeviceHandler handler)
	{
		BtServiceHandler=handler;
	}
	public int getTruBleName(String strAddr)
	{
		return mBLEHandlerTru.getTruBleName(strAddr);
	}
	public void ConnectDisconnect(String strAddress, int connect, boolean secureConnect)
	{
		// A positive connect value means connect, and zero or negative means disconnect. A
		// non-zero library return is taken as failure and reported as BLE state 1. A successful
		// call reports nothing here, because the resulting state arrives later through
		// onConnectionStatus.
		if (connect>0 ){
			if (mBLEHandler.connect(strAddress, secureConnect)!=0) {
				if (BtServiceHandler != null)
					BtServiceHandler.setBLEState(strAddress, 1);
			}
		}else {
			if (mBLEHandler.disconnect(strAddress, false)!=0) {
				if (BtServiceHandler != null)
					BtServiceHandler.setBLEState(strAddress, 1);
			}
		}
	}
	public void setAutoReConnect(boolean state)
	{
		// The address "all" applies the auto-reconnect setting to every device.
		mBLEHandler.setAutoConnect("all",state);
	}

	/*************************************************************************/
	/*** BLE_Lib Callbacks                                                 ***/

	@Override
	public void RegistredInService() {
		SdmHandler.gLogger.putt("BleHandler.RegistredInService()\n");
		if (BtServiceHandler!=null)
			BtServiceHandler.setInitFinished();
		callbacks.onInitIsFinished();
	}

	@Override
	public void onError(String strAddress, int error, String description) {
		SioDevice sioDevice = devListSingl.getDevice(strAddress);
		// errors are reported only for connected devices
		if (sioDevice!=null && sioDevice.getDeviceState()==SioDevice.STATE_CONNECTED) {
			callbacks.onError(strAddress, error, description);
		}
	}
	@Override
	public void onConnectionStatus(String strAddress, String strName, int newState) {
		// States 0 and 4 remove the LeDevice and clear the SioDevice link. States 1, 2 and 5 are
		// only forwarded. State 3 builds a new LeDevice. Any other value is ignored.
		switch (newState){
			case 0:
			case 4: {
				SioDevice sioDevice = devListSingl.getDevice(strAddress);
				if (sioDevice!=null)
					SioDeviceAccessorBle.getDevice().setBleDevice(sioDevice, null);
				listLeDevices.remove(strAddress);
				if (BtServiceHandler != null)
					BtServiceHandler.setBLEState(strAddress, newState);
			}break;
			case 1:
			case 2:
			case 5: {
					if (BtServiceHandler != null)
						BtServiceHandler.setBLEState(strAddress, newState);
			}break;
			case 3: {
				// State 3 is reported to the DeviceHandler as process step 1, not as a BLE state;
				// the state 3 report comes later from startFirstCommand.
				if (BtServiceHandler != null)
					BtServiceHandler.setBLEProcess(strAddress, 1);
				// An earlier LeDevice for the same address is dropped so that the list keeps only
				// one entry per address.
				if (listLeDevices.get(strAddress)!=null){
					SdmHandler.gLogger.putt("LeDevice already in list!!! Removed. [%s]\n",strAddress);
					listLeDevices.remove(strAddress);
				}
						LeDevice device = new LeDevice(strAddress, this);
						listLeDevices.add(device);
						// If no SioDevice exists yet, the new LeDevice lives only in
						// listLeDevices.
						SioDevice sioDevice = devListSingl.getDevice(strAddress);
						if (sioDevice!=null)
							SioDeviceAccessorBle.getDevice().setBleDevice(sioDevice,device);
			}break;
		}
	}
	@Override
	public void onCharacteristics(String strAddress, ArrayList<ServiceCharacteristic> listServCharact) {
		// Characteristics for an address with no LeDevice are ignored. Otherwise process step 2 is
		// reported and the list is handed to the LeDevice.
		LeDevice device=listLeDevices.get(strAddress);
		if (device!=null)
		{
			if (BtServiceHandler != null)
				BtServiceHandler.setBLEProcess(strAddress, 2);
			device.onCharacteristics(listServCharact);
		}
	}
	@Override
	public void onDataWrite(String strAddress, String strHandleWriteTo) {
	}
	@Override
	public void onDataRead(String strAddress, String strHandleReadFrom, byte[] data) {
		// Read data goes to the LeDevice for that address, and data for an unknown address is
		// dropped.
		LeDevice device=listLeDevices.get(strAddress);
		if (device!=null)
		{
			device.onDataRead(strHandleReadFrom, data);
		}
	}
	@Override
	public void onBLEServiceConnected() {
	}
	@Override
	public void onBLEServiceDisConnected() {
		bBLEServiceDisConnected = true;
		SdmHandler.gLogger.putt("--- onBLEServiceDisConnected ---\n");
	}
	@Override
	public void onNotification(String strAddress, int operation, ArrayList<DeviceSerializable> arrayDevices) {
		if (!bBLEServiceDisConnected) {
			int devCnt = 0;
			// devCnt stays 0 when the list is null or empty.
			if (arrayDevices != null && arrayDevices.size() > 0)
				devCnt = arrayDevices.size();
			SdmHandler.gLogger.putt(String.format("BleHandler.onBleNotification: Address:%s State:%d Connected device: %d\n", strAddress, operation, devCnt));
		}
	}
	@Override
	public void onBleName1862(String pstrAddress, int status, String pstrName) {
		SdmHandler.gLogger.putt("--- onBleName1862 ---\n");
		// Delegates to onTruBleName, so both name callbacks are handled the same way.
		onTruBleName(pstrAddress, status, pstrName);
	}
	@Override
	public void onTruBleName(String strAddrToGetBleName, int status, String strBleName) {
		SioDevice device=devListSingl.getDevice(strAddrToGetBleName);
		String strNameLog = strBleName==null ? "" : "BleName: "+strBleName;
		SioDeviceAccessorBle sioDev = SioDeviceAccessorBle.getDevice();
		SdmHandler.gLogger.putt("BleHandler.onTruBleName[%s]: status[%d]  [failed_cnt:%d]:%s  %s\n",
				strAddrToGetBleName, status, sioDev.getReadBleNameFailed(device),
				LIBHandler.getStatusBLENAME(status), strNameLog);
		// Stays empty unless status 4 arrives for a known device; ParseTruBleName receives it
		// either way.
		String strNewName="";
		if (device!=null){

			// status 4: a new name was read
			if (status==4) {
				String old_bleName=device.getDeviceName();
				strNewName = devListSingl.updateBleName(strAddrToGetBleName, strBleName);
				String new_bleName=device.getDeviceName();
				// The device is updated in the BT service only when the name change also changes
				// the detected scanner type.
				if (!old_bleName.equals(new_bleName)) {
					int oldScannerType = ScannerHandler.detectScannerType(old_bleName, true);
					int newScannerType = ScannerHandler.detectScannerType(new_bleName, true);
					if (oldScannerType != newScannerType) {
						SdmHandler.gLogger.putt("BleHandler.onTruBleName[%s]: oldName:%s  newNmae:%s [Type: %d -> %d]\n",
								strAddrToGetBleName, old_bleName, new_bleName, oldScannerType, newScannerType);
						SdmSingleton.getInstance().getDeviceHandler().updateDeviceInBtService(strAddrToGetBleName, strNewName, device.getBleName());
					}
				}
				if (sioDev !=null)
					sioDev.setNeedBleName(device, false);
			}else if (status==0) {
				// status 0: reading the name failed
				if (sioDev!=null) {
					// setReadBleNameFailed adds its value to the counter (SioDevice), so passing 1
					// increments it; the callback ends without forwarding the status.
					sioDev.getReadBleNameFailed(device);
					sioDev.setReadBleNameFailed(device,1);
					return;
				}
			}
		}

		LeDevice leDev=listLeDevices.get(strAddrToGetBleName);
		// status 6: reading the name finished
		if (leDev!=null && status==6) {
			// Reaching this point requires a LeDevice, which exists only for connected addresses.
			// A device in the LeDevice list may be missing from the SioDevice list.
			String strNameBeforeNewAttemprt = device==null ? null : device.getBleName();
			// Worked cases with status 6. With numFailed 0, startFirstCommand runs. With 1 or 2
			// and an empty name, a retry is scheduled and the method returns. With 1 or 2 and a
			// name already set, or with 3 or 4, startFirstCommand runs. At 5 or more, neither
			// happens. Every case except the retry then reaches ParseTruBleName with status 6.
			int numFailed = 0;
			if (sioDev!=null)
				numFailed=sioDev.getReadBleNameFailed(device);
			SdmHandler.gLogger.putt("BleHandler.onTruBleName.BLENAME_FINISHED. Failed attempts=%d\n", numFailed);
			// retry while the name is still empty
			if (numFailed>0 && numFailed<= 2 && (strNameBeforeNewAttemprt==null || strNameBeforeNewAttemprt.length()==0)){
				SdmHandler.gLogger.putt("--- RETRY TO READ THE BlE NAME ---\n");
				if (BtServiceHandler!=null)
					BtServiceHandler.ParseTruBleName(8, strAddrToGetBleName, strNewName, strBleName);
				// new Handler() binds to the Looper of the calling thread, so this path needs a
				// thread that has one.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						SdmHandler.gLogger.putt("BleHandler.getTruBleName.postDelayed 100mc\n");
						getTruBleName(strAddrToGetBleName);
					}
				},100);
				return;
			}
			if (numFailed<5)
				startFirstCommand(strAddrToGetBleName, 500, true);
		}


		// Runs on every path except the early returns: a counted failure, or a scheduled retry.
		if (BtServiceHandler!=null)
			BtServiceHandler.ParseTruBleName(status, strAddrToGetBleName, strNewName, strBleName);
	}
	@Override
	public void onFoundBLEDevice(BluetoothDevice device, int rssi, BLEDeviceList listDevices) {
		if (callbacks_discover!=null)
			callbacks_discover.onFoundDeviceBLE(device, rssi);
	}
	@Override
	public void onFoundBLEDevice(ScanResult result, BLEDeviceList listDevices) {

	}
	@Override
	public void onScanFinished() {
		if (callbacks_discover!=null)
			callbacks_discover.onScanFinishedBLE();
	}
	@Override
	public void onErrorScanner(String error) {
		if (callbacks_discover!=null)
			callbacks_discover.onErrorDiscoverBLE(error);
	}



	/*************************************************************************/
	/*** Callbacks from LeDevice                                           ***/
	@Override
	public void sendBleData(String strHandle, String strUUID, byte[] data, int length) {
		BtServiceHandler.sendBleData(strHandle,strUUID,data, length);
	}
	@Override
	public void sendBatteryLevel(String address, int level) {
		SdmHandler.gLogger.putt("sendBatteryLevel [%s]: %d\n", address, level);
		BtServiceHandler.onBatteryLevel(address, level);
	}
	@Override
	public void startFirstCommand(String strAddress, int duration, boolean force) {
		// Reports state 3, requests a battery read, and only then hands control to the
		// DeviceHandler.
		BtServiceHandler.setBLEState(strAddress, 3);
		ReadBatteryLevel(strAddress);
		BtServiceHandler.startFirstCommand(strAddress, duration, force);
	}


	/*************************************************************************/
	/*** Public functions to access from above                             ***/
	public void ReadBatteryLevel(String strAddress)
	{
		// Without an LeDevice for the address, the battery read does nothing.
		LeDevice device=listLeDevices.get(strAddress);
		if (device!=null)
		{
			device.ReadBatteryLevel();
		}
	}
	public void SetCmdMode(String strAddress)
	{
		LeDevice device=listLeDevices.get(strAddress);
		// Mode 1 is written through the LeDevice; the call does nothing when there is no LeDevice.
		if (device!=null)
			device.writeMode(1);
	}
}
