package com.garrobex.utils;

import com.garrobex.mobileattendance.MainActivity;

public class CommandFormatUtils {
	/**
	 * may be not very effective but we have hexadecimal strings. make it simple to read 
	 * @param strCommand - string which contains hex value of want to get byte array
	 * @return byte aray
	 */
	public static byte[] commandAsHex (String strCommand) {
		// Every "0x" and space is dropped first, so "0x1A 0x2B" gives {0x1A, 0x2B}.
		strCommand = strCommand.replace("0x", "");
		strCommand = strCommand.replace(" ", "");
		byte [] baCommand = new byte[strCommand.length()/2]; 
		try {
			for (int i=0; i<strCommand.length(); i+=2) {
				String strPair =  strCommand.substring(i, i+2);
				// Bytes above 0x7F wrap negative ("FF" is -1); an odd length or a non-hex pair
				// yields null.
				Byte b = Integer.decode("0x" + strPair).byteValue();
				baCommand[i/2] = b;
			}
		}
		catch (NumberFormatException | StringIndexOutOfBoundsException exception){
			MainActivity.gLogger.putt("commandAsHex - exception: %s\n", exception.toString());
			baCommand = null;
		}
		return baCommand;
	}
}
