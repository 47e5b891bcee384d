/*
 * Uploads a grid database file to CIH for iscanlist.uploadGridDatabase, and turns the XML-RPC
 * reply into a message in which "Success" becomes "OK". After calling super, the constructor puts
 * the roster, sequence number and fixed version headers. setHttpHeaders adds a zip content type,
 * the method name, credentials, file size, an empty scanner serial, the device ID and a row-id
 * column flag of "N". Parsing follows the persistent-data request, except that it reads element 1
 * of an array reply.
 */
package com.garrobex.cih;

import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.CustomBodyMultipartRequest;
import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.XMLRPCParser;
import com.garrobex.utils.Base64Coder;

/**
 * This class encapsulate uploading file to CIH server
 *
 */
public class CihUploadTicketGridDBRequest extends CihUploadFileRequest {
    private String m_strRoster = new String("");
    /**
     * Protected so subclasses can read it.
     */
    protected int cihSequenceNumber;
    private String version;

    public CihUploadTicketGridDBRequest(final String strLogin, final String strPassword, final String strFile, final String roster, final CihResponseListener listener, final int sequenceNumber) {
        super(strLogin, strPassword, strFile, listener);
        MainActivity.gLogger.putt("CihUploadGridDBRequest: %s\n", strFile);
        this.cihSequenceNumber = sequenceNumber;
        m_strRoster = roster;
        this.version = version;
        CustomBodyMultipartRequest.putHttpHeader("Isl-Filename", Base64Coder.encodeString(m_strRoster));
        // Sent as a decimal string; for example, 7 becomes "7" and -7 becomes "-7".
        CustomBodyMultipartRequest.putHttpHeader("Isl-Sequence-Number", String.valueOf(sequenceNumber));

        CustomBodyMultipartRequest.putHttpHeader("Isl-Version", "1.0");
    }

    @Override
    protected void setHttpHeaders() {
        CustomBodyMultipartRequest.putHttpHeader("Content-Type", "application/zip");
        CustomBodyMultipartRequest.putHttpHeader("Content-Type", "application/zip");
        CustomBodyMultipartRequest.putHttpHeader("Isl-Methodname", "iscanlist.uploadGridDatabase");
        CustomBodyMultipartRequest.putHttpHeader("Isl-Login", Base64Coder.encodeString(m_strLogin));
        CustomBodyMultipartRequest.putHttpHeader("Isl-Password", Base64Coder.encodeString(m_strPassword));
        CustomBodyMultipartRequest.putHttpHeader("Isl-Filesize", String.valueOf(m_File.length()));
        // The scanner serial header is always sent, with an empty value.
        CustomBodyMultipartRequest.putHttpHeader("Isl-Scanner-SN", "");
        CustomBodyMultipartRequest.putHttpHeader("Isl-Device-ID", Constants.DEVICE_ID);
        CustomBodyMultipartRequest.putHttpHeader("Cih-Grid-Row-Id-Column", "N");
    }

    /**
     * A null reply gives "No data from CIH". If the first param is an array, element 1 is read,
     * not element 0. Otherwise the second param is used when there are two or more, and the first
     * when there is only one. For example, an array reply of "0" and "Success" returns "OK". Only
     * an exact, case-sensitive "Success" is turned into "OK", so "success" is returned unchanged.
     * With zero params the result is the empty string.
     */
    @Override
    /**
     * Parse server xml response
     */
    protected String parseCihResponse(String strMessage) {
        MainActivity.gLogger.putt("CihUploadGridDBRequest.parseCihResponse\n");
        MainActivity.gLogger.putt("XML response from CIH:\n%s\n", strMessage);
        String strCihMessage = "";

        if (strMessage == null) {
            return "No data from CIH";
        }

        // Each param's type is logged first, so the log shows the shape of a reply before any
        // value is read.
        XMLRPCParser xmlParser = XMLRPCParser.parse(strMessage);
        int iParams = xmlParser.getParamsNum();
        for (int i = 0; i < iParams; i++) {
            MainActivity.gLogger.putt("param%d: %s\n", i, xmlParser.getParamType(i));
        }

        if (iParams > 0) {
            if (xmlParser.getParamType(0).equalsIgnoreCase("array")) {
                int iArraySize = xmlParser.getParamArraySize(0);
                MainActivity.gLogger.putt("array size %d\n", iArraySize);
                strCihMessage = xmlParser.getParamArrayValue(0, 1);
                MainActivity.gLogger.putt("param 1: %s\n", strCihMessage);
                if (strCihMessage.contentEquals("Success")) {
                    strCihMessage = "OK";
                }
            } else {
                if (xmlParser.getParamsNum() > 1) {
                    strCihMessage = (String) xmlParser.getParamValue(1);
                } else {
                    strCihMessage = (String) xmlParser.getParamValue(0);
                }

                if (strCihMessage.contentEquals("Success")) {
                    strCihMessage = "OK";
                }
            }
        }

        return strCihMessage;
    }

}
