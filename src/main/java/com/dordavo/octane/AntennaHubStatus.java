/*
 * Stores a hub number and its fault status, filled in through setters.
 */
package com.dordavo.octane;

public class AntennaHubStatus
{
	private short hubNumber;
	private HubFaultStatus faultStatus;

	public void setFaultStatus(HubFaultStatus faultStatus)
	{
		this.faultStatus = faultStatus;
	}

	public void setHubNumber(short hubNumber)
	{
		this.hubNumber = hubNumber;
	}
}
