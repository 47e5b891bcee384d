/*
 * Holds the shared numeric and string constants for the USB layer: device type codes with a
 * display-name table, PID/VID address strings, handler message codes and the permission broadcast
 * action.
 */
package com.garrobex.siousblib;

public class ConstantsUSB {

	public static final  int ASSIGNED_USB_DEVICE_NF2 = 0x0001;
	public static final  int ASSIGNED_USB_DEVICE_DX1 = 0x0002;
	public static final  int ASSIGNED_USB_DEVICE_RSA = 3;
	public static final  int ASSIGNED_USB_DEVICE_SCANFOB_UHF = 5;
	public static final  int ASSIGNED_USB_DEVICE_SCANFOB_HF = 6;

	public static final  int ASSIGNED_USB_DEVICE_ICEKEY_UHF = 7;

	public static final  int ASSIGNED_USB_DEVICE_RS4 = 8; //RS4
	public static final  int ASSIGNED_USB_DEVICE_RS3 = 9;//RS3
	public static final  int ASSIGNED_USB_DEVICE_OEM200 = 10;
    public static final  int ASSIGNED_USB_DEVICE_NF4 = 11;
    public static final  int ASSIGNED_USB_DEVICE_RU5109 = 12;
    public static final  int ASSIGNED_USB_DEVICE_EUA = 13;//EUA
    public static final  int ASSIGNED_USB_DEVICE_EUB = 14;//EUB

	/**
	 * Indexed by the device type codes above, so index 0 is "Undefined" and
	 * ASSIGNED_USB_DEVICE_RS4 (8) selects "idChamp RS4"; index 4 has no named constant here.
	 */
	public static final String ASSIGNED_USB_DEVICE_NAMES[] ={"Undefined", "idChamp NF2-5011", "idChamp DX1",
		"idChamp Ultra-RSA", "Scanfob-Scanner", "Scanfob-UHF", "Scanfob-HF", "ICEKEY UHF",
		"idChamp RS4", "idChamp RS3", "idChamp NF3","idChamp NF4", "idChamp Ultra-5109", "idChamp-EUA", "idChamp-EUB"};

	/**
	 * Same "PID:0x…\nVID:0x…" layout that SioUSBUtils.getUSBDeviceAddress builds, so a device with
	 * product 0x6FA1 and vendor 0x403 yields exactly this string.
	 */
	public static final String sNomadAddrRS4 = "PID:0x6FA1\nVID:0x403";
	public static final String sNomadAddrRS3 = "PID:0x6FA0\nVID:0x403";
	public static final String sNomadAddrNF2 = "PID:0x6FA2\nVID:0x403";
	public static final String sNomadAddrOEM200 = "PID:0x6FA3\nVID:0x403";
    public static final String sNomadAddrNF4 = "PID:0x0428\nVID:0x09D8";
	
	/**
	 * Used by SioUSB as Message.what: data messages carry the byte count in arg1, and status
	 * messages carry the state in arg1.
	 */
	public static final int MSG_RECEIVE_DATA = 112;
	public static final int MSG_CONNECTION_STATUS = 113;
	
	/**
	 * Action of the broadcast PendingIntent that SioUSB.requestPermission hands to UsbManager.
	 */
	public static final String ACTION_USB_PERMISSION = "com.garrobex.siousblib.USB_PERMISSION";

}
