package com.garrobex.sionfclib;

import java.util.ArrayList;
import java.util.List;

/**
 * This class handles data for one sector of a classic mifare tag. 
 *
 */
public class MiffareSector {
	int sectorNumber;
	byte data[];
	
	/**
	 * Blocks are kept in the order added and the arrays are stored as given, not copied.
	 */
	List<byte[]> blocks;
	
	public MiffareSector(int sectorNumber)  {
		this.sectorNumber = sectorNumber;
		blocks = new ArrayList<byte[]>();
	}
	
	/**
	 * Add a block of data to this sector. 
	 * 
	 * @param b block data
	 */
	public void addBlock(byte b[]) {
		blocks.add(b);
	}
	
	/**
	 * Store a copy of the sector data.
	 * 
	 * @param data sector data
	 */
	public void setData(byte data[]) {
		// A null argument throws here, so it cannot clear the data.
		this.data = data.clone();
	}
	/**
	 * Return sector data.
	 */
	public byte[] getData() {
		// Returns the internal array, so callers can change the stored data; it is null until
		// setData is called.
		return this.data;
	}
	
	/** 
	 * Return a block of data from this sector.
	 * 
	 * @param i block index
	 * @return byte[] data, null if i is not below the number of blocks in the sector
	 */
	public byte[] getBlock(int i) {
		// A negative index is not rejected here and makes the list throw.
		if (i < blocks.size())
			return blocks.get(i);
		else
			return null;
	}
}
