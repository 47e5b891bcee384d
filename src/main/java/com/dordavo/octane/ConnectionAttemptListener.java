/*
 * Callback that receives the reader and the event for each connection attempt.
 */
package com.dordavo.octane;

public interface ConnectionAttemptListener
{
	void onConnectionAttempt(DordavoReader reader, ConnectionAttemptEvent event);
}
