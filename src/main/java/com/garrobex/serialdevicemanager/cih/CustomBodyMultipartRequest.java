package com.garrobex.serialdevicemanager.cih;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley POST request that sends one file as the body; the method name, login and file details go
 * in the HTTP headers put through putHttpHeader. The reply is delivered as a string.
 */
public class CustomBodyMultipartRequest extends Request<String> {

    // Static; each request keeps a copy of the headers put before it was queued.
    private static Map<String, String> httpHeaders = new HashMap<>();

    /**
     * Until the request is queued, this field is the shared map itself, not a copy.
     */
    private Map<String, String> requestHeaders = httpHeaders;

    private Response.Listener<String> listener;
    private File file;

    public CustomBodyMultipartRequest(String url, File file, Response.Listener<String> listener,
                                      Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.file = file;
        this.listener = listener;
        setShouldCache(false);
    }

    public static void putHttpHeader(String name, String value) {
        httpHeaders.put(name, value);
    }

    // RequestQueue.add calls this on the caller's thread, after the caller has put its headers.
    @Override
    public Request<?> setRequestQueue(RequestQueue requestQueue) {
        // Headers are copied here, so headers put later for another request do not reach this one.
        // gridAndDbUploadsQueuedTogetherKeepTheirOwnHeaders depends on this.
        requestHeaders = new HashMap<>(httpHeaders);
        return super.setRequestQueue(requestQueue);
    }

    @Override
    public Map<String, String> getHeaders() {
        return requestHeaders;
    }

    @Override
    public byte[] getBody() {
        // The whole file is loaded into memory each time Volley asks for the body. The size is
        // cast to int.
        byte[] bytes = new byte[(int) file.length()];
        try {
            FileInputStream in = new FileInputStream(file);
            int pos = 0;
            int read;
            // The loop stops at end of stream or once the array is full, because one read may
            // return fewer bytes.
            while (pos < bytes.length && (read = in.read(bytes, pos, bytes.length - pos)) > 0) {
                pos += read;
            }
            in.close();
        } catch (IOException e) {
            // The failure comes back as an unchecked exception, because getBody cannot throw
            // IOException.
            throw new RuntimeException("Unable to read " + file, e);
        }
        return bytes;
    }

    @Override
    public String getBodyContentType() {
        return "application/octet-stream";
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String data;
        try {
            // The charset comes from the reply's Content-Type. If that charset is not supported,
            // the platform default is used.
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
}
