/*
 * Stores tag memory as a list of 16-bit word values, parsed from hex and printed back as hex.
 * fromHexString builds one word from each group of four hex digits. toHexString,
 * toCompactHexString and toString print the words, and toLongValue packs up to two words into a
 * number.
 */
package com.dordavo.octane;

import java.util.ArrayList;
import java.util.List;

public class TagData {
  private List<Integer> wordValues = new ArrayList<Integer>();

  public static TagData fromHexString(String hexStr) throws OctaneSdkException {
    if (hexStr == null)
      throw new OctaneSdkException("Conversion failed. The hex string cannot be null.");

    hexStr = hexStr.replaceAll("[-\\s]", ""); // Remove spaces and dashes from string.

    // If the string isn't empty then prepare to build TagData.
    if (hexStr.length() > 0) {
      // Make sure all characters are valid.
      if (hexStr.replaceAll("[0-9a-fA-F -]", "").length() != 0){
        throw new OctaneSdkException("Conversion failed. Hex string contains invalid characters. (" + hexStr + ")");
      }

      // Pad hex string with zeros until it is divisible by 4
      while (hexStr.length() % 4 != 0) {
        // Short input is right-padded with zeros. For example, "12 34-5" strips to "12345", pads
        // to "12345000", and gives the words 0x1234 and 0x5000.
        hexStr += "0";
      }

      TagData tagData = new TagData();
      for(int i = 0; i < hexStr.length(); i += 4) {
        int val = Integer.parseInt(hexStr.substring(i, i + 4), 16);

        tagData.wordValues.add(val);
      }

      return tagData;
    }
    return new TagData();
  }

  public String toHexString() {
    String result = "";

    for (int val : wordValues) {
      String valStr = String.format("%04X", val);
      // %04X gives more than four digits only for values outside 0 to 0xFFFF. Only the last four
      // digits are kept, so -1 prints as FFFF.
      if (valStr.length() > 4) {
        valStr = valStr.substring(valStr.length() - 4);
      }
      result += valStr + " ";
    }

    return result.trim();
  }

  public String toCompactHexString() {
    return toHexString().replace(" ", "");
  }

  @Override
  public String toString() {
    return toHexString();
  }

  public long toLongValue() throws OctaneSdkException {

    if (wordValues.size() == 0) {
      return 0;
    }
    else if (wordValues.size() == 1) {
      return wordValues.get(0);
    }
    else if (wordValues.size() == 2) {
      // Two words pack high word first, so [0x1234, 0x5678] gives 0x12345678. More than two words
      // throws.
      return (((long) wordValues.get(0)) << 16) | ((long) wordValues.get(1));
    }
    else {
      throw new OctaneSdkException("Conversion failed. Data array should only contain up to 32-bits of data.");
    }
  }
}
