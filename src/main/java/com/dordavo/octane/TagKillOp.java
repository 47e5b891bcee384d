/*
 * A kill operation that carries its own TagData, created empty for each instance.
 */
package com.dordavo.octane;

public class TagKillOp extends TagOp {
  private TagData data = new TagData();

}
