package com.dordavo.octane;

import java.util.ArrayList;
import java.util.List;

/**
 * Direction settings. It starts enabled with 2 as the minimum and maximum sector count, and
 * reports RSSI, timestamps and antennas. It starts with no sectors.
 */
public class DirectionConfig
{
	static final DirectionFieldOfView defaultFieldOfView = DirectionFieldOfView.READER_SELECTED;

	private List<Short> sectors = new ArrayList<>();
	private short firstSector;
	private boolean enabled = true;
	private double distance;
	private short minSectors = 2;
	private short maxSectors = 2;
	private boolean reportRssi = true;
	private boolean reportTimestamp = true;
	private boolean reportAntenna = true;
	private boolean useFilter = false;
	private DirectionFieldOfView fieldOfView = defaultFieldOfView;
	private DirectionMode mode = DirectionMode.HighPerformance;
	private short tagAgeIntervalSeconds;
	private short updateIntervalSeconds;

	/**
	 * Adds the provided Antenna sector to the DirectionConfig.
	 *
	 * @param sector The antenna port from which data should be collected.
	 */
	public void addSector(short sector)
	{
		// Duplicate sectors are ignored, and insertion order is kept.
		if (!sectors.contains(sector))
		{
			sectors.add(sector);
		}
	}

	/**
	 * Returns a new array, so changes to it do not affect the stored sectors.
	 */
	public Short[] getSectors()
	{
		return sectors.toArray(new Short[0]);
	}

	/**
	 * Gets the first antenna port to be used for collection.
	 *
	 * @return The first antenna port to be used for collection.
	 */
	public short getFirstSector()
	{
		return firstSector;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public double getDistance()
	{
		return distance;
	}

	/**
	 * Gets the minimum number of antenna ports on which an RF signature should be collected.
	 *
	 * @return The minimum number of antenna ports on which an RF signature should be collected.
	 */
	public short getMinSectors()
	{
		return minSectors;
	}

	/**
	 * Sets the minimum number of antenna ports for which an RF signature is collected on a particular tag.
	 * Values below 1 are stored as 1.
	 *
	 * @param minSectors The minimum number of antenna ports for which an RF signature is collected on a particular tag.
	 */
	public void setMinSectors(short minSectors)
	{
		if (minSectors < 1)
		{
			this.minSectors = 1;
			return;
		}

		this.minSectors = minSectors;
	}

	/**
	 * Gets the maximum number of antenna ports for which an RF signature is collected on a particular tag.
	 * @return The maximum number of antenna ports for which an RF signature is collected on a particular tag.
	 */
	public short getMaxSectors()
	{
		return maxSectors;
	}

	/**
	 * Sets the maximum number of antenna ports for which an RF signature should be collected.
	 * Values below 1 are stored as 1.
	 * @param maxSectors The maximum number of antenna ports for which an RF signature should be collected.
	 */
	public void setMaxSectors(short maxSectors)
	{
		// The maximum is not checked against the minimum, so a maximum below the minimum is kept
		// as given.
		if (maxSectors < 1)
		{
			this.maxSectors = 1;
			return;
		}

		this.maxSectors = maxSectors;
	}

	/**
	 * Gets a value indicating whether associated peak RSSI values should be
	 * reported as part of the tag signature.
	 */
	public boolean isReportRssi()
	{
		return reportRssi;
	}

	/**
	 * Sets a value indicating whether associated peak RSSI values should be
	 * reported as part of the tag signature
	 *
	 * @param reportRssi Indicates whether associated peak RSSI values should be
	 * 					 reported as part of the tag signature.
	 */
	public void setReportRssi(boolean reportRssi)
	{
		this.reportRssi = reportRssi;
	}

	/**
	 * Gets a value indicating whether RF signature timestamps should be reported
	 */
	public boolean isReportTimestamp()
	{
		return reportTimestamp;
	}

	/**
	 * Sets a value indicating whether RF signature timestamps should be reported
	 *
	 * @param reportTimestamp Indicates whether RF signature timestamps should be reported
	 */
	public void setReportTimestamp(boolean reportTimestamp)
	{
		this.reportTimestamp = reportTimestamp;
	}

	/**
	 * Gets a value indicating whether RF signature antenna ports be reported
	 */
	public boolean isReportAntenna()
	{
		return reportAntenna;
	}

	/**
	 * Sets a value indicating whether RF signature antenna ports should be reported
	 *
	 * @param reportAntenna Indicates whether RF signature antenna ports should be reported
	 */
	public void setReportAntenna(boolean reportAntenna)
	{
		this.reportAntenna = reportAntenna;
	}

	/**
	 * Indicates Direction functionality should use the TagFilterSettings
	 * assigned to RFL Zones 0 and 1.
	 */
	public boolean isUseFilter()
	{
		return useFilter;
	}


	/**
	 * Gets the current DirectionFieldOfView value.  Defaults to DirectionFieldOfView.READER_SELECTED.
	 */
	public DirectionFieldOfView getFieldOfView()
	{
		return fieldOfView;
	}

	/**
	 * Sets the current DirectionFieldOfView value.  Defaults to DirectionFieldOfView.READER_SELECTED.
	 */
	public void setFieldOfView(DirectionFieldOfView fieldOfView)
	{
		this.fieldOfView = fieldOfView;
	}

	/**
	 * Gets the current DirectionMode value.  Defaults to DirectionMode.HighPerformance.
	 */
	public DirectionMode getMode()
	{
		return mode;
	}

	/**
	 * Sets the current DirectionMode value.  Defaults to DirectionMode.HighPerformance.
	 */
	public void setMode(DirectionMode mode)
	{
		this.mode = mode;
	}


	public short getTagAgeIntervalSeconds()
	{
		return tagAgeIntervalSeconds;
	}

	public void setTagAgeIntervalSeconds(short tagAgeIntervalSeconds)
	{
		this.tagAgeIntervalSeconds = tagAgeIntervalSeconds;
	}

	public short getUpdateIntervalSeconds()
	{
		return updateIntervalSeconds;
	}

	public void setUpdateIntervalSeconds(short updateIntervalSeconds)
	{
		this.updateIntervalSeconds = updateIntervalSeconds;
	}

	public boolean getIsEntryReportEnabled()
	{
		return entryReportEnabled;
	}

	public boolean getIsExitReportEnabled()
	{
		return exitReportEnabled;
	}

	public boolean getIsUpdateReportEnabled()
	{
		return updateReportEnabled;
	}

	public boolean getIsDiagnosticReportEnabled()
	{
		return diagnosticReportEnabled;
	}

	public int getUserTagPopulationLimit()
	{
		return userTagPopulationLimit;
	}

	public double getTxPowerInDbm()
	{
		return txPowerInDbm;
	}

	public boolean getIsMaxTxPower()
	{
		return maxTxPower;
	}

	private boolean entryReportEnabled;
	private boolean exitReportEnabled;
	private boolean updateReportEnabled;
	private boolean diagnosticReportEnabled;
	private int userTagPopulationLimit;
	private double txPowerInDbm;
	private boolean maxTxPower = true;
}
