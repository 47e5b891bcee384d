/*
 * Extracts a list of session names from an XML-RPC response held in a StringBuffer by plain text
 * search rather than XML parsing. parse() calls getNextSession repeatedly, consuming the buffer
 * from the front, until it returns null. That happens when no further string value is found, or
 * when an error string is present, whose text is then kept for getLastCodeString(). The caller's
 * buffer is modified.
 */
package com.garrobex.mobileattendance;

import java.util.ArrayList;
import java.util.List;

public class XMLSessionV1_0Parser extends XMLParser {

    @Override
    public List<String> parse(StringBuffer xmlrpc) {
        List<String> files = new ArrayList<String>();
        String islfile;
        m_strISLCodeString = "";

        while ((islfile=getNextSession(xmlrpc))!=null) {
            files.add(islfile);
        }
        return files;
    }

    @Override
    public String getLastCodeString() {
        return m_strISLCodeString;
    }

    /**
     * Relies on getValueObject setting the inherited iNextPos to the start of the matched
     * "<value><string>".
     */
    protected String getNextSession(StringBuffer xmlrpc) {
        // get the error message. If null, then no error
        String strTagError = new String("<value><string>Error: ");
        String strTagName = new String("value");
        String strTypeString = new String("string");
        int iErrorPos = xmlrpc.indexOf(strTagError);
        // The error is extracted from a substring beginning at the error prefix, so it is the text
        // after <string>, including the "Error: " prefix itself.
        String strError = iErrorPos == -1 ? null
                : (String)this.getValueObject(xmlrpc.substring(iErrorPos), strTagName, strTypeString);
        if (iNextPos != -1 && strError != null) {
            MainActivity.gLogger.putt("Error detected: %s\n", strError);
            m_strISLCodeString = strError;
            return null;
        }

        // get the session name
        String strSessionName  = (String) this.getValueObject(xmlrpc.toString(), strTagName, strTypeString);
        if (iNextPos != -1  && strSessionName != null) {
            // Deleting ten characters from the match start removes "<value><st", breaking that
            // marker so the next search finds the following value. Example: for
            // "<value><string>S1</string></value><value><string>S2</string></value>", S1 is
            // returned and the buffer then starts "ring>S1</string>", so the next call returns S2.
            xmlrpc.delete(0, iNextPos+10);
            MainActivity.gLogger.putt("session name: %s\n", strSessionName);
            return strSessionName;
        } else {
            return null;
        }
    }

    @Override
    Object getValueObject(String xmlrpc, String strTag, String strType) {
        Object value = null;
        int iPos=xmlrpc.indexOf("<"+strTag+"><"+strType+">");
        if (iPos!=-1) {
            String strTagTypeBegin="<"+strType+">";
            String strTagTypeEnd = "</"+strType+">";
            int iPosTagTypeBegin = xmlrpc.indexOf(strTagTypeBegin, iPos);
            int iPosTagTypeEnd = xmlrpc.indexOf(strTagTypeEnd, iPos);
            if (iPosTagTypeBegin!=-1 && iPosTagTypeEnd!=-1) {
                String strValue = xmlrpc.substring(iPosTagTypeBegin+strTagTypeBegin.length(),
                                                   iPosTagTypeEnd);
                if (strType.equalsIgnoreCase("string")) {
                    value = new String(strValue);
                    iNextPos = iPos;
                }
                if (strType.equalsIgnoreCase("int")) {
                    value = new Integer(strValue);
                    iNextPos = iPos;
                }

            }
        }
        return value;
    }

}
