/*
 * Base class for CIH requests. It holds the caller's response listener and slots for three request
 * kinds that subclasses fill, and it makes each subclass turn the raw reply text into a status
 * string.
 */
package com.garrobex.serialdevicemanager.cih;

public abstract class CihBasicRequest {
    protected CihResponseListener responseListener = null;
    protected CustomBodyStringRequest stringRequest=null;
    protected CustomBodyByteArrayRequest byteArrayRequest = null;
    protected CustomBodyMultipartRequest multipartRequest = null;

    public CustomBodyMultipartRequest getMultipartRequest() {
        return multipartRequest;
    }

    protected abstract String parseCihResponse(String response);
}
