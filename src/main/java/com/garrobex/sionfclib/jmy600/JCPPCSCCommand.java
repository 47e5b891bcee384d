package com.garrobex.sionfclib.jmy600;

/**
 * The length field holds the full encoded command length, header included, and not only the data
 * length.
 */
public class JCPPCSCCommand {
	protected int length;

	protected byte instruction;

	protected byte[] data;

	/**
	 * Sets data length
	 * 
	 * @param length
	 */
	public void setLength(int length) {
		this.length = length;
	}

	/**
	 * 
	 * @return data length
	 */
	public int getLength() {
		return this.length;
	}

	/**
	 * Puts a copy of data into UART command buffer
	 * 
	 * @param data
	 */
	public void setData(byte[] data) {
		// A null argument keeps the data already stored.
		if (data != null)
			this.data = data.clone();
	}
}
