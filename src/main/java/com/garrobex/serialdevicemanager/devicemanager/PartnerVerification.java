package com.garrobex.serialdevicemanager.devicemanager;

/**
 * Holds the partner ID and key the app hands to the SDM (sePartnerID/sePartnerKey).
 */
public class PartnerVerification {
    /**
     * Both fields stay empty until their setters are called.
     */
    String m_strPartnerID = "";
    String m_strPartnerKey = "";

    public void setPartnerID(String id) {
        m_strPartnerID = id;
    }

    public void setPartnerKey(String key) {
        m_strPartnerKey = key;
    }
}
