/*
 * Lists the lock actions with integer codes from 0 to 4. A static block runs once at class load
 * and indexes every constant by its code.
 */
package com.dordavo.octane;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public enum TagLockState implements Serializable {
  Lock(0),
  Permalock(1),
  Permaunlock(2),
  Unlock(3),
  None(4);

  private static Map<Integer, TagLockState> codeLookup =
      new HashMap<Integer, TagLockState>();

  static {
    for (TagLockState state : TagLockState.values()) {
      codeLookup.put(state.code, state);
    }
  }

  private final int code;

  TagLockState(int code) {
    this.code = code;
  }
}
