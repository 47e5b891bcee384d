/*
 * Holds one tag filter: a mask, bit count, bit pointer, memory bank and filter operation, all
 * readable through getters. Only the bit pointer can be set from outside.
 */
package com.dordavo.octane;

public class TagFilter {

  private String mask;
  private int bitCount;
  private long bitPointer;
  private MemoryBank memoryBank;
  private TagFilterOp filterOp;

  public String getMask() {
    return mask;
  }

  public int getBitCount() {
    return bitCount;
  }

  public long getBitPointer() {
    return bitPointer;
  }

  public void setBitPointer(long bitPointer) {
    this.bitPointer = bitPointer;
  }

  public MemoryBank getMemoryBank() {
    return memoryBank;
  }

  public TagFilterOp getFilterOp() {
    return filterOp;
  }

}
