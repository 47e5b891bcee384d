package com.garrobex.serialdevicemanager.cih;

import com.android.volley.Response;

class CihUploadFileRequest$1 implements Response.Listener {
    CihUploadFileRequest request;
    public CihUploadFileRequest$1(CihUploadFileRequest cihUploadFileRequest) {
        this.request=cihUploadFileRequest;
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((String) response);
    }

    public void handleResponse(String response){
        String paramOne = request.parseCihResponse(response);

        // Code 7 marks an upload-file reply; success is a case-insensitive "OK".
        request.responseListener.onResponse(7,
                paramOne.equalsIgnoreCase("OK"),
                paramOne);
    }
}
