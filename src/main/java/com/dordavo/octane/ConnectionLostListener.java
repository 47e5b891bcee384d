/*
 * Callback told which reader lost its connection; no event object is passed.
 */
package com.dordavo.octane;

public interface ConnectionLostListener
{
	void onConnectionLost(DordavoReader reader);
}
