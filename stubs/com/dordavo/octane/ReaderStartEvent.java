// Stand-in for the Octane SDK's ReaderStartEvent (the event carries nothing the callers read).
package com.dordavo.octane;

public class ReaderStartEvent {
}
