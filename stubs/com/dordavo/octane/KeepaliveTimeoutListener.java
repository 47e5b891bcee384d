// Stand-in for the Octane SDK's KeepaliveTimeoutListener: told when no keepalive came in time.
package com.dordavo.octane;

public interface KeepaliveTimeoutListener {
    void onKeepaliveTimeout();
}
