/*
 * Defines the callback that receives a DbFileInfo when an item is dismissed.
 */
package com.garrobex.mobileattendance.recycleview;

import com.garrobex.mobileattendance.DbFileInfo;

public interface OnItemDismiss {
	void onDismiss(DbFileInfo dbFileAsDTO);
}
