/*
 * Describes a sequence of tag operations with trigger settings, a stop-on-failure flag and a
 * target tag. The constructor gives each instance an id from a counter shared by all sequences,
 * then sets the defaults: one execution-count trigger, no stop on failure, Active state.
 */
package com.dordavo.octane;

import java.util.ArrayList;
import java.util.List;

public class TagOpSequence {
  private static int counter = 0;
  private SequenceTriggerType triggerType;
  private int sequenceId;
  private SequenceState state;
  private short triggerValue;
  private boolean stopOnFailure;
  private TargetTag targetTag = new TargetTag();
  private List<TagOp> operations = new ArrayList<TagOp>();
  private short opCount = 0;
  private short currentIndex = 0;

  public TagOpSequence() {
    reset();
  }

  private void reset() {
    nextSequenceId();
    this.triggerType = SequenceTriggerType.ExecutionCount;
    this.triggerValue = 1;
    this.stopOnFailure = false;
    this.state = SequenceState.Active;
  }

  private void nextSequenceId() {
    synchronized (this) {
      // Wraps from Integer.MAX_VALUE to 1, so ids stay positive instead of overflowing to a
      // negative value.
      if (counter == Integer.MAX_VALUE) {
        counter = 1;
      } else {
        counter++;
      }
      this.sequenceId = counter;
    }
  }
}
