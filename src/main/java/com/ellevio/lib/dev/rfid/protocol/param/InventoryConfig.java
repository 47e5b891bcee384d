/*
 * Splits a 16-bit inventory configuration word into a 6-bit mode, an 8-bit count and single flags
 * at bits 14 and 15.
 */
package com.ellevio.lib.dev.rfid.protocol.param;

/**
 * @encguide Inventory Configuration
 */
public class InventoryConfig {
    private int mode;
    private int count;
    private boolean bit14Flag;
    private boolean bit15Flag;

    public InventoryConfig() {
        unpack(0x0001);
    }

    /**
     * For example, 0x8041 gives mode 1, count 1, bit14Flag false and bit15Flag true.
     */
    public void unpack(int value) {
        mode = value & 0x003F;
        count = (value >> 6) & 0x00FF;
        bit14Flag = ((value >> 14) & 0x0001) > 0;
        bit15Flag = ((value >> 15) & 0x0001) > 0;
    }
}
