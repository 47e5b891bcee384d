/*
 * Keeps scanned BluetoothDevice objects in a SearchableList. Null devices are skipped, as is any
 * device whose address the list's own lookup already finds.
 */
package com.garrobex.blelib;

import com.garrobex.serialdevicemanager.utilssio.SearchableList;

import android.bluetooth.BluetoothDevice;

public class BLEDeviceList {

    private SearchableList<BluetoothDevice> mList;

    BLEDeviceList(SearchableList<BluetoothDevice> aList) {
        mList = aList;
    }
    
    boolean add(BluetoothDevice aDevice) {
        boolean bRet = false;
        if (aDevice != null) {
        	if (mList.get(aDevice.getAddress()) == null)
       			bRet = mList.add(aDevice);
        }
        return bRet;
    }

    /**
     * A negative index or an empty list returns null.
     */
    public BluetoothDevice get(int index) {
        if (index >= 0) {
            if (mList.size() > 0) {
                return mList.get(index);
            }
        }
        return null;
    }

    /**
     * An empty address returns null without a lookup. A null address throws, because contentEquals
     * is called on it.
     */
    public BluetoothDevice get(String aAddress) {
        if (aAddress.contentEquals(""))
        	return null;
        return mList.get(aAddress);
    }

    void clear() {
        mList.clear();
    }

    public int size() {
        return mList.size();
    }
}
