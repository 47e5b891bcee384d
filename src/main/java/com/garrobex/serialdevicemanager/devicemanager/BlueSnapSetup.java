package com.garrobex.serialdevicemanager.devicemanager;

/**
 * Values of a pending BlueSnap bridge setup, filled by DeviceManagerActivity and sent to the
 * scanner by DeviceHandler. mBSmode 0 means no setup is pending.
 */
public class BlueSnapSetup {
    public int mBSmode = 0;
    /**
     * The strings start empty rather than null, so they can be read without a null check.
     */
    public String m_strBsRemoteAddr = "";
    public String m_strBsPin = "";
    public boolean m_bBsAutoConnect = false;
    public boolean m_bBsAuthen = false;
}
