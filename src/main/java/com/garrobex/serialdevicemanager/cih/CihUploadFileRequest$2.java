package com.garrobex.serialdevicemanager.cih;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

class CihUploadFileRequest$2 implements Response.ErrorListener {
    CihUploadFileRequest request;
    public CihUploadFileRequest$2(CihUploadFileRequest cihUploadFileRequest) {
        this.request = cihUploadFileRequest;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        SdmHandler.gLogger.putt("error from CIH: %s\n", error.getLocalizedMessage());
        // The error is passed on under the same code 7 as the success path.
        request.responseListener.onErrorResponse(7,error.getLocalizedMessage());
    }
}
