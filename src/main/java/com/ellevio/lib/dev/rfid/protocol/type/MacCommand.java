/*
 * Lists MAC command codes from 0x00 to 0x2D and maps raw values back to constants. Constants are
 * declared in ascending code order with no gaps, reserved slots included, so each constant's
 * ordinal() equals its code. fromCode still finds the match by scanning values() and comparing low
 * bytes.
 */
package com.ellevio.lib.dev.rfid.protocol.type;

public enum MacCommand {

    CMD_NONE                                ( 0x00 ),
    CMD_NV_MEM_UPDATE                       ( 0x01 ),
    CMD_WROEM                               ( 0x02 ),
    CMD_RDOEM                               ( 0x03 ),
    CMD_ENGTEST                             ( 0x04 ),
    CMD_MBPRDREG                            ( 0x05 ),
    CMD_MBPWRREG                            ( 0x06 ),
    /**
     * Reserved codes have their own constants, so fromCode(0x07) returns CMD_RESERVED_07 rather
     * than CMD_NONE.
     */
    CMD_RESERVED_07                         ( 0x07 ),
    CMD_RESERVED_08                         ( 0x08 ),
    CMD_RESERVED_09                         ( 0x09 ),
    CMD_RESERVED_0A                         ( 0x0A ),
    CMD_RESERVED_0B                         ( 0x0B ),

    CMD_RDGPIO                              ( 0x0C ),
    CMD_WRGPIO                              ( 0x0D ),
    CMD_CFGGPIO                             ( 0x0E ),

    CMD_18K6CINV                            ( 0x0F ),
    CMD_18K6CREAD                           ( 0x10 ),
    CMD_18K6CWRITE                          ( 0x11 ),
    CMD_18K6CLOCK                           ( 0x12 ),
    CMD_18K6CKILL                           ( 0x13 ),

    CMD_SETPWRMGMTCFG                       ( 0x14 ),
    CMD_CLRERR                              ( 0x15 ),
    CMD_RESERVED_16                         ( 0x16 ),

    CMD_CWON                                ( 0x17 ),
    CMD_CWOFF                               ( 0x18 ),
    CMD_UPDATELINKPROFILE                   ( 0x19 ),
    CMD_RESERVED_1A                         ( 0x1A ),
    CMD_CALIBRATE_GG                        ( 0x1B ),

    CMD_LPROF_RDXCVRREG                     ( 0x1C ),
    CMD_LPROF_WRXCVRREG                     ( 0x1D ),

    CMD_18K6CBLOCKERASE                     ( 0x1E ),
    CMD_18K6CBLOCKWRITE                     ( 0x1F ),
    CMD_POP_SPURWATABLE                     ( 0x20 ),
    CMD_UPDATESENSORCOEFF                   ( 0x21 ),
    CMD_TX_RANDOM_DATA                      ( 0x22 ),
    CMD_18K6CQT                             ( 0x23 ),

    CMD_CALIBRATE_DC_OFFSET                 ( 0x24 ),
    CMD_OEM_STRING_READ                     ( 0x25 ),
    CMD_OEM_STRING_WRITE                    ( 0x26 ),
    CMD_SET_FREQUENCY                       ( 0x27 ),
    CMD_FLUSH_OEM                           ( 0x28 ),
    CMD_KEY_GEN                             ( 0x29 ),
    CMD_FORMAT_OEM                          ( 0x2A ),
    CMD_CALIBRATE_LBT_RSSI                  ( 0x2B ),
    CMD_CALIBRATE_PA_BIAS                   ( 0x2C ),
    CMD_INJECT_RANDOM_TX                    ( 0x2D ),
    ;

    /**
     * Every code is below 0x80, so the signed byte equals the unsigned value.
     */
    private final byte code;

    private MacCommand(int code) {
        this.code = (byte) code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * The argument is narrowed to a byte first, so only its low eight bits count: 0x10F resolves
     * to CMD_18K6CINV and 0x100 to CMD_NONE.
     */
    static public MacCommand fromCode(int code) {
        for (MacCommand command : values()) {
            if (command.getCode() == (byte)code) {
                return command;
            }
        }

        // Any unmatched code, such as 0x2E, also returns CMD_NONE, so the result cannot tell an
        // unknown code from a real 0x00.
        return CMD_NONE;
    }
}
