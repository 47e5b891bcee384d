/*
 * Result of a kill operation, adding a kill status that only package code or subclasses can set.
 */
package com.dordavo.octane;

public class TagKillOpResult extends TagOpResult {
  private KillResultStatus status;

  protected void setStatus(KillResultStatus status) {
    this.status = status;
  }

}
