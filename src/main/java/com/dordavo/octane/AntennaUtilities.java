/*
 * Static lookup tables that relate reader models to port orderings and to numbered groups of
 * ports; the private constructor blocks instances.
 */
package com.dordavo.octane;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utilities for working with reader antennas.
 */
public final class AntennaUtilities
{
	private AntennaUtilities()
	{
	}

	/**
	 * Fixed-size list giving a port ordering, shared by the three XArray models below.
	 */
	private static final List<Integer> xArrayPortOrder =
		Arrays.asList(45, 16, 35, 6, 41, 28, 47, 18, 29, 8, 43, 22, 4,
			49, 20, 31, 10, 37, 24, 51, 14, 33, 12, 39, 26, 2,
			13, 32, 11, 38, 25, 52, 15, 34, 5, 40, 27, 46, 1,
			17, 36, 7, 42, 21, 48, 19, 30, 9, 44, 23, 50, 3);

	/**
	 * The XSpan ordering is simply ports 1 through 13.
	 */
	private static final List<Integer> xSpanPortOrder =
		Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13);

	/**
	 * Double-brace initialization fills an anonymous HashMap subclass once, when the class loads;
	 * a model absent from the map yields null from get.
	 */
	private static final Map<ReaderModel, List<Integer>> portOrderByModel = new HashMap<ReaderModel, List<Integer>>()
	{
		{
			put(ReaderModel.XArray, xArrayPortOrder);
			put(ReaderModel.XArrayEAP, xArrayPortOrder);
			put(ReaderModel.XArrayWM, xArrayPortOrder);
			put(ReaderModel.XSpan, xSpanPortOrder);
		}
	};

	/**
	 * Group 1 is ports 1 to 4; groups 2 to 9 hold six ports each, stepping by 8, so group 2 is 5,
	 * 13, 21, 29, 37 and 45.
	 */
	private static final Map<Integer, List<Integer>> sixPortGroups = new HashMap<Integer, List<Integer>>()
	{
		{
			put(1, Arrays.asList(1, 2, 3, 4));
			put(2, Arrays.asList(5, 13, 21, 29, 37, 45));
			put(3, Arrays.asList(6, 14, 22, 30, 38, 46));
			put(4, Arrays.asList(7, 15, 23, 31, 39, 47));
			put(5, Arrays.asList(8, 16, 24, 32, 40, 48));
			put(6, Arrays.asList(9, 17, 25, 33, 41, 49));
			put(7, Arrays.asList(10, 18, 26, 34, 42, 50));
			put(8, Arrays.asList(11, 19, 27, 35, 43, 51));
			put(9, Arrays.asList(12, 20, 28, 36, 44, 52));
		}
	};

	/**
	 * Group 1 is port 1 alone; group 2 takes the even ports 2 to 12 and group 3 the odd ports 3 to
	 * 13.
	 */
	private static final Map<Integer, List<Integer>> xSpanGroups = new HashMap<Integer, List<Integer>>()
	{
		{
			put(1, Arrays.asList(1));
			put(2, Arrays.asList(2, 4, 6, 8, 10, 12));
			put(3, Arrays.asList(3, 5, 7, 9, 11, 13));
		}
	};

	/**
	 * Maps each model to its group table; the three XArray models share the six-port table.
	 */
	private static final Map<ReaderModel, Map<Integer, List<Integer>>> groupsByModel = new HashMap<ReaderModel, Map<Integer, List<Integer>>>()
	{
		{
			put(ReaderModel.XArray, sixPortGroups);
			put(ReaderModel.XArrayEAP, sixPortGroups);
			put(ReaderModel.XArrayWM, sixPortGroups);
			put(ReaderModel.XSpan, xSpanGroups);
		}
	};

	/**
	 * Group 1 is ports 1 to 4, and groups 2 to 7 are runs of eight consecutive ports, so group 3
	 * is ports 13 to 20.
	 */
	private static final Map<Integer, List<Integer>> eightPortGroups = new HashMap<Integer, List<Integer>>()
	{
		{
			put(1, Arrays.asList(1, 2, 3, 4));
			put(2, Arrays.asList(5, 6, 7, 8, 9, 10, 11, 12));
			put(3, Arrays.asList(13, 14, 15, 16, 17, 18, 19, 20));
			put(4, Arrays.asList(21, 22, 23, 24, 25, 26, 27, 28));
			put(5, Arrays.asList(29, 30, 31, 32, 33, 34, 35, 36));
			put(6, Arrays.asList(37, 38, 39, 40, 41, 42, 43, 44));
			put(7, Arrays.asList(45, 46, 47, 48, 49, 50, 51, 52));
		}
	};

}
