/*
 * Two-state enum with integer codes 0 and 1. A static block runs once at class initialization and
 * fills a private map from each code back to its constant.
 */
package com.dordavo.octane;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * SequenceState enum.
 */
public enum SequenceState implements Serializable {
  /**
   * SequenceState disabled.
   */
  Disabled (0),

  /**
   * SequenceState active.
   */
  Active (1);

  private static Map<Integer, SequenceState> statesByValue = new HashMap<Integer, SequenceState>();
  static {
    for (SequenceState state : SequenceState.values()) {
      statesByValue.put(state.value, state);
    }
  }

  private final int value;

  SequenceState(int value) {
    this.value = value;
  }
}
