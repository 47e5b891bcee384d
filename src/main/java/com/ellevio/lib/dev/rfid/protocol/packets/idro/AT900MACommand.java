/*
 * Lists the reader's command set, each constant pairing a one-character wire code with a readable
 * description. toString returns the description, not the character code.
 */
package com.ellevio.lib.dev.rfid.protocol.packets.idro;

public enum AT900MACommand {

    SetProperty('x', "Set Property"),
    GetProperty('y', "Get Property"),
    Inventory6bMulti('b', "Inventory 6B Multi"),
    Inventory6bSingle('a', "Inventory 6B Single"),
    Inventory6cMulti('f', "Inventory 6C Multi"),
    Inventory6cSingle('e', "Inventory 6C Single"),
    Inventory6cSelect('d', "Inventory 6C Selection"),
    InventoryRailMulti('R', "Inventory Rail Multi"),
    InventoryAnyMulti('k', "Inventory Any Multi"),
    InventoryAnyExSingle('K', "Inventory Any Ex Single"),
    ReadMemory6c('r', "Read Memory 6C"),
    ReadMemory6b('c', "Read Memory 6B"),
    WriteMemory('w', "Write Memory"),
    WriteMemory6b('C', "Write Memory 6B"),
    Lock('l', "Lock Tag"),
    Stop('3', "Stop Operation");

    /**
     * Codes differ by letter case: InventoryAnyMulti is 'k' while InventoryAnyExSingle is 'K', and
     * ReadMemory6b is 'c' while WriteMemory6b is 'C'. Any lookup by code must therefore compare
     * case-sensitively.
     */
    private char code;

    private String description;

    private AT900MACommand(char code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override public String toString() {
        return description;
    }

}
