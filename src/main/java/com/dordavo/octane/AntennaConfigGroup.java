/*
 * Keeps antenna configs in a list that callers can iterate or enable in bulk, and records whether
 * the group is a default placeholder or was built for a known antenna count.
 */
package com.dordavo.octane;

import java.util.ArrayList;
import java.util.Iterator;

public class AntennaConfigGroup implements Iterable<AntennaConfig>
{
	private ArrayList<AntennaConfig> antennaConfigs = new ArrayList<>();
	private boolean defaultGroup = false;
	private boolean allConfigured;
	private Boolean initialized;
	private Boolean active;

	/**
	 * Default placeholder: an empty list, marked neither initialized nor active.
	 */
	AntennaConfigGroup()
	{
		this.defaultGroup = true;
		this.initialized = false;
		this.active = false;
		this.allConfigured = false;
	}

	AntennaConfigGroup(long numAntennas)
	{
		this.defaultGroup = false;

		// Ports run from 1 to numAntennas, so 4 gives ports 1, 2, 3 and 4; zero or less leaves the
		// list empty.
		for (short i = 1; i <= numAntennas; i++)
		{
			antennaConfigs.add(new AntennaConfig(i));
		}

		this.initialized = true;
		this.active = true;
		this.allConfigured = false;
	}

	public Iterator<AntennaConfig> iterator()
	{
		return antennaConfigs.iterator();
	}

	public void enableAll()
	{
		for (AntennaConfig c : antennaConfigs)
		{
			c.setEnabled(true);
		}
	}

	public boolean isAllConfigured()
	{
		return allConfigured;
	}

	public boolean getPolarizationEnabled()
	{
		return polarizationEnabled;
	}

	private boolean polarizationEnabled;
}
