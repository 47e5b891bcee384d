/*
 * Enumerates search modes with integer codes exposed through getValue. Code 4 is absent, so
 * ordinal() and getValue() differ for the last two constants: 4 versus 5, and 5 versus 6.
 */
package com.dordavo.octane;

import java.util.HashMap;
import java.util.Map;

public enum SearchMode {
  ReaderSelected (0),
  SingleTarget (1),
  DualTarget (2),
  TagFocus (3),
  SingleTargetReset (5),
  DualTargetBtoASelect (6);

  private static Map<Integer, SearchMode> modesByValue = new HashMap<Integer, SearchMode>();
  static {
    for (SearchMode mode : SearchMode.values()) {
      modesByValue.put(mode.value, mode);
    }
  }

  private final int value;

  SearchMode(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }
}
