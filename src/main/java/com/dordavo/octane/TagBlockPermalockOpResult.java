/*
 * Operation result subclass holding a BlockPermalockResult, which is set only through a protected
 * setter.
 */
package com.dordavo.octane;

public class TagBlockPermalockOpResult extends TagOpResult {
  private BlockPermalockResult permalockResult;

  protected void setPermalockResult(BlockPermalockResult value) {
    permalockResult = value;
  }
}
