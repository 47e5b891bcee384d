/*
 * Base class for parsers of XML-RPC response text. Subclasses implement parse and share two
 * fields: iNextPos, the index of the tag found by the last successful lookup, and
 * m_strISLCodeString, the last status text. A lookup finds the tag name, then takes the text
 * between the first <type> and </type> after it, and returns it as a String or an Integer.
 */
package com.garrobex.mobileattendance;

import java.util.List;

public abstract class XMLParser {

	/**
	 * Only successful lookups write this field, so after a failed lookup it still holds the
	 * position from the previous success.
	 */
	protected int iNextPos = -1;
	protected String m_strISLCodeString = null;

	public abstract <dataType> List<dataType> parse(StringBuffer xmlrpc);

	public String getLastCodeString() {
		return m_strISLCodeString;
	}

	/**
	 * Example: in "<name>fileSize</name><value><int>42</int></value>" with tag "fileSize" and type
	 * "int", this returns Integer 42 and sets iNextPos to 6. A type other than string or int
	 * returns null, and a non-numeric int value throws NumberFormatException.
	 */
	Object getValueObject(String xmlrpc, String strTag, String strType) {
		int iPos;
		Object objRes = null;
		int iPosTagTypeBegin;
		int iPosTagTypeEnd;

		iPos = xmlrpc.indexOf(strTag);
		if (iPos != -1) {
			String strTagTypeBegin = "<" + strType + ">";
			String strTagTypeEnd = "</" + strType + ">";
			iPosTagTypeBegin = xmlrpc.indexOf(strTagTypeBegin, iPos);
			iPosTagTypeEnd = xmlrpc.indexOf(strTagTypeEnd, iPos);
			if (iPosTagTypeBegin != -1 && iPosTagTypeEnd != -1) {
				String strValue = xmlrpc.substring(iPosTagTypeBegin + strTagTypeBegin.length(), iPosTagTypeEnd);
				if (strType.equalsIgnoreCase("string")) {
					objRes = (Object)(new String(strValue));
					iNextPos = iPos;
				}
				if (strType.equalsIgnoreCase("int")) {
					objRes = (Object)(new Integer(strValue));
					iNextPos = iPos;
				}
			}
		}

		return objRes;
	}
	
	/**
	 * Does the same lookup as getValueObject but accepts only the "string" type. Any other type
	 * returns null and leaves iNextPos unchanged.
	 */
	String getValueString(String xmlrpc, String strTag, String strType) {
		int iPos;
		String strRes = null;
		int iPosTagTypeBegin;
		int iPosTagTypeEnd;

		iPos = xmlrpc.indexOf(strTag);
		if (iPos != -1) {
			String strTagTypeBegin = "<" + strType + ">";
			String strTagTypeEnd = "</" + strType + ">";
			iPosTagTypeBegin = xmlrpc.indexOf(strTagTypeBegin, iPos);
			iPosTagTypeEnd = xmlrpc.indexOf(strTagTypeEnd, iPos);
			if (iPosTagTypeBegin != -1 && iPosTagTypeEnd != -1) {
				String strValue = xmlrpc.substring(iPosTagTypeBegin + strTagTypeBegin.length(), iPosTagTypeEnd);
				if (strType.equalsIgnoreCase("string")) {
					strRes = new String(strValue);
					iNextPos = iPos;
				}
			}
		}

		return strRes;
	}

	int getValueInt(String xmlrpc, String strTag, String strType) {
		return 0;
	}

	long getValueLong(String xmlrpc, String strTag, String strType) {
		return 0;
	}
}
