/*
 * Manages one BLE GATT link to a single device: opening it, discovering services, reading and
 * writing characteristics, switching notifications on and off, and reporting each step to an
 * iBLEConnection listener as a numeric status and a named event. A connection runs as connect,
 * then createGatt, then onConnectionStateChange (connected), then discovery, then
 * onServicesDiscovered. Each of these phases is guarded by one shared timeoutRunnable posted on a
 * Handler, and connectionState tells it which phase has expired. The GATT callbacks, the timeouts
 * and the public calls all read and change the same fields: gatt, bleStatus, deviceAddress,
 * previousAddress and connectInProgress. Writes that expect a response set waitingForWrite until
 * onCharacteristicWrite arrives or a 300 ms timer ends the wait.
 */
package com.garrobex.blelib;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Lint's API-level warnings are silenced for the whole class; the newer calls it makes, such as
 * requestConnectionPriority and the four-argument connectGatt, are guarded by SDK_INT checks.
 */
@SuppressLint("NewApi")
class BLEConnection{

	private static final String serviceSimpleName = BLEService.class.getSimpleName();

	/**
	 * The status argument carries the bleStatus codes. For connection events, the data argument of
	 * OnBLEData holds the device name; for data events it holds a characteristic or descriptor
	 * UUID string; for errors it holds error text. byteData is non-null only for read, changed and
	 * write results.
	 */
	public interface iBLEConnection {
		void OnBleConnectionStatus(String deviceAddr, String deviceName, int status);
		void OnBLEData(String deviceAddr, String action, String data, int status, byte[] byteData);
	}
	
	Context context;

	// The device with which we are currently interacting
	private BluetoothDevice device;
	// The cached GATT for the current device*/
	private BluetoothGatt gatt = null;
	//Ready flag
	boolean readyFlag = false;

	// We wait for confirmation from the writeArduinoDataWithAnswer  before writeArduinoData the next item in
	// our outgoing data. If we don't get confirmation within 300ms then we continue anyway.
	volatile boolean waitingForWrite = false;
	/**
	 * The timer and its task are created together in startWriteTimer and cancelled together in
	 * stopWriteTimer; both are null while no write is pending.
	 */
	Timer writeTimer = null;
	TimerTask writeTimerTask; //TASK to update commands status
	/**
	 * This Handler is bound to the Looper of the thread that builds the object, so the
	 * write-timeout stop, which fires on the Timer's own thread, is handed back to that thread.
	 */
	final Handler timerHandler = new Handler();

	// Pending timeout: 0 none, 1 connecting, 2 disconnecting, 3 discovering services
	int connectionState  = 0;
	/**
	 * Connect timeout only; discovery uses a fixed 2000 ms and disconnect a fixed 700 ms.
	 */
	private long connectTimeoutMs = 7000;
	/**
	 * Raised each time discovery is started and reset to zero in onServicesDiscovered; it appears
	 * only in log output.
	 */
	int discoverAttempts  = 0;
	/**
	 * Set to "" by disconnect and closeGatt, with the old value moved to previousAddress so that
	 * reports arriving later can still name the device.
	 */
	private String deviceAddress;

	private String deviceName;
	private boolean autoReconnect;
	/**
	 * True only after createGatt succeeds; cleared by every connection state callback, by the
	 * timeout, and by every path that closes gatt.
	 */
	private boolean connectInProgress = false;
	private BLEBluetoothGattCallback gattCallback;
	private Handler handler;
	/**
	 * Every timer posts this same instance, so a single removeCallbacks call cancels whichever
	 * phase is pending.
	 */
	Runnable timeoutRunnable;

	private String previousAddress;


	/**
	 * Flat list of service and characteristic UUID string pairs, rebuilt by
	 * collectServiceCharacteristics and searched by findCharacteristic; the same list object is
	 * returned to callers.
	 */
	ArrayList<ServiceCharacteristic> serviceCharacteristics = null;

	// The reference to the client which will receive callbacks
	iBLEConnection listener = null;

	// If the last disconnect was due to the discovery timing out then the disconnect is reported as a failure
	boolean discoveryTimedOut = false;
	// Bluetooth state: 0 idle, 1 failed, 2 connecting, 3 connected (waiting for services), 4 lost/no response, 5 disconnecting
	int bleStatus = 0;
	
	/**
	 * device must not be null, because its address is read at once. The Handler is created here,
	 * so the object must be constructed on a thread with a Looper; all timeouts later run on that
	 * thread.
	 */
	public BLEConnection(BluetoothDevice device, Context context, iBLEConnection	listener, boolean bAutoReconnect) {
		this.context = context;
		this.device = device;
		this.listener = listener;
		this.deviceName = describeDevice(device);
		this.deviceAddress = device.getAddress();
		this.serviceCharacteristics = new ArrayList<>();
		this.gattCallback = new BLEBluetoothGattCallback();
		this.autoReconnect = bAutoReconnect;
		this.handler = new Handler();
		timeoutRunnable = new Runnable() {
			@Override
			public void run() {
				// disconnect() blanks deviceAddress before this can fire, so previousAddress is
				// used to name the device in the report.
				connectInProgress = false; //diconnect operation end
				String expiredDeviceAddr = deviceAddress;
				if(expiredDeviceAddr.equals("")) expiredDeviceAddr = previousAddress;;			
				// Connect timeout. A link that had reached status 3 is marked 4 (lost) and torn
				// down through disconnect(); any other status becomes 1 (failed). Both cases are
				// reported with ACTION_GATT_FAIL.
				if(connectionState  == 1) {
					BLEService.gLogger.putt("BLEConnection.rConnDisconn.ACTION_CONNECTING_FAIL.\n");
					if(bleStatus == 3){
						bleStatus = 4;
					} else {
						bleStatus = 1;
					}
					BLEConnection.this.listener.OnBleConnectionStatus(expiredDeviceAddr, deviceName, bleStatus);
					BLEConnection.this.listener.OnBLEData(expiredDeviceAddr, "com.garrobex.bluetooth.le.ACTION_GATT_FAIL", deviceName, 0, null);
					previousAddress = "";
					if(bleStatus == 4 ) {
						BLEService.gLogger.putt("BLEConnection.rConnDisconn.ACTION_CONNECTING_FAIL. Device no response after connect. Do disconnect\n");
						// disconnect() posts a new 700 ms timeout in state 2. Execution then falls
						// through, which resets connectionState to 0, so that later run takes no
						// branch and only repeats the cleanup at the end.
						disconnect();
					}
				} else if(connectionState  == 2) {
					// Disconnect timeout. The device is reported as idle (0) unless the disconnect
					// was caused by a discovery timeout; in that case it is reported as failed (1)
					// with ACTION_GATT_FAIL.
					BLEService.gLogger.putt("BLEConnection.rConnDisconn.ACTION_GATT_DISCONNECTED.\n");
					bleStatus = 0;
					String event = "com.garrobex.bluetooth.le.ACTION_GATT_DISCONNECTED";
					//For discovery timeout, it's an error
					if(discoveryTimedOut) {
						discoveryTimedOut = false;
						bleStatus = 1;
						event = "com.garrobex.bluetooth.le.ACTION_GATT_FAIL";
						BLEService.gLogger.putt("BLeService.rConnDisconn.Disconnected changed to FAIL(TimeoutDiscoveringServices).\n");
					}
					BLEConnection.this.listener.OnBleConnectionStatus(expiredDeviceAddr, deviceName, bleStatus);
					BLEConnection.this.listener.OnBLEData(expiredDeviceAddr, event, deviceName, 0, null);
					previousAddress = "";
				} else if(connectionState  == 3) {
					// Discovery timeout. It reports the error, sets discoveryTimedOut and calls
					// disconnect(). The early return keeps connectionState at 2, so whichever
					// disconnect report comes next, from the callback or from the 700 ms timer, is
					// turned into a failure.
					BLEService.gLogger.putt("BLEConnection.rConnDisconn.WaitingReadingServices[attempt:%d].\n", discoverAttempts);
					BLEConnection.this.listener.OnBLEData(deviceAddress, "com.garrobex.bluetooth.le.ACTION_GATT_ERROR", "TIMEOUT_DISCOVERING_BLE_SERVICE",  -158, null);
					discoveryTimedOut = true;
					disconnect();
					return;
				}
				// Shared cleanup for the connect and disconnect timeouts: the phase is cleared and
				// any remaining GATT object is disconnected and closed.
				connectionState  = 0;
				if (gatt != null) {
					gatt.disconnect();
					gatt.close();
					gatt = null;
				}
				stopWriteTimer();
			}
		};
	}

	public boolean getReadyFlag() {
		return readyFlag;
	}

	public boolean getWaitingForWrite() {
		return waitingForWrite;
	}

	@Override
	public String toString() {
		return getDeviceName();
	}

	String getDeviceName() {
		return deviceName;
	}

	boolean getAutoReconnect() {
		return autoReconnect;
	}

	void setAutoReconnect(boolean bAutoReconnect) {
		autoReconnect = bAutoReconnect;
	}

	boolean getConnectInProgress() {
		return connectInProgress;
	}
	
	public void clearConnectInProgress() {
		connectInProgress = false;
	}

	public BluetoothGatt getGatt() {
		return gatt;
	}

	public String getDeviceAddress() {
		return deviceAddress;
	}

	public int getBleStatus() {
		return bleStatus;
	}

	/**
	 * Prefers the advertised name, then the address, then "". For example, an unnamed device is
	 * described by its address string.
	 */
	static String describeDevice(BluetoothDevice device) {
		if (device == null) {
			return "";
		}
		//1. Try to use the advertised name
		String name = device.getName();
		if(name != null) return name;
		String address = device.getAddress();
		if(address != null) return address;
		return "";
	}

	/**
	 * Uses the stored address, which is "" after disconnect() or closeGatt(), so reconnecting
	 * after those calls returns false.
	 */
	boolean reconnect() {
		BLEService.gLogger.putt("BLEConnection.reconnect\n");
		if((deviceAddress == null) || (deviceAddress.length() <= 0)){
			return false;
		}
		return connect(deviceAddress, autoReconnect);
	}

	/**
	 * Any pending timeout is cancelled first, so a timer left over from an earlier phase cannot
	 * fire during the new attempt.
	 */
	public boolean connect(String address, boolean autoConnect) {
		BLEService.gLogger.putt("BLEConnection.connect. addr=%s, Reconnect=%B\n", address, autoConnect);
		autoReconnect = autoConnect;
		handler.removeCallbacks(timeoutRunnable);
		if (address == null || address.length() == 0) {
			BLEService.gLogger.putt("BLEConnection.BluetoothAdapter not initialized or unspecified address.\n");
			return false;
		}
		// A GATT object for a different address is closed, and the calling thread then blocks for
		// 500 ms before the new attempt.
		if (gatt != null && !gatt.getDevice().getAddress().equals(address)) {
			BLEService.gLogger.putt("BLEConnection.connect.close() mBluetoothGatt!=null.\n");
			gatt.close();
			gatt = null;
			waitFor(500);
		}
		// Same address with a live GATT object: it is reused through gatt.connect(). A false
		// return from that call is returned without any listener event.
		if (deviceAddress != null && address.equals(deviceAddress)
				&& gatt != null) {
			BLEService.gLogger.putt("BLeService.Trying to use an existing mBluetoothGatt for connection.\n");
			if (gatt != null && gatt.connect()) {
				BLEService.gLogger.putt("mBluetoothGatt.connect() = TRUE\n");
				bleStatus = 2;
				listener.OnBleConnectionStatus(address, deviceName, bleStatus);
				listener.OnBLEData(deviceAddress, "com.garrobex.bluetooth.le.ACTION_GATT_CONNECTING", deviceName, 0, null);
				startConnectTimer();
				return true;
			} else {
				BLEService.gLogger.putt("mBluetoothGatt.connect() = FALSE\n");
				return false;
			}
		} else {
			// A new GATT object is always created from the device given at construction; the
			// address argument only replaces deviceAddress. Status 2 and the connect timer are set
			// before createGatt runs, so a failed creation is reported only when the 7000 ms
			// timeout fires, even though this branch returns true.
			BLEService.gLogger.putt("BLEConnection.Trying to create a new connection.\n");
			deviceAddress = address;
			bleStatus = 2;
			listener.OnBleConnectionStatus(address, deviceName, bleStatus);
			listener.OnBLEData(deviceAddress, "com.garrobex.bluetooth.le.ACTION_GATT_CONNECTING", deviceName, 0, null);
			startConnectTimer();		
			connectInProgress = createGatt(device, autoConnect);
			return true;
		}
	}

	/**
	 * @param device BLE device
	 * @param autoConnect not used, the connection is always made directly
	 * @return true if success
	 */
	private boolean createGatt(BluetoothDevice device, boolean autoConnect) {
		// Returns false, leaving gatt unchanged, if any reflection step fails. It returns true
		// only when a non-null BluetoothGatt was obtained; the autoConnect argument is never
		// passed on, and false is always used.
		final BluetoothManager bluetoothManager =
				(BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter bluetoothAdapter = null;
		if (bluetoothManager != null) {
			bluetoothAdapter = bluetoothManager.getAdapter();
		}
		if(bluetoothAdapter != null) {
			if(bluetoothAdapter.isDiscovering()){
				BLEService.gLogger.putt("*** BLEConnection.cancelDiscovery!!! ***\n");
				bluetoothAdapter.cancelDiscovery();
				// Blocks the calling thread for 100 ms after cancelling the adapter's discovery,
				// before the connection request is made.
				SystemClock.sleep(100);
			}
		}	     
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			BLEService.gLogger.putt("LOLLIPOP\n");

			Method connectGattLe;
			int bleTransport;
			try {
				// On API 21 and later, the four-argument connectGatt and the TRANSPORT_LE constant
				// are looked up by reflection, so that the request explicitly asks for the LE
				// transport.
				connectGattLe = device.getClass().getMethod("connectGatt", Context.class, boolean.class, BluetoothGattCallback.class, int.class); //API 21
				Field fieldTransportLe = device.getClass().getDeclaredField("TRANSPORT_LE");
				bleTransport = fieldTransportLe.getInt(null);
			} catch (NoSuchMethodException e) {
				BLEService.gLogger.putt("LOLLIPOP NoSuchMethodException: %s\n", e.getMessage());
				e.printStackTrace();
				return false;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return false;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return false;
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
				return false;
			}
			try {
				gatt = (BluetoothGatt) connectGattLe.invoke(device, context, false, gattCallback, bleTransport);
			} catch (IllegalAccessException e) {
				BLEService.gLogger.putt("LOLLIPOP IllegalAccessException: %s\n", e.getMessage());
				e.printStackTrace();
				return false;
			} catch (IllegalArgumentException e) {
				BLEService.gLogger.putt("LOLLIPOP IllegalArgumentException: %s\n", e.getMessage());
				e.printStackTrace();
				return false;
			} catch (InvocationTargetException e) {
				BLEService.gLogger.putt("LOLLIPOP InvocationTargetException: %s\n", e.getMessage());
				e.printStackTrace();
				return false;
			}
		} else {
			BLEService.gLogger.putt("NORMAL CONNECT\n");
			gatt = device.connectGatt(context, false, gattCallback);
		}
		if (gatt == null) {
			BLEService.gLogger.putt("connectGatt returned NULL\n");
			return false;
		}
		// The hidden refresh call runs on every newly created GATT object; its result is ignored.
		refreshDeviceCache(gatt);
		return true;
	}

	/**
	 * This method start connecting to GATT server, the connection timeout is set
	 */
	private void startConnectTimer(){
		// Connection phase 1. Together with the delayed post, this arms timeoutRunnable for
		// connectTimeoutMs.
		connectionState = 1;
		BLEService.gLogger.putt("BLeService.Start waiting timer: %d\n", connectTimeoutMs);
		handler.postDelayed(timeoutRunnable, connectTimeoutMs);
	}

	/**
	 * Start service discovery timer
	 */
	private void startDiscoveryTimer(){
		// Phase 3 gives service discovery 2000 ms before timeoutRunnable reports
		// TIMEOUT_DISCOVERING_BLE_SERVICE.
		connectionState = 3;
		BLEService.gLogger.putt("BLeService.Start waiting timer[WaitingReadingServices]: %d\n", 2000);
		handler.postDelayed(timeoutRunnable, 2000);
	}

	/**
	 * Starting disconnecting from GATT server, alse disconnect timeout is set
	 * @param disconnect_timeout_ms
	 */
	private void startDisconnectTimer(long disconnect_timeout_ms) {
		// Phase 2. Unlike connect(), this does not remove a timeout already pending before
		// posting.
		connectionState = 2;
		BLEService.gLogger.putt("BLeService.Start waiting timer: %d\n", disconnect_timeout_ms);
		handler.postDelayed(timeoutRunnable, disconnect_timeout_ms);
	}

	/**
	 * Without a GATT object, the device is reported as disconnected at once and false is returned.
	 * Otherwise status 5 is reported, and the GATT object is refreshed, disconnected, closed and
	 * dropped at once. The final disconnected report then comes from onConnectionStateChange or
	 * from the 700 ms timeout.
	 */
	public boolean disconnect() {
		stopWriteTimer();
		if (gatt == null) {
			BLEService.gLogger.putt("BLeService.BluetoothAdapter not initialized\n");
			handler.removeCallbacks(timeoutRunnable);
			bleStatus  = 0;
			listener.OnBleConnectionStatus(deviceAddress, deviceName, bleStatus);
			listener.OnBLEData(deviceAddress, "com.garrobex.bluetooth.le.ACTION_GATT_DISCONNECTED", deviceName, 0, null);
			previousAddress = "";
			return false;
		}
		// The timer is posted before the address is moved to previousAddress, so the timeout
		// branch finds it there.
		startDisconnectTimer(700);
		previousAddress = deviceAddress;
		deviceAddress = "";
		bleStatus = 5;
		listener.OnBleConnectionStatus(previousAddress, deviceName, bleStatus);
		if (gatt != null) {
			refreshDeviceCache(gatt);
		}
		if (gatt != null) {
			gatt.disconnect();
		}
		if (gatt != null) {
			gatt.close();
		}
		gatt = null;
		connectInProgress = false;
		return true;
	}

	/**
	 * Prepare to exit the program, clean up resources
	 */
	public void release(){
		// Cancels any timeout first, so that no report can arrive after closeGatt has dropped the
		// link.
		handler.removeCallbacks(timeoutRunnable);
		closeGatt();
	}

	/**
	 * Close GATT link immediately, without disconnecting first
	 */
	private void closeGatt(){
		// Closes without calling disconnect() and reports status 0 only through
		// OnBleConnectionStatus, with no OnBLEData event.
		if(gatt != null){
			bleStatus = 0;
			listener.OnBleConnectionStatus(deviceAddress, deviceName, bleStatus);
			previousAddress = deviceAddress;
			deviceAddress = "";
			gatt.close();
			gatt = null;
			connectInProgress = false;
		}
	}

	/**
	 * Reports status 4 and ACTION_GATT_LOST even when there is no GATT object. deviceAddress is
	 * kept, so reconnect() can still use it.
	 */
	public void notifyConnectionLost() {
		handler.removeCallbacks(timeoutRunnable);
		bleStatus = 4; 
		listener.OnBleConnectionStatus(deviceAddress, deviceName, bleStatus);
		listener.OnBLEData(deviceAddress, "com.garrobex.bluetooth.le.ACTION_GATT_LOST", deviceName, 0, null);	
		if (gatt != null) {
			previousAddress = "";
			gatt.close();
			gatt = null;
			connectInProgress = false;
		}
	}

	/**
	 * Request a read on a given BluetoothGattCharacteristic.
	 */
	public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
		// A true result only means the read was queued; the value arrives later in
		// onCharacteristicRead. It returns false when there is no GATT object, when the
		// characteristic lacks the READ property, or when the call throws.
		if (gatt == null) {
			BLEService.gLogger.putt("BLeService.BluetoothAdapter not initialized\n");
			return false;
		}
		boolean bReturn = false;
		if(isCharacteristicReadable(characteristic) == true){
			try{
				bReturn = gatt.readCharacteristic(characteristic);
				BLEService.gLogger.putt("BLeService.readCharacteristic: %B\n", bReturn);	
			} catch(Exception e) {
				BLEService.gLogger.putt("Exception readCharacteristic: %s\n", e.getMessage().toString());
				bReturn = false;
			}
		}
		else{
			BLEService.gLogger.putt("isCharacteristicReadable = false\n");
			bReturn = false;
		}
		return bReturn;
	}

	/**
	 * Writing the value of a characteristic to a Gatt
	 */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Check characteristic property
    	boolean bReturn = false;
        // Returns false without writing when there is no GATT object or no write property.
        if (gatt == null) {
        	BLEService.gLogger.putt("BLeService.BluetoothAdapter not initialized\n");
        	bReturn = false;
        }else if (isCharacteristicWriteable(characteristic) == false) {
        	BLEService.gLogger.putt("BLeService.isCharacteristicWriteable = false\n");
        	bReturn = false;
        }else {
        	String s_type = "";
        	// These two characteristic UUIDs are written without response; every other
        	// characteristic uses the default type, which waits for the device's confirmation.
        	if("1cce1ea8-bd34-4813-a00a-c76e028fadcb".equals(characteristic.getUuid().toString()) ||
        			"00002a06-0000-1000-8000-00805f9b34fb".equals(characteristic.getUuid().toString())){
        		
        		characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        		s_type = "WRITE_TYPE_NO_RESPONSE";
        		
        	}else{
        		characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        		s_type = "WRITE_TYPE_DEFAULT";
        	}
        	bReturn = this.gatt.writeCharacteristic(characteristic);
        	BLEService.gLogger.putt("BLeService.writeCharacteristic status[%s] = %B\n", s_type, bReturn);
        	
        	// Only an accepted default-type write starts the wait. For example, a successful
        	// default write sets waitingForWrite true until onCharacteristicWrite or the 300 ms
        	// timer clears it; no-response writes and rejected writes clear it at once.
        	if(bReturn == true && (s_type.equals("WRITE_TYPE_NO_RESPONSE") == false)){
            	startWriteTimer();
            }else{
            	//In the case of unsuccessfully there is no response from the writeArduinoData Cbl - we cannot wait.
            	//We continue sending the next element
            	stopWriteTimer();
            }
        }
        return bReturn;
    }
    
    /**
     * Only this one characteristic UUID affects the flag: its first value byte equal to 3 sets
     * readyFlag, and any other byte clears it. Its value must hold at least one byte.
     * onConnectionStateChange also clears the flag on every state change.
     */
    void updateReadyFlag(BluetoothGattCharacteristic characteristic){
    	if(characteristic.getUuid().toString().equals("20b9794f-da1a-4d14-8014-a0fb9cefb2f7")){			
			byte BlVal_0 = characteristic.getValue()[0];
			if(BlVal_0 == 3) readyFlag = true;
			else readyFlag = false;
    	}
    }

	/**
	 * Enables or disables notifications on a characteristic
	 */
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
    	// Adds address logging and the no-GATT check around applyNotification.
    	boolean bReturn = false;
    	BLEService.gLogger.putt("[addr=%s] BLeService.BluetoothAdapter setCharacteristicNotification\n", deviceAddress);
        if (gatt == null) {
        	BLEService.gLogger.putt("BLeService.BluetoothAdapter not initialized\n");
            bReturn =  false;
        }else{
        	bReturn = applyNotification(characteristic, enabled);
        }
        
        return bReturn;
    }

	/**
	 * Try to set the notification of characteristic
	 * @param characteristic BluetoothGattCharacteristic
	 * @param enabled if true, enable notification (or indication), else disable it
	 * @return truee if success
	 */
    private boolean applyNotification(BluetoothGattCharacteristic characteristic, boolean enabled){
    	// Two steps: gatt.setCharacteristicNotification enables local delivery, then the
    	// configuration descriptor is written to the device. The result is the writeDescriptor
    	// call's return, and completion is reported later in onDescriptorWrite. If local enabling
    	// fails, the descriptor is still written.
    	boolean bReturn = false;
    	if (gatt == null){
    		BLEService.gLogger.putt("BLeService.f_notif.mBluetoothGatt[%s] = null\n", deviceAddress);
    		bReturn = false;
    	}else{
    		boolean charNotifiable = isCharacteristicNotifiable(characteristic);
    		boolean charIndicate = isCharacteristicIndication(characteristic);
    		String uuidCharacteristic = characteristic.getUuid().toString();
    		BLEService.gLogger.putt("BLeService[%s]. isCharacteristicNotifiable=%B isCharacteristicIndication=%B\n", BLEGattAttributes.lookup(uuidCharacteristic, uuidCharacteristic), charNotifiable, charIndicate);
    		if(charNotifiable == true || charIndicate == true){
    			try{
    				bReturn = gatt.setCharacteristicNotification(characteristic, enabled);
    				BLEService.gLogger.putt("BLeService.setCharacteristicNotification [addr=%s] return = %B\n", deviceAddress, bReturn);		    				
				} catch(Exception e) {
					BLEService.gLogger.putt("BLeService.setCharacteristicNotification Exception: %s\n", e.getMessage());
					return false;
				}
    		}else{
    			BLEService.gLogger.putt("isCharacteristicNotifiable = false\n");
    			return false;
    		}
    		// Client characteristic configuration descriptor
    	    UUID descriptorUUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    	        
    		// When the characteristic has no such descriptor, its descriptors are logged and a new
    		// local descriptor with that UUID is built and added to the characteristic.
    		BluetoothGattDescriptor charNotifyDescriptor = characteristic.getDescriptor(descriptorUUID);
    			
    		if(charNotifyDescriptor == null){
    			List<BluetoothGattDescriptor> gList = characteristic.getDescriptors();
    			int n = 0;
    			for (BluetoothGattDescriptor item : gList) {
    				BLEService.gLogger.putt("%d. BluetoothGattDescriptor: %s",n++, item.getUuid().toString());					
    			}
    			BLEService.gLogger.putt("BLeService.setCharacteristicNotification.charNotifyDescriptor=null. try via new\n");
    			charNotifyDescriptor = new BluetoothGattDescriptor(descriptorUUID, BluetoothGattDescriptor.PERMISSION_WRITE_SIGNED);
    		}
    			    			
    		if(charNotifyDescriptor != null){
    			characteristic.addDescriptor(charNotifyDescriptor);
    			if(enabled == true){	
    				// Notification is preferred when both properties are set; disabling writes the
    				// same value for notifications and indications.
    				if(charNotifiable) {
    			         charNotifyDescriptor.setValue( BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE );
    			    } else if(charIndicate){
    			         charNotifyDescriptor.setValue( BluetoothGattDescriptor.ENABLE_INDICATION_VALUE );
    			    }
    					
    			}else{
    				charNotifyDescriptor.setValue( BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
    			}
    			try{
    				boolean bRes = gatt.writeDescriptor(charNotifyDescriptor);
    				bReturn = bRes;
    				BLEService.gLogger.putt("BLeService.setCharacteristicNotification.writeDescriptor: %B\n", bRes);
    			} catch(Exception e) {
    				BLEService.gLogger.putt("Exception writeDescriptor: %s\n", e.getMessage().toString());
    				bReturn = false;
    			}
    		}else{
    			BLEService.gLogger.putt("charNotifyDescriptor = false\n");
    			bReturn = false;
    		}
    	}
    	return bReturn;
    }
	
    /**
     * Returns true if property is writeable
     * @param characteristic
     * @return
     */
    public static boolean isCharacteristicWriteable(BluetoothGattCharacteristic characteristic) {
        // True if either write bit is set. For example, a characteristic with only
        // PROPERTY_WRITE_NO_RESPONSE (0x04) is writeable.
        return (characteristic.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0;
    }

	/**
	 * Returns true if property is Read
	 * @param characteristic
	 * @return
     */
    public static boolean isCharacteristicReadable(BluetoothGattCharacteristic characteristic) {
        // Only the READ bit is checked.
        return (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0;
    }

	/**
	 * Checks only PROPERTY_NOTIFY; applyNotification uses it, together with the indication check,
	 * to pick the descriptor value.
	 */
	public boolean isCharacteristicNotifiable(BluetoothGattCharacteristic characteristic) {
        return (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
    }

	public boolean isCharacteristicIndication(BluetoothGattCharacteristic characteristic) {
        return (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
    }
	
	/*
     * Private function to delete/refresh device's cached services
     */
	private boolean refreshDeviceCache(BluetoothGatt gatt) {
		BLEService.gLogger.putt("BLEConnection.refreshDeviceCache\n");
		try {
			Method refresh = gatt.getClass().getMethod("refresh", new Class[0]);
			if (refresh != null) {
				return ((Boolean) refresh.invoke(gatt, new Object[0])).booleanValue();
			}
		} catch (Exception e) {
			BLEService.gLogger.putt("BLEConnection.refreshDeviceCache: An exception occured while refreshing device\n");
		}
		return false;
	}	

	/**
	 * Blocks the calling thread for the given time.
	 * @param ms stay synchronized for this many milliseconds
	 */
	public void waitFor(int ms) {
		// Waits on this object's monitor, which releases the lock during the wait; an interruption
		// is printed and ends the wait early.
		synchronized (this) {
			try {
				this.wait(ms);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uses the battery service and level characteristic UUIDs. The level, if the read is queued,
	 * arrives as ACTION_DATA_AVAILABLE_READ; a missing service or characteristic is only logged.
	 */
	public void readBatteryLevel(){
		BluetoothGattService batteryService;
		BluetoothGattCharacteristic characteristic;
		BLEService.gLogger.putt("=== BLEConnection.getBattery===.\n");
		if (gatt == null) {
			BLEService.gLogger.putt("BLEConnection.getBattery. BluetoothAdapter not initialized\n");
			return;
		}
		batteryService = gatt.getService(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"));
		if(batteryService == null) {
			BLEService.gLogger.putt("BLEConnection.getBattery. Battery service not found!");
		}else{
			characteristic = batteryService.getCharacteristic(UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb"));
			if(characteristic == null){
				BLEService.gLogger.putt("BLEConnection.getBattery. Battery level not found!");
			}else{
				readCharacteristic(characteristic);
			}
		}
	}

	/**
	 * The list is cleared first, so repeated discovery does not duplicate entries. It must be
	 * called after services are discovered, or findCharacteristic finds nothing.
	 */
	public ArrayList<ServiceCharacteristic> collectServiceCharacteristics(BluetoothGatt gatt){
		BLEService.gLogger.putt("BLECallbackgetServices\n");
		serviceCharacteristics.clear();
		for (BluetoothGattService service : gatt.getServices()) {
			String serviceStr = service.getUuid().toString();
			for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
				String charStr = characteristic.getUuid().toString();
				ServiceCharacteristic sc = new ServiceCharacteristic(serviceStr, charStr); 
				serviceCharacteristics.add(sc);
			}
		}
		return serviceCharacteristics;
	}

	/**
	 * Scans the cached pairs; when the same characteristic UUID appears under several services,
	 * the last one wins. It returns null when there is no match, no GATT object, or the service is
	 * missing.
	 */
	public BluetoothGattCharacteristic findCharacteristic(String characteristic){
		BluetoothGattCharacteristic bluetoothGattCharacteristic = null;
		String serviceStr = null;
		for (ServiceCharacteristic value : serviceCharacteristics) {
			if(value.getCharacteristic().equals(characteristic)){
				serviceStr = value.getService();
			}
		}
		if((gatt != null) && (serviceStr != null) && (characteristic != null)) {
			try {
				// A missing service makes getService return null, and the resulting exception is
				// caught and logged, leaving the result null.
				bluetoothGattCharacteristic = gatt.getService(UUID.fromString(serviceStr))
						.getCharacteristic(UUID.fromString(characteristic));
			} catch (Exception e) {
				BLEService.gLogger.putt("getCharacteristic exceeption: %s\n", e.toString());
				BLEService.gLogger.putt("stack: %s\n", Log.getStackTraceString(e));

			}
		}
		return bluetoothGattCharacteristic;
	}

	/**
	 * Same lookup as findCharacteristic, but with the service given directly, so it does not
	 * depend on the cached list.
	 */
	public BluetoothGattCharacteristic getCharacteristic2(String serviceStr, String characteristic){
		BluetoothGattCharacteristic bluetoothGattCharacteristic = null;
		if((gatt != null) && (serviceStr != null) && (characteristic != null)) {
			try {
				bluetoothGattCharacteristic = gatt.getService(UUID.fromString(serviceStr))
						.getCharacteristic(UUID.fromString(characteristic));
			} catch (Exception e) {
				BLEService.gLogger.putt("getCharacteristic exceeption: %s\n", e.toString());
				BLEService.gLogger.putt("stack: %s\n", Log.getStackTraceString(e));

			}
		}
		return bluetoothGattCharacteristic;
	}

	/**
	 * This method sets up a timer that waits for completion of writeArduinoDataWithAnswer the command <br>
	 * stopWriteTimer:<br>
	 * stop timer change "waitingForWrite" state
	 */
	public void startWriteTimer() {
	    // Any earlier wait is cancelled first, so at most one timer exists. The task first runs
	    // after 300 ms and, by calling stopWriteTimer, cancels itself, so the 300 ms period never
	    // repeats. If scheduling throws, the wait is cleared at once.
	    BLEService.gLogger.putt("BLEConnection:doTimerWaitingForWrite. bWaitingWtiteData = true\n");
	    stopWriteTimer();
	    	waitingForWrite = true;
	    	//What the timer should do on every cycle
	    	writeTimerTask = new TimerTask() {
	            @Override
	            public void run() {
	            	//Messages to Handler
	            	timerHandler.post(new Runnable() {
	            		@Override
	            		public void run() {
	            			BLEService.gLogger.putt("BLEConnection:doTimerWaitingForWrite.run()\n");
	            			stopWriteTimer();
	            		}
	            	});
	            }
	        };
		    try{
			    writeTimer = new Timer();
		    	writeTimer.schedule(writeTimerTask, 300, 300);
			}catch(Exception e){
				BLEService.gLogger.putt("BLEConnection:doTimerWaitingForWrite: Exception: %s\n", e.getMessage());
				stopWriteTimer();
			}

	}

	/**
	 * stop timer change "waitingForWrite" state
	 */
	public void stopWriteTimer(){
		// Can be called any number of times; the log line is written only when the flag actually
		// goes from true to false.
		boolean bWaiting = waitingForWrite;
		if(waitingForWrite == true){
			waitingForWrite = false;
			BLEService.gLogger.putt("*** BLEConnection:stopTimerWaitingForWrite.bWaitingWtiteData = false [%b]\n",bWaiting);
		}
		if(writeTimerTask != null){
			writeTimerTask.cancel();
			writeTimerTask = null;
		}
	    if(writeTimer != null){
			writeTimer.cancel();
			writeTimer = null;
	    }

	}


	/**
	 * This class includes callbacks for all operations related to the use of the Bluetooth data transfer channel
	 */
	public class BLEBluetoothGattCallback extends BluetoothGattCallback{

		/**
		 * Each negative case is its positive code minus 256 (133 − 256 = −123, 141 − 256 = −115),
		 * so the same name is given either way. Unlisted codes keep only the number. The link is
		 * then closed without disconnect, and status 3 becomes 4, anything else 1.
		 */
		public void SendError(int status){
			BLEService.gLogger.putt("SendError\n");			
			String erroStatus = String.format("BLE status[%d]", status); 
			switch (status) {
			case 133: 
				erroStatus += ": GATT_ERROR";
				break;
			case -123: 
				erroStatus += ": GATT_ERROR";
				break;
			case 128: 
				erroStatus += ": GATT_NO_RESOURCES";
				break;
			case -128: 
				erroStatus += ": GATT_NO_RESOURCES";
				break;
			case 129: 
				erroStatus += ": GATT_INTERNAL_ERROR";
				break;
			case -127: 
				erroStatus += ": GATT_INTERNAL_ERROR";
				break;
			case 141: 
				erroStatus += ": GATT_ALREADY_OPEN";
				break;
			case -115: 
				erroStatus += ": GATT_ALREADY_OPEN";
				break;		
			case BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION:
				erroStatus += ": GATT INSUFFICIENT ENCRYPTION(you need to pair with the remote BLE device)";
				break;
			}	
			BLEService.gLogger.putt(erroStatus + "\n");
			handler.removeCallbacks(timeoutRunnable);
			if(bleStatus == 3){
				bleStatus = 4;
			}else{
				bleStatus = 1;
			}
			listener.OnBleConnectionStatus(deviceAddress, deviceName, bleStatus);
			listener.OnBLEData(deviceAddress, "com.garrobex.bluetooth.le.ACTION_GATT_ERROR", erroStatus,  status, null);				
			
			if (gatt != null) {
				BLEService.gLogger.putt("BLECallback: refreshDeviceCache & close Gatt\n");
				gatt.close();
				gatt = null;
				connectInProgress = false;
			}		
		}
		
		/**
		 * Called when the state of the BLE connection changes
		 * @param gatt BluetoothGatt
		 * @param status is BluetoothGatt.GATT_SUCCESS if the operation succeeds
		 * @param newState showing a new state of the connection
		 */
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Every state change clears readyFlag, the write wait and connectInProgress before the
			// status is examined. A null gatt argument is reported as error -157.
			if(gatt != null){
				String address = gatt.getDevice().getAddress();
				BLEService.gLogger.putt("BLECallback:onConnectionStateChange. Addr=%s status=%d newState=%d bAutoReconnect=%B\n", address, status, newState, autoReconnect);
				readyFlag = false;
				stopWriteTimer();
				connectInProgress = false;
				if (status == BluetoothGatt.GATT_SUCCESS) {
					if (newState == BluetoothProfile.STATE_CONNECTED) {
						discoveryTimedOut = false;
						handler.removeCallbacks(timeoutRunnable);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							BLEService.gLogger.putt("mBluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH)\n");
							// Uses the stored gatt field, not the argument, for both the priority
							// request and discovery.
							BLEConnection.this.gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
						}
						// An empty address means disconnect() already ran, so a late connected
						// event is turned into SendError(100) instead of being reported as
						// connected.
						if (deviceAddress.length() > 0) {
							BLEService.gLogger.putt("BLeService.Connected to GATT server.\n");
							deviceName = describeDevice(gatt.getDevice());
							bleStatus = 3;
							listener.OnBLEData(deviceAddress, "com.garrobex.bluetooth.le.ACTION_GATT_CONNECTED", deviceName, BluetoothGatt.GATT_SUCCESS, null);
							listener.OnBleConnectionStatus(deviceAddress, deviceName, bleStatus);
							// Attempts to discover services after successful connection.
							BLEService.gLogger.putt("discoverServices.timeout 10mc\n");
							// The timer is armed before discoverServices, so a discovery that
							// never answers, or a false return that is only logged, ends in the
							// 2000 ms timeout.
							startDiscoveryTimer();
							++discoverAttempts;
							boolean bSuccess = BLEConnection.this.gatt.discoverServices();
							BLEService.gLogger.putt("BLeService.Attempting to start service[attempt: %d]:%B\n",discoverAttempts, bSuccess);
						} else {
							BLEService.gLogger.putt("BLeService.Connected but mBluetoothDeviceAddress == Empty.\n");
							SendError(100);
						}
					} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
						BLEService.gLogger.putt("BLeService.Disconnected from GATT server.\n");
						handler.removeCallbacks(timeoutRunnable);
						String expiredDeviceAddr = deviceAddress;
						// Same address fallback as the timeout runnable, because disconnect() may
						// already have blanked deviceAddress.
						if(expiredDeviceAddr.equals("")) expiredDeviceAddr = previousAddress;

						bleStatus = 0;
						String event = "com.garrobex.bluetooth.le.ACTION_GATT_DISCONNECTED";
						if(discoveryTimedOut) {
							discoveryTimedOut = false;
							bleStatus = 1;
							event = "com.garrobex.bluetooth.le.ACTION_GATT_FAIL";
							BLEService.gLogger.putt("BLeService.Disconnected changed to FAIL(TimeoutDiscoveringServices).\n");
						}
						listener.OnBleConnectionStatus(expiredDeviceAddr, deviceName, bleStatus);
						listener.OnBLEData(expiredDeviceAddr, event, deviceName, 0, null);
						previousAddress = "";
						if (BLEConnection.this.gatt != null) {
							BLEConnection.this.gatt.close();
							BLEConnection.this.gatt = null;
							connectInProgress = false;
						}
					}
				} else {
					BLEService.gLogger.putt("BLeService.Bad connection Status [%d].\n", status);
					// Any non-success status, whatever the new state, goes through SendError,
					// which closes the link.
					SendError(status);
				}
			}else{
				BLEService.gLogger.putt("BLECallback:BLeService.onConnectionStateChange. Null!!!!\n");
                
		    	int iStatus = -157;
				SendError(iStatus);

			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// discoverAttempts is reset on every result. Success cancels the discovery timeout;
			// the event carries no service list. A failure closes the link through SendError.
			String address = gatt.getDevice().getAddress();
			BLEService.gLogger.putt("BLECallback:onServicesDiscovered[attempts:%d]. Addr=%s status=%d\n", discoverAttempts, address, status);
			discoverAttempts = 0;
			if (status == BluetoothGatt.GATT_SUCCESS) {
				handler.removeCallbacks(timeoutRunnable);
				listener.OnBLEData(deviceAddress, "com.garrobex.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED", deviceName, status, null);
			}else{
				SendError(status);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// The ready flag is updated before the status check, so even a failed read can change
			// it. A failed read status closes the whole link through SendError.
			if(characteristic != null){
				String uuidCharacteristic = characteristic.getUuid().toString();
				byte[] arrayBytes =  characteristic.getValue();
				int byteLength = -1;
				if(arrayBytes != null) byteLength = arrayBytes.length;
				BLEService.gLogger.putt("BLECallback:onCharacteristicRead. Addr=%s status=%d Len=%d characteristic=%s\n", gatt.getDevice().getAddress(), status, byteLength, BLEGattAttributes.lookup(uuidCharacteristic, uuidCharacteristic));
				updateReadyFlag(characteristic);
				if (status == BluetoothGatt.GATT_SUCCESS) {
					listener.OnBLEData(deviceAddress, "com.garrobex.bluetooth.le.ACTION_DATA_AVAILABLE_READ", characteristic.getUuid().toString(), status, arrayBytes);
				}else{
					SendError(status);
				}
			}else{
				BLEService.gLogger.putt("BLECallback:BLeService.onCharacteristicChanged. Null!!!!\n");
                
		    	int iStatus = -157; 
				SendError(iStatus);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Notifications carry no status, so 0 is always passed; the ready flag is updated here
			// as well.
			if(characteristic != null){
				String uuidCharacteristic = characteristic.getUuid().toString();
				byte[] arrayBytes =  characteristic.getValue();
				int byteLength = -1;
				if(arrayBytes != null) byteLength = arrayBytes.length;
				BLEService.gLogger.putt("BLECallback:BLeService.onCharacteristicChanged. Addr=%s Len=%d characteristic=%s\n",gatt.getDevice().getAddress(), byteLength, BLEGattAttributes.lookup(uuidCharacteristic, uuidCharacteristic));
				updateReadyFlag(characteristic);
				listener.OnBLEData(deviceAddress, "com.garrobex.bluetooth.le.ACTION_DATA_AVAILABLE_CHANGED", uuidCharacteristic, 0, arrayBytes);
			}else{
				BLEService.gLogger.putt("BLECallback:BLeService.onCharacteristicChanged. Null!!!!\n");
                
		    	int iStatus = -157;
				SendError(iStatus);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// The write wait is cleared before the status check, so the next write may proceed
			// even after an error; a failed status then closes the link through SendError.
			String uuidCharacteristic = characteristic.getUuid().toString();
			BLEService.gLogger.putt("BLECallback:BLeService.onCharacteristicWrite. Addr=%s status=%d characteristic=%s\n",gatt.getDevice().getAddress(), status, BLEGattAttributes.lookup(uuidCharacteristic, uuidCharacteristic));

	    	stopWriteTimer();
			updateReadyFlag(characteristic);
			BLEService.gLogger.putt("*** BLECallback:BLeService.bWaitingWtiteData = false\n");
			if (status == BluetoothGatt.GATT_SUCCESS) {	
				byte[] arrayBytes =  characteristic.getValue();
				listener.OnBLEData(deviceAddress, "com.garrobex.bluetooth.le.ACTION_GATT_CHARACTERISTIC_WRITE", uuidCharacteristic, status, arrayBytes);
			}else{
				SendError(status);
			}
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			String uuidDescriptor = descriptor.getUuid().toString();
			BLEService.gLogger.putt("BLECallback:onDescriptorRead status=%d descriptor=%s\n", status, BLEGattAttributes.lookup(uuidDescriptor, uuidDescriptor));
			listener.OnBLEData(deviceAddress, "com.garrobex.ACTION_DATA_DESCRIPTION_READ", uuidDescriptor, status, null);
		}

	    @Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
	    	String uuidDescriptor = descriptor.getUuid().toString();
	    	BLEService.gLogger.putt("BLECallback:onDescriptorWrite status=%d descriptor=%s\n", status, BLEGattAttributes.lookup(uuidDescriptor, uuidDescriptor));
	    	if(status != BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION){
				listener.OnBLEData(deviceAddress, "com.garrobex.le.ACTION_DATA_DESCRIPTION_WRITE", uuidDescriptor, status, null);	    		
	    	}else{
				SendError(BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION);
	    	}
		}
	}

}
