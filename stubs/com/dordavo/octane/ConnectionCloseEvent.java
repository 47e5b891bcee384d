// Stand-in for the Octane SDK's ConnectionCloseEvent (the event carries nothing the callers read).
package com.dordavo.octane;

public class ConnectionCloseEvent {
}
