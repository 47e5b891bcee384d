package com.garrobex.sioutils;

import android.util.Log;

import java.io.Serializable;

/**
 * Serializable holder for nine contactless card-type switches. Every flag starts false until a
 * setter runs.
 */
public class RS4ContactlessConfig implements Serializable {
	/**
	 * Field initializers run before the constructor body, so logTag is already set when this logs.
	 */
	public RS4ContactlessConfig () { 
		Log.d(logTag, "RS4ContactlessConfig");
	}
	/**
	 * logTag is an instance field, not static or transient, so it is serialized along with the
	 * flags.
	 */
	String logTag = "RS4";															// debug tag for this class
	
	private boolean flag1;
	private boolean flag2;
	private boolean flag3;
	private boolean flag4;
	private boolean flag5;
	private boolean flag6;
	private boolean flag7;
	private boolean flag8;
	private boolean flag9;
	
	
	/**
	 * The numbered accessors share fields with the named ones below: flag1 is ISO 14443A through
	 * flag9 config cards. setFlag1 and setIso14443a write the same value, so keep both mappings in
	 * step.
	 */
	public boolean getFlag1() {
		return flag1;
	}

	public void setFlag1(boolean flag) {
		this.flag1 = flag;
	}
	
	public boolean getFlag2() {
		return flag2;
	}

	public void setFlag2(boolean flag) {
		this.flag2 = flag;
	}
	
	public boolean getFlag3() {
		return flag3;
	}

	public void setFlag3(boolean flag) {
		this.flag3 = flag;
	}
	
	public boolean getFlag4() {
		return flag4;
	}

	public void setFlag4(boolean flag) {
		this.flag4 = flag;
	}
	
	public boolean getFlag5() {
		return flag5;
	}

	public void setFlag5(boolean flag) {
		this.flag5 = flag;
	}
	
	public boolean getFlag6() {
		return flag6;
	}

	public void setFlag6(boolean flag) {
		this.flag6 = flag;
	}
	
	public boolean getFlag7() {
		return flag7;
	}

	public void setFlag7(boolean flag) {
		this.flag7 = flag;
	}
	
	public boolean getFlag8() {
		return flag8;
	}

	public void setFlag8(boolean flag) {
		this.flag8 = flag;
	}
	
	public boolean getFlag9() {
		return flag9;
	}

	public void setFlag9(boolean flag) {
		this.flag9 = flag;
	}

	// Named card types over the flags, in the order the settings screen lists them.
	public boolean isIso14443a() { return flag1; }
	public void setIso14443a(boolean flag) { this.flag1 = flag; }
	public boolean isIso14443b() { return flag2; }
	public void setIso14443b(boolean flag) { this.flag2 = flag; }
	public boolean isFelica() { return flag3; }
	public void setFelica(boolean flag) { this.flag3 = flag; }
	public boolean isIclass14443b() { return flag4; }
	public void setIclass14443b(boolean flag) { this.flag4 = flag; }
	public boolean isIclass15693() { return flag5; }
	public void setIclass15693(boolean flag) { this.flag5 = flag; }
	public boolean isIso15693() { return flag6; }
	public void setIso15693(boolean flag) { this.flag6 = flag; }
	public boolean isProx() { return flag7; }
	public void setProx(boolean flag) { this.flag7 = flag; }
	public boolean isBle() { return flag8; }
	public void setBle(boolean flag) { this.flag8 = flag; }
	public boolean isConfigCards() { return flag9; }
	public void setConfigCards(boolean flag) { this.flag9 = flag; }
}
