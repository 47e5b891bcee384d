/*
 * Keeps a registry of serial scanner devices keyed by address and routes commands and data between
 * clients and those devices, running as an Android bound Service. Client commands enter through
 * IncomingProc, transport threads report through mHandler, and scanner events arrive through
 * ScannerLibCallbacks. All three paths leave through sendDataToClients, which wraps the values in
 * a Message for the interface given to SetDeviceHandlerInterface. A connect request registers a
 * BtDevice and starts its transport. A later status of 3 builds the ScannerHandler and parse
 * thread, and a status of 0 or 4 tears them down and removes the device. ListDevices is the state
 * every path shares, and SetContext and SetDeviceHandlerInterface must be called before messages
 * flow.
 */
package com.garrobex.serialdevicemanager.bluetoothspp;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.garrobex.bluetoothlib.BluetoothThread;
import com.garrobex.loggerlib.LoggerSinglton;
import org.apache.http.util.ByteArrayBuffer;
import com.garrobex.scanners.Constants;
import com.garrobex.scanners.ScannerCallbacks;
import com.garrobex.scanners.ScannerHandler;
import com.garrobex.scanners.ScannerParams;
import com.garrobex.serialdevicemanager.SioLLRP;
import com.garrobex.serialdevicemanager.devicemanager.ConstantsSdm;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;
import com.garrobex.serialdevicemanager.utilssio.SearchableList;
import com.garrobex.serialdevicemanager.utilssio.SioCommands;
import com.garrobex.siousblib.SioUSB;
import com.garrobex.sioutils.RS4ContactlessConfig;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements ParseThread.IPacketListener so that each parse thread started in processConnected can
 * hand finished packets back through sendDataToClients(ByteArrayBuffer, String), because
 * processConnected passes this service to startParsingThread.
 */
public class BluetoothService extends  Service implements ParseThread.IPacketListener {
    /**
     * Set only through SetContext. LocalBroadcastManager, the USB connect and disconnect paths and
     * every new ScannerHandler use it, so those calls depend on SetContext having run first.
     */
    Context mContext;
	/**
	 * Filled in by startService from onCreate and set to null again in releaseResources.
	 * WaitConnectionStatus and processConnected call getRemoteDevice on it without a null check,
	 * so both rely on onCreate having run.
	 */
	private BluetoothAdapter	m_BtAdapter = null;
    /**
     * Receiver of every outgoing message. While it is null, sendDataToClients still builds each
     * Message but delivers it nowhere, and GPS data in ScannerLibCallbacks is skipped.
     */
    BtServiceCmdHandlerInterface    mDHInterface;

    /**
     * Registry of known devices, looked up by address string through get, which the code treats as
     * returning null when there is no match. Entries are added on connect or wait-for-connection
     * and removed only by processNone or releaseResources. The placeholder address
     * "wait_connection" marks a listening Bluetooth thread.
     */
    SearchableList<BtDevice>ListDevices = new SearchableList<>();
    /**
     * One callbacks instance is passed to every ScannerHandler built in processConnected. It tells
     * devices apart only by the address argument each call carries.
     */
    ScannerLibCallbacks scannerCallbacks = new ScannerLibCallbacks();

    /**
     * Clients must set this before any result can reach them; it may be replaced at any time, and
     * later messages go to the new receiver.
     */
    public void SetDeviceHandlerInterface(BtServiceCmdHandlerInterface obj){
        mDHInterface = obj;
    }

    public void SetContext( Context ctx) {
        mContext = ctx;
    }

	/**
	 * Translates scanner library events into client messages. Most keys go through
	 * sendDataToClients, RS4 configuration goes out as a local broadcast, and GPS data goes
	 * straight to the interface as a raw object.
	 */
	public class ScannerLibCallbacks implements ScannerCallbacks{
		@Override
		public void SendMessage(String address, int msgKey, int arg2, Object obj) {
            // nState starts at 0, so an address with no BtDevice is treated exactly like a device
            // that is not connected, and its message is dropped.
            int nState = 0;
            BtDevice dev = ListDevices.get(address);
            if (dev != null){
                nState = dev.getDeviceState();
            }
			// 3 = connected; messages from scanners that are not connected are dropped
            if (nState != 3){
                SdmHandler.gLogger.putt("ScannerLibCallbacks. Scanner %s not connected. command ignored [state: %d]\n", address, nState);
                return;
			}

			switch(msgKey){
				// These keys require obj to be a String. Its length goes into arg1, the scanner's
				// arg2 is passed through, and the text travels under the "string" bundle key.
				case Constants.MESSAGE_TOAST:
				case Constants.MESSAGE_SHORT_TOAST:
				case Constants.MESSAGE_STACK_TOAST:
				case Constants.MSG_GET_SN_RESP:
				case Constants.MSG_GET_FW_RESP:
				case Constants.MSG_PROGRESS_START:
				case Constants.MSG_GET_TOKEN_RESP:
				case Constants.MSG_GET_BAT_LVL_RESP:
				case Constants.MSG_READ_USERDATA_RESP:
					{
						String strData = (String)obj;
						sendDataToClients(msgKey, address, strData.length(), arg2, strData, null);
					}
					break;
				// The batch contents come from the scanner's own getBatchBarcodes rather than from
				// obj, so nothing is sent if the device or its scanner is gone.
				case Constants.MESSAGE_BATCH:
					sendBatchToClients(address);
					break;
				// The scanner asks the service to write bytes to the device. arg2 becomes the
				// per-byte delay in milliseconds that sendTo uses, and 0 means the array is
				// written in one call.
				case Constants.MSG_SEND_DATA:
					if (obj != null) {
						byte [] aData = (byte []) obj;
						SdmHandler.gLogger.putt("ScannerLibCallbacks.MSG_SEND_DATA: Length data=%d\n", aData.length);
						sendTo(address, arg2, aData);
					}
					else {
						SdmHandler.gLogger.putt("ScannerLibCallbacks.handleMessage: MSG_SEND_DATA - NULL data detected!\n");
					}
					break;
				// Raw data is re-sent under the SioCommands id with the bytes in the "data" bundle
				// entry and their count in arg1. A null array still produces a message, with
				// length 0 and a null "data" entry, so clients always get a reply.
				case Constants.MSG_POST_RAWDATA:
					{
						byte [] aData = (byte [])obj;
						SdmHandler.gLogger.putt("ScannerLibCallbacks.MSG_POST_RAWDATA\n");
						if (aData != null){
							Bundle bundle = new Bundle();
							bundle.putByteArray("data", aData);
							sendDataToClients(SioCommands.MSG_POST_RAWDATA, address, aData.length, 0, "", bundle);
						}
						else{
							SdmHandler.gLogger.putt("ScannerLibCallbacks.MSG_POST_RAWDATA. empty data\n");
							Bundle bundle = new Bundle();
							bundle.putByteArray("data", null);
							sendDataToClients(SioCommands.MSG_POST_RAWDATA, address, 0, 0, "", bundle);
						}
					}
					break;
				// The library key is mapped to the SioCommands id, and both integer arguments are
				// -1.
				case Constants.MSG_PROGRESS_STOP:
					sendDataToClients(SioCommands.MSG_PROGRESS_STOP, address, -1, -1, null, null);
					break;
				// For these results the scanner's arg2 moves into arg1 of the client message, and
				// arg2 is set to -1.
				case Constants.MSG_WRITE_EPC_RESP:
				case Constants.MSG_WRITE_USERDATA_RESP:
				case Constants.MSG_WRITE_USERDATA_RESP_WITH_READ_CHECK:
				case Constants.MSG_LOCK_TAG_RESP:
				case Constants.MSG_TAG_ARRIVED:
				case Constants.MESSAGE_SET_TRUCONNECT_MODE:
				case Constants.MESSAGE_SDM_CMODE_RESPONSE:
					sendDataToClients(msgKey, address, arg2, -1, null, null);
					break;
				// Pure notifications: only the key and address reach the client, and both integer
				// arguments are -1.
				case Constants.MESSAGE_BAD_DATA_FORMAT:
				case Constants.MSG_FBTA:
				case Constants.MSG_SCANNER_SETUP_DONE:
				case Constants.MESSAGE_WRITE_EPC_RETURN:
				case Constants.MESSAGE_CLEAR_TAG_ID:
				case Constants.MESSAGE_SDM_SCANNER_NO_RESPONSE:
				case Constants.MESSAGE_SEND_LOG:
				case Constants.MESSAGE_TAG_PRESENT_EVENT:
				case Constants.MESSAGE_GET_TRUCONNECT_MODE:
					sendDataToClients(msgKey, address, -1, -1, null, null);
					break;
				// Same String precondition as the first group: obj must be a String, its length
				// goes in arg1 and arg2 is kept.
				case Constants.MESSAGE_SDM_DIALOG_MESSAGE:
					{
						String strData = (String)obj;
						sendDataToClients(msgKey, address, strData.length(), arg2, strData, null);
					}
					break;
				case Constants.MESSAGE_DISCONNECT_FROM_DEVICE:
					sendDataToClients(msgKey, address, -1, -1, null, null);
					break;
				// This configuration bypasses mDHInterface. It is sent as a local broadcast with
				// action "rs4_configuration" and the object under "rs4_config", so listeners
				// register with LocalBroadcastManager and mContext must be set.
				case Constants.MESSAGE_RS4_CONTACTLESS_CONFIG_READ_FROM:
					{
						RS4ContactlessConfig config = (RS4ContactlessConfig)obj;
						Intent intent = new Intent("rs4_configuration");
						intent.putExtra("rs4_config", config);
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
					}
					break;
				// Here the scanner's arg2 stays in the arg2 position, unlike the write and lock
				// results above.
				case Constants.MESSAGE_SDM_CLOSE_DIALOG_MESSAGE:
					sendDataToClients(msgKey, address, -1, arg2, null, null);
					break;
				// GPS data reaches the interface as the untouched obj through BtCmdProcDataObj,
				// not as a Message.
				case Constants.MSG_GPS_DATA:
					if (mDHInterface != null){
						mDHInterface.BtCmdProcDataObj(address, msgKey, obj);
					}
					break;
				// Same String precondition again: obj is cast and its length goes in arg1.
				case Constants.MESSAGE_SDM_DIALOG_DISABLE_USER_DATA_POST:
					{
						String strData = (String)obj;
						sendDataToClients(msgKey, address, strData.length(), arg2, strData, null);
					}
					break;
				// These two keys are accepted and ignored without logging, while keys that match
				// no case reach default and are logged.
				case 175:
				case 176:
					break;
                default:
                    SdmHandler.gLogger.putt("***** ScannerLibCallbacks.SendMessage!!! *****\n");
                    break;
            }
        }

        /**
         * Pushes one name/value pair to clients in a bundle under "mgap_name" and "mgap_value",
         * with both integer arguments set to -1.
         */
        @Override
		public void MgapPushVariable(String address, String name, String value){
			Bundle bundle = new Bundle();
			bundle.putString("mgap_name", name);
			bundle.putString("mgap_value", value);
			sendDataToClients(SioCommands.MSG_MGAP_DATA, address, -1, -1, null, bundle);
		}
	};
	
	
	/**
	 * Returns null both when no device has this address and when the device holds no scanner.
	 * Every IncomingProc case that drives a scanner treats null as "do nothing".
	 */
	public ScannerHandler getScanner(String address){
        BtDevice device = ListDevices.get(address);
        if (device != null){
            return device.getScanner();
        }
        else{
            return null;
        }
	}

    /**
     * getService has package access, so only classes in this package can reach the service object
     * through the binder returned by onBind.
     */
    public class  BTServiceBinder extends Binder {
        BluetoothService getService() {
            return BluetoothService.this;
        }
    }
    /**
     * A single binder instance is created per service object and handed to every caller of onBind.
     */
    BTServiceBinder binder = new BTServiceBinder();

    /**
     * Entry point for commands from clients, keyed by msg.what. The address comes from the bundle
     * and defaults to "" when there is no bundle. Some cases still read the bundle without a null
     * check, for example MSG_CONNECT_DISCONNECT and MSG_SEND_DATA.
     */
    @TargetApi(12) 
    public void IncomingProc(Message msg) {
        Bundle bundle = msg.getData();
        String address = "";
        if (bundle != null){
            address = bundle.getString("address", "");
        }
        int msgKey = msg.what;
        switch (msgKey) {
            case SioCommands.MSG_REGISTER_CLIENT:
                SdmHandler.gLogger.putt("BluetoothService.IncomingProc.MSG_REGISTER_CLIENT\n");
                break;
            case SioCommands.MSG_UNREGISTER_CLIENT:
                SdmHandler.gLogger.putt("BluetoothService.IncomingProc.MSG_UNREGISTER_CLIENT\n");
                break;
            case SioCommands.MSG_CONNECT_DISCONNECT: {
                // arg1 greater than 0 means connect, and 0 or less means disconnect. device_type
                // defaults to 1 (Bluetooth SPP) when the key is absent.
                int iConnect = msg.arg1;
                int nDeviceType = bundle.getInt("device_type", 1);
                SdmHandler.gLogger.putt("BluetoothService:MSG_CONNECT_DISCONNECT Address:%s  iConnect=%d  deive_type=%d\n", address, iConnect, nDeviceType);
                if (iConnect > 0) {
                    BtDevice device;
                    // An address that is already registered keeps its BtDevice and name, but its
                    // type is overwritten. For example, an entry first created as type 1 and then
                    // requested with type 4 now goes down the USB path.
                    if (ListDevices.get(address) == null) {
                        SdmHandler.gLogger.putt("BluetoothService: Create BtDevice\n");
                        device = new BtDevice(address, bundle.getString("name"), bundle.getString("ble_name"), nDeviceType);
                        ListDevices.add(device);
                    }
                    else {
                        SdmHandler.gLogger.putt("BluetoothService: Try to reuse BtDevice\n");
                        device = ListDevices.get(address);
                        device.setDeviceType(nDeviceType);
                    }
                    // device type 1: Bluetooth SPP, 4: USB, 5: LLRP
                    if (device != null) {
                        // Types other than 1, 4 and 5 are registered in ListDevices, but no
                        // connection is started for them here.
                        if (device.getDeviceType() == 1) {
                            connectTo(device.getAddress());
                        }
                        else if (device.getDeviceType() == 4) {
                            connectToUSBDevice(device.getAddress());
                        }
                        else if (device.getDeviceType() == 5) {
                            connectToLLRPDevice(device.getAddress());
                        }
                    }
                }
                else {
                    // On disconnect the scanner is told first, then the transport is stopped. The
                    // entry stays in ListDevices until a status of 0 or 4 reaches
                    // processConnectionStatus, which calls processNone.
                    BtDevice device = ListDevices.get(address);
                    if (device != null) {
                        ScannerHandler scanner = device.getScanner();
                        if (scanner != null) {
                            scanner.startDisconnect();
                        }
                        if (device.getDeviceType() == 1) {
                            disconnectFrom(device.getAddress());
                        }
                        else if (device.getDeviceType() == 4) {
                            disconnectFromUSB(device.getAddress());
                        }
                        else if (device.getDeviceType() == 5) {
                            disconnectFromLLRP(device.getAddress());
                        }
                    }
                }
            }
            break;
            case SioCommands.MSG_SEND_DATA:
                SdmHandler.gLogger.putt("BluetoothService.MSG_SEND_DATA\n");
                // The per-byte delay is 0, so sendTo writes the whole array at once. Unknown
                // addresses are skipped.
                if (ListDevices.get(address) != null) {
                    sendTo(address, 0, bundle.getByteArray("data"));
                }
                break;
            case SioCommands.MSG_RFID_START_SEARCHTAGS:
                if (bundle != null) {
                    // Only the search-related fields are filled in from the bundle. All other
                    // ScannerParams fields keep whatever values a new instance has.
                    ScannerParams params = new ScannerParams();
                    params.rfid_constant_read = bundle.getBoolean("rfid_constant_read");
                    params.tag_type = bundle.getString("tag_type");
                    params.epc_posting_format = bundle.getString("epc_posting_format");
                    params.tid_posting_format = bundle.getString("tid_posting_format");
                    params.utidu_posting_format = bundle.getString("utidu_posting_format");
                    params.userdata_posting_format = bundle.getString("userdata_posting_format");
                    params.write_id_format = bundle.getString("write_id_format");
                    params.rfid_delimiter = bundle.getString("rfid_delimiter");
                    SdmHandler.gLogger.putt("BluetoothService.setTidPostingFormat: %s\n", params.tid_posting_format);
                    SdmHandler.gLogger.putt("BluetoothService:MSG_RFID_START_SEARCHTAGS Address:%s\nbConstantRead=%B strTAG=%s strEpcPostingFormat=%s strTidPostingFormat=%s strUTidUPostingFormat=%s strUserDataPostingFormat=%s strDelimiter=%s\n",
                            address, params.rfid_constant_read, params.tag_type, params.epc_posting_format,
                            params.tid_posting_format, params.utidu_posting_format, params.userdata_posting_format,
                            params.rfid_delimiter);
                    ScannerHandler scanner = getScanner(address);
                    if (scanner != null) {
                        scanner.StartRfidSearchTag(params);
                    }
                }
                break;
            case SioCommands.MSG_RFID_STOP_SEARCHTAGS: {
                SdmHandler.gLogger.putt("BluetoothService:MSG_RFID_STOP_SEARCHTAGS\n");
                SdmHandler.gLogger.putt("BluetoothService:MSG_RFID_STOP_SEARCHTAGS Address:%s\n", address);
                ScannerHandler scanner = getScanner(address);
                if (scanner != null) {
                    scanner.sendStopSearchTags();
                }
            }
            break;
            case SioCommands.MSG_RFID_START_SEARCHTAGS_RESP:
                SdmHandler.gLogger.putt("BluetoothService:MSG_RFID_START_SEARCHTAGS_RESP Address:%s\n", address);
                break;
            case SioCommands.MSG_RFID_STOP_SEARCHTAGS_RESP:
                SdmHandler.gLogger.putt("BluetoothService:MSG_RFID_STOP_SEARCHTAGS_RESP\n");
                break;
            case SioCommands.MSG_SET_SHOW_BATTERY:
                SdmHandler.gLogger.putt("BluetoothService.MSG_SET_SHOW_BATTERY\n");
                if (bundle != null) {
                    SdmHandler.gLogger.putt("BluetoothService:MSG_SET_SHOW_BATTERY Address:%s\n", address);
                    BtDevice device = ListDevices.get(address);
                    if (device != null) {
                        boolean bShowBatt = bundle.getBoolean("show_batt");
                        ScannerHandler scanner = device.getScanner();
                        if (scanner != null) {
                            scanner.setShowBatt(bShowBatt);
                        }
                    }
                }
                break;
            case SioCommands.MSG_CONNECTION_STATUS: {
                int iStatus = msg.arg1;
                // The same status handling as IncomingHandler, but without the wait_connection
                // branch. An empty address is ignored, so no state change and no client message
                // happen.
                if (address.length() > 0) {
                    SdmHandler.gLogger.putt("BluetoothService.MSG_CONNECTION_STATUS [%s] State=%s\n", address, BluetoothThread.getStateName(iStatus));
                    processConnectionStatus(iStatus, address);
                    sendDataToClients(SioCommands.MSG_CONNECTION_STATUS, address, iStatus, 0, null, null);
                }
            }
            break;
            case SioCommands.MSG_START_BATCH: {
                SdmHandler.gLogger.putt("BluetoothService:MSG_START_BATCH Address:%s\n", address);
                ScannerHandler scanner = getScanner(address);
                if (scanner != null) {
                    scanner.startBatch();
                }
            }
            break;
            // Copies the full settings bundle into ScannerParams for StartConfig. Missing keys get
            // Bundle defaults (false, 0 or null), except auto_off_time, which defaults to 300, and
            // fixed_number_digits, which defaults to 0.
            case 120:
                SdmHandler.gLogger.putt("BluetoothService.MSG_RFID_SET_SETTINGS\n");
                if (bundle != null) {
                    ScannerParams params = new ScannerParams();
                    params.rfid_constant_read = bundle.getBoolean("rfid_constant_read");
                    params.rfid_rssi_post = bundle.getBoolean("rfid_rssi_post");
                    params.show_batt = bundle.getBoolean("show_batt");
                    params.rfid_scanning_time = bundle.getInt("rfid_scanning_time");
                    params.rfid_interval_time = bundle.getInt("rfid_interval_time");
                    params.rfid_reader_power = bundle.getInt("rfid_reader_power");
                    params.rfid_scanfob_nfc_mode = bundle.getString("rfid_scanfob_nfc_mode");
                    params.epc_posting_format = bundle.getString("epc_posting_format");
                    params.byteOrderPost = bundle.getString("byte_order_post");
                    params.tid_posting_format = bundle.getString("tid_posting_format");
                    params.utidu_posting_format = bundle.getString("utidu_posting_format");
                    params.userdata_posting_format = bundle.getString("userdata_posting_format");
                    params.write_id_format = bundle.getString("write_id_format");
                    params.userdata_size = bundle.getString("userdata_size");
                    params.tag_type = bundle.getString("tag_type");
                    params.rfid_delimiter = bundle.getString("rfid_delimiter");
                    params.iStartByte = bundle.getInt("start_byte");
                    params.iActionByte = bundle.getInt("action_byte");
                    params.bBeep = bundle.getBoolean("beep");
                    params.batch_mode = bundle.getBoolean("batch_mode");
                    params.autoclear_batch = bundle.getBoolean("autoclear_batch");
                    params.setup_time = bundle.getBoolean("setup_time");
                    params.bRawMode = bundle.getBoolean("raw_mode");
                    params.packet_by_timer = bundle.getInt("packet_by_timer");
                    params.RS4BLEMode = bundle.getBoolean("rs4_ble_mode");
                    params.auto_off_time = bundle.getInt("auto_off_time", 300);
                    params.RS4PACSCredentialFormat = bundle.getString("rs4_pacs_credential_format");
                    params.fixed_number_digits = bundle.getInt("fixed_number_digits", 0);
                    SdmHandler.gLogger.putt("\nBluetoothService:MSG_RFID_SET_SETTINGS Address:%s\nrfid_constant_read=%B\nbeep=%B\nrfid_rssi_post=%B\nshow_batt=%B\nrfid_scanning_time=%d\nrfid_interval_time=%d\nrfid_reader_power=%d\nrfid_scanfob_nfc_mode=%s\nepc_posting_format=%s\ntid_posting_format=%s\nutidu_posting_format=%s\nstrUserDataPostingFormast=%s\nuserdata_size=%s\ntag_type=%s\nrfid_delimiter=%s\nstart_byte=%d\naction_byte=%d\nbatch_mode=%B\nautoclear_batch=%B\nsetup_time=%B\npacket_by_timer=%B\nrs4_BLE_Mode=%B\nauto_off_time=%d\nRS4PACSCredentialFormat=%s\nbyte_order_post = %s\nfixed_number_digits = %d\n",
                            address, params.rfid_constant_read, params.bBeep,
                            params.rfid_rssi_post, params.show_batt,
                            params.rfid_scanning_time, params.rfid_interval_time,
                            params.rfid_reader_power, params.rfid_scanfob_nfc_mode,
                            params.epc_posting_format, params.tid_posting_format, params.utidu_posting_format,
                            params.userdata_posting_format, params.userdata_size, params.tag_type,
                            params.rfid_delimiter, params.iStartByte,
                            params.iActionByte, params.batch_mode,
                            params.autoclear_batch, params.setup_time,
                            params.packet_by_timer, params.RS4BLEMode,
                            params.auto_off_time, params.RS4PACSCredentialFormat, params.byteOrderPost,
                            params.fixed_number_digits);
                    ScannerHandler scanner = getScanner(address);
                    if (scanner != null) {
                        scanner.StartConfig(params);
                    }
                }
                break;
            case SioCommands.MSG_SCAN: {
                SdmHandler.gLogger.putt("BluetoothService:MSG_SCAN Address:%s\n", address);
                ScannerHandler scanner = getScanner(address);
                if (scanner != null) {
                    scanner.issueBeam();
                }
            }
            break;
            case SioCommands.MESSAGE_BAD_DATA_FORMAT:
                SdmHandler.gLogger.putt("BluetoothService:MESSAGE_BAD_DATA_FORMAT Address:%s\n", address);
                sendDataToClients(SioCommands.MESSAGE_BAD_DATA_FORMAT, address, msg.arg1, msg.arg2, (String) msg.obj, null);
                break;
            case SioCommands.MESSAGE_SETTIME: {
                SdmHandler.gLogger.putt("BluetoothService:MESSAGE_SETTIME Address:%s\n", address);
                ScannerHandler scanner = getScanner(address);
                if (scanner != null) {
                    scanner.setCurrentTime();
                }
            }
            break;
            case SioCommands.MSG_WRITE_EPC:
                SdmHandler.gLogger.putt("BluetoothService.MSG_WRITE_EPC\n");
                if (bundle != null) {
                    String strNewTag = bundle.getString("tag");
                    SdmHandler.gLogger.putt("BluetoothService:MSG_WRITE_EPC Address:%s strNewTag=%s\n", address, strNewTag);
                    ScannerHandler scanner = getScanner(address);
                    if (scanner != null) {
                        scanner.writeEPC(strNewTag);
                    }
                }
                break;
            case SioCommands.MSG_WRITE_USERDATA:
                SdmHandler.gLogger.putt("MSG_WRITE_USERDATA\n");
                if (bundle != null) {
                    String strTag = bundle.getString("tag");
                    String strUserData = bundle.getString("user_data");
                    int iOffset = bundle.getInt("offset");
                    SdmHandler.gLogger.putt("BluetoothService:MSG_WRITE_USERDATA Address:%s Tag=%s UD=%s Offset=%d\n",
                            address, strTag, strUserData, iOffset);
                    ScannerHandler scanner = getScanner(address);
                    if (scanner != null) {
                        scanner.writeUserData(strTag, strUserData, iOffset);
                    }
                }
                break;
            // Without a bundle bStart stays false, so the request stops waiting for a connection
            // instead of starting to wait.
            case SioCommands.MSG_WAIT_CONNECTION: {
                boolean bStart = false;
                if (bundle != null) {
                    bStart = bundle.getBoolean("start_stop");
                }
                SdmHandler.gLogger.putt("BluetoothService:MSG_WAIT_CONNECTION. Start:%B\n", bStart);
                WaitConnection(bStart);
            }
            break;
            case SioCommands.MSG_SET_NAME_FOR_BLE_DEVICE:
                SdmHandler.gLogger.putt("BluetoothService:MSG_SET_NAME_FOR_BLE_DEVICE\n");
                if (bundle != null) {
                    String strBleName = bundle.getString("ble_name");
                    SdmHandler.gLogger.putt("BluetoothService:MSG_SET_NAME_FOR_BLE_DEVICE Address:%s ble_name=%s\n", address, strBleName);
                    BtDevice device = ListDevices.get(address);
                    if (device != null) {
                        device.setBleName(strBleName);
                        ScannerHandler scanner = device.getScanner();
                        if (scanner != null) {
                            scanner.setBleName(strBleName);
                        }
                    }
                }
                break;
            // The user data posting format is forced to "OFF" before constant reading is switched.
            // arg2 equal to 1 turns it on and any other value turns it off, and beep defaults to
            // false.
            case SioCommands.MESSAGE_SET_CONSTANT_READ:
                SdmHandler.gLogger.putt("BluetoothService:MESSAGE_SET_CONSTANT_READ\n");
                if (bundle != null) {
                    boolean bBeep = bundle.getBoolean("beep", false);
                    SdmHandler.gLogger.putt("MESSAGE_SET_CONSTANT_READ. Address:%s bBeep_rfid=%B\n", address, bBeep);
                    ScannerHandler scanner = getScanner(address);
                    if (scanner != null) {
                        scanner.setUserDataPostingFormat("OFF");
                        scanner.setConstantRead(msg.arg2 == 1, bBeep, true);
                    }
                }
                break;
            case SioCommands.MSG_READ_USERDATA:
                SdmHandler.gLogger.putt("MSG_READ_USERDATA\n");
                if (bundle != null) {
                    String strTag = bundle.getString("tag");
                    int iOffset = bundle.getInt("offset");
                    int iLength = bundle.getInt("length");
                    SdmHandler.gLogger.putt("BluetoothService:MSG_READ_USERDATA Address:%s Tag=%s length=%s offset=%d\n",
                            address, strTag, iLength, iOffset);
                    ScannerHandler scanner = getScanner(address);
                    if (scanner != null) {
                        scanner.readUserData(iOffset, iLength, strTag);
                    }
                }
                break;
            case SioCommands.MESSAGE_LOCK_TAG:
                SdmHandler.gLogger.putt("MESSAGE_LOCK_TAG\n");
                if (bundle != null) {
                    String strPayload = bundle.getString("payload");
                    SdmHandler.gLogger.putt("BluetoothService:MESSAGE_LOCK_TAG Address:%s payload=%s\n", address, strPayload);
                    ScannerHandler scanner = getScanner(address);
                    if (scanner != null) {
                        scanner.lockTag(strPayload);
                    }
                }
                break;
            case SioCommands.MESSAGE_WRITE_NDEF:
                SdmHandler.gLogger.putt("MESSAGE_WRITE_NDEF\n");
                if (bundle != null) {
                    byte[] aNdefData = bundle.getByteArray("ndef_data");
                    String strId = bundle.getString("id");
                    int iOffset = bundle.getInt("offset");
                    SdmHandler.gLogger.putt("BluetoothService:MESSAGE_WRITE_NDEF Address:%s data=%s strId=%s iOffset=%d\n",
                            address, Arrays.toString(aNdefData), strId, iOffset);
                    ScannerHandler scanner = getScanner(address);
                    if (scanner != null) {
                        scanner.writeNDEFMessage(strId, aNdefData, iOffset);
                    }
                }
                break;
            case SioCommands.MESSAGE_SET_RAW_MODE:
                SdmHandler.gLogger.putt("MESSAGE_SET_RAW_MODE\n");
                if (bundle != null) {
                    boolean bRawMode = bundle.getBoolean("rawmode");
                    SdmHandler.gLogger.putt("BluetoothService:MESSAGE_SET_RAW_MODE Address:%s RawMode=%B\n", address, bRawMode);
                    ScannerHandler scanner = getScanner(address);
                    if (scanner != null) {
                        scanner.setRawMode(bRawMode);
                    }
                }
                break;
            case SioCommands.MESSAGE_GET_PACKET_FLAGS:
                SdmHandler.gLogger.putt("BluetoothService:MESSAGE_GET_PACKET_FLAGS\n");
                SendPacketFlagsToClient(address);
                break;
            case SioCommands.MSG_BLUESNAP_SETUP:
                SdmHandler.gLogger.putt("BluetoothService:MSG_BLUESNAP_SETUP\n");
                if (bundle != null) {
                    String strRemoteAddr = bundle.getString("remote_addr");
                    String strPin = bundle.getString("pin");
                    boolean bAutoConnect = bundle.getBoolean("auto_connect");
                    boolean bAuthen = bundle.getBoolean("authen");
                    SdmHandler.gLogger.putt("BluetoothService:MSG_BLUESNAP_SETUP Address:%s remote_addr=%s pin=%s auto_connect=%B authen=%B\n",
                            address, strRemoteAddr, strPin, bAutoConnect, bAuthen);
                    ScannerHandler scanner = getScanner(address);
                    if (scanner != null) {
                        scanner.BlueSnapSetup(strRemoteAddr, strPin, bAutoConnect, bAuthen);
                    }
                }
                break;
            case SioCommands.MESSAGE_TIMEOUT_WRITE_EPC: {
                SdmHandler.gLogger.putt("BluetoothService:MESSAGE_TIMEOUT_WRITE_EPC Address:%s \n", address);
                ScannerHandler scanner = getScanner(address);
                if (scanner != null) {
                    scanner.TimeoutWriteEPC();
                }
            }
            break;
            // The old parse thread is stopped and the scanner released before processConnected
            // builds new ones. The BtDevice entry, its address and its state are kept, while its
            // names are replaced from the bundle.
            case SioCommands.MSG_UPDATE_DEVICE:
                SdmHandler.gLogger.putt("BluetoothService:MSG_UPDATE_DEVICE\n");
                if (bundle != null) {
                    BtDevice device = ListDevices.get(address);
                    if (device != null) {
                        String strName = bundle.getString("name");
                        String strBleName = bundle.getString("ble_name");
                        device.stopParsingThread();
                        ScannerHandler scanner = device.getScanner();
                        if (scanner != null) {
                            scanner.releaseResource();
                        }
                        device.setName(strName);
                        device.setBleName(strBleName);
                        processConnected(address);
                    }
                }
                break;
            case SioCommands.MESSAGE_RS4_CONTACTLESS_CONFIG_FOR_WRITING:
                SdmHandler.gLogger.putt("BluetoothService:MESSAGE_RS4_CONTACTLESS_CONFIG_FOR_WRITING\n");
                if (bundle != null) {
                    // The serializable entry is cast to RS4ContactlessConfig. If it is missing or
                    // the device is unknown, nothing is written to the scanner.
                    RS4ContactlessConfig config = (RS4ContactlessConfig) bundle.getSerializable("rs4_contactless_config");
                    BtDevice device = ListDevices.get(address);
                    if (device != null && config != null) {
                        ScannerHandler scanner = device.getScanner();
                        if (scanner != null) {
                            scanner.setupRS4ContactlessConfig(config);
                        }
                    }
                }
                break;
            case SioCommands.MESSAGE_RS4_CONTACTLESS_CONFIG_FOR_READING:
                SdmHandler.gLogger.putt("BluetoothService:MESSAGE_RS4_CONTACTLESS_CONFIG_FOR_READING\n");
                if (bundle != null) {
                    ScannerHandler scanner = getScanner(address);
                    if (scanner != null) {
                        scanner.startRS4ContactlessConfigReading();
                    }
                }
                break;
            case SioCommands.MESSAGE_MESSAGE_SET_RTS_LINE:
                SdmHandler.gLogger.putt("BluetoothService:MESSAGE_MESSAGE_SET_RTS_LINE\n");
                if (bundle != null) {
                    int iCmd = bundle.getInt("cmd");
                    int iMs = bundle.getInt("ms");
                    SdmHandler.gLogger.putt("BluetoothService:MESSAGE_MESSAGE_SET_RTS_LINE Address:%s cmd=%d mime ms=%d\n",
                            address, iCmd, iMs);
                    ScannerHandler scanner = getScanner(address);
                    if (scanner != null) {
                        scanner.setRTSline(iCmd, iMs);
                    }
                }
                break;
            case SioCommands.MESSAGE_MESSAGE_SET_ITAG_CMD:
                SdmHandler.gLogger.putt("BluetoothService:MESSAGE_MESSAGE_SET_ITAG_CMD\n");
                if (bundle != null) {
                    int iCmd = bundle.getInt("cmd");
                    int iParam = bundle.getInt("param");
                    SdmHandler.gLogger.putt("BluetoothService:MESSAGE_MESSAGE_SET_ITAG_CMD Address:%s cmd=%d mime ms=%d\n",
                            address, iCmd, iParam);
                    ScannerHandler scanner = getScanner(address);
                    if (scanner != null) {
                        scanner.setITagCmd(iCmd, iParam);
                    }
                }
                break;
            case SioCommands.MESSAGE_WRITE_NDEF_WITH_READ_CHECK:
                SdmHandler.gLogger.putt("MESSAGE_WRITE_NDEF_WITH_READ_CHECK\n");
                if (bundle != null) {
                    byte[] aNdefData = bundle.getByteArray("ndef_data");
                    String strId = bundle.getString("id");
                    int iOffset = bundle.getInt("offset");
                    SdmHandler.gLogger.putt("BluetoothService:MESSAGE_WRITE_NDEF_WITH_READ_CHECK Address:%s data=%s strId=%s iOffset=%d\n",
                            address, Arrays.toString(aNdefData), strId, iOffset);
                    ScannerHandler scanner = getScanner(address);
                    if (scanner != null) {
                        scanner.writeNDEFMessageWithReadCheck(strId, aNdefData, iOffset);
                    }
                }
                break;
            // arg1 gives how many bytes of the array are copied into a growable buffer that starts
            // with capacity 0. The characteristic name defaults to "". processData then drops the
            // data unless the device state is 3.
            case SioCommands.MSG_RECEIVE_DATA_B:
                if (bundle != null) {
                    byte[] data = bundle.getByteArray("data");
                    String strCharacteristic = bundle.getString("characteristic", "");
                    if (ListDevices.get(address) != null) {
                        ByteArrayBuffer buffer = new ByteArrayBuffer(0);
                        if (data != null) {
                            buffer.append(data, 0, msg.arg1);
                            processData(address, strCharacteristic, buffer);
                        }
                        else {
                            SdmHandler.gLogger.putt("data = NULL!!!\n");
                        }
                    }
                    else {
                        SdmHandler.gLogger.putt("BluetoothService.handleMessage: MSG_RECEIVE_DATA_B - NULL data detected!\n");
                    }
                }
                break;
            case SioCommands.MESSAGE_SET_CONSTANT_READ_LOCAL:
                SdmHandler.gLogger.putt("BluetoothService:MESSAGE_SET_CONSTANT_READ_LOCAL\n");
                if (bundle != null) {
                    ScannerHandler scanner = getScanner(address);
                    if (scanner != null) {
                        // Like MESSAGE_SET_CONSTANT_READ, arg2 == 1 means on, but no posting format
                        // or beep is changed.
                        scanner.setConstantReadLocal(msg.arg2 == 1);
                    }
                }
                break;
            default:
                SdmHandler.gLogger.putt("BluetoothService:UNKNOWN_COMMAND [%d]\n", msg.what);
                break;
        }
    }

    // Registers a placeholder device and lets a Bluetooth thread wait for an incoming connection
    private void WaitConnection(boolean bStart) {
        SdmHandler.gLogger.putt("BluetoothService.WaitConnection. bStart\n", bStart);
        if (bStart) {
            // Only one listening placeholder can exist at a time, and a second start request is
            // only logged. Stopping hands "wait_connection" to processNone, which stops the parse
            // thread, releases the scanner and removes the entry.
            if (ListDevices.get("wait_connection") == null) {
                SdmHandler.gLogger.putt("BluetoothService: Create BtDevice\n");
                BtDevice device = new BtDevice("wait_connection", "wait_connection", "", 1);
                ListDevices.add(device);
                // The listening thread reports its progress through mHandler. Status messages that
                // carry the "wait_connection" flag are then routed to WaitConnectionStatus.
                BluetoothThread btThread = new BluetoothThread(mHandler, "wait_connection", SdmHandler.gLogger);
                btThread.log(ConstantsSdm.bLogging, ConstantsSdm.LOG_FULLPATH);
                device.setBtService(btThread);
                device.getBtService().listen();
            }
            else {
                SdmHandler.gLogger.putt("BluetoothService.WaitConnection: not null\n");
            }
        }
        else {
            processNone("wait_connection");
        }
    }

    /**
     * Handles status reports from the listening thread. On status 3 the placeholder is renamed to
     * the remote device's name, re-addressed to the connected address and marked connected.
     * Clients get MSG_CONNECTION_STATUS_WAIT carrying that name, or an empty string otherwise.
     * processConnectionStatus is then called with the connected address, not with
     * "wait_connection".
     */
    void WaitConnectionStatus(int iStatus, String strConnectedAddr) {

		SdmHandler.gLogger.putt("BluetoothService.WaitConnectionStatus: Address=%s State=%s\n", strConnectedAddr, SioDevice.getStateString(iStatus));
		String strConnectedDeviceName = "";
		if (iStatus == 3) {
			BtDevice device = ListDevices.get("wait_connection");
			if (device != null) {
                 BluetoothDevice btDevice = m_BtAdapter.getRemoteDevice(strConnectedAddr);
                 if (btDevice != null) {
                     strConnectedDeviceName = btDevice.getName();
                     device.setName(strConnectedDeviceName);
                     SdmHandler.gLogger.putt("BluetoothService.WaitConnectionStatus.Updated: Address=%s Name=%s\n", strConnectedAddr, strConnectedDeviceName);
                     device.setAddress(strConnectedAddr);
                     device.setDeviceState(iStatus);
                 }
			}
		}
		sendDataToClients(SioCommands.MSG_CONNECTION_STATUS_WAIT, strConnectedAddr, iStatus, 0, strConnectedDeviceName, null);
		processConnectionStatus(iStatus, strConnectedAddr);
    }

	/**
	 * Every outgoing client message passes through here. The address is always written into the
	 * bundle, overwriting any "address" a caller put there, and strString is added under "string"
	 * only when it is not null. For example, (MSG_PROGRESS_STOP, "AA", -1, -1, null, null) gives
	 * what=MSG_PROGRESS_STOP, arg1=-1, arg2=-1 and a bundle holding only address "AA".
	 */
	public void sendDataToClients(int cmd, String strAddress, int iParam1, int iParam2, 
			String strString, Bundle bundle)	{
		SdmHandler.gLogger.putt("BluetoothService.sendDataToClients [Addr:%s] Msg:%d \n", strAddress, cmd);
		Log.d("sendDataToClients", String.format("Msg=%d Arg1=%d, Arg2=%d", cmd, iParam1, iParam2));
		if (bundle == null){
			bundle = new Bundle();
			bundle.putString("address", strAddress);
		}
		else{
			bundle.putString("address", strAddress);
		}
		if (strString != null){
			bundle.putString("string", strString);
		}
		// The Message comes from the global pool with no target Handler. The interface decides
		// where it goes, and it is dropped when mDHInterface is null.
		Message msg = Message.obtain(null, cmd, iParam1, iParam2);
		msg.setData(bundle);
		if (mDHInterface != null){
			mDHInterface.BtCmdProcData(msg);
		}
    }

	/**
	 * Sends the scanner's batch list under "scans" with both integer arguments set to 0. Nothing
	 * is sent when the device or its scanner is missing.
	 */
	private void sendBatchToClients(String strAddress){
		BtDevice device = ListDevices.get(strAddress);
        if (device != null) {
            ScannerHandler scanner = device.getScanner();
            if (scanner != null) {
                Bundle bundle = new Bundle();;
                ArrayList<String> aBatchBarcodes = scanner.getBatchBarcodes();
                bundle.putStringArrayList("scans", aBatchBarcodes);
                sendDataToClients(SioCommands.MESSAGE_BATCH, strAddress, 0, 0,	null, bundle);
            }
		}
	}

	/**
	 * Each call creates a new BluetoothThread and stores it in the device, replacing any thread
	 * the device held. Connection progress comes back to mHandler as MSG_CONNECTION_STATUS.
	 */
	private void connectTo(String address){
		SdmHandler.gLogger.putt("BluetoothService.connectTo: %s\n", address);
		BtDevice device = ListDevices.get(address);
        if (device != null){
			BluetoothThread btThread = new BluetoothThread(mHandler, address, SdmHandler.gLogger);
			btThread.log(ConstantsSdm.bLogging, ConstantsSdm.LOG_FULLPATH);
			device.setBtService(btThread);
			device.getBtService().connect(device.getAddress(), true);
		}
	}

	/**
	 * Both USB paths get mHandler, so their connection status reaches IncomingHandler the same way
	 * Bluetooth status does.
	 */
	private void connectToUSBDevice(String address){
		SdmHandler.gLogger.putt("BluetoothService.connectToUSBDevice: %s\n", address);
		BtDevice device = ListDevices.get(address);
        if (device != null) {
			// The Welvavex USB path is tried first. The generic SioUSB connect runs only when
			// openWelvavexUsbEM returns false.
			if (!SdmSingleton.getInstance().openWelvavexUsbEM(mHandler,  device.getBleName(), device.getAddress(), device.getName())){
				SioUSB.getInstance(mContext).connect(mHandler, device.getBleName(), device.getAddress(), device.getName());
			}
		}
	}

	/**
	 * The LLRP path does not look at ListDevices. It passes only the address to the SioLLRP
	 * singleton.
	 */
	private void connectToLLRPDevice(String address){
		SdmHandler.gLogger.putt("BluetoothService.connectToLLRPDevice: %s\n", address);
		SioLLRP.getInstance().connectLLRP(address);
	}

	/**
	 * Only the device's BluetoothThread is stopped here. The entry is removed later, when the
	 * resulting status of 0 or 4 reaches processConnectionStatus.
	 */
	private void disconnectFrom(String address){
		SdmHandler.gLogger.putt("BluetoothService.disconnectFrom: %s\n", address);
		BtDevice device = ListDevices.get(address);
        if (device != null) {
            if (device.getAddress().length() >= 0){
				BluetoothThread service = device.getBtService();
				if (service != null) {
					service.stop();
				}
			}
            else{
				SdmHandler.gLogger.putt("can't disconnect because it is already disconnected\n");
			}
		}
	}

	/**
	 * The USB library is told to disconnect using the BLE name as well as the address. Removal of
	 * the entry again waits for the status report.
	 */
	private void disconnectFromUSB(String address){
		SdmHandler.gLogger.putt("BluetoothService.disconnectFromUSB: %s\n", address);
		BtDevice device = ListDevices.get(address);
        if (device != null) {
            if (device.getAddress().length() >= 0){
				SioUSB.getInstance(mContext).disconnect(mHandler, device.getBleName(), device.getAddress());
			}
            else{
				SdmHandler.gLogger.putt("can't disconnect because it is already disconnected\n");
			}
		}
	}

	private void disconnectFromLLRP(String address){
		SdmHandler.gLogger.putt("BluetoothService.disconnectFromLLRP: %s\n", address);
	}

	/**
	 * Writes bytes to a device or passes them on, depending on the kind of device. For type 4 the
	 * bytes are written through SioUSB keyed by the BLE name. Other Bluetooth devices are written
	 * to only while their thread's state is 3, and otherwise the data is silently dropped.
	 */
	private void sendTo(String address, int iParam, byte [] aData){
        int nLen = (aData != null)? aData.length: -1;
        SdmHandler.gLogger.putt("BluetoothService.sendTo: %s  iParam=%d Len=%d\n", address, iParam, nLen);
		BtDevice device = ListDevices.get(address);
        if (device != null) {
            // Welvavex devices and type 2 are not written to here. The data is passed back to
            // clients as 184 or 143 for them to send.
            if (SdmSingleton.getInstance().isWelvavexDevice(address)){
				Bundle bundle = new Bundle();
				bundle.putByteArray("data", aData);

				sendDataToClients(SioCommands.MESSAGE_SEND_WELVAVEX_DATA, address, iParam, 0, 	null, bundle);
			}
			else if (device.getDeviceType() == 2){
				Bundle bundle = new Bundle();
				bundle.putByteArray("data", aData);

				sendDataToClients(SioCommands.MESSAGE_SEND_BLE_DATA, address, iParam, 0, 	null, bundle);
            }
            else if (device.getDeviceType() == 4){
		        Bundle bundle = new Bundle();
		        bundle.putByteArray("data", aData);
                SioUSB.getInstance(this).write(device.getBleName(), aData);
            }
            else if (device.getDeviceType() == 5){
		        Bundle bundle = new Bundle();
		        bundle.putByteArray("data", aData);
            }
            else{
				BluetoothThread service = device.getBtService();
				if ((service != null) && (service.getState() == 3)){
					try{
						// With a positive iParam the bytes go one at a time, each followed by a
						// wait of iParam milliseconds on this service's monitor. For example, 5
						// bytes with iParam 10 hold the calling thread for at least about 50 ms.
						// An interrupt ends the loop and the remaining bytes are not sent.
						if (iParam > 0){
							for (int i = 0; i < aData.length; i++){
								service.writeByte(aData[i]);
								synchronized (this) {
                                    wait(iParam);	//wait time in milliseconds
								}
							}
						}
						else{
                            service.write(aData);
						}
					}
					catch(InterruptedException ex){
						ex.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Data is accepted only while the device state is 3, which processConnectionStatus stores
	 * before building the parse thread. Buffers that arrive earlier, or for unknown addresses, are
	 * logged and discarded rather than queued.
	 */
	private void processData(String address, String strCharacteristic, ByteArrayBuffer buffer){
		int iState = 0;
		BtDevice device = ListDevices.get(address);
		if (device != null){
		    iState = device.getDeviceState();
		}
		if (iState != 3){
			SdmHandler.gLogger.putt("BluetoothService.processData. Device [%s] is not connected yet!!!!!!!!!!!!!\n", address);
			return;
		}
		if (device != null) {
			ParseThread thread = device.getParsingThread();
			// The parse thread receives the characteristic name with each buffer. Finished packets
			// come back through the IPacketListener override of sendDataToClients.
			if (thread != null) {
				thread.putData(strCharacteristic, buffer);
			}
        }
	}

	/**
	 * Used for classic Bluetooth data from IncomingHandler, which has no characteristic name, so
	 * "" is passed.
	 */
	private void processData(String address, ByteArrayBuffer buffer){
		processData(address, "", buffer);
	}

	/**
	 * startService only fetches the default Bluetooth adapter. On hardware without Bluetooth that
	 * adapter is null.
	 */
	@Override
	public void onCreate() {
        super.onCreate();
        SdmHandler.gLogger.putt("BluetoothService.onCreate\n");

		startService();
		SdmHandler.gLogger.putt("adapter initialized\n");
	}

	/**
	 * Every bind returns the same binder, so all bound clients share one BluetoothService
	 * instance.
	 */
	@Override
	public IBinder onBind(Intent intent) {
        SdmHandler.gLogger.putt("BluetoothService.onBind\n");
		return  binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
        SdmHandler.gLogger.putt("BluetoothService.onUnbind\n");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
        SdmHandler.gLogger.putt("BluetoothService.onDestroy\n");

		releaseResources();
	}

	/**
	 * Each registered device's scanner is told to disconnect and its Bluetooth thread is stopped,
	 * whatever its type. The registry is then emptied and the adapter reference dropped, so
	 * onCreate must run again before adapter lookups work.
	 */
	private void releaseResources(){

        SdmHandler.gLogger.putt("BluetoothService.releaseResources\n");
		for(BtDevice device: ListDevices){
			ScannerHandler scanner = device.getScanner();
			if (scanner != null) {
				scanner.startDisconnect();
			}
            disconnectFrom(device.getAddress());
		}
		ListDevices.clear();
		m_BtAdapter = null;
	}
	private void startService(){
		SdmHandler.gLogger.putt("BluetoothService.startService\n");
		if (m_BtAdapter == null){
			m_BtAdapter = BluetoothAdapter.getDefaultAdapter();
		}
	}

	/**
	 * Parse-thread callback. The bytes are decoded with the platform default charset for the
	 * "string" entry and kept raw under "data", and arg1 is the decoded string's length. For
	 * example, bytes 0x41 0x42 give "AB" with arg1 2; with multibyte characters arg1 can be
	 * smaller than the byte count.
	 */
	@Override
	public void sendDataToClients(ByteArrayBuffer buffer, String address){
		String strData = new String(buffer.toByteArray());
		Bundle bundle = new Bundle();
		bundle.putByteArray("data", buffer.toByteArray());
		sendDataToClients(SioCommands.MSG_RECEIVE_DATA, address, strData.length(), 0, strData, bundle);
	}
	
	/**
	 * Handler of messages coming from the connection threads.
	 */
    
	final Handler mHandler = new IncomingHandler();
    class IncomingHandler extends Handler {
    	   @TargetApi(12) 
				@Override
        		public void handleMessage(Message msg){

                // The address defaults to "" and the wait flag to false when the message carries
                // no bundle.
                Bundle bundle = msg.getData();
                String	address = "";
                boolean	bWaitConn = false;
                if (bundle != null){
                    address = bundle.getString("address", "");
                    bWaitConn = bundle.getBoolean("wait_connection", false);
                }
                switch (msg.what) {
                    // Registration is echoed to the interface with an empty address and both
                    // integer arguments set to -1.
                    case SioCommands.MSG_REGISTER_CLIENT:
                        SdmHandler.gLogger.putt("BluetoothService.IncomingHandler.handleMessage: MSG_REGISTER_CLIENT\n");
                        sendDataToClients(SioCommands.MSG_REGISTER_CLIENT, "",-1, -1,
				null, null);
                        break;
                    case SioCommands.MSG_UNREGISTER_CLIENT:
                        SdmHandler.gLogger.putt("BluetoothService.handleMessage: MSG_UNREGISTER_CLIENT\n");
                        break;
                    // arg1 gives the number of valid bytes in "data". The address here is never
                    // null, because it defaults to "".
                    case SioCommands.MSG_RECEIVE_DATA: {
						if (bundle != null) {

							byte[] data = bundle.getByteArray("data");
							if (address != null) {
								ByteArrayBuffer buffer = new ByteArrayBuffer(0);
								buffer.append(data, 0, msg.arg1);
								processData(address, buffer);
							}
						}
					}
						break;
                    case SioCommands.MSG_CONNECTION_STATUS: {
                        int iStatus = msg.arg1;

                        // Status from the listening thread goes only to WaitConnectionStatus and
                        // returns early, so the plain MSG_CONNECTION_STATUS message is not sent
                        // for it. Clients receive MSG_CONNECTION_STATUS_WAIT instead.
                        if (bWaitConn){
                            if (SdmHandler.gLogger != null)                       {
                                SdmHandler.gLogger.putt("BluetoothService.IncomingHandler.MSG_CONNECTION_STATUS.bWaitConn. Address=%s\n", address);
                            }
                            WaitConnectionStatus(iStatus, address);
                            return;
                        }

                        // Status without an address is ignored. Otherwise the state is applied
                        // before clients are told, so a client reacting to status 3 finds the
                        // scanner already built.
                        if (address.length() > 0) {
							if (SdmHandler.gLogger != null) {
								SdmHandler.gLogger.putt("BluetoothService.IncomingHandler.MSG_CONNECTION_STATUS [%s] State=%s\n", address, BluetoothThread.getStateName(iStatus));
							}
							processConnectionStatus(iStatus, address);
							sendDataToClients(SioCommands.MSG_CONNECTION_STATUS, address, iStatus, 0, null, null);
                        }
                    }
                        break;
                    default:
                        // Any other key goes to the base Handler, whose handleMessage does
                        // nothing.
                        super.handleMessage(msg);
                }
            }

    }

	/**
	 * Reports the scanner's start byte and action byte in the bundle. It is sent at the end of
	 * processConnected and on client request, and nothing is sent when the device or scanner is
	 * missing.
	 */
	void SendPacketFlagsToClient(String strAddress){
	    SdmHandler.gLogger.putt("BluetoothService:SendPacketFlagsToClient\n");
        BtDevice device = ListDevices.get(strAddress);
        if (device == null) return;
        ScannerHandler scanner = device.getScanner();
        if (scanner == null) return;
        int iStartByte = scanner.getStartByte();
        int iActionByte = scanner.getActionByte();
		Bundle bundle = new Bundle();
		bundle.putInt("start_byte", iStartByte);
		bundle.putInt("action_byte", iActionByte);
		sendDataToClients(SioCommands.MESSAGE_GET_PACKET_FLAGS_RESP, strAddress, 0, 0, null, bundle);
	}

	/**
	 * The state is stored first, so processData's check and the connected branch see the new
	 * value. Status 3 builds the scanner and parse thread, status 0 or 4 tears them down and
	 * removes the entry, and other values are only recorded. The scanner is read after the switch:
	 * on status 3 it is the newly built one, while on 0 or 4 it is the released scanner, still
	 * reached through the local device reference.
	 */
	private void processConnectionStatus(int iStatus, String address){
		LoggerSinglton.getInstance().putt("BluetoothService.processConnectionStatus Address:%s iStatus=%d\n", address, iStatus);
		BtDevice device = ListDevices.get(address);
		if (device != null){
            device.setDeviceState(iStatus);
            switch (iStatus) {
                case 3:
                    processConnected(address);
                    break;
                case 0:
                case 4:
                    processNone(address);
                    break;
                default:
                    break;
				}
            ScannerHandler scanner = device.getScanner();
			if (scanner != null){
                scanner.notifyConnection(iStatus);
            }
        }
	}

	/**
	 * Builds a new ScannerHandler and parse thread for the device and replaces any previous ones.
	 * Callers that reconnect should release the old ones first, as MSG_UPDATE_DEVICE does.
	 */
	private void processConnected(String address){
	    BtDevice device = ListDevices.get(address);
	    if (device == null) return;
	    // Returns before touching the adapter when the device is unknown or the address is null or
	    // empty, so no scanner is built in those cases.
	    if (address == null || address.length() <= 0) return;
        int deviceType = device.getDeviceType();

		SdmHandler.gLogger.putt("BluetoothService.processConnected Address:%s DeviceType=%d\n", address, deviceType);
		SdmHandler.gLogger.putt("BluetoothService.Param ScannerHandler\nAddd=%s\nName=%s\nBleName=%s\nDeviceType=%d\nEnableLogging=%B\nPath=%s\n",address, device.getName(), device.getBleName(), deviceType, ConstantsSdm.bLogging, ConstantsSdm.LOG_FULLPATH);
		ScannerHandler scanner = null;
		if (deviceType == 1) {
			String strName = device.getName();
			// Only for type 1, an empty name is filled from the adapter's remote device and saved
			// into the BtDevice. Other types keep whatever name was stored, even an empty one.
			if ((strName == null) || (strName.length() == 0)) {
				BluetoothDevice btDev = m_BtAdapter.getRemoteDevice(address);
				strName = btDev.getName();
				device.setName(strName);
			}
			SdmHandler.gLogger.putt("BluetoothService.new ScannerHandler SPP 1\n");
			scanner = new ScannerHandler(address, strName, device.getBleName(), scannerCallbacks,
                    deviceType, SdmHandler.gLogger, mContext);
			SdmHandler.gLogger.putt("BluetoothService.new ScannerHandler SPP 2\n");

		} else {
			SdmHandler.gLogger.putt("BluetoothService.new ScannerHandler BLE\\USB 1\n");
			scanner = new ScannerHandler(address, device.getName(), device.getBleName(), scannerCallbacks,
                    deviceType, SdmHandler.gLogger, mContext);
			SdmHandler.gLogger.putt("BluetoothService.new ScannerHandler BLE\\USB 2\n");
		}
		// The scanner is stored before the parse thread starts, and the parse thread receives both
		// the scanner and this service as packet listener. Clients then get the packet flags of
		// the new scanner.
		device.setScanner(scanner);
		device.startParsingThread(scanner, this);
		SendPacketFlagsToClient(address);
	}

	/**
	 * The parse thread is stopped before the scanner is released, and only then is the entry
	 * removed. An unknown address does nothing. WaitConnection also uses this path to drop the
	 * "wait_connection" placeholder.
	 */
	private void processNone(String address){
		SdmHandler.gLogger.putt("BluetoothService.processNone Address:%s\n", address);
		BtDevice device = ListDevices.get(address);
		if (device != null){
			device.stopParsingThread();
			ScannerHandler scanner = device.getScanner();
			if (scanner != null){
                scanner.releaseResource();
            }
			ListDevices.remove(address);
		}
	}
}
