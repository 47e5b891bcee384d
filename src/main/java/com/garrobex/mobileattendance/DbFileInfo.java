package com.garrobex.mobileattendance;

/**
 * The file record of a dismissed list row (see recycleview.OnItemDismiss); nothing reads its
 * members yet.
 */
public class DbFileInfo {
}
