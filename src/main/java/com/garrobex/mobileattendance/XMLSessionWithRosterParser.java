/*
 * Reads session and roster name pairs from an XML-RPC response by plain text search, consuming the
 * StringBuffer from the front. parse() collects one single-entry map per pair, with the session
 * name as key and the roster name as value. It stops when getNextSessionWithRoster returns null,
 * because strings run out or an error string was found, whose text is then kept for
 * getLastCodeString(). Values are paired purely by order, session then roster.
 */
package com.garrobex.mobileattendance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class XMLSessionWithRosterParser extends XMLParser {

    @Override
    public List<HashMap<String,String>> parse(StringBuffer xmlrpc) {
        List<HashMap<String,String>> files = new ArrayList<HashMap<String,String>>();
        HashMap<String,String> islfile;
        m_strISLCodeString = "";

        while ((islfile=getNextSessionWithRoster(xmlrpc))!=null) {
            files.add(islfile);
        }
        return files;
    }

    @Override
    public String getLastCodeString() {
        return m_strISLCodeString;
    }

    protected HashMap<String,String> getNextSessionWithRoster(StringBuffer xmlrpc) {
        // get the error message. If null, then no error
        String strTagError = new String("<value><string>Error: ");
        String strTagName = new String("value");
        String strTypeString = new String("string");
        // This calls the XMLParser version of getValueObject, not the override below, and passes
        // the whole error prefix as the tag.
        String strError = (String)super.getValueObject(xmlrpc.toString(), strTagError, strTypeString);
        if (iNextPos != -1 && strError != null) {
            MainActivity.gLogger.putt("Error detected: %s\n", strError);
            m_strISLCodeString = strError;
            return null;
        }

        // get the session name
        String strSessionName  = (String) this.getValueObject(xmlrpc.toString(), strTagName, strTypeString);
        if (iNextPos != -1  && strSessionName != null) {
            // Removing ten characters from the match start breaks that "<value><string>" marker,
            // so the next search lands on the following value, which is taken as the roster name.
            xmlrpc.delete(0, iNextPos+10);
            // get the roster name
            String strRosterName  = (String) this.getValueObject(xmlrpc.toString(), strTagName, strTypeString);
            // If a session name has no following roster name, the session has already been removed
            // from the buffer and null ends the parse, so that unpaired name is dropped.
            if (iNextPos != -1  && strRosterName != null) {
                xmlrpc.delete(0, iNextPos+10);
                MainActivity.gLogger.putt("session name: %s\n", strSessionName);
                MainActivity.gLogger.putt("roster name: %s\n", strRosterName);
                HashMap<String,String> sessionWithRoster = new HashMap<String,String>();
                // Each pair gets its own map, so duplicate session names across pairs stay as
                // separate list entries.
                sessionWithRoster.put(strSessionName, strRosterName);
                return sessionWithRoster;
            } else {
                return null;
            }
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
