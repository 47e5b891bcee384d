// Stand-in for the Octane SDK's callback for the results of tag operations.
package com.dordavo.octane;

public interface TagOpCompleteListener {
    void onTagOpComplete(DordavoReader reader, TagOpReport report);
}
