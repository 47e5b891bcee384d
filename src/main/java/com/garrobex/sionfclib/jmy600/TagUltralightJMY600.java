package com.garrobex.sionfclib.jmy600;

import com.garrobex.sionfclib.BasicChip;
import com.garrobex.sionfclib.BasicTagInterface;
import com.garrobex.sionfclib.TagMifareUltralight;

public class TagUltralightJMY600 extends TagMifareUltralight{

	public TagUltralightJMY600(
			BasicTagInterface tagInterface) {
		super(tagInterface);
		m_iBlockOffset = 3;
		m_iBlockSize = 4;
		m_iReadStartBlock = 4;
		m_iWriteLength = 4;
		m_iBlockNumber = 15;
	}
	
	@Override
	public int getNextUserMemoryBlock(int iCurBlock)
	{
		BasicChip.logger.putt("TagUltralightJMY600.getNextUserMemoryBlock iCurBlock = %d m_iLastReadBlock = %d\n", iCurBlock, m_iLastReadBlock);
		// Steps four blocks per read; stops before m_iLastReadBlock when set, and before
		// m_iBlockNumber (15), so from block 4 the sequence is 8, 12, then -1.
		int iNewBlockNumber = iCurBlock + 4;
		if ((m_iLastReadBlock > 0) && (iNewBlockNumber >= m_iLastReadBlock))
			return -1;
		if (iNewBlockNumber >= m_iBlockNumber)
			return -1;
		return iNewBlockNumber;
	}


}
