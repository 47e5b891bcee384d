/*
 * Lists write outcomes with codes 0 to 6 and indexes them by code in a static map at class load.
 */
package com.dordavo.octane;

import java.util.HashMap;
import java.util.Map;

public enum WriteResultStatus {
  Success(0),
  TagMemoryOverrunError(1),
  TagMemoryLockedError(2),
  InsufficientPower(3),
  NonspecificTagError(4),
  NoResponseFromTag(5),
  NonspecificReaderError(6);

  private static Map<Integer, WriteResultStatus> codeLookup =
      new HashMap<Integer, WriteResultStatus>();

  static {
    for (WriteResultStatus status : WriteResultStatus.values()) {
      codeLookup.put(status.code, status);
    }
  }

  private final int code;

  WriteResultStatus(int code) {
    this.code = code;
  }

  /**
   * Returns null for a code with no constant, such as 7, so callers must check the result before
   * use.
   */
  public static WriteResultStatus fromCode(int code) {
    return codeLookup.get(code);
  }
}
