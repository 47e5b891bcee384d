// Stand-in for the ATID handheld library (com.ellevio.lib.dev.rfid.type): result of a reader operation.
package com.ellevio.lib.dev.rfid.type;

public enum ResultCode {
    NoError, InvalidInstance, Busy, InvalidResponse, OperationFailed, CommandFormatError,
    MemoryOverrun, MemoryLocked, InsufficientPower, NonSpecificError, HandleMismatch, CRCError,
    NoTagReply, InvalidPassword, ZeroKillPassword, TagLost, ReadCountInvalid, OutOfRetries
}
