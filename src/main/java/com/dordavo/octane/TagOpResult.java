/*
 * Base result holding the op spec id, error code, sequence id and tag, which package code fills
 * in; the tag starts as a new Tag rather than null.
 */
package com.dordavo.octane;

public class TagOpResult {
  private short opSpecId;
  private int errorCode;
  private int sequenceId;
  private Tag tag = new Tag();

  protected void setSequenceId(int sequenceId) {
    this.sequenceId = sequenceId;
  }

  protected void setTag(Tag tag) {
    this.tag = tag;
  }

  protected void setOpSpecId(short opSpecId) {
    this.opSpecId = opSpecId;
  }

  protected void setErrorCode(int errorCode) {
    this.errorCode = errorCode;
  }
}
