/*
 * Enumerates three report modes, each with a fixed integer code. The static block indexes every
 * constant by that code in a private map.
 */
package com.dordavo.octane;

import java.util.HashMap;
import java.util.Map;

public enum ReportMode {
  WaitForQuery (0),
  Individual (1),
  BatchAfterStop (2);

  private static Map<Integer, ReportMode> modesByValue = new HashMap<Integer, ReportMode>();
  static {
    for (ReportMode value : ReportMode.values()) {
      modesByValue.put(value.value, value);
    }
  }

  private final int value;

  ReportMode(int value) {
    this.value = value;
  }
}
