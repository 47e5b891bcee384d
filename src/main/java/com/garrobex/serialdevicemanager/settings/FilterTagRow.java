/*
 * Plain row holding a tag filter name, value and selection flag.
 */
package com.garrobex.serialdevicemanager.settings;

public class FilterTagRow {
	public String name;
	public String value;
	boolean selected;
	
	@Override
	public String toString() {
		return name;
	}
}
