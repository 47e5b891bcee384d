/*
 * Turns a hex model number string into a model name, EPC and user memory sizes in bits, and a
 * security-feature flag. The string constructor splits off a four-character prefix and a
 * four-character model code, and looks the code up through TagModelName.fromCode. It fills the
 * fields from a fixed per-model table only when the prefix matches, and every other case keeps the
 * defaults that reset() writes.
 */
package com.dordavo.octane;

public class TagModelDetails {
  private TagModelName modelName;
  private short epcBits;
  private short userMemoryBits;
  private boolean hasSecurityFeature;

  protected TagModelDetails() {
    reset();
  }

  protected TagModelDetails(String modelNumber) {
    // The string needs at least eight characters or substring throws, and anything past the eighth
    // is ignored; upper-casing lets a lower-case prefix still match.
    String mfgId = modelNumber.substring(0, 4).toUpperCase();
    String tagModelBytes = modelNumber.substring(4, 8).toUpperCase();
    // The code is parsed as hex, so a non-hex character throws NumberFormatException, and an
    // unknown code comes back as Other, never null.
    TagModelName modelName =
        TagModelName.fromCode(Integer.parseInt(tagModelBytes, 16));

    reset();

    // For example "e2801105" gives prefix "E280" and code 0x1105, which lands in the Monza4QT
    // case: 128 EPC bits, 512 user bits and a security feature.
    if (mfgId.equals("E280")) {
      switch (modelName) {
        case Monza4QT:
          this.modelName = TagModelName.Monza4QT;
          this.epcBits = 128;
          this.userMemoryBits = 512;
          this.hasSecurityFeature = true;
          break;

        case Monza4U:
          this.modelName = TagModelName.Monza4U;
          this.epcBits = 128;
          this.userMemoryBits = 512;
          this.hasSecurityFeature = false;
          break;

        case Monza4E:
          this.modelName = TagModelName.Monza4E;
          this.epcBits = 496;
          this.userMemoryBits = 128;
          this.hasSecurityFeature = false;
          break;

        case Monza4D:
          this.modelName = TagModelName.Monza4D;
          this.epcBits = 128;
          this.userMemoryBits = 32;
          this.hasSecurityFeature = false;
          break;

        case Monza5:
          this.modelName = TagModelName.Monza5;
          this.epcBits = 128;
          this.userMemoryBits = 0;
          this.hasSecurityFeature = false;
          break;

        case Monza5U:
          this.modelName = TagModelName.Monza5U;
          this.epcBits = 128;
          this.userMemoryBits = 32;
          this.hasSecurityFeature = false;
          break;

        case MonzaX_2K_Dura:
          this.modelName = TagModelName.MonzaX_2K_Dura;
          this.epcBits = 128;
          this.userMemoryBits = 2176;
          this.hasSecurityFeature = true;
          break;

        case MonzaX_8K_Dura:
          this.modelName = TagModelName.MonzaX_8K_Dura;
          this.epcBits = 128;
          this.userMemoryBits = 8192;
          this.hasSecurityFeature = true;
          break;

        case MonzaR6:
          this.modelName = TagModelName.MonzaR6;
          this.epcBits = 96;
          this.userMemoryBits = 0;
          this.hasSecurityFeature = false;
          break;

        case MonzaR6_P:
          this.modelName = TagModelName.MonzaR6_P;
          this.epcBits = 0;
          this.userMemoryBits = 0;
          this.hasSecurityFeature = false;
          break;

        case MonzaS6_C:
          this.modelName = TagModelName.MonzaS6_C;
          this.epcBits = 96;
          this.userMemoryBits = 32;
          this.hasSecurityFeature = false;
          break;

        case MonzaR6_A:
          this.modelName = TagModelName.MonzaR6_A;
          this.epcBits = 96;
          this.userMemoryBits = 0;
          this.hasSecurityFeature = false;
          break;

        // Reached for Other, which fromCode gives for any unknown code, and writes the same values
        // as reset().
        default:
          this.modelName = TagModelName.Other;
          this.epcBits = 0;
          this.userMemoryBits = 0;
          this.hasSecurityFeature = false;
          break;
      }
    }
  }

  private void reset() {
    this.modelName = TagModelName.Other;
    this.epcBits = 0;
    this.userMemoryBits = 0;
    this.hasSecurityFeature = false;
  }
}
