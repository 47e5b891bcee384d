/*
 * Ways that reading can stop automatically, each with an integer code.
 */
package com.dordavo.octane;

import java.util.HashMap;
import java.util.Map;

public enum AutoStopMode
{
	None(0),
	Duration(1),
	GpiTrigger(2);


	/**
	 * Built once at class load from values(), keyed by code.
	 */
	private static Map<Integer, AutoStopMode> modesByCode = new HashMap<>();

	static
	{
		for (AutoStopMode m : AutoStopMode.values())
		{
			modesByCode.put(m.code, m);
		}
	}

	private final int code;

	AutoStopMode(int code)
	{
		this.code = code;
	}
}
