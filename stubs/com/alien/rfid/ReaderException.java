// Stand-in for the Alien handheld RFID SDK (com.alien.rfid): reader error.
package com.alien.rfid;

public class ReaderException extends Exception {
    public ReaderException(String message) {
        super(message);
    }
}
