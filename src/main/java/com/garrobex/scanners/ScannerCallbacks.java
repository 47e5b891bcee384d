package com.garrobex.scanners;

// Callbacks a scanner uses to hand its data and events to the transport service.
public interface ScannerCallbacks {
    /**
     * Each message is tagged with the address of the scanner it comes from.
     */
    void SendMessage(String address, int msgKey, int arg2, Object obj);
    void MgapPushVariable(String address, String name, String value);
}
