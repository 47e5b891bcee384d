// Stand-in for the Alien handheld RFID SDK (com.alien.rfid): info items a reader reports.
package com.alien.rfid;

public enum RFIDInfo {
    HARDWARE_VER, FIRMWARE_VER, MODULE_ID
}
