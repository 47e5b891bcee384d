/*
 * A lock operation holding one lock state each for the two passwords and three memory banks, all
 * starting at None, plus its own TagData.
 */
package com.dordavo.octane;

public class TagLockOp extends TagOp {
  private TagLockState killPasswordLock = TagLockState.None;
  private TagLockState accessPasswordLock = TagLockState.None;
  private TagLockState epcBankLock = TagLockState.None;
  private TagLockState tidBankLock = TagLockState.None;
  private TagLockState userBankLock = TagLockState.None;
  private TagData data = new TagData();

}
