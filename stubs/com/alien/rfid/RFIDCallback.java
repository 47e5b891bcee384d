// Stand-in for the Alien handheld RFID SDK (com.alien.rfid): inventory callback.
package com.alien.rfid;

public interface RFIDCallback {
    void onTagRead(Tag tag);
}
