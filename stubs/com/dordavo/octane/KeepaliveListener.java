// Stand-in for the Octane SDK's callback for keepalives from the reader.
package com.dordavo.octane;

public interface KeepaliveListener {
    void onKeepalive(DordavoReader reader, KeepaliveEvent e);
}
