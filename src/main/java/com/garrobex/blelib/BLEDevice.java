/*
 * Describes one discovered BLE device. Its address and name are fixed at construction, while RSSI,
 * connection status, the discovered service characteristics and the TruConnect status, mode and
 * name each change through their own setter. Every instance creates its own TruconnectParser, and
 * toString returns the address alone.
 */
package com.garrobex.blelib;

import com.garrobex.blelib.truconnect.TruconnectParser;

import java.util.ArrayList;

public class BLEDevice {
    private String mName;
    private String mAddress;
    int rssi;
    int ConnectionStatus = 0;
    ArrayList<ServiceCharacteristic> mCharServ;
    TruconnectParser truParcer;
    /**
     * truStatus starts at -1, unlike truMode and ConnectionStatus, which start at 0.
     */
    int truStatus = -1;
    int truMode = 0;
    String strBLEname;
    boolean bNeedBleName;
    public BLEDevice(String aAddress, String aName) {
        mName = aName;
        mAddress = aAddress;
        truParcer = new TruconnectParser();
    }

    @Override
    public String toString() {
        return getAddress();
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setServiceCharacteristic(ArrayList<ServiceCharacteristic> aServcharList) {
        mCharServ = aServcharList;
    }

    public ArrayList<ServiceCharacteristic> getServiceCharacteristic() {
        return mCharServ;
    }

    public int getRSSI() {
        return rssi;
    }

    public void setRSSI(int aRSSI) {
        rssi = aRSSI;
    }
    
    /**
     * Returns true as soon as any stored service characteristic reports the fixed service UUID
     * string below, compared case-sensitively. A null or empty list gives false, so the answer
     * depends on setServiceCharacteristic having been called first.
     */
    public boolean isTruConnectDevice() {
    	boolean ret = false;
    	if (mCharServ != null) {
    		if (mCharServ.size() > 0) {
    			for (ServiceCharacteristic sc : mCharServ) {
    				if(sc.getService().equals("175f8f23-a570-49bd-9627-815a6a27de2a")) {
    					ret = true;
    					break;
    				}
    			}
    		}
    	}
		return ret;
    }

    public int getTruStatus() {
        return truStatus;
    }

    public int getTruMode() {
        return truMode;
    }

    public String getTruName() {
        return strBLEname;
    }

    public void setTruStatus(int current_status) {
        truStatus = current_status;
    }
    
    public void setTruMode(int current_mode) {
        truMode = current_mode;
    }

    public void setTruName(String current_ble_name) {
        strBLEname = current_ble_name;
    }

    public int getConnectionStatus() {
        return ConnectionStatus;
    }

    public void setConnectionStatus(int iCurrentStatus) {
        ConnectionStatus = iCurrentStatus;
    }
}
