// Stand-in for the Alien handheld RFID SDK (com.alien.rfid): opens the built-in reader.
// The stand-in reader is absent after setAvailable(false); open() then fails as on a device without one.
package com.alien.rfid;

public class RFID {
    private static boolean available = true;

    public static void setAvailable(boolean value) {
        available = value;
    }

    public static RFIDReader open() throws ReaderException {
        if (!available) {
            throw new ReaderException("RFID module not found");
        }
        return new RFIDReader();
    }
}
