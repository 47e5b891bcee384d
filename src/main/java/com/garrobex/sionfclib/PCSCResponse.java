package com.garrobex.sionfclib;

/**
 * Constructs a PCSC response object and handles data associated with it. 
 *
 */
class PCSCResponse {
	private int statusWord;
	private byte data[];
	/**
	 * Construct a new PCSC response object with given response data. 
	 * @param respData
	 */
	public PCSCResponse(byte[] respData) {
		if(respData!=null) {
			// The status word is the last two bytes, high byte first. An array shorter than 2
			// bytes throws here.
			statusWord = (0xFF & respData[respData.length-2])<<8 | (0xFF & respData[respData.length-1]);
			// A 2-byte response leaves data null, not empty.
			if (respData.length > 2) {
				data = new byte[respData.length-2];
				System.arraycopy(respData, 0, data, 0, respData.length-2);
			}
		}
	}
	
	/**
	 * Get status word.
	 * @return status word
	 */
	public int getStatusWord() {
		return statusWord;
	}
	
	/**
	 * @return response data without the status word
	 */
	public byte[] getData() {
		return data;
	}
	
	/**
	 * Index order matters: describeStatus picks entries by position, and index 12 comes before 11
	 * in its switch.
	 */
	public final static String[] messages = {"Successful", "End of data reached before Le bytes (Le is greater than data length)","No Response from media (Time Out)",
	"Wrong APDU length", "Function not supported", "Block not authenticated (Security status not satisfied )", "Illegal block number (File not found)",
	"Wrong parameter (P1 or P2)", "Operation failed", "Wrong Le; SW2 encodes the exact number of available data bytes",
	"Key structure incorrect", "Key Number not valid", "Illegal block number"};
	
	/**
	 * Gets a textual description of the status. 
	 * @param sw status
	 * @return textual description of status.
	 */	
	public final static String describeStatus(int sw) {
		// Any 0x6Cxx word is matched before the switch, whatever SW2 holds.
		if((sw & 0xFF00)==0x6C00)
			return messages[9];
		switch (sw)
		{
			case 0x9000: return messages[0];
			case 0x6282: return messages[1];
			case 0x6400: return messages[2];
			case 0x6700: return messages[3];
			case 0x6A81: return messages[4];
			case 0x6982: return messages[5];
			case 0x6A82: return messages[6];
			case 0x6B00: return messages[7];
			case 0x6F00: return messages[8];

			case 0x6984: return messages[10];
			case 0x6581: return messages[12];
			case 0x6988: return messages[11];
			// Unknown status words give an empty string, not null.
			default:
				return "";
		}
	}

}
