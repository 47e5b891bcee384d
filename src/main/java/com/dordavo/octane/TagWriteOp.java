/*
 * Write operation holding two TagData objects, data and writeData, each starting empty.
 */
package com.dordavo.octane;

public class TagWriteOp extends TagOp {
  private TagData data = new TagData();
  private TagData writeData = new TagData();

}
