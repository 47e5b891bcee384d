/*
 * Decodes an inventory parameter word into three 4-bit fields and the bits from 12 upward, with
 * 0x40F4 as the default.
 */
package com.ellevio.lib.dev.rfid.protocol.param;

/**
 * @encguide Inventory Parameter
 */
public class InventoryParam {
    private int lowNibble;
    private int secondNibble;
    private int thirdNibble;
    private int upperByte;

    public InventoryParam() {
        unpack(0x40F4);
    }

    /**
     * For 0x40F4 the fields are low 4, second 15, third 0 and upper 4; upperByte masks bits 12 to
     * 19.
     */
    public void unpack(int value) {
        lowNibble = value & 0x0F;
        secondNibble = (value >> 4) & 0x0F;
        thirdNibble = (value >> 8) & 0x0F;
        upperByte = (value >> 12) & 0x0FF;
    }
}
