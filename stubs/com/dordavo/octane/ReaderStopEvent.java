// Stand-in for the Octane SDK's ReaderStopEvent (the event carries nothing the callers read).
package com.dordavo.octane;

public class ReaderStopEvent {
}
