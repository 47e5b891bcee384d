/*
 * Holds one GPI port and its state, set through protected setters.
 */
package com.dordavo.octane;

public class GpiStatus
{
	private boolean state;
	private short port;

	protected void setState(boolean state)
	{
		this.state = state;
	}

	protected void setPort(short port)
	{
		this.port = port;
	}
}
