// Stand-in for the Octane SDK's callback for GPI port changes.
package com.dordavo.octane;

public interface GpiChangeListener {
    void onGpiChanged(DordavoReader reader, GpiEvent e);
}
