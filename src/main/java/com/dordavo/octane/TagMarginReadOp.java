/*
 * A margin read operation that carries its own TagData, created empty for each instance.
 */
package com.dordavo.octane;

public class TagMarginReadOp extends TagOp {
  private TagData data = new TagData();

}
