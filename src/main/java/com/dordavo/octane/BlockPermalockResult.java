/*
 * Result codes of a block permalock operation, mapped to named outcomes.
 */
package com.dordavo.octane;

import java.util.HashMap;
import java.util.Map;

public enum BlockPermalockResult
{
	Success(0),
	Insufficient_Power(1),
	NonspecificTagError(2),
	NonspecificReaderError(4),
	IncorrectPasswordError(5),
	TagMemoryOverrunError(6);

	private final int code;
	private static Map<Integer, BlockPermalockResult> resultsByCode = new HashMap<>();

	static
	{
		for (BlockPermalockResult r : BlockPermalockResult.values())
		{
			resultsByCode.put(r.code, r);
		}
	}

	BlockPermalockResult(int num)
	{
		code = num;
	}

	/**
	 * Looks up the map built at class load; code 3 and any code above 6 have no constant, so they
	 * return null.
	 */
	public static BlockPermalockResult fromCode(int code)
	{
		return resultsByCode.get(code);
	}

}
