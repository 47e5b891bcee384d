/*
 * Callback invoked with the reader and the event when the reader's buffer overflows.
 */
package com.dordavo.octane;

public interface BufferOverflowListener
{
	void onBufferOverflow(DordavoReader reader, BufferOverflowEvent event);
}
