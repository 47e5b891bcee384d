/*
 * Ways that reading can start automatically, each carrying an integer code.
 */
package com.dordavo.octane;

import java.util.HashMap;
import java.util.Map;

public enum AutoStartMode
{
	None(0),
	Immediate(1),
	Periodic(2),
	GpiTrigger(3);


	/**
	 * Filled in the static block once all constants exist, mapping each code to its constant.
	 */
	private static Map<Integer, AutoStartMode> modesByCode = new HashMap<>();

	static
	{
		for (AutoStartMode m : AutoStartMode.values())
		{
			modesByCode.put(m.code, m);
		}
	}

	private final int code;

	AutoStartMode(int code)
	{
		this.code = code;
	}
}
