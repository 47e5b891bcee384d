/*
 * Runs timed Bluetooth LE scans and fills a shared BLEDeviceList with devices that have both a
 * non-empty address and a non-empty name, reporting each one to an iBLEScanner listener.
 * Construction prepares both a legacy LeScanCallback and, on Lollipop and later, a ScanCallback
 * for the BluetoothLeScanner. Both callbacks post their work to the main looper, so list updates
 * and listener calls run on the main thread. scanLeDevice starts a scan and schedules its own stop
 * on the handler, and each stop reports onSFinishedScann to the listener.
 */
package com.garrobex.blelib;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class BLEDevicesScanner {

    private static final long SCAN_PERIOD = 7000; // Stops scanning after 7 seconds.

    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * This flag is static, so every scanner instance shares it, and isScanning reflects whichever
     * instance last started or stopped a scan.
     */
    private static boolean mScanning = false;
    private Handler mHandler;
    BLEDeviceList DeviceList;
    private iBLEScanner iBleScanner;
    private BluetoothAdapter.LeScanCallback mLeScanCallback;

    private BluetoothLeScanner mBluetoothLeScanner;
    private ScanCallback  mScanCallback;
	   private List<ScanFilter> filters,filters_empty;
	   private ScanSettings settings;
	   boolean bLOLLIPOP = false;
	   
	   
       public BLEDevicesScanner(BluetoothAdapter aBTadapter, BLEDeviceList aDevice_list, iBLEScanner iBleScanner) {
    	   
        mBluetoothAdapter = aBTadapter;
        DeviceList = aDevice_list; 
        this.iBleScanner = iBleScanner;
        // The constructor must therefore run on a thread that has a Looper, and mStopRunnable
        // later runs on that same thread.
        mHandler = new Handler(); //Creates a new Handler attached to the Looper of the current thread
        InitBLEscanner();
    }
       
    private void InitBLEscanner() 
    {
    	// Below API 18 the listener gets error 10 and no callbacks are built. A null adapter gives
    	// error 3 and also returns here.
    	mScanning = false;
    	if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
    		iBleScanner.onSError(10, "SDK version less than JELLY_BEAN_MR2");
        } else {
            if (this.mBluetoothAdapter == null) {
            	if(LIBHandler.gLogger != null) LIBHandler.gLogger.putt("BLEDevicesScanner. Toast: %s\n", "Bluetooth not supported");
            	iBleScanner.onSError(3, "Bluetooth not supported");
            	return;
            }

            // This legacy callback is used when no BluetoothLeScanner is available, and the raw
            // scanRecord bytes are only logged.
            mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
                public void onLeScan(final BluetoothDevice aBlDevice, final int rssi, final byte[] scanRecord) {
            	
            		// Posting to the main looper moves the list update and the listener call onto
            		// the main thread, whatever thread delivered the result.
            		Handler mHler = new Handler(Looper.getMainLooper());
					mHler.post(new Runnable() {
						public void run() {
                		    int nSize;
						   nSize = DeviceList.size();
                           String MAC = aBlDevice.getAddress();
                           String BLE_Device_name = aBlDevice.getName();

                           // A device is kept only when both address and name are non-null and
                           // non-empty. For example, a device that advertises an address but no
                           // name is only logged and sets bFoundNonameDevice; it is not reported
                           // to the listener.
                           if((MAC != null) && (MAC.length() > 0) && (BLE_Device_name != null) && (BLE_Device_name.length() > 0))
                           {
                               DeviceList.add(aBlDevice);
                               nSize = DeviceList.size();
                               LIBHandler.gLogger.putt("BLEDevicesScanner(onLeScan):discovered device[%d]: %s [%s] rssi=%d\nscanRecord:", nSize, aBlDevice.getName(), aBlDevice.getAddress(), rssi);
                               LIBHandler.gLogger.putHex(scanRecord);
                               
                               iBleScanner.onSFoundBLEDevice(aBlDevice, rssi);
                           } else {
                        	   bFoundNonameDevice = true;
                        	   if(BLE_Device_name == null) BLE_Device_name = "null";
                        	   if(MAC == null) MAC = "null";
                        	   LIBHandler.gLogger.putt("***** BLEDevicesScanner:found device without Name or Address: Addr:%s  Name:%s  *****\n",MAC,BLE_Device_name);
                           }
						}
					});
                }
            };
            
            
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
            	if(LIBHandler.gLogger != null) LIBHandler.gLogger.putt("BLEDevicesScanner. LOLLIPOP\n");
            	bLOLLIPOP = true;
		       
            	// getBluetoothLeScanner can return null, for instance while Bluetooth is off. In
            	// that case bLOLLIPOP stays true, but scanLeDevice uses the legacy callback
            	// because it also checks the scanner for null.
            	mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            	
            	if(mBluetoothLeScanner == null)
            		if(LIBHandler.gLogger != null) LIBHandler.gLogger.putt("BLEDevicesScanner.mBluetoothLeScanner == null!!!\n");
            	
            	makeBleFilters();
	            			
			    mScanCallback = new ScanCallback() {
				      @Override
				        public void onScanResult(int callbackType, ScanResult result) {
				        processResult(result);
				      }
				      @Override
				      public void onBatchScanResults(List<ScanResult> results) {
				    	  LIBHandler.gLogger.putt("BLEDevicesScanner. onBatchScanResults: %d results\n", results.size());
				        for (ScanResult result : results) {
				          processResult(result);
				        }
				      }
				       @Override
				        public void onScanFailed(int errorCode) {
				        // Scan failures reuse error code 10 and carry the platform's code in the
				        // message text.
				        iBleScanner.onSError(10, String.format("BLE.ScanCallback error code: %s", errorCode));
				        LIBHandler.gLogger.putt("BLEDevicesScanner. LE Scan Failed: %d\n", errorCode);
				      }
					private void processResult(final ScanResult aResult) {
					 										        
					    final BluetoothDevice blDevice = aResult.getDevice();
					    final int rssi = aResult.getRssi();

					    Handler mHler = new Handler(Looper.getMainLooper());
						mHler.post(new Runnable() {
						public void run() {
							int nSize;
							
                            String MAC = blDevice.getAddress();
                            String BLE_Device_name = blDevice.getName();

                            if((MAC != null) && (MAC.length() > 0) && (BLE_Device_name != null) && (BLE_Device_name.length() > 0) )
                            {
                                DeviceList.add(blDevice);
                                nSize = DeviceList.size();
                                LIBHandler.gLogger.putt("BLEDevicesScanner(processResult):discovered[%d]: %s [%s] rssi=%d\n", nSize, BLE_Device_name, MAC, rssi);

                                // Each accepted result is reported twice, first as a device plus
                                // RSSI and then as the whole ScanResult, so a listener that
                                // handles both sees every device twice.
                                iBleScanner.onSFoundBLEDevice(blDevice, rssi);
                                iBleScanner.onSFoundBLEDevice(aResult);
                            } else {
                            	bFoundNonameDevice = true;
                            	if(BLE_Device_name == null) BLE_Device_name = "null";
                     	        if(MAC == null) MAC = "null";
                            	LIBHandler.gLogger.putt("***** BLEDevicesScanner:found device without Name or Address: Addr:%s  Name:%s  *****\n",MAC,BLE_Device_name);
                            }
						}
						});
					  }
			    };
    	}
            
   }
}
    
    private void makeBleFilters()
	{
		// Low-latency mode scans continuously for the fastest results. These settings apply only
		// when filters are enabled, because the unfiltered startScan overload takes no settings.
		settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
		filters_empty = new ArrayList<ScanFilter>(0);
		filters = new ArrayList<ScanFilter>();
		
		// One service-UUID filter is built for each entry in ConstBleLib.mServiceUuids, and a null
		// or empty array leaves filters empty. ParcelUuid.fromString throws
		// IllegalArgumentException on a malformed entry.
		if(ConstBleLib.mServiceUuids != null)
		if(ConstBleLib.mServiceUuids.length > 0) {
			String bLog = String.format("BLEDevicesScanner.makeBleFilters[%d]:\n", ConstBleLib.mServiceUuids.length);
	        for(String strUuid: ConstBleLib.mServiceUuids) {
	        	bLog += String.format("%s\n",strUuid);
	            ScanFilter mScanFilter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(strUuid)).build();
	            filters.add(mScanFilter);
	        }

            if(LIBHandler.gLogger != null) LIBHandler.gLogger.putt(bLog);
	    }
	}

	public boolean isScanning()
	{
		return mScanning;		
	}
	
	
	
	/**
	 * These are the public entry points: the default duration is SCAN_PERIOD (7000 ms), and every
	 * start through them clears the device list first.
	 */
	public boolean scanLeDevice(boolean enable) {
		return scanLeDevice(enable, SCAN_PERIOD);
		}
		public boolean scanLeDevice(boolean enable, long aTime) {
		return scanLeDevice(enable, aTime,true);
	}

/**
 * Each start posts this runnable as its automatic stop; it calls the same method with enable set
 * to false.
 */
private Runnable mStopRunnable = new Runnable() {
@Override
public void run() {
scanLeDevice(false);
}
};

	private boolean scanLeDevice(final boolean aEnable, final long aTime, boolean ClearDevicesList) {	
		bResult = false;
    	LIBHandler.gLogger.putt("BLEDevicesScanner. scanLeDevice [enable=%B] [T=%d] [clearlist=%B]\n",aEnable,aTime,ClearDevicesList);

    	// Removing any pending stop first means every new call, start or stop, cancels the old
    	// timer, and a start then schedules a new one.
    	mHandler.removeCallbacks(mStopRunnable);
        if(aEnable)
        {

                // The list is cleared before the adapter check, so a start with Bluetooth off
                // still empties the list and then returns false.
                if(ClearDevicesList) DeviceList.clear();
        		if(mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
        			LIBHandler.gLogger.putt("BLEDevicesScanner. BluetoothAdapter is disabled !!!\n");
        			return false;
        		}
                // The stop is scheduled before the mScanning check, so a start call during a
                // running scan only extends that scan. For example, with a scan running since t=0,
                // a call at t=5000 with the 7000 ms period returns false but moves the stop to
                // t=12000.
                mHandler.postDelayed(mStopRunnable, aTime);
                if ((mBluetoothAdapter != null) && mScanning == false)
                {
                    if(bLOLLIPOP && mBluetoothLeScanner != null)
                    {
                    	LIBHandler.gLogger.putt("BLEDevicesScanner. bLOLLIPOP startLeScan[filter=%B]\n",bEnableScanFilter);
        	            // The filter switch is read only here, so seScanFilter takes effect at the
        	            // next start.
        	            if(bEnableScanFilter)
    	                	mBluetoothLeScanner.startScan(filters, settings, mScanCallback);
        	            else
    	                	mBluetoothLeScanner.startScan(mScanCallback);
	                	mScanning = true;
	                	bResult = true;
                    } else {
                        LIBHandler.gLogger.putt("BLEDevicesScanner. startLeScan\n");
                	    if (mBluetoothAdapter != null){
                	    	mBluetoothAdapter.startLeScan(mLeScanCallback);
                	        mScanning = true;
                	        bResult = true;
                	    }
                	}
                }
        }
        else
        {
        	// When an adapter exists, stopping always resets mScanning and notifies
        	// onSFinishedScann, even if no scan was running. It skips the platform stop call when
        	// the adapter is disabled.
        	bFoundNonameDevice = false;      	
            if (mBluetoothAdapter != null) 
            {
                if(bLOLLIPOP && mBluetoothLeScanner != null)
                {
                	LIBHandler.gLogger.putt("BLEDevicesScanner. bLOLLIPOP  stopLeScan\n");
                	if(mBluetoothAdapter.isEnabled())
                		mBluetoothLeScanner.stopScan(mScanCallback);
                	else 
                		LIBHandler.gLogger.putt("BLEDevicesScanner. Not need stopLeScan. BluetoothAdapter is disabled !!!\n");
                	mScanning = false;
                	bResult = true;
                	iBleScanner.onSFinishedScann();
                } else {
                	LIBHandler.gLogger.putt("BLEDevicesScanner. stopLeScan\n");
                	if (mBluetoothAdapter != null) 
                    {
                    	if(mBluetoothAdapter.isEnabled())
                    		mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    	else 
                    		LIBHandler.gLogger.putt("BLEDevicesScanner. Not need stopLeScan. BluetoothAdapter is disabled !!!\n");
                        mScanning = false;
                        bResult = true;
                        iBleScanner.onSFinishedScann();
                    }
                } 
            }
        }
		return bResult;
	}
	
	/**
	 * bResult carries only the return value of the latest scanLeDevice call.
	 */
	boolean bFoundNonameDevice;
	boolean bResult = false;
	boolean bEnableScanFilter = false;
	
    /**
     * This only stores the flag; a scan that is already running keeps the filter setting it
     * started with.
     */
    public void seScanFilter(boolean bEnable) { 
    	LIBHandler.gLogger.putt("BLEDevicesScanner:seScanFilter: %B\n", bEnable);
    	bEnableScanFilter = bEnable;
    }
}
