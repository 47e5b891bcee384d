/*
 * Lists the reader's property identifiers, each constant pairing a one-character code with a
 * readable description. Unknown uses a space character, and toString returns the description.
 */
package com.ellevio.lib.dev.rfid.protocol.packets.idro;

public enum AT900MAPropertyCode {

    Unknown(' ', "Unknown"),
    Action('A', "Action"),
    Tag('T', "Tag"),
    Result('C', "Result"),
    Rssi('R', "RSSI"),
    Save('a', "Save"),
    Buzzer('b', "Buzzer"),
    Default('d', "Default"),
    ContinuousMode('c', "Continuous Mode"),
    AntennaStatus('e', "Antenna Status"),
    GlobalBand('f', "Global Band"),
    AntennaSwitchingCount('k', "Antenna Switching Count"),
    PacketOption('i', "Packet Option"),
    AntennaSwitchingTime('j', "Antenna Switching Time"),
    PowerIdleTime('0', "Power Idle Time"),
    PowerGain('p', "Power Gain"),
    Version('v', "Version"),
    AccessPassword('w', "Access Password"),
    ReaderMode('x', "Reader Mode"),
    AutoCommand('y', "Auto Command"),
    MaskBank('9', "Mask Bank"),
    MaskOffset(';', "Mask Offset"),
    MaskAction('8', "Mask Action"),
    MaskTarget('s', "Mask Target"),
    LbtChannel('B', "LBT Channel");

    /**
     * Codes differ by letter case: Action is 'A' while Save is 'a', Result is 'C' while
     * ContinuousMode is 'c', and LbtChannel is 'B' while Buzzer is 'b'. A lookup by code must
     * therefore compare case-sensitively.
     */
    private char code;

    private String description;

    private AT900MAPropertyCode(char code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override public String toString() {
        return description;
    }

}
