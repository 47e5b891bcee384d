/*
 * Single-method callback that receives a reader and a ReaderStopEvent.
 */
package com.dordavo.octane;

public interface ReaderStopListener {
  public void onReaderStop(DordavoReader reader, ReaderStopEvent readerStopEvent);
}
