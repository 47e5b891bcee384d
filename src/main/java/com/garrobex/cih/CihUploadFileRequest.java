package com.garrobex.cih;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.CustomBodyMultipartRequest;
import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.XMLRPCParser;

import java.io.File;

/**
 * Uploads one file to CIH; subclasses put the headers of their method in setHttpHeaders. The reply
 * reaches the listener with code m_iCmd (7, upload file, unless set otherwise); success is "OK".
 */
public abstract class CihUploadFileRequest extends CihBasicRequest {
    protected CustomBodyMultipartRequest m_MultipartRequest;
    protected CihResponseListener m_Listener;
    protected File m_File;
    protected int m_iCmd = Constants.CIH_CMD_UPLOAD_FILE;

    public CihUploadFileRequest(final String strLogin, final String strPassword, final String strFile, final CihResponseListener listener) {
        m_strLogin = strLogin;
        m_strPassword = strPassword;
        m_File = new File(strFile);
        m_Listener = listener;
        m_MultipartRequest = new CustomBodyMultipartRequest(Constants.getCIH_XML_RPC(), m_File,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String strCihResponse = parseCihResponse(response);
                        m_Listener.onResponse(m_iCmd, strCihResponse.equalsIgnoreCase("OK"), strCihResponse);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MainActivity.gLogger.putt("error from CIH: %s\n", error.getLocalizedMessage());
                        m_Listener.onErrorResponse(m_iCmd, error.getLocalizedMessage());
                    }
                });
        setHttpHeaders();
    }

    protected abstract void setHttpHeaders();

    /**
     * Parse server xml response: first array item, or param 1 when there are two or more params,
     * else param 0.
     */
    @Override
    protected String parseCihResponse(String strMessage) {
        MainActivity.gLogger.putt("CihUploadFileRequest.parseCihResponse\n");
        MainActivity.gLogger.putt("XML response from CIH:\n%s\n", strMessage);
        String strCihMessage = "";

        if (strMessage == null) {
            return "No data from CIH";
        }

        XMLRPCParser xmlParser = XMLRPCParser.parse(strMessage);
        if (xmlParser.getParamsNum() > 0) {
            if (xmlParser.getParamType(0).equalsIgnoreCase("array")) {
                strCihMessage = xmlParser.getParamArrayValue(0, 0);
            } else if (xmlParser.getParamsNum() > 1) {
                strCihMessage = (String) xmlParser.getParamValue(1);
            } else {
                strCihMessage = (String) xmlParser.getParamValue(0);
            }
        }
        return strCihMessage;
    }

    @Override
    protected String parseCihResponse(byte[] byteData) {
        return parseCihResponse(new String(byteData));
    }
}
