// Stand-in for the Octane SDK's KeepaliveEvent (the event carries nothing the callers read).
package com.dordavo.octane;

public class KeepaliveEvent {
}
