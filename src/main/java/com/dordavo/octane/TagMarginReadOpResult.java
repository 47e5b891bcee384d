/*
 * Result of a margin read, adding a MarginReadResult that only package code or subclasses can set.
 */
package com.dordavo.octane;

public class TagMarginReadOpResult extends TagOpResult {
  private MarginReadResult result;

  protected void setResult(MarginReadResult result) {
    this.result = result;
  }


}
