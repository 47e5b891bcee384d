// Stand-in for the Alien handheld RFID SDK (com.alien.rfid): one tag read from the field.
package com.alien.rfid;

public class Tag {
    private final String epc;

    public Tag(String epc) {
        this.epc = epc;
    }

    public String getEPC() {
        return epc;
    }
}
