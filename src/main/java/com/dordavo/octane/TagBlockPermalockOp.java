/*
 * Tag operation subclass holding permalock data, initialized to an empty TagData.
 */
package com.dordavo.octane;

public class TagBlockPermalockOp extends TagOp {
  private TagData permalockData;

  public TagBlockPermalockOp() {
    permalockData = new TagData();
  }
}
