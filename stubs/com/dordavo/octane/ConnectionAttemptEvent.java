// Stand-in for the Octane SDK's ConnectionAttemptEvent (the event carries nothing the callers read).
package com.dordavo.octane;

public class ConnectionAttemptEvent {
}
