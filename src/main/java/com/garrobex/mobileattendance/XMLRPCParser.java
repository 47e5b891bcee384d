/*
 * Turns an XML-RPC response string into a flat, indexed list of parameters. Each parameter holds
 * one text value typed as string or int, or a list of texts for an array. parse() drives a pull
 * parser over the text: a param or member start tag appends a new XMLParam, and value, array,
 * string or int tags set the type of the last param. A shared bTagFound flag lets the next text
 * event be stored into that last param. Every tag acts on the most recently added param, so nested
 * structures are flattened in document order, and callers read results through the index-based
 * getters at the bottom.
 */
package com.garrobex.mobileattendance;

import android.text.TextUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLRPCParser {
    public static final String TAG_ARRAY = "array";
    private static final String TAG_INTEGER = "integer";
    private static final String TAG_PARAM = "param";
    private static final String TAG_VALUE = "value";
    private static final String TAG_STRING = "string";
    private static final String TAG_MEMBER = "member";
    private static final String TAG_INT = "int";

    /**
     * Holds one parameter value plus its type name; m_Value is a String for scalar types and
     * becomes an ArrayList of strings once the type is set to array.
     */
    private class XMLValue {
        private Object m_Value;
        private String m_strType;

        protected void setType(String strType) {
            m_strType = strType;
            // Only an array type replaces the stored object, with a fresh empty list; any other
            // type leaves m_Value as it was, so changing the type does not clear text already
            // stored.
            if (m_strType.equalsIgnoreCase(TAG_ARRAY)) {
                m_Value = new ArrayList();
            }
        }

        /**
         * The casts in the array methods assume setType(TAG_ARRAY) ran first; otherwise m_Value is
         * null or a String and the cast or call fails at run time.
         */
        protected void addArrayValue(String strValue) {
            ((ArrayList<String>)m_Value).add(strValue);
        }

        protected String getArrayValue(int iPos) {
            return ((ArrayList<String>)m_Value).get(iPos);
        }

        protected int getArraySize() {
            return ((ArrayList<String>)m_Value).size();
        }

        protected void setValue(String strValue) {
            m_Value = new String(strValue);
        }

        public void setValue(Integer iValue) {
            m_Value = (int)iValue;
        }

        public String getType() {
            return m_strType;
        }

        /**
         * The comparison is case-sensitive and accepts only "string" and "integer"; a value typed
         * "int" by parse(), or typed "array", makes this return null, so array contents must be
         * read through getArrayValue.
         */
        protected Object getValue() {
            if (m_strType.contentEquals(TAG_STRING)) {
                return m_Value;
            } else if (m_strType.contentEquals(TAG_INTEGER)) {
                return m_Value;
            }
            return null;
        }
    }
    /**
     * Wraps at most one XMLValue; m_value stays null until addValue(), and every delegating method
     * except isValueInitialized needs it set first.
     */
    private class XMLParam {
        protected XMLValue m_value;

        public XMLParam() {
            m_value = null;
        }

        protected void addValue() {
            m_value = new XMLValue();
        }

        protected void setType(String strType) {
            m_value.setType(strType);
        }

        protected void setValue(String strValue) {
            m_value.setValue(strValue);
        }

        public void setValue(Integer iValue) {
            m_value.setValue(iValue);
        }

        /**
         * parse() uses this so that only the first value tag inside a param creates a value; later
         * value tags leave the existing value and its type alone.
         */
        protected boolean isValueInitialized() {
            return (m_value!=null);
        }

        protected Object getValue() {
            return m_value.getValue();
        }

        protected String getType() {
            return m_value.getType();
        }

        protected int getArraySize() {
            return m_value.getArraySize();
        }

        protected String getArrayValue(int iPos) {
            return m_value.getArrayValue(iPos);
        }

        protected void addArrayValue(String strValue) {
            m_value.addArrayValue(strValue);
        }
    }
    /**
     * Keeps params in the order their tags appear, so an index passed to the public getters is the
     * param's position in the document.
     */
    private class XMLParams {
        protected ArrayList<XMLParam> m_params;

        public XMLParams() { m_params = new ArrayList<XMLParam>(); }
        protected void addParam() {
            m_params.add(new XMLParam());
        }

        /**
         * Needs at least one param; on an empty list get(-1) throws IndexOutOfBoundsException,
         * which propagates out of parse() because only pull-parser and I/O exceptions are caught
         * there.
         */
        protected XMLParam getLastParam() {
            return m_params.get(m_params.size()-1);
        }

        protected int getSize() {
            return m_params.size();
        }

        /**
         * Out-of-range indices give null here and in getParamValue and getParamArrayValue, while
         * getParamArraySize returns -1 instead.
         */
        protected String getParamType(int iParam) {
            if (iParam<m_params.size())
                return m_params.get(iParam).getType();
            return null;
        }

        protected Object getParamValue(int iParam) {
            if (iParam<m_params.size())
                return m_params.get(iParam).getValue();
            return null;
        }

        protected int getParamArraySize(int iParam) {
            if (iParam<m_params.size())
                return m_params.get(iParam).getArraySize();
            return -1;
        }

        protected String getParamArrayValue(int iParam, int iPos) {
            if (iParam<m_params.size())
                return m_params.get(iParam).getArrayValue(iPos);
            return null;
        }
    }

    protected XMLParams m_params;

    public XMLRPCParser() {
        m_params = new XMLParams();
    }

    /**
     * Reads the current event with getEventType() and advances with next() at the loop end, so
     * each event is handled once; on a parser or I/O error the stack trace is printed and the
     * parser filled so far is returned.
     */
    public static XMLRPCParser parse(String strXML) {
        int eventType;
        boolean bTagFound = false;
        XMLRPCParser parser = new XMLRPCParser();
        try {
            XmlPullParser xpp=prepareXpp(strXML);
            while (xpp.getEventType() != xpp.END_DOCUMENT) {
                eventType = xpp.getEventType();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: {
                    }
                    break;
                    // Closing a string element clears the flag, so whitespace or text after
                    // </string> is not taken as the value.
                    case XmlPullParser.END_TAG: {
                        String strTagName = xpp.getName();
                        MainActivity.gLogger.putt("end tag found %s\n", strTagName);
                        if (strTagName.contentEquals(TAG_STRING)) {
                            bTagFound = false;
                        }
                    }
                    break;
                    case XmlPullParser.START_TAG: {
                        String strTagName = xpp.getName();
                        String strParamType;
                        // Each param start tag opens a new slot; member tags below do the same, so
                        // struct members become separate entries in the flat list.
                        if (strTagName.contentEquals(TAG_PARAM)) {
                            parser.m_params.addParam();
                        }

                        // A value tag gives the last param a value defaulting to string and arms
                        // the flag, so bare text directly inside <value> is captured even without
                        // a type tag.
                        if (strTagName.contentEquals(TAG_VALUE)) {
                            if (parser.m_params.getSize()>0) {
                                XMLParam param = parser.m_params.getLastParam();
                                if (!param.isValueInitialized()) {
                                    param.addValue();
                                    parser.m_params.getLastParam().setType(TAG_STRING);
                                    bTagFound = true;
                                }
                            }
                        }
                        if (strTagName.contentEquals(TAG_MEMBER)) {
                            MainActivity.gLogger.putt("found tag MEMBER\n");
                            parser.m_params.addParam();
                        }
                        // Switching the type to array installs an empty list, after which each
                        // captured text is appended rather than replacing the value.
                        if (strTagName.contentEquals(XMLRPCParser.TAG_ARRAY)) {
                            parser.m_params.getLastParam().setType(XMLRPCParser.TAG_ARRAY);
                        }
                        // The type is set only when none exists yet, so an array param keeps its
                        // array type while its string elements are read.
                        if (strTagName.contentEquals(TAG_STRING)) {
                            MainActivity.gLogger.putt("found tag STRING\n");
                            strParamType = parser.m_params.getLastParam().getType();
                            if (strParamType==null) {
                                parser.m_params.getLastParam().setType(TAG_STRING);
                            }
                            bTagFound = true;
                        }
                        // An int tag marks a fresh value as "int", but the captured text is still
                        // stored as a String, and getValue returns null for this type.
                        if (strTagName.contentEquals(TAG_INT)) {
                            MainActivity.gLogger.putt("found tag INT\n");
                            strParamType = parser.m_params.getLastParam().getType();
                            if (strParamType==null) {
                                parser.m_params.getLastParam().setType(TAG_INT);
                            }
                            bTagFound = true;
                        }
                        String tmp="";
                        for (int i=0; i<xpp.getAttributeCount(); i++) {
                            tmp += xpp.getAttributeName(i)+" = "+xpp.getAttributeValue(i)+", ";
                        }
                        if (!TextUtils.isEmpty(tmp)) ;
                    }
                    break;
                    // Text is taken only when a preceding value, string or int tag armed the flag,
                    // and the flag is cleared after one use. Example: a param whose value is
                    // <array><data><value><string>a</string></value><value><string>b</string></value></data></array>,
                    // written without whitespace, ends with array elements "a" then "b".
                    case XmlPullParser.TEXT: {
                        if (bTagFound==true) {
                            MainActivity.gLogger.putt("get text for last param: %s\n", parser.m_params.getLastParam().getType());
                            if (parser.m_params.getLastParam().getType().equalsIgnoreCase(XMLRPCParser.TAG_ARRAY)) {
                                parser.m_params.getLastParam().addArrayValue(xpp.getText());
                            } else {
                                MainActivity.gLogger.putt("new text: %s\n", xpp.getText());
                                parser.m_params.getLastParam().setValue(xpp.getText());
                            }
                            bTagFound = false;
                        }
                    }
                    break;
                    default:
                        break;
                }
                xpp.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return parser;
    }

    /**
     * Namespace awareness makes getName() return local names, so prefixed tags still match the tag
     * constants.
     */
    private static XmlPullParser prepareXpp(String strXML) throws XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(new StringReader(strXML));
        return xpp;
    }

    public int getParamsNum() {
        return m_params.getSize();
    }

    public Object getParamValue(int iParam) {
        return m_params.getParamValue(iParam);
    }

    public String getParamType(int iParam) {
        return m_params.getParamType(iParam);
    }

    public String getParamArrayValue(int iParam, int iPos) {
        return m_params.getParamArrayValue(iParam,iPos);
    }

    public int getParamArraySize(int iParam) {
        return m_params.getParamArraySize(iParam);
    }
}
