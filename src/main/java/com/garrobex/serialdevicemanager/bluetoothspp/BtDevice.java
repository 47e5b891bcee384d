/*
 * Keeps the connection data of one Bluetooth serial device: its MAC address, names, type code,
 * state code, and the BluetoothThread, ScannerHandler and ParseThread that handle it. The owning
 * code fills these in through package-level setters. It starts and stops the device's ParseThread,
 * which reads data from a scanner and passes parsed packets to a listener. toString returns only
 * the address, so a device prints as its MAC address in logs and lists.
 */
package com.garrobex.serialdevicemanager.bluetoothspp;

import com.garrobex.bluetoothlib.BluetoothThread;
import com.garrobex.scanners.ScannerHandler;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

public class BtDevice
{

    private String address = "";
    private String name = "";
    private String ble_name = "";
    private BluetoothThread btService;
    private ParseThread parsingThread;
    private ScannerHandler scanner;
    private int dev_type = -1;
    private int state = 0;


    /**
     * The constructor replaces the field defaults with the given values and resets state to 0. The
     * -1 type default therefore never shows on an instance built here.
     */
    BtDevice(String address, String name, String ble_name, int devType)
    {
        this.address = address;
        this.name = name;
        this.ble_name = ble_name;
        this.dev_type = devType;
        this.state = 0;
        SdmHandler.gLogger.putt(
        			"BluetoothService.BtDevice: Created new device: Address:%s name:%s dev_type=%d\n", address, name, devType);
    }




    public synchronized void startParsingThread(ScannerHandler scan, ParseThread.IPacketListener _callback)
    {
        SdmHandler.gLogger.putt("BluetoothService.BtDevice: startParsingThread [%s]\n", address);
        parsingThread = new ParseThread(scan, _callback);
        // The thread is marked as a daemon so that it does not keep the JVM running. This has to
        // happen before start(), because Java throws IllegalThreadStateException for a thread that
        // has already started.
        parsingThread.setDaemon(true);
        parsingThread.start();
    }




    void stopParsingThread()
    {
        if (parsingThread != null)
        {
            SdmHandler.gLogger.putt("BluetoothService.BtDevice: stopParsingThread [%s]\n", address);
            // cancel() blocks the caller until the thread's run loop sees the stop flag and exits,
            // which takes at least one 5 ms sleep. Setting the field to null afterwards makes a
            // repeated call skip all of this.
            parsingThread.cancel();
            parsingThread = null;
        }
    }




    void setName(String name)
    {
        this.name = name;
    }




    void setAddress(String address)
    {
        this.address = address;
    }




    void setBtService(BluetoothThread devdata)
    {
        this.btService = devdata;
    }




    void setScanner(ScannerHandler sc)
    {
        this.scanner = sc;
    }

    String getName()
    {
        return name;
    }

    String getBleName() { return ble_name; }

    void setBleName(String bname) { ble_name = bname; }


    /**
     * BtDevice class: getAddress()
     * @return MAC address of the device
     */
    public String getAddress()
    {
        return this.address;
    }




    void setDeviceType(int x)
    {
        this.dev_type = x;
    }




    int getDeviceType()
    {
        return this.dev_type;
    }




    BluetoothThread getBtService()
    {
        return this.btService;
    }




    ScannerHandler getScanner()
    {
        return this.scanner;
    }




    ParseThread getParsingThread()
    {
        return this.parsingThread;
    }




    void setDeviceState(int _s)
    {
        this.state = _s;
    }




    int getDeviceState()
    {
        return this.state;
    }




    @Override
    public String toString()
    {
        return (this.address);
    }

}
