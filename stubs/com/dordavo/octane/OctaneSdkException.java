// Stand-in for the Octane SDK's checked exception (com.dordavo.octane, not in the tree).
package com.dordavo.octane;

public class OctaneSdkException extends Exception {
    public OctaneSdkException(String message) {
        super(message);
    }
}
