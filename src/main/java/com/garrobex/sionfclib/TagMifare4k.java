/*
 * Extends the 1K handling to a 256-block card. totalBlocks is raised as well, so setups that reset
 * blockNumber restore 256, not 64.
 */
package com.garrobex.sionfclib;

public class TagMifare4k extends TagMifare1k{


    public TagMifare4k(BasicTagInterface ti) {
        super(ti);
        blockOffset = 2;
        blockSize = 16;
        blockNumber = 256;
        totalBlocks = 256;
    }

    @Override
    public boolean isMultiBlock() {
        return true;
    }

    @Override
    public int getInitialBlock() {
        return 4;
    }
}
