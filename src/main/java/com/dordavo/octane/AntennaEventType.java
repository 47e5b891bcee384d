/*
 * Antenna connection event kinds, each tied to an integer code for reverse lookup.
 */
package com.dordavo.octane;

import java.util.HashMap;
import java.util.Map;

public enum AntennaEventType
{
	AntennaDisconnected(0),
	AntennaConnected(1);

	private static Map<Integer, AntennaEventType> codeLookup = new HashMap<>();
	static
	{
		for (AntennaEventType m : AntennaEventType.values())
		{
			codeLookup.put(m.code, m);
		}
	}

	private final int code;

	AntennaEventType(int num)
	{
		code = num;
	}

	/**
	 * Returns the constant for the code, or null for any code other than 0 and 1.
	 */
	public static AntennaEventType fromCode(int code)
	{
		return codeLookup.get(code);
	}
}
