/*
 * Base holding a position index that starts at -1 and a text field; neither is changed here.
 */
package com.garrobex.serialdevicemanager.cih;

public abstract class XMLParser {
    protected int index = -1;
    protected String text = null;
}
