/*
 * Stores an antenna port number and whether that port is connected.
 */
package com.dordavo.octane;

public class AntennaStatus
{
	private short antennaPort;
	private boolean connected;

	protected void setConnected(boolean connected)
	{
		this.connected = connected;
	}

	public void setAntennaPort(short antennaPort) { this.antennaPort = antennaPort; }
}
