// Stand-in for the ATID handheld library (com.ellevio.lib.dev.rfid.type): what the reader is doing.
package com.ellevio.lib.dev.rfid.type;

public enum ActionState {
    Stop, Inventory6cMulti, Inventory6cSingle, ReadMemory6c, WriteMemory6c, Lock, Kill, BlockErase, BlockWrite
}
