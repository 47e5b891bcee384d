// Stand-in for the Octane SDK's callback for the reader closing the connection.
package com.dordavo.octane;

public interface ConnectionCloseListener {
    void onConnectionClose(DordavoReader reader, ConnectionCloseEvent e);
}
