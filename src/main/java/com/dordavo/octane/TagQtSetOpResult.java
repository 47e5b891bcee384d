/*
 * Result of a QT set-config operation, adding a status that only package code or subclasses set.
 */
package com.dordavo.octane;

public class TagQtSetOpResult extends TagOpResult {
  private QtSetConfigResultStatus status;

  //~--- methods --------------------------------------------------------------

  protected void setStatus(QtSetConfigResultStatus status) {
    this.status = status;
  }

}
