package com.garrobex.sionfclib;

/**
 * PCSC command data structure.
 *
 */

class PCSCCommand {
	public byte cla,ins,p1,p2;
	private int dataLength;
	public byte[] data;
	public short le;
	
	/**
	 * Construct and initialize a new command object.
	 */
	public PCSCCommand() {
		// Fields are zero by default, so this sets nothing new; cla, ins and p2 also start at 0.
		p1 = 0; le = 0;
	}
	
	/**
	 * Sets the data length.
	 * 
	 * @param dataLength
	 */	
	public void setDataLength(int dataLength) {
		this.dataLength = dataLength;
	}
	
	/**
	 * Returns the data length.
	 * @return int data length
	 */
	public int getDataLength() {
		return dataLength;
	}
	
	/**
	 * Set data 
	 * @param data
	 */
	public void setData(byte[] data) {
		// A null argument leaves the earlier data in place instead of clearing it.
		if (data != null)
			this.data = data.clone();
	}
	
	/**
	 * Get a Binary representation of this command object, suitable for sending to a PCSC enabled reader.
	 * 
	 * @return byte[] Binary representation of this command object. 
	 */
	public byte[] toBytes() {
		// Whatever setDataLength stored is overwritten here; the length always comes from data.
		this.dataLength = 0;
		if(this.data!=null)
			this.dataLength = this.data.length;
		// Layout: cla, a 4-byte little-endian length, ins, p1, p2, a 2-byte little-endian le, then
		// the data. For example, 3 data bytes give a 13-byte frame with bytes 1 to 4 equal to
		// 3,0,0,0.
		byte[] cmdData = new byte[dataLength+10];
		
		cmdData[0] = cla;
		cmdData[1] = (byte)(0xFF & (dataLength));
		cmdData[2] = (byte)(0xFF & (dataLength >> 8));
		cmdData[3] = (byte)(0xFF & (dataLength >> 16));
		cmdData[4] = (byte)(0xFF & (dataLength >> 24));
		cmdData[5] = ins;
		cmdData[6] = p1;
		cmdData[7] = p2;
		cmdData[8] = (byte)(0xFF & le);
		cmdData[9] = (byte)(0xFF & (le>>8));

		if(dataLength > 0)
			System.arraycopy(this.data, 0, cmdData, 10, dataLength);

		return cmdData;
	}
}
