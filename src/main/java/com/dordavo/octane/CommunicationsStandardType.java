package com.dordavo.octane;

/**
 * Indicates country-specific allocation regulations
 * algorithm to be used by an reader interrogator
 */
public enum CommunicationsStandardType
{
	/// <summary>
	/// Unspecified communications type
	/// </summary>
	Unspecified(0),
	/// <summary>
	/// United States FCC Part 15
	/// </summary>
	US_FCC_Part_15(1),
	/// <summary>
	/// Europe ETSI EN 302 208
	/// </summary>
	ETSI_302_208(2),
	/// <summary>
	/// Europe ETSI EN 300 220
	/// </summary>
	ETSI_300_220(3),
	/// <summary>
	/// Australia LIPD 1W
	/// </summary>
	Australia_LIPD_1W(4),
	/// <summary>
	/// Australia LIPD 4W
	/// </summary>
	Australia_LIPD_4W(5),
	/// <summary>
	/// Japan ARIB STD-T89
	/// </summary>
	Japan_ARIB_STD_T89(6),
	/// <summary>
	/// Hong Kong OFTA 1049
	/// </summary>
	Hong_Kong_OFTA_1049(7),
	/// <summary>
	/// Taiwan DGT LP0002
	/// </summary>
	Taiwan_DGT_LP0002(8),
	/// <summary>
	/// Korea MIC Article 5-2
	/// </summary>
	Korea_MIC_Article_5_2(9);

	/**
	 * Numeric code tied to each standard. Every constant has its own code.
	 */
	private int code;
	CommunicationsStandardType(int code)
	{
		this.code = code;
	}

	/**
	 * Linear search through all constants. Returns null when no constant has the code.
	 */
	static CommunicationsStandardType fromCode(int code)
	{
		for (CommunicationsStandardType s : CommunicationsStandardType.values())
		{
			if (s.getCode() == code)
			{
				return s;
			}
		}
		return null;
	}

	public int getCode()
	{
		return this.code;
	}
}
