/*
 * Builds an XML-RPC call to the CIH method iscanlist.persistData that records one attendee's scan,
 * and wraps it in a Volley string request whose outcome goes to a persistent-data listener. The
 * constructor builds the body with getPersistentDataUploadRequest and stores the request in the
 * inherited m_StringRequest, so nothing is sent here. When a reply arrives, parseCihResponse pulls
 * one message string out of the XML, and the listener is told the call succeeded when that string
 * equals "Success", ignoring case. On a Volley error the listener gets the error's localized
 * message instead. Both callbacks hand back the same attendee, so the caller can match each result
 * to its scan.
 */
package com.garrobex.cih;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.CustomBodyStringRequest;
import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.XMLRPCParser;
import com.garrobex.mobileattendance.timetrack.Attendee;
import com.garrobex.utils.Base64Coder;

public class CihUploadPersistentDataRequest extends CihBasicRequest {
    /**
     * Both callbacks read this field when the reply arrives, not the constructor parameter, so the
     * listener set by the constructor is the one that receives the result.
     */
    CihPersistentDataResponseListener m_Listener;

    /**
     * The attendee must have a session, because the body reads
     * attendee.getSession().getClassName(); a null session throws NullPointerException here,
     * before any request object exists.
     */
    public CihUploadPersistentDataRequest(final String strLogin, final String strPassword, final String strUniqueCol, final Attendee attendee, final CihPersistentDataResponseListener listener) {
        m_Listener = listener;
        final String strXML = getPersistentDataUploadRequest(strLogin, strPassword, strUniqueCol, attendee);
        m_Listener = listener;
        m_StringRequest = new CustomBodyStringRequest(Constants.getCIH_XML_RPC(), strXML,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A null reply gives "No data from CIH" and a reply with no params gives
                        // an empty string; neither equals "Success", so in both cases the listener
                        // sees false along with that text.
                        final String strCihResponse = parseCihResponse(response);
                        m_Listener.onResponse(Constants.CIH_CMD_UPLOAD_PERSISTENT_DATA, strCihResponse.equalsIgnoreCase("Success"),
                                strCihResponse, attendee);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Throwable.getLocalizedMessage returns null when the error carries no
                        // message, so the text logged and passed to the listener can be null.
                        MainActivity.gLogger.putt("error from CIH: %s\n", error.getLocalizedMessage());
                        m_Listener.onErrorResponse(Constants.CIH_CMD_UPLOAD_PERSISTENT_DATA, error.getLocalizedMessage(), attendee);
                    }
                }
        );
    }

    /**
     * Static, so the body can be built without creating a request. The params go in a fixed order:
     * the literal "2.2", then login, password, the session's class name, the unique column, and
     * finally an array of header/value structs, one per column. For example, an attendee whose
     * walkup, late and rejected are all null yields an array of two structs (CardID and
     * timestamp); if all three are set, the array holds five.
     */
    public static final String getPersistentDataUploadRequest(final String strLogin, final String strPassword,
                                                          final String strUniqueCol, final Attendee attendee) {
        Log.d("LocationTracker", "getPersistentDataUploadRequest23");
        StringBuilder strXml = new StringBuilder("");
        strXml.append("<?xml version=\"1.0\"?>\n");
        strXml.append("<methodCall>\n");
        strXml.append("<methodName>iscanlist.persistData</methodName>\n");
        strXml.append("<params>\n");
        strXml.append("<param><value><string>");
        strXml.append("2.2");
        strXml.append("</string></value></param>\n");

        strXml.append("<param><value><string>");
        // Each string is Base64-encoded, and that alphabet has no XML-special characters such as <
        // or &, so the values need no XML escaping.
        strXml.append(Base64Coder.encodeString(strLogin));
        strXml.append("</string></value></param>\n");

        strXml.append("<param><value><string>");
        strXml.append(Base64Coder.encodeString(strPassword));
        strXml.append("</string></value></param>\n");

        strXml.append("<param><value><string>");
        strXml.append(Base64Coder.encodeString(attendee.getSession().getClassName()));
        strXml.append("</string></value></param>\n");

        strXml.append("<param><value><string>");
        strXml.append(Base64Coder.encodeString(strUniqueCol));
        strXml.append("</string></value></param>\n");

        // The sixth param is the array of columns; each column is a struct whose "header" member
        // names the column and whose "value" member holds the data, with both Base64-encoded.
        strXml.append("<param><value><array><data>\n");

        // CardID and timestamp are always written, whatever the attendee holds.
        strXml.append("<value><struct>\n");
        strXml.append("<member>\n");
        strXml.append("<name>header</name>\n");
        strXml.append("<value><string>");
        strXml.append(Base64Coder.encodeString("CardID"));
        strXml.append("</string></value>\n");
        strXml.append("</member>\n");
        strXml.append("<member>\n");
        strXml.append("<name>value</name>\n");
        strXml.append("<value><string>");
        strXml.append(Base64Coder.encodeString(attendee.getBadgeID()));
        strXml.append("</string></value>\n");
        strXml.append("</member>\n");
        strXml.append("</struct></value>\n");

        strXml.append("<value><struct>\n");
        strXml.append("<member>\n");
        strXml.append("<name>header</name>\n");
        strXml.append("<value><string>");
        strXml.append(Base64Coder.encodeString("timestamp"));
        strXml.append("</string></value>\n");
        strXml.append("</member>\n");
        strXml.append("<member>\n");
        strXml.append("<name>value</name>\n");
        strXml.append("<value><string>");
        strXml.append(Base64Coder.encodeString(attendee.getTimeStamp()));
        strXml.append("</string></value>\n");
        strXml.append("</member>\n");
        strXml.append("</struct></value>\n");

        // An optional column is added only when its getter returns non-null; an empty string still
        // produces a struct. These columns always come in the order walkup, late, rejected.
        if (attendee.getWalkup() != null) {
            strXml.append("<value><struct>\n");
            strXml.append("<member>\n");
            strXml.append("<name>header</name>\n");
            strXml.append("<value><string>");
            strXml.append(Base64Coder.encodeString("walkup"));
            strXml.append("</string></value>\n");
            strXml.append("</member>\n");
            strXml.append("<member>\n");
            strXml.append("<name>value</name>\n");
            strXml.append("<value><string>");
            strXml.append(Base64Coder.encodeString(attendee.getWalkup()));
            strXml.append("</string></value>\n");
            strXml.append("</member>\n");
            strXml.append("</struct></value>\n");
        }

        if (attendee.getLate() != null) {
            strXml.append("<value><struct>\n");
            strXml.append("<member>\n");
            strXml.append("<name>header</name>\n");
            strXml.append("<value><string>");
            strXml.append(Base64Coder.encodeString("late"));
            strXml.append("</string></value>\n");
            strXml.append("</member>\n");
            strXml.append("<member>\n");
            strXml.append("<name>value</name>\n");
            strXml.append("<value><string>");
            strXml.append(Base64Coder.encodeString(attendee.getLate()));
            strXml.append("</string></value>\n");
            strXml.append("</member>\n");
            strXml.append("</struct></value>\n");
        }

        if (attendee.getRejected() != null) {
            strXml.append("<value><struct>\n");
            strXml.append("<member>\n");
            strXml.append("<name>header</name>\n");
            strXml.append("<value><string>");
            strXml.append(Base64Coder.encodeString("rejected"));
            strXml.append("</string></value>\n");
            strXml.append("</member>\n");
            strXml.append("<member>\n");
            strXml.append("<name>value</name>\n");
            strXml.append("<value><string>");
            strXml.append(Base64Coder.encodeString(attendee.getRejected()));
            strXml.append("</string></value>\n");
            strXml.append("</member>\n");
            strXml.append("</struct></value>\n");
        }
        // Closes the array, the sixth param, the params list and the method call, in the reverse
        // of the order they were opened.
        strXml.append("</data></array></value>\n");
        strXml.append("</param>\n");
        strXml.append("</params>\n");
        strXml.append("</methodCall>\n");
        return strXml.toString();
    }

    /**
     * Picks one message out of the reply. If the first param is an array, its element 0 is used.
     * Otherwise the second param is used when there are two or more, and the first when there is
     * only one. For example, a reply with two string params, "0" and "Success", returns "Success".
     * With zero params the result stays the empty string.
     */
    @Override
    /**
     * Parse server xml response
     */
    protected String parseCihResponse(String strMessage) {
        MainActivity.gLogger.putt("CihUploadPersistentDataRequest.parseCihResponse\n");
        MainActivity.gLogger.putt("XML response from CIH:\n%s\n", strMessage);
        String strCihMessage = "";

        if (strMessage == null) {
            return "No data from CIH";
        }

        // Each param's type is logged before anything is read, so the log shows the structure of a
        // reply even when it turns out to be unexpected.
        XMLRPCParser xmlParser = XMLRPCParser.parse(strMessage);
        int iParams = xmlParser.getParamsNum();
        for (int i = 0; i < iParams; i++) {
            MainActivity.gLogger.putt("param%d: %s\n", i, xmlParser.getParamType(i));
        }

        if (iParams > 0) {
            if (xmlParser.getParamType(0).equalsIgnoreCase("array")) {
                int iArraySize = xmlParser.getParamArraySize(0);
                MainActivity.gLogger.putt("array size %d\n", iArraySize);
                strCihMessage = xmlParser.getParamArrayValue(0, 0);

                strCihMessage.contentEquals("Success");
            } else {
                if (xmlParser.getParamsNum() > 1) {
                    strCihMessage = (String) xmlParser.getParamValue(1);
                } else {
                    strCihMessage = (String) xmlParser.getParamValue(0);
                }

                strCihMessage.contentEquals("Success");
            }
        }

        return strCihMessage;
    }

    @Override
    protected String parseCihResponse(byte[] byteData) {
        return null;
    }
}
