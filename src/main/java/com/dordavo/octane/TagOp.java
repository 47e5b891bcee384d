/*
 * Base operation that stamps each new instance with a sequence number from one counter shared by
 * every subclass.
 */
package com.dordavo.octane;

public class TagOp {
  private static short counter = 0;
  public short sequenceNumber;

  public TagOp() {
    assignSequenceNumber();
  }

  private void nextSequenceNumber() {
    synchronized (this) {
      // Wraps from 32767 to 1, so after the first call numbers run from 1 to 32767 and never reach
      // 0 or go negative.
      if (counter == Short.MAX_VALUE) {
        counter = 1;
      } else {
        counter++;
      }
      this.sequenceNumber = counter;
    }
  }

  private void assignSequenceNumber() {
    nextSequenceNumber();
  }

}
