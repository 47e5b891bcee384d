package com.garrobex.sionfclib.jmy600;

import com.garrobex.sionfclib.BasicTag;
import com.garrobex.sionfclib.BasicTagInterface;

/** ISO 15693 (I-CODE SLIX) card: 28 blocks of 4 bytes. */
public class Tag15693 extends BasicTag {
    public Tag15693(BasicTagInterface tagInterface) {
        super(tagInterface);
        blockOffset = 4;
        blockSize = 4;
        blockNumber = 28;
        readStartBlock = 0;
        writeLength = 0;
    }
}
