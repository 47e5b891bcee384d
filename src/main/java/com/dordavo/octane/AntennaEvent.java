/*
 * Mutable holder for the port number and the connect or disconnect type carried by an antenna
 * change callback.
 */
package com.dordavo.octane;

public class AntennaEvent
{
	private short antennaPort;
	private AntennaEventType eventType;

	public short getAntennaPort()
	{
		return this.antennaPort;
	}

	public void setAntennaPort(short port)
	{
		this.antennaPort = port;
	}

	public AntennaEventType getEventType()
	{
		return this.eventType;
	}

	public void setEventType(AntennaEventType type)
	{
		this.eventType = type;
	}
}
