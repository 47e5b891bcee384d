package com.garrobex.mobileattendance;

import com.android.volley.Response;

import java.io.File;

/**
 * The app's file upload request; the same as the SDM's one, sharing its static putHttpHeader.
 */
public class CustomBodyMultipartRequest extends com.garrobex.serialdevicemanager.cih.CustomBodyMultipartRequest {

    public CustomBodyMultipartRequest(String url, File file, Response.Listener<String> listener,
                                      Response.ErrorListener errorListener) {
        super(url, file, listener, errorListener);
    }
}
