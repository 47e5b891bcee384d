/*
 * Single-method callback that receives a reader and a ReaderStartEvent.
 */
package com.dordavo.octane;

public interface ReaderStartListener {
  public void onReaderStart(DordavoReader reader, ReaderStartEvent readerStartEvent);
}
