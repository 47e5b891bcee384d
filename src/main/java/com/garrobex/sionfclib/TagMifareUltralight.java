/*
 * Handles Ultralight-family tags read and written in 4-byte pages. Each setup stores its request
 * and asks for a tag-info read through setReadTagInfoParameters(2, 4). parseTagDataInfoBlocks uses
 * the 16-byte result to set ready from two lock bytes and blockNumber from a size byte. Reads then
 * run from page 4, while onInitialize puts a 4-byte capability page in front of an NDEF write and
 * checks the result against the page count. Received pages are appended in order to the flat
 * buffer.
 */
package com.garrobex.sionfclib;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.http.util.ByteArrayBuffer;

public class TagMifareUltralight extends BasicTag {


    /**
     * Start page 4 is blockOffset + 1. The 15-page size holds until parseTagDataInfoBlocks finds
     * another.
     */
    public TagMifareUltralight(BasicTagInterface ti) {
        super(ti);
        this.blockOffset = 3;
        this.blockSize = 4; // 4 bytes per page
        this.readStartBlock = this.blockOffset + 1;
        this.writeLength = this.blockOffset + 1;
        this.blockNumber = 15;
    }


    /**
     * setLockTagParameters pairs these with writeLength 2. Bytes 2 and 3, 0xFF here, are the ones
     * parseTagDataInfoBlocks requires to be zero before it sets ready.
     */
    private byte[] lockBytes = new byte[]{
            0, 0, -1, -1
    };


    @Override
    public void writeUserData(int nOffset, String szWriteData) {
        BasicChip.logger.putt("TagMifareUltralight.writeUserData\n");
        // The offset is the caller's, but never below the first user page (4), so it cannot reach
        // back into the header; an offset left by an earlier NDEF (3) or lock (2) write is not kept.
        writeLength = Math.max(nOffset, 4);
        writeData = new byte[szWriteData.getBytes(StandardCharsets.ISO_8859_1).length];
        System.arraycopy(szWriteData.getBytes(StandardCharsets.ISO_8859_1), 0, writeData, 0, writeData.length);
        readData=writeData.clone();
        writeData = padToBlockSize(writeData);
        BasicChip.logger.putt("TagMifareUltralight.writeNDEFMessage before writing NDEF we need to know tag data layout\n");
        lockedRead = true;

        // set parameters to get Tag Info  by default
        setReadTagInfoParameters(2, 4); // read pages 2 to 4 to get tag info

    }

    /**
     * Uses the shared lockBytes array itself as writeData and, unlike the other setups, requests
     * no tag-info read.
     */
    @Override
    public void setLockTagParameters(){
        BasicChip.logger.putt("TagMifareUltralight.lockTag\n");
        writeData = lockBytes;
        writeLength = 2;
    }


    /**
     * lockedWrite makes onInitialize move writeLength to 3 and add the capability page, so the
     * offset stored here is replaced.
     */
    @Override
    public void writeNdefMessage(int offset, byte[] data) {
        BasicChip.logger.putt("TagMifareUltralight.writeNDEFMessage offset =%d , data =%s\n", offset, Arrays.toString(data));
        BasicChip.logger.putt("TagMifareUltralight.writeNDEFMessage before writing NDEF we need to know tag data layout\n");
        lockedWrite = true;
        writeData = data;
        readData = writeData.clone();
        writeLength = offset;
        // set parameters to get Tag Info  by default
        setReadTagInfoParameters(2, 4); // read pages 2 to 4 to get tag info
    }

    /**
     * BasicTag's readUserData runs first; then the buffer is cleared and the tag-info read is set
     * up. The page range comes later from onReadParametersSet.
     */
    @Override
    public void readUserData(int nLength) {
        super.readUserData(nLength);
        BasicChip.logger.putt("TagMifareUltralight.readUserData size =%d bytes\n", nLength);
        BasicChip.logger.putt("TagMifareUltralight.readUserData before reading user data we need to know tag data layout\n");

        lockable = true;

        clearBuffer();

        // set parameters to get Tag Info  by default
        setReadTagInfoParameters(2, 4); // read pages 2 to 4 to get tag info


    }

    /**
     * Unlike onReadParametersSet, this sets ndefReadRequested, which enables the NDEF completeness
     * test in appendReceivedData. Both always empty the buffer, whereas the 1K versions do so only
     * with MAD1.
     */
    @Override
    public void applyNdefReadParameters() {
        clearBuffer();
        ndefReadRequested = true;

        this.readStartBlock = 4;
        lastReadBlock = blockNumber;
        BasicChip.logger.putt("TagMifareUltralight.setReadNDEFWithoutTagInfoParameters set offset =%d, page numbers =\n", readStartBlock, blockNumber);
    }

    @Override
    public void onReadParametersSet() {
        clearBuffer();

        this.readStartBlock = 4;
        lastReadBlock = blockNumber;
        BasicChip.logger.putt("TagMifareUltralight.setReadUserDataWithoutTagInfoParameters set offset =%d, page numbers =\n", readStartBlock, blockNumber);
    }


    /**
     * Only an NDEF write (lockedWrite) gets writeLength 3 and a capability page; a user-data or
     * lock write is only padded. The prefix differs by size byte: 0x12 when blockNumber is 39, and
     * 0x06 for every other page count.
     */
    @Override
    public void onInitialize() {
        if (writeData != null) {
            BasicChip.logger.putt("TagMifareUltralight.writeDataAfterGetTagInfo set offset = 3\n");
            // NDEF writes start at page 3, so the capability-container page goes in front of the data.
            // Other writes keep the offset they were given.
            if (lockedWrite) writeLength = 3;
            // set ndef data
            if (blockNumber == 39) { // 39 pages: Ultralight C
                BasicChip.logger.putt("TagMifareUltralight.writeDataAfterGetTagInfo UltralightC\n");
                ByteArrayBuffer baos = new ByteArrayBuffer(0);
                if(lockedWrite)appendOtpNfcPage(baos);
                baos.append(writeData, 0, writeData.length);
                writeData = padToBlockSize(baos.toByteArray());
            } else {
                BasicChip.logger.putt("TagMifareUltralight.writeDataAfterGetTagInfo Ultralight\n");
                ByteArrayBuffer dataBuffer = new ByteArrayBuffer(0);
                if(lockedWrite) appendMad1Sector(dataBuffer);
                dataBuffer.append(writeData, 0, writeData.length);
                writeData = padToBlockSize(dataBuffer.toByteArray());
            }

            BasicChip.logger.putt("TagMifareUltralight.writeDataAfterGetTagInfo data size is %d\n", writeData.length);

            // Capacity is the pages from writeLength up to blockNumber. For 15 pages from page 3
            // it is (15 - 3) × 4 = 48 bytes including the capability page, which leaves 44 for the
            // message; for 39 pages it is 144.
            if (writeData.length > blockNumber * blockSize - writeLength * blockSize) {

                BasicChip.logger.putt("!!!!1TagMifareUltralight.Error. Data to write is bigger than tag capacity !!!!!!!\n");
                tagInterface.showMessage("Error. Data to write is bigger than tag capacity");
            } else {
                BasicChip.logger.putt("TagMifareUltralight.writeData = %s\n", Arrays.toString(writeData));
                tagInterface.setBlockCount(4);
            }

        } else {
            BasicChip.logger.putt("TagMifareUltralight.m_WriteUserData IS NULL!!!\n");

        }
        lockedWrite = false;
        lockedRead = false;


    }




    private void appendMad1Sector(ByteArrayBuffer baos) {
        BasicChip.logger.putt("TagMifareUltralight.appendMAD1SectorOData\n");
        byte[] macInfoByte = new byte[]{
                (byte) 0xE1, // E1h 10h mark the tag as NDEF formatted
                (byte) 0x10,
                (byte) 0x06, // 6 - for Ultralight; 12h - for Ultralight-C
                (byte) 0x00
        };
        baos.append(macInfoByte, 0, macInfoByte.length);

    }

    private void appendOtpNfcPage(ByteArrayBuffer baos) {
        BasicChip.logger.putt("TagMifareUltralight.appendOTPNFCPageUltarlightC\n");
        byte[] macInfoByte = new byte[]{
                (byte) 0xE1, // E1h 10h mark the tag as NDEF formatted
                (byte) 0x10,
                (byte) 0x12, // 6 - for Ultralight; 12h - for Ultralight-C
                (byte) 0x00
        };
        baos.append(macInfoByte, 0, macInfoByte.length);

    }


    @Override
    public boolean isMultiBlock() {
        return false;
    }

    /**
     * Each page is cloned and appended, and the whole buffer is copied after every page for the
     * NDEF completeness test. That test applies only to tag types other than 0 and 9 and only once
     * ndefReadRequested is set.
     */
    @Override
    public void appendReceivedData(int blockNum, byte[] blockData) {
        byte[] newData = blockData.clone();
        buffer.append(newData, 0, newData.length);
        byte[] readData = buffer.toByteArray().clone();

        if (tagInterface.getTagType() != 0
                && tagInterface.getTagType() != 9
                && ndefReadRequested
                && hasNdefStartAndEndBytes(readData)
                && isNdefDataFull(readData)) {
            resetBlockNumber();
        }

    }


    /**
     * Both limits are exclusive: with lastReadBlock 15, page 14 is the last one returned. A
     * lastReadBlock of 0 or less leaves only the blockNumber limit.
     */
    @Override
    public int getNextUserMemoryBlock(int curBlock) {
        BasicChip.logger.putt("TagMifareUltralight.getNextUserMemoryBlock iCurBlock = %d m_iLastReadBlock = %d\n", curBlock,lastReadBlock);
        int iNextBlock = curBlock + 1;

        if ((lastReadBlock > 0) && (iNextBlock >= lastReadBlock))
            return -1;

        if (iNextBlock >= blockNumber) iNextBlock = -1;
        return iNextBlock;
    }


    /**
     * Pages have no trailers, so this only counts up to blockNumber - 1, and unlike
     * getNextUserMemoryBlock it ignores lastReadBlock.
     */
    @Override
    public int getNextBlock(int blockToBeRead) {
            return blockToBeRead + 1 < blockNumber ? blockToBeRead + 1 : -1;
    }




    /**
     * The 16 bytes are read as four pages from page 2: bytes 2 and 3 must both be zero for ready,
     * bytes 4 to 7 are page 3, and byte 6 picks the page count when page 3 starts with E1 10. Any
     * other length changes nothing, so ready and blockNumber keep their earlier values.
     */
    @Override
    public void parseTagDataInfoBlocks(byte[] getTagInfoData) {
        boolean isBlank=false;
        if (getTagInfoData.length == 16) {
            byte[] sData = getTagInfoData.clone(); // to not destroy original data
            if (((sData[2] & 0xFF) == 0x00) && ((sData[3] & 0xFF) == 0x00)) {
                BasicChip.logger.putt("TagMifareUltralight parseTagDataInfoBlocks LOCK0 & LOCK1 is 00h so we can write\n");
                ready = true;
            } else {
                BasicChip.logger.putt("TagMifareUltralight parseTagDataInfoBlocks LOCK0 & LOCK1 is NOT 00h so we can only read\n");
                ready = false;
            }
            if (((sData[4] & 0xFF) == 0x00) && ((sData[5] & 0xFF) == 0x00) && ((sData[6] & 0xFF) == 0x00) && ((sData[7] & 0xFF) == 0x00)) {
                BasicChip.logger.putt("TagMifareUltralight parseTagDataInfoBlocks Page3 is BLANK\n");
                isBlank = true;
            }
            if (!isBlank) {
                if (((sData[4] & 0xFF) == 0xe1) && ((sData[5] & 0xFF) == 0x10)) {
                    BasicChip.logger.putt("TagMifareUltralight parseTagDataInfoBlocks TAG is NDEF formatted: %02X\n", sData[6]);
                    // An unknown size byte keeps 15 pages, and 0x6D also moves blockOffset to 8.
                    switch (sData[6]) {
                        case 0x06:
                            BasicChip.logger.putt("TagMifareUltralight parseTagDataInfoBlocks TAG is Ultralight\n");
                            blockNumber = 15;
                            break;
                        case 0x12:
                            BasicChip.logger.putt("TagMifareUltralight parseTagDataInfoBlocks TAG is Ultralight C\n");
                            blockNumber = 39;
                            break;
                        case 0x6D:
                            BasicChip.logger.putt("TagMifareUltralight parseTagDataInfoBlocks TAG is NTAG216\n");
                            blockNumber = 221;
                            this.blockOffset = 8;
                            break;
                        default:
                            BasicChip.logger.putt("TagMifareUltralight parseTagDataInfoBlocks TAG is Ultralight Family\n");
                            blockNumber = 15;
                            break;
                    }
                }
            }
            // A zeroed page 3 followed by four 0xFF bytes sets 15 pages. A page 3 that is neither
            // zero nor starts with E1 10 leaves blockNumber as it was.
            if (isBlank && ((sData[8] & 0xFF) == 0xFF) && ((sData[9] & 0xFF) == 0xFF) && ((sData[10] & 0xFF) == 0xFF) && ((sData[11] & 0xFF) == 0xFF)) {
                BasicChip.logger.putt("TagMifareUltralight parseTagDataInfoBlocks TAG is BLANK Ultralight\n");
                blockNumber = 15;
            }
        } else {
            BasicChip.logger.putt("TagMifareUltralight parseTagDataInfoBlocks we don't get 4 pages (16 bytes)\n");
        }
    }
}
