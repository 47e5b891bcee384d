/*
 * Result of a QT get-config operation. Its status is set only by package code or subclasses, while
 * its data profile and access range can be set by any caller.
 */
package com.dordavo.octane;

public class TagQtGetOpResult extends TagOpResult {
  private QtGetConfigResultStatus status;
  private QtDataProfile dataProfile;
  private QtAccessRange accessRange;

  //~--- methods --------------------------------------------------------------

  protected void setStatus(QtGetConfigResultStatus status) {
    this.status = status;
  }

  public void setDataProfile(QtDataProfile profile) {
    this.dataProfile = profile;
  }

  public void setAccessRange(QtAccessRange range) {
    this.accessRange = range;
  }
}
