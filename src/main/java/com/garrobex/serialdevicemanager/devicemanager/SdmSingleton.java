/*
 * Keeps one lazily built SdmHandler behind a synchronized getInstance; clear drops it, so the next
 * getInstance call builds a fresh handler.
 */
package com.garrobex.serialdevicemanager.devicemanager;

public class SdmSingleton {


	private static SdmHandler ourInstance = null;
	
	public static synchronized SdmHandler getInstance()
	{
		if(ourInstance == null)
			ourInstance = new SdmHandler(); //create 
		return ourInstance;
	}
	
	public static void clear()
	{
		ourInstance = null;
	}
}
