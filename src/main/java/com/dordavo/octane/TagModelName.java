/*
 * Maps each tag model constant to a 16-bit code, and a static block indexes every constant by that
 * code once at class load.
 */
package com.dordavo.octane;

import java.util.HashMap;
import java.util.Map;

public enum TagModelName {
  Other(0x0000),
  Monza4QT(0x1105),
  Monza4U(0x1104),
  Monza4E(0x110C),
  Monza4D(0x1100),
  Monza5(0x1130),
  Monza5U(0x1132),
  MonzaX_2K_Dura(0x1140),
  MonzaX_8K_Dura(0x1150),
  MonzaR6(0x1160),
  MonzaR6_P(0x1170),
  MonzaR6_A(0x1171),
  MonzaS6_C(0x1173);

  private static Map<Integer, TagModelName> codeLookup =
      new HashMap<Integer, TagModelName>();

  static {
    for (TagModelName model : TagModelName.values()) {
      codeLookup.put(model.code, model);
    }
  }

  /**
   * Returns Other rather than null for a code with no constant, so callers can switch on the
   * result directly.
   */
  public static TagModelName fromCode(int code) {
    TagModelName model = codeLookup.get(code);
    return (model == null) ? TagModelName.Other : model;
  }

  private final int code;

  TagModelName(int code) {
    this.code = code;
  }
}
