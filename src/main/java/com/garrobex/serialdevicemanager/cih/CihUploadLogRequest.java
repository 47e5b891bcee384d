package com.garrobex.serialdevicemanager.cih;

import android.util.Base64;

import com.garrobex.serialdevicemanager.devicemanager.ConstantsSdm;

import java.io.File;

/**
 * Uploads a zipped log to cloud-in-hand (iscanlist.uploadLog); the reply reaches the listener with
 * code 8.
 */
public class CihUploadLogRequest extends CihUploadFileRequest {

    public CihUploadLogRequest(String login, String password, String filePath, CihResponseListener responseListener) {
        super();
        this.responseListener = responseListener;
        File file = new File(filePath);
        // Volley reads the headers through getHeaders only when it sends the request, so putting
        // them after construction still takes effect.
        multipartRequest = new CustomBodyMultipartRequest(CihTemplates.getCihXmlRpc(), file,
                new CihUploadLogRequest$1(this), new CihUploadLogRequest$2(this));
        CustomBodyMultipartRequest.putHttpHeader(ConstantsSdm.CIH_METHOD_NAME, ConstantsSdm.CIH_METHOD_UPLOAD_LOG);
        // Credentials are Base64-encoded. NO_WRAP keeps each value on one line, because a header
        // value cannot hold a line break.
        CustomBodyMultipartRequest.putHttpHeader(ConstantsSdm.CIH_ISL_LOGIN, Base64.encodeToString(login.getBytes(), Base64.NO_WRAP));
        CustomBodyMultipartRequest.putHttpHeader(ConstantsSdm.CIH_ISL_PASSWORD, Base64.encodeToString(password.getBytes(), Base64.NO_WRAP));
        CustomBodyMultipartRequest.putHttpHeader(ConstantsSdm.CIH_ISL_FILESAIZE, String.valueOf(file.length()));
        CustomBodyMultipartRequest.putHttpHeader(ConstantsSdm.CIH_CONTENT, ConstantsSdm.CIH_CONTENT_TYPE);
    }
}
