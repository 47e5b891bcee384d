// Stand-in for the ATID handheld library (com.ellevio.lib.dev.rfid.protocol.type): registers of the
// reader module's MAC, with their addresses.
package com.ellevio.lib.dev.rfid.protocol.type;

public enum MacRegister {
    MAC_VER(0x0000),
    HST_ANT_CYCLES(0x0700),
    HST_ANT_DESC_DWELL(0x0705),
    HST_ANT_DESC_RFPOWER(0x0706),
    HST_ANT_DESC_INV_CNT(0x0707),
    HST_QUERY_CFG(0x0900),
    HST_INV_CFG(0x0901),
    HST_INV_SEL(0x0902),
    HST_INV_ALG_PARM_0(0x0903),
    HST_INV_ALG_PARM_2(0x0905),
    HST_INV_EPC_MATCH_CFG(0x0911),
    HST_CMD(0xF000);

    private final short address;

    MacRegister(int address) {
        this.address = (short) address;
    }

    public short getAddress() {
        return address;
    }
}
