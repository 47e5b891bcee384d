package com.ellevio.lib.dev.rfid.protocol.param;

/**
 * @encguide Inventory Control
 */
public class InventoryControl {
    /**
     * Defaults to one cycle.
     */
    private int cycles = 1;
}
