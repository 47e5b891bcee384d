package com.garrobex.serialdevicemanager.cih;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

class CihUploadLogRequest$2 implements Response.ErrorListener  {
    CihUploadLogRequest request;
    public  CihUploadLogRequest$2(CihUploadLogRequest cihUploadLogRequest) {
        request = cihUploadLogRequest;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        SdmHandler.gLogger.putt("error from CIH: %s\n", error.getLocalizedMessage());
        // The error is passed on under the same code 8 as the success path.
        request.responseListener.onErrorResponse(8,error.getLocalizedMessage());
    }
}
