/*
 * Volley request that sends a string body as application/xml and delivers the raw response bytes
 * to a listener. While parsing the response it also keeps the response headers for the caller. The
 * protected constructor passes a null URL and a null error listener to Volley, and params,
 * listener and body are not assigned in this class.
 */
package com.garrobex.serialdevicemanager.cih;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class CustomBodyByteArrayRequest extends Request<byte[]> {

    private Map<String, String> params;
    private Response.Listener<byte[]> listener;
    private String body;
    public Map<String,String> headers;

    @Override
    protected void deliverResponse(byte[] response) {
        notifyListener(response);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // Kept in a public field so the caller can read the headers after the response; each new
        // response overwrites them.
        this.headers = response.headers;
        // The bytes are passed through unchanged, with a cache entry built from the response
        // headers.
        return Response.success(response.data,
                HttpHeaderParser.parseCacheHeaders(response));
    }

    protected void notifyListener(byte[] data){
        listener.onResponse(data);
    }

    @Override
    public byte[] getBody() {
        byte[] bytes = null;
        // A null or empty body yields null, so no request body is sent.
        if (!TextUtils.isEmpty(body)) {
            SdmHandler.gLogger.putt("send XML request to CIH:\n%s\n", body);
            try {
                bytes = body.getBytes(getParamsEncoding());
            } catch (UnsupportedEncodingException e) {
                // The encoding error is rethrown unchecked because this override cannot declare
                // UnsupportedEncodingException.
                throw new RuntimeException("Encoding not supported: "
                        + getParamsEncoding(), e);
            }
        }
        return bytes;
    }

    @Override
    public String getBodyContentType() {
        return "application/xml";
    }
    protected CustomBodyByteArrayRequest(){
        super(null, null);
    }
}
