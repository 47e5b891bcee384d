/*
 * Maps each reader command to a one-byte opcode and a readable label, grouped into system, tag,
 * RF, antenna, auto-read, registry and misc operations. Each constant's constructor narrows the
 * int opcode to a byte and keeps the label. toString returns that label rather than the constant
 * name, so string concatenation and logging show the label while name() still gives the
 * identifier.
 */
package com.ellevio.lib.dev.rfid.protocol.packets.phychips;

public enum PR9200Command {
    // System Commands
    SetPowerControl(0x01, "Set Reader Power Control"),
    GetInfo(0x03, "Get Reader Information"),
    GetRegion(0x06, "Get Region"),
    SetRegion(0x07, "Set Region"),
    Reset(0x08, "Set System Reset"),

    // Tag Commands
    GetSelectParam(0x0B, "Get Type C A/I Select Parameters"),
    SetSelectParam(0x0C, "Set Type C A/I Select Parameters"),
    GetQueryParam(0x0D, "Get Type C A/I Query Related Parameters"),
    SetQueryParam(0x0E, "Set Type C A/I Query Related Parameters"),

    // RF Commands
    GetChannel(0x11, "Get Current RF Channel"),
    SetChannel(0x12, "Set Current RF Channel"),
    GetFreqParam(0x13, "Get FH and LBT Parameters"),
    SetFreqParam(0x14, "Set FH and LBT Parameters"),
    GetPower(0x15, "Get Tx Power Level"),
    SetPower(0x16, "Set Tx Power Level"),
    ContinueMode(0x17, "RF CW Signal Control"),

    // Antenna Commands
    SetAntenna(0x1B, "Set Antenna"),

    ReadTypeCUII(0x22, "Read Type C UII"),
    StartAutoRead(0x27, "Start Auto Read"),
    StopAutoRead(0x28, "Stop Auto Read"),
    ReadTypeCTagData(0x29, "Read Type C Tag Data"),
    GetFHT(0x30, "Get Frequency Hopping Table"),
    SetFHT(0x31, "Set Frequency Hopping Table"),
    GetModulation(0x32, "Get Modulration"),
    SetModulation(0x33, "Set Modulration"),
    GetAntiCollisionMode(0x34, "Get Anti-Collision Mode"),
    SetAntiCollisionMode(0x35, "Set Anti-Collision Mode"),
    StartAutoRead2(0x36, "Start Auto Read2"),
    StopAutoRead2(0x37, "Stop Auto Read2"),

    // Tag Commands
    WriteTypeCTagData(0x46, "Write Type C Tag Data"),
    BlockWriteTypeCTagData(0x47, "BlockWrite Type C Tag Data"),
    BlockEraseTypeCTagData(0x48, "BlockErase Type C Tag Data"),
    /**
     * Declaration order does not follow opcode order here (0x83 comes before 0x65 and 0x82), so
     * ordinal() cannot stand in for the opcode.
     */
    BlockPermalockTypeCTag(0x83, "BlockPermalock Type C Tag"),
    KillTypeCTag(0x65, "Kill/Recom Type C Tag"),
    LockTypeCTag(0x82, "Lock Type C Tag"),

    // Misc
    GetTemperature(0xB7, "Get Temperature"),
    GetRSSI(0xC5, "Get RSSI"),
    ScanRSSI(0xC6, "Scan RSSI"),

    // Registry Commands
    UpdateRegistry(0xD2, "Update Registry"),
    EraseRegistry(0xD3, "Erase Registry"),
    GetRegistryItem(0xD4, "Get Registry Item"),

    /**
     * 0xFF is stored as the byte -1.
     */
    CommandFailure(0xFF, "Command Failure"),
    ;

    /**
     * Holds the opcode as a signed byte, and only the constructor assigns it.
     */
    private byte code;

    private String description;

    private PR9200Command(int code, String description) {
        this.code = (byte) (code);
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
