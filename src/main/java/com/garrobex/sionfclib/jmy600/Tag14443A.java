/*
 * Holds the fixed two-byte arrays ATQA_UID4, ATQA_UID7, SAK_UID4 and SAK_UID7. The protected
 * constructor passes a null tag interface to BasicTag.
 */
package com.garrobex.sionfclib.jmy600;

import com.garrobex.sionfclib.BasicTag;

public class Tag14443A extends BasicTag {

	public static final byte[] ATQA_UID4 = { (byte) 0x04, (byte) 0x00 };

	public static final byte[] ATQA_UID7 = { (byte) 0x02, (byte) 0x00 };

	public static final byte[] SAK_UID4 = { (byte) 0x44, (byte) 0x00 };

	public static final byte[] SAK_UID7 = { (byte) 0x44, (byte) 0x03 };

	protected Tag14443A() {
		super(null);
	}

}
