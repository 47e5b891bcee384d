/*
 * Two-value trigger enum with codes 0 and 1. A static block runs once when the class loads and
 * fills a private map from each integer code back to its constant.
 */
package com.dordavo.octane;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * SequenceTriggerType enum.
 */
public enum SequenceTriggerType implements Serializable {
  /**
   * SequenceTriggerType None.
   */
  None (0),

  /**
   * SequenceTriggerType ExecutionCount.
   */
  ExecutionCount (1);

  private static Map<Integer, SequenceTriggerType> typesByValue = new HashMap<Integer, SequenceTriggerType>();
  static {
    for (SequenceTriggerType type : SequenceTriggerType.values()) {
      typesByValue.put(type.value, type);
    }
  }

  private final int value;

  SequenceTriggerType(int value) {
    this.value = value;
  }
}
