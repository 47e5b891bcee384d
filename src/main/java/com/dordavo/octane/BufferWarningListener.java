/*
 * Callback invoked with the reader and the event on a buffer warning.
 */
package com.dordavo.octane;

public interface BufferWarningListener
{
	void onBufferWarning(DordavoReader reader, BufferWarningEvent event);
}
