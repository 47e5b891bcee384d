/*
 * Result of a lock operation, adding a lock status that only package code or subclasses can set.
 */
package com.dordavo.octane;

public class TagLockOpResult extends TagOpResult {
  private LockResultStatus status;

  protected void setStatus(LockResultStatus status) {
    this.status = status;
  }

}
