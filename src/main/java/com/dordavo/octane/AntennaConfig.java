/*
 * Holds one antenna port's settings: port number, label, enable flags and power values, with both
 * max-power flags starting true.
 */
package com.dordavo.octane;

public class AntennaConfig
{
	/**
	 * Narrows the id with shortValue, so an id of 3 gives port 3 and the label "Antenna Port 3";
	 * all three enable flags start true.
	 */
	public AntennaConfig(Number id)
	{
		this.port = id.shortValue();
		this.description = "Antenna Port " + this.port;
		this.enabled = true;
		this.txEnabled = true;
		this.rxEnabled = true;
	}

	private double txPower;
	private double rxPower;
	private short port;
	private String description;
	private boolean enabled;
	private Boolean txEnabled;
	private Boolean rxEnabled;

	public double getTxPower()
	{
		return txPower;
	}

	public double getRxPower()
	{
		return rxPower;
	}

	public Boolean getTxEnabled()
	{
		return txEnabled;
	}

	/**
	 * Any call, whether true or false, also resets txPower to 0.
	 */
	public void setTxEnabled(Boolean value)
	{
		txEnabled = value;
		txPower = 0;
	}

	public Boolean getRxEnabled()
	{
		return rxEnabled;
	}

	/**
	 * Any call, whether true or false, also resets rxPower to 0.
	 */
	public void setRxEnabled(Boolean value)
	{
		rxEnabled = value;
		rxPower = 0;
	}

	public short getPort()
	{
		return port;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean value)
	{
		enabled = value;
	}

	public boolean getIsMaxTxPower()
	{
		return maxTxPower;
	}

	public boolean getIsMaxRxSensitivity()
	{
		return maxRxSensitivity;
	}

	private boolean maxTxPower = true;
	private boolean maxRxSensitivity = true;
}
