package com.garrobex.serialdevicemanager.cih;

import android.util.Base64;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrobex.serialdevicemanager.devicemanager.ConstantsSdm;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

import java.io.File;

/**
 * Uploads a zipped log to cloud-in-hand (iscanlist.uploadLog); the reply reaches the listener with
 * code 8.
 */
public class CihUploadLogRequest extends CihUploadFileRequest {

    /**
     * Headers go into the shared static map after the request is built but before it is queued.
     * The request copies them when it is queued.
     */
    public CihUploadLogRequest(String login, String password, String filePath, CihResponseListener responseListener) {
        super();
        this.responseListener = responseListener;
        File file = new File(filePath);
        multipartRequest = new CustomBodyMultipartRequest(CihTemplates.getCihXmlRpc(), file,
                new UploadLogResponseListener(this), new UploadLogErrorListener(this));
        CustomBodyMultipartRequest.putHttpHeader(ConstantsSdm.CIH_METHOD_NAME, ConstantsSdm.CIH_METHOD_UPLOAD_LOG);
        // NO_WRAP keeps each Base64 value on one line, so the header value has no line break.
        // getBytes uses the platform default charset.
        CustomBodyMultipartRequest.putHttpHeader(ConstantsSdm.CIH_ISL_LOGIN, Base64.encodeToString(login.getBytes(), Base64.NO_WRAP));
        CustomBodyMultipartRequest.putHttpHeader(ConstantsSdm.CIH_ISL_PASSWORD, Base64.encodeToString(password.getBytes(), Base64.NO_WRAP));
        // File.length gives 0 for a missing file, so a bad path is still sent with size 0.
        CustomBodyMultipartRequest.putHttpHeader(ConstantsSdm.CIH_ISL_FILESAIZE, String.valueOf(file.length()));
        CustomBodyMultipartRequest.putHttpHeader(ConstantsSdm.CIH_CONTENT, ConstantsSdm.CIH_CONTENT_TYPE);
    }

    static class UploadLogResponseListener implements Response.Listener {
        CihUploadLogRequest request;
        public UploadLogResponseListener(CihUploadLogRequest cihUploadLogRequest) {
            request = cihUploadLogRequest;
        }

        @Override
        public void onResponse(Object response) {
            // The cast holds because CustomBodyMultipartRequest always delivers a String.
            handleResponse((String) response);
        }

        public void handleResponse(String response){
            String paramOne = request.parseCihResponse(response);

            // Code 8 marks an upload-log reply; success is a case-insensitive "OK".
            request.responseListener.onResponse(ConstantsSdm.CIH_CMD_UPLOAD_LOG,
                    paramOne.equalsIgnoreCase("OK"),
                    paramOne);
        }
    }

    static class UploadLogErrorListener implements Response.ErrorListener  {
        CihUploadLogRequest request;
        public  UploadLogErrorListener(CihUploadLogRequest cihUploadLogRequest) {
            request = cihUploadLogRequest;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            SdmHandler.gLogger.putt("error from CIH: %s\n", error.getLocalizedMessage());
            // The error is passed on under the same code 8 as the success path.
            request.responseListener.onErrorResponse(ConstantsSdm.CIH_CMD_UPLOAD_LOG,error.getLocalizedMessage());
        }
    }
}
