package com.garrobex.sionfclib.jmy600;

import com.garrobex.sionfclib.BasicChip;
import com.garrobex.sionfclib.BasicTagInterface;
import com.garrobex.sionfclib.TagMifareUltralight;

public class TagUltralightJMY600 extends TagMifareUltralight{

	public TagUltralightJMY600(
			BasicTagInterface tagInterface) {
		super(tagInterface);
		blockOffset = 3;
		blockSize = 4;
		readStartBlock = 4;
		writeLength = 4;
		blockNumber = 15;
	}
	
	@Override
	public int getNextUserMemoryBlock(int iCurBlock)
	{
		BasicChip.logger.putt("TagUltralightJMY600.getNextUserMemoryBlock iCurBlock = %d lastReadBlock = %d\n", iCurBlock, lastReadBlock);
		// Steps four blocks per read; stops before lastReadBlock when set, and before
		// blockNumber (15), so from block 4 the sequence is 8, 12, then -1.
		int iNewBlockNumber = iCurBlock + 4;
		if ((lastReadBlock > 0) && (iNewBlockNumber >= lastReadBlock))
			return -1;
		if (iNewBlockNumber >= blockNumber)
			return -1;
		return iNewBlockNumber;
	}


}
