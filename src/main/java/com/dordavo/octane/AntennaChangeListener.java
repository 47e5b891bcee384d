/*
 * Callback that receives the reader and an AntennaEvent describing a port change.
 */
package com.dordavo.octane;

public interface AntennaChangeListener
{
	void onAntennaChange(DordavoReader reader, AntennaEvent event);
}
