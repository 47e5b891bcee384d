package com.garrobex.serialdevicemanager.cih;

/**
 * Receives the outcome of a cloud-in-hand request; iCmd tells which request it is.
 */
public interface CihResponseListener {
    void onResponse(int iCmd, boolean bResult, String strCihMessage);

    /**
     * For a failed request. iCmd names the request, as it does in onResponse.
     */
    void onErrorResponse(int iCmd, String strErrorMessage);
}
