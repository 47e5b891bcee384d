/*
 * Lists the ways two filters can combine, and each constant holds a fixed integer code.
 */
package com.dordavo.octane;

public enum TagFilterMode {
  None(0),
  OnlyFilter1(1),
  OnlyFilter2(2),
  Filter1AndFilter2(3),
  Filter1OrFilter2(4);

  private final int code;

  TagFilterMode(int code) {
    this.code = code;
  }
}
