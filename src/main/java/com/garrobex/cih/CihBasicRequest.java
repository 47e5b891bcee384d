package com.garrobex.cih;

import com.garrobex.mobileattendance.CustomBodyStringRequest;

/**
 * Base for the app's cloud-in-hand requests; subclasses build the Volley request that CihEngine
 * queues and turn the XML-RPC reply into a status string.
 */
public abstract class CihBasicRequest {
    /**
     * Subclasses that send a string body set this, and CihEngine queues it.
     */
    protected CustomBodyStringRequest m_StringRequest = null;
    protected String m_strLogin;
    protected String m_strPassword;

    /**
     * There are two forms, one for text replies and one for byte replies.
     */
    protected abstract String parseCihResponse(String strMessage);

    protected abstract String parseCihResponse(byte[] byteData);
}
