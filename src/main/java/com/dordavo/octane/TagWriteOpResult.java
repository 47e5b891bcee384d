/*
 * Result of a write, recording the words written, a status, whether the write was verified and
 * whether it was a block write, each set through protected setters.
 */
package com.dordavo.octane;

public class TagWriteOpResult extends TagOpResult {
  private short numWordsWritten;
  private WriteResultStatus status;
  private boolean verified;
  private boolean isBlockWrite;

  protected void setNumWordsWritten(short numWordsWritten) {
    this.numWordsWritten = numWordsWritten;
  }

  protected void setStatus(WriteResultStatus status) {
    this.status = status;
  }

  protected void setIsBlockWrite(boolean isBlockWrite) {
    this.isBlockWrite = isBlockWrite;
  }

  protected void setVerified(boolean verified) {
    this.verified = verified;
  }

}
