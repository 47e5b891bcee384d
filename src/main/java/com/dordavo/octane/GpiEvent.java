/*
 * Holds the port and state of one GPI change.
 */
package com.dordavo.octane;

public class GpiEvent
{
	private short port;
	private boolean state;

	protected void setPort(short port)
	{
		this.port = port;
	}

	protected void setState(boolean state)
	{
		this.state = state;
	}
}
