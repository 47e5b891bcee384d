/*
 * Result of a read, carrying a status and the TagData read, both set only by package code or
 * subclasses.
 */
package com.dordavo.octane;

public class TagReadOpResult extends TagOpResult {
  private ReadResultStatus status;
  private TagData data = new TagData();

  protected void setStatus(ReadResultStatus status) {
    this.status = status;
  }

  protected void setData(TagData data) {
    this.data = data;
  }

}
