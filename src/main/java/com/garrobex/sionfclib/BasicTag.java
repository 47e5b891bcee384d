package com.garrobex.sionfclib;

import java.nio.charset.StandardCharsets;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Memory layout and read/write state of one card. Subclasses set the layout (blockOffset tells the
 * card type: 1 Mifare 1K, 2 Mifare 4K, 3 Ultralight, 4 ISO 15693, 7 DESFire, 8 NTAG, 10 Ultralight C,
 * 11 Mifare Plus 2K S) and override what differs.
 */
public class BasicTag {
    /** Mifare Classic transport key. */
    public static final byte[] defaultKeyA = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
    /** Key A of the MAD sector, as TagMifare1k writes it. */
    public static final byte[] defaultKeyB = {(byte) 0xA0, (byte) 0xA1, (byte) 0xA2, (byte) 0xA3, (byte) 0xA4, (byte) 0xA5};
    /** Key A of the NDEF sectors, as TagMifare1k writes it. */
    public static final byte[] emptyBytes = {(byte) 0xD3, (byte) 0xF7, (byte) 0xD3, (byte) 0xF7, (byte) 0xD3, (byte) 0xF7};
    public static final byte[] keyA = defaultKeyA;
    /** Key slots; a key's slot number is its index here. */
    public static final byte[][] keyTable = {defaultKeyA, defaultKeyB, emptyBytes};

    protected BasicTagInterface tagInterface;
    protected ByteArrayBuffer buffer = new ByteArrayBuffer(0);
    protected byte[] dataString;

    protected int blockOffset = 0;
    protected int blockSize = 16;
    protected int blockNumber = 64;
    protected int readStartBlock = 0;
    protected int lastReadBlock = 0;
    protected int writeLength = 0;
    protected byte[] writeData;
    protected byte[] readData;

    protected boolean lockable = false;
    protected boolean lockedRead = false;
    protected boolean lockedWrite = false;
    protected boolean dirty = false;
    protected boolean ready = false;
    protected boolean ndefReadRequested = false;

    public BasicTag(BasicTagInterface ti) {
        tagInterface = ti;
    }

    public int getBlockOffset() {
        return blockOffset;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public int getReadStartBlock() {
        return readStartBlock;
    }

    public int getWriteLength() {
        return writeLength;
    }

    public byte[] getWriteBuffer() {
        return writeData;
    }

    public byte[] getReadData() {
        return readData;
    }

    public void setDataString(byte[] csn) {
        dataString = csn;
    }

    /** The card serial number as hex, or null before one is known. */
    public String getDataString() {
        return dataString == null ? null : bytesToHex(dataString, -1);
    }

    public boolean isMultiBlock() {
        return false;
    }

    public boolean isEncrypted() {
        return false;
    }

    public boolean needsAuthentication() {
        return isEncrypted();
    }

    public int getInitialBlock() {
        return 1;
    }

    public boolean isNdefReady() {
        return ready;
    }

    protected boolean isLocked() {
        return lockable || lockedRead;
    }

    protected boolean isWriteLocked() {
        return lockedWrite;
    }

    public int getNextBlock(int curBlock) {
        return curBlock + 1 < blockNumber ? curBlock + 1 : -1;
    }

    public int getNextUserMemoryBlock(int curBlock) {
        int next = curBlock + 1;
        if ((lastReadBlock > 0) && (next >= lastReadBlock)) return -1;
        if (next >= blockNumber) return -1;
        return next;
    }

    /** Stops a read in progress: no next block is given after this. */
    protected void resetBlockNumber() {
        blockNumber = -1;
    }

    /** Reads blocks from..to (inclusive), the blocks that tell the card's layout. */
    protected void setReadTagInfoParameters(int from, int to) {
        readStartBlock = from;
        lastReadBlock = to + 1;
    }

    public void appendReceivedData(int blockNum, byte[] blockData) {
        buffer.append(blockData, 0, blockData.length);
    }

    public byte[] getBufferBytes() {
        return buffer.toByteArray();
    }

    public String getBufferHex() {
        return bytesToHex(getBufferBytes(), -1);
    }

    public void clearBuffer() {
        buffer.clear();
    }

    /** Hook to change a chunk before it is written; plain cards write it as it is. */
    public byte[] prepareWriteData(byte[] chunk) {
        return chunk;
    }

    public void readUserData(int nLength) {
        clearBuffer();
        ndefReadRequested = false;
        lastReadBlock = readStartBlock + (nLength + blockSize - 1) / blockSize;
    }

    public void setNdefReadParameters() {
        readUserData(blockNumber * blockSize);
        ndefReadRequested = true;
    }

    public void applyNdefReadParameters() {
        clearBuffer();
        ndefReadRequested = true;
        lastReadBlock = blockNumber;
    }

    public void onReadParametersSet() {
    }

    public void onInitialize() {
    }

    public void parseTagDataInfoBlocks(byte[] tagInfoData) {
        ready = true;
    }

    public void writeUserData(int nOffset, String szWriteData) {
        writeLength = nOffset;
        readData = szWriteData.getBytes(StandardCharsets.ISO_8859_1);
        writeData = padToBlockSize(readData);
    }

    public void writeNdefMessage(int offset, byte[] data) {
        writeLength = offset;
        readData = data.clone();
        writeData = padToBlockSize(data);
    }

    public void setLockTagParameters() {
    }

    /** Zero-fills data up to a whole number of blocks. */
    protected byte[] padToBlockSize(byte[] data) {
        int size = (data.length + blockSize - 1) / blockSize * blockSize;
        byte[] result = new byte[size];
        System.arraycopy(data, 0, result, 0, data.length);
        return result;
    }

    /** True when the data holds an NDEF TLV (03h) and the terminator TLV (FEh). */
    protected boolean hasNdefStartAndEndBytes(byte[] data) {
        int start = indexOf(data, (byte) 0x03, 0);
        return start >= 0 && indexOf(data, (byte) 0xFE, start + 1) > start;
    }

    /** True when the NDEF TLV's whole value (1- or 3-byte length form) is in the data. */
    public boolean isNdefDataFull(byte[] data) {
        int start = indexOf(data, (byte) 0x03, 0);
        if (start < 0 || start + 1 >= data.length) return false;
        int len = data[start + 1] & 0xFF;
        int valueStart = start + 2;
        if (len == 0xFF) {
            if (start + 3 >= data.length) return false;
            len = ((data[start + 2] & 0xFF) << 8) | (data[start + 3] & 0xFF);
            valueStart = start + 4;
        }
        return valueStart + len <= data.length;
    }

    private static int indexOf(byte[] data, byte b, int from) {
        for (int i = from; i < data.length; i++) {
            if (data[i] == b) return i;
        }
        return -1;
    }

    /** True when the data read back holds the data written. */
    public static boolean isDataWritten(byte[] written, byte[] read) {
        if (written == null || read == null || written.length > read.length) return false;
        for (int i = 0; i + written.length <= read.length; i++) {
            int j = 0;
            while (j < written.length && read[i + j] == written[j]) j++;
            if (j == written.length) return true;
        }
        return false;
    }

    public static byte[] reverseByteOrder(byte[] data) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) result[i] = data[data.length - 1 - i];
        return result;
    }

    /** Uppercase hex of the first len bytes (-1: all). */
    public static String bytesToHex(byte[] data, int len) {
        if (data == null) return null;
        if (len < 0 || len > data.length) len = data.length;
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = 0; i < len; i++) sb.append(String.format("%02X", data[i]));
        return sb.toString();
    }
}
