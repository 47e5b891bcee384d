/*
 * Declares the operations a scanner object offers to the rest of the program: feeding it bytes
 * read from the device, configuring it, batch and constant-read control, RFID tag reading, writing
 * and locking, NDEF writing, contactless configuration, and connection lifecycle.
 */
package com.garrobex.scanners;

import com.garrobex.sioutils.RS4ContactlessConfig;

import java.util.ArrayList;
import org.apache.http.util.ByteArrayBuffer;

public interface ScannerCommands {

	void attach(ByteArrayBuffer baRead);
	void attach_with_characteristic(ByteArrayBuffer baRead);
	String getDeviceAddr();
	int getScannerType();
    void Logging(boolean bOk, String strDate);
	void StartConfig(ScannerParams scanner_params);
	void startConfig();
	void StartRfidSearchTag(ScannerParams scanner_params);
	void TimeoutWriteEPC();
	void BlueSnapSetup(String strCMD, String strSSID, boolean bDataMode, boolean bAPISetup);
	int getStartByte();
	int getActionByte();
	void setStartByte(int iStartByte);
	void setActionByte(int iActionByte);
	ArrayList<String> getBatchBarcodes();
	void startBatch();
	void startDisconnect();
	/**
	 * ScanfobScanner's public setShowBatt takes no argument and reads scan_params.show_batt
	 * instead.
	 */
	void setShowBatt(boolean show_batt);

	void clearCache();
	void notifyConnection(int iState);
	void releaseResource();

	void setPostingData(boolean bPostingData);
    ByteArrayBuffer getDataArray();

	String getData();

	void setUserDataPostingFormat(String value);
	void setRawMode(boolean bMode);
	void setConstantReadLocal(boolean on);
	/**
	 * ScanfobScanner's one-argument setConstantRead only sends the constant-scan on or off
	 * command, and it takes its batch flags from setBatchMode instead.
	 */
	void setConstantRead(boolean on, boolean bBatchMode, boolean bAuoclear);

	boolean setITagCmd(int Command, int Arg);
	void setCurrentTime();

	int getMode();
	void issueBeam();
	boolean sendStartTrigger();
	void sendStopSearchTags();

	boolean parse();

	void setBleName(String strBleName);

	void writeEPC(String strEPC);
	void writeUserData(String strEPC, String strUserData, int startAddress);
	void readUserData(int iLength, int iAddress, String strEPC);
	void lockTag(String strEPC);

	void setIsReadOnlyUserDataNDEF(boolean ndef);
	void writeNDEFMessage(String message, byte[] pin, int type);
	void writeNDEFMessageWithReadCheck(String message, byte[] pin, int type);

	boolean setRTSline(int iState, int iDelay);
	void setupRS4ContactlessConfig(RS4ContactlessConfig rs4ContactlessConfig);
	void startRS4ContactlessConfigReading();
}
