package com.garrobex.serialdevicemanager.cih;

import com.android.volley.Response;

class CihUploadLogRequest$1 implements Response.Listener {
    CihUploadLogRequest request;
    public CihUploadLogRequest$1(CihUploadLogRequest cihUploadLogRequest) {
        request = cihUploadLogRequest;
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((String) response);
    }

    public void handleResponse(String response){
        String paramOne = request.parseCihResponse(response);

        // Code 8 marks an upload-log reply; success is a case-insensitive "OK".
        request.responseListener.onResponse(8,
                paramOne.equalsIgnoreCase("OK"),
                paramOne);
    }
}
