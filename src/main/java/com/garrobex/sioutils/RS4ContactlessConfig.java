/*
 * A serializable holder for nine on/off card-technology switches, all false until a setter runs.
 * Each switch has two accessor pairs that read and write the same field: numbered
 * getFlagN/setFlagN and named isX/setX. Either pair can be used, and a value set through one is
 * read back through the other. The constructor only writes a debug log line.
 */
package com.garrobex.sioutils;

import android.util.Log;

import java.io.Serializable;

public class RS4ContactlessConfig implements Serializable {
	/**
	 * Instance field initializers run before the constructor body, so logTag already holds "RS4"
	 * when it is logged here, even though it is declared below.
	 */
	public RS4ContactlessConfig () { 
		Log.d(logTag, "RS4ContactlessConfig");
	}
	/**
	 * The field is neither static nor transient, so it is serialized along with the flags.
	 */
	String logTag = "RS4";															// debug tag for this class
	
	private boolean iso14443a;
	private boolean iso14443b;
	private boolean felica;
	private boolean iclass14443b;
	private boolean iclass15693;
	private boolean iso15693;
	private boolean prox;
	private boolean ble;
	private boolean configCards;
	
	
	/**
	 * The numbers follow field order: Flag1 iso14443a, Flag2 iso14443b, Flag3 felica, Flag4
	 * iclass14443b, Flag5 iclass15693, Flag6 iso15693, Flag7 prox, Flag8 ble, Flag9 configCards.
	 * For example, setFlag3(true) makes isFelica() return true.
	 */
	public boolean getFlag1() {
		return iso14443a;
	}

	public void setFlag1(boolean flag) {
		this.iso14443a = flag;
	}
	
	public boolean getFlag2() {
		return iso14443b;
	}

	public void setFlag2(boolean flag) {
		this.iso14443b = flag;
	}
	
	public boolean getFlag3() {
		return felica;
	}

	public void setFlag3(boolean flag) {
		this.felica = flag;
	}
	
	public boolean getFlag4() {
		return iclass14443b;
	}

	public void setFlag4(boolean flag) {
		this.iclass14443b = flag;
	}
	
	public boolean getFlag5() {
		return iclass15693;
	}

	public void setFlag5(boolean flag) {
		this.iclass15693 = flag;
	}
	
	public boolean getFlag6() {
		return iso15693;
	}

	public void setFlag6(boolean flag) {
		this.iso15693 = flag;
	}
	
	public boolean getFlag7() {
		return prox;
	}

	public void setFlag7(boolean flag) {
		this.prox = flag;
	}
	
	public boolean getFlag8() {
		return ble;
	}

	public void setFlag8(boolean flag) {
		this.ble = flag;
	}
	
	public boolean getFlag9() {
		return configCards;
	}

	public void setFlag9(boolean flag) {
		this.configCards = flag;
	}

	// Named card types over the flags, in the order the settings screen lists them.
	public boolean isIso14443a() { return iso14443a; }
	public void setIso14443a(boolean flag) { this.iso14443a = flag; }
	public boolean isIso14443b() { return iso14443b; }
	public void setIso14443b(boolean flag) { this.iso14443b = flag; }
	public boolean isFelica() { return felica; }
	public void setFelica(boolean flag) { this.felica = flag; }
	public boolean isIclass14443b() { return iclass14443b; }
	public void setIclass14443b(boolean flag) { this.iclass14443b = flag; }
	public boolean isIclass15693() { return iclass15693; }
	public void setIclass15693(boolean flag) { this.iclass15693 = flag; }
	public boolean isIso15693() { return iso15693; }
	public void setIso15693(boolean flag) { this.iso15693 = flag; }
	public boolean isProx() { return prox; }
	public void setProx(boolean flag) { this.prox = flag; }
	public boolean isBle() { return ble; }
	public void setBle(boolean flag) { this.ble = flag; }
	public boolean isConfigCards() { return configCards; }
	public void setConfigCards(boolean flag) { this.configCards = flag; }
}
