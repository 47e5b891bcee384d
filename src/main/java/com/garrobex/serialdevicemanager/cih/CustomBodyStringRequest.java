package com.garrobex.serialdevicemanager.cih;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * Volley POST request that sends a string body as XML and delivers the reply as a string.
 */
public class CustomBodyStringRequest extends Request<String> {

    private Response.Listener<String> listener;
    private String body;

    public CustomBodyStringRequest(String url, String body, Response.Listener<String> listener,
                                   Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.body = body;
        this.listener = listener;
        // Every call goes to the same URL, so a cached reply would belong to another call.
        setShouldCache(false);
    }

    /**
     * Volley's parseCharset takes the charset from Content-Type and falls back to ISO-8859-1. An
     * unsupported charset falls back to the platform default.
     */
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String data;
        try {
            data = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            data = new String(response.data);
        }
        return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }

    /**
     * Volley's getParamsEncoding is UTF-8 unless overridden. An unsupported encoding fails the
     * send with a RuntimeException.
     */
    @Override
    public byte[] getBody() {
        try {
            return body.getBytes(getParamsEncoding());
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: " + getParamsEncoding(), e);
        }
    }

    @Override
    public String getBodyContentType() {
        // The body is the XML-RPC text from CihTemplates. No charset parameter is sent.
        return "text/xml";
    }
}
