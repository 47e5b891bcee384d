// Stand-in for the Octane SDK's BufferOverflowEvent (the event carries nothing the callers read).
package com.dordavo.octane;

public class BufferOverflowEvent {
}
