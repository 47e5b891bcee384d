/*
 * Iterable set of GPI configs: either an empty default group, or a group with one config per
 * input.
 */
package com.dordavo.octane;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GpiConfigGroup implements Iterable<GpiConfig>
{


	private List<GpiConfig> gpiConfigs = new ArrayList<>();
	private boolean defaultGroup = false;

	GpiConfigGroup()
	{
		defaultGroup = true;
		this.defaultGroup = true;
	}

	GpiConfigGroup(int gpis)
	{
		this.defaultGroup = false;
		// Adds gpis new configs, each with port 0 until it is set; a count of zero or less leaves
		// the list empty.
		for (int i = 0; i < gpis; i++)
		{
			gpiConfigs.add(new GpiConfig());
		}

		this.defaultGroup = false;
	}

	public Iterator<GpiConfig> iterator()
	{
		return gpiConfigs.iterator();
	}
}
