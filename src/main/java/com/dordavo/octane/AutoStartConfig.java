/*
 * Settings for when reading starts automatically: mode, delay, period, duration, repeat count, GPI
 * trigger port and level, and a UTC timestamp. Only the mode has a setter, so the other fields
 * keep their zero or null defaults here.
 */
package com.dordavo.octane;

public class AutoStartConfig
{
	private AutoStartMode mode;
	private long startDelayMs;
	private long periodMs;
	private long durationMs;
	private int periodicCount;
	/**
	 * Boxed, so getGpiEnabled returns null until the field is assigned.
	 */
	private Boolean gpiEnabled;

	public AutoStartMode getMode()
	{
		return mode;
	}

	public void setMode(AutoStartMode value)
	{
		mode = value;
	}

	public int getPeriodicCount()
	{
		return periodicCount;
	}

	public Boolean getGpiEnabled()
	{
		return gpiEnabled;
	}

	public long getPeriodMs()
	{
		return periodMs;
	}

	public long getStartDelayMs()
	{
		return startDelayMs;
	}

	public long getDurationMs()
	{
		return durationMs;
	}

	public int getGpiPortNumber()
	{
		return gpiPortNumber;
	}

	public boolean getGpiLevel()
	{
		return gpiLevel;
	}

	public long getUtcTimestamp()
	{
		return utcTimestamp;
	}

	private int gpiPortNumber;
	private boolean gpiLevel;
	private long utcTimestamp;
}
