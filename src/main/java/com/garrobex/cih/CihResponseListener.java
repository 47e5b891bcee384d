package com.garrobex.cih;

/**
 * The app's name for the cloud-in-hand listener: onResponse(iCmd, bResult, message) and
 * onErrorResponse(iCmd, message), the same as the SDM one, so one listener serves both.
 */
public interface CihResponseListener extends com.garrobex.serialdevicemanager.cih.CihResponseListener {
}
