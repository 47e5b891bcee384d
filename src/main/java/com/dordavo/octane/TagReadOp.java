/*
 * Read operation describing a memory bank, a starting word pointer and a word count, with getters
 * only; its data starts as an empty TagData.
 */
package com.dordavo.octane;

public class TagReadOp extends TagOp {
  private MemoryBank memoryBank;
  private short wordPointer;
  private short wordCount;
  private TagData data = new TagData();


  public TagData getData() {
    return data;
  }

  public MemoryBank getMemoryBank() {
    return this.memoryBank;
  }

  public short getWordPointer() {
    return this.wordPointer;
  }

  public short getWordCount() {
    return this.wordCount;
  }

}
