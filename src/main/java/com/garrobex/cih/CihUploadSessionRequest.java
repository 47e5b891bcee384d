/*
 * Uploads a session database file to CIH as a multipart request for iscanlist.uploadDatabase. It
 * sends the roster and session name as HTTP headers, alongside those set by the file-upload base
 * class. The constructor calls super first and then puts the request-specific headers.
 * setHttpHeaders adds the method name, the Base64-encoded credentials, the file size and the
 * application name. All headers go through the static CustomBodyMultipartRequest.putHttpHeader
 * rather than through an instance.
 */
package com.garrobex.cih;

import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.CustomBodyMultipartRequest;
import com.garrobex.utils.Base64Coder;

/**
 * This class encapsulate posting uploadDatabase to CIH
 *
 */
public class CihUploadSessionRequest extends CihUploadFileRequest {

    private String m_strRoster = new String("");
    private String m_strSessionName = new String("");

    public CihUploadSessionRequest(final String strLogin, final String strPassword, final String strFile, final String roster, final String sessionName, final CihResponseListener listener, final String strVersion) {
        super(strLogin, strPassword, strFile, listener);
        m_strLogin = strLogin;
        m_strPassword = strPassword;
        m_strRoster = roster;
        m_strSessionName = sessionName;

        // The roster is Base64-encoded for the filename header, while the session name is sent as
        // given.
        CustomBodyMultipartRequest.putHttpHeader("Isl-Filename", Base64Coder.encodeString(m_strRoster));
        CustomBodyMultipartRequest.putHttpHeader("Cih-Attendee-Session-Name", m_strSessionName);
        // The version header is added only when a version is supplied. When it equals "2.1",
        // ignoring case, a Base64 "custom" database type is sent as well.
        if (strVersion != null) {
            CustomBodyMultipartRequest.putHttpHeader("Cih-Version", strVersion);
            if (strVersion.equalsIgnoreCase("2.1")) {
                CustomBodyMultipartRequest.putHttpHeader("Cih-Database-Type", Base64Coder.encodeString("custom"));
            }
        }
    }

    @Override
    protected void setHttpHeaders() {
        CustomBodyMultipartRequest.putHttpHeader("Isl-Methodname", "iscanlist.uploadDatabase");
        CustomBodyMultipartRequest.putHttpHeader("Isl-Login", Base64Coder.encodeString(m_strLogin));
        CustomBodyMultipartRequest.putHttpHeader("Isl-Password", Base64Coder.encodeString(m_strPassword));
        // The size is sent as a decimal string of m_File.length().
        CustomBodyMultipartRequest.putHttpHeader("Isl-Filesize", String.valueOf(m_File.length()));
        CustomBodyMultipartRequest.putHttpHeader("Isl-Application-Name", Base64Coder.encodeString(Constants.VER_INFO));
    }
}
