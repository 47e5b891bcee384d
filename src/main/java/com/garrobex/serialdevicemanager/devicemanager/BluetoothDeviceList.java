/*
 * Wraps a SearchableList of Bluetooth devices so that each address is stored once. Lookups return
 * null instead of reading from an empty list or searching with an empty address.
 */
package com.garrobex.serialdevicemanager.devicemanager;

import android.bluetooth.BluetoothDevice;

import com.garrobex.serialdevicemanager.utilssio.SearchableList;

public class BluetoothDeviceList{
    private SearchableList<BluetoothDevice> mList;

    BluetoothDeviceList(SearchableList<BluetoothDevice>  List){
        mList = List;
    }

    /**
     * Returns true only when the device is non-null, its address is not yet listed and the list
     * accepts it. A duplicate address returns false, and the list is left unchanged.
     */
    boolean add(BluetoothDevice newDevice){
        boolean rv=false;

        if (newDevice != null ) {
            BluetoothDevice device = mList.get(newDevice.getAddress());
            if (device == null) rv=mList.add(newDevice);
        }

        return rv;
    }

    public BluetoothDevice get(int iIndex){
        BluetoothDevice rv=null;
        if (iIndex >=0 && mList.size()>0) {
            rv = mList.get(iIndex);
        }
        return rv;
    }

    public BluetoothDevice get(String sAddr) {
        BluetoothDevice rv=null;

        if (sAddr.contentEquals("")) return null;
        else {
            rv = mList.get(sAddr);
        }

        return rv;
    }

    void clear(){
        mList.clear();
    }

    public int size(){
        return mList.size();
    }

    public SearchableList<BluetoothDevice> getList() {
        return mList;
    }
}
