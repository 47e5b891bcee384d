/*
 * Settings for when reading stops automatically: mode, duration, count, GPI trigger and timeout.
 * Only the mode is settable; the other fields keep their defaults.
 */
package com.dordavo.octane;

public class AutoStopConfig
{
	private AutoStopMode mode;
	private long durationMs;
	private int count;
	/**
	 * Boxed, so it reads as null until assigned.
	 */
	private Boolean gpiEnabled;
	private long timeoutMs;

	public AutoStopMode getMode()
	{
		return mode;
	}

	public void setMode(AutoStopMode value)
	{
		mode = value;
	}

	public long getDurationMs()
	{
		return durationMs;
	}

	public int getCount()
	{
		return count;
	}

	public Boolean getGpiEnabled()
	{
		return gpiEnabled;
	}

	public long getTimeoutMs()
	{
		return timeoutMs;
	}

	public int getGpiPortNumber()
	{
		return gpiPortNumber;
	}

	public boolean getGpiLevel()
	{
		return gpiLevel;
	}

	private int gpiPortNumber;
	private boolean gpiLevel;
}
