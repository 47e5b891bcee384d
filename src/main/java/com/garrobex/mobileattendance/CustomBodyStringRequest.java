package com.garrobex.mobileattendance;

import com.android.volley.Response;

/**
 * The app's XML-RPC POST request; the same as the SDM's one.
 */
public class CustomBodyStringRequest extends com.garrobex.serialdevicemanager.cih.CustomBodyStringRequest {

    public CustomBodyStringRequest(String url, String body, Response.Listener<String> listener,
                                   Response.ErrorListener errorListener) {
        super(url, body, listener, errorListener);
    }
}
