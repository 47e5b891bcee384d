/*
 * Drives reads and writes of a 64-block card of 16-byte blocks grouped in four-block sectors,
 * where the last block of each sector is a trailer. Every read or write setup resets its state and
 * ends by requesting blocks 1 to 3. parseTagDataInfoBlocks turns that 48-byte result into hasMad1
 * and ready. onReadParametersSet, applyNdefReadParameters and onInitialize then use those to set
 * the start block, the end block and the bytes to write. Incoming blocks are filed by sector in
 * sectors and flattened again by getBufferBytes, while getNextBlock steps through block numbers
 * and skips trailers unless dirty marks a full NDEF image write.
 */
package com.garrobex.sionfclib;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

public class TagMifare1k extends BasicTag {

    /**
     * Set only by parseTagDataInfoBlocks, from bit 7 of the MAD1 info byte. Each setup method
     * clears it, so the layout choice rests only on the latest tag-info read.
     */
    boolean hasMad1;
    /**
     * Received blocks, one entry per sector in arrival order. appendReceivedData adds to an
     * existing entry only when the list already holds more entries than the block's sector number;
     * otherwise it appends a new entry.
     */
    List<MiffareSector> sectors;

    /**
     * Bytes of NDEF data per sector in the built image: three data blocks of 16 bytes, with the
     * fourth block being the trailer.
     */
    public static int ndefChunkSize = 48;
    /**
     * 45 data blocks × 16 bytes: blocks 4 to 63 are 60 blocks, less one trailer in each of 15
     * sectors.
     */
    public static int maxUserBytes = 720;
    /** Full block count of the card; readUserData and the write setups restore blockNumber to it. */
    protected int totalBlocks = 64;

    /**
     * Reads and writes start at block 1 until a setup or hook moves them. writeLength holds the
     * start block, not a length. blockNumber starts at the full 64.
     */
    public TagMifare1k(BasicTagInterface ti) {
        super(ti);
        blockOffset = 1;
        blockSize = 16;
        blockNumber = 64;
        readStartBlock = 1;
        writeLength = 1;
        sectors = new ArrayList<>();

        ti.onTagRemoved();

    }


    /**
     * Returns the block after curBlock, or -1 when reading is done. Unless dirty is set, a next
     * block numbered 3 mod 4 (a trailer) is passed over, so from 6 the result is 8, not 7. Only
     * one block is skipped, and starting from a data block the sequence never lands on a trailer.
     * Both end checks clear dirty, which ends the trailer-writing mode of a full-image write.
     */
    @Override
    public int getNextBlock(int curBlock) {

        int newBlock = curBlock + 1;

        if (! dirty) {
            //we don't write to trailer block except writing NDEF message so we skip it
            if ((newBlock + 1) % 4 == 0) {
                newBlock++;
            }
        }

        // read only up to the last requested block
        if ((lastReadBlock > 0) && (newBlock >= lastReadBlock)) {
            dirty = false;
            return -1;
        }

        // blockNumber is also exclusive. With 64 the last block returned is 62 when trailers are
        // skipped (63 is skipped to 64) and 63 when dirty is set.
        if (newBlock >= blockNumber) {
            // we done & need to clear flag
            dirty = false;
            newBlock = -1;
        }

        return newBlock;
    }

    /**
     * Sets blockNumber to the exclusive end block that covers nLength bytes, then requests the
     * tag-info read. onReadParametersSet copies blockNumber into lastReadBlock.
     */
    @Override
    public void readUserData(int nLength) {
        // Each call starts from the full tag size.
        blockNumber = totalBlocks;
        // Exclusive end block for the data blocks needed, read from block 4 with trailers skipped.
        // For example, 100 bytes needs 7 data blocks, which end before block 13.
        int iDataBlocks = (nLength + blockSize - 1) / blockSize;
        // With nLength 0, iDataBlocks is 0, and Java's truncating / and % give 4 + 0 + (-1) + 1 =
        // 4, an end equal to the start block.
        int iBlockNumber = 4 + ((iDataBlocks - 1) / 3) * 4 + (iDataBlocks - 1) % 3 + 1;

        // A request larger than the card only logs and keeps the full size, while a smaller one
        // lowers blockNumber. setNdefReadParameters asks for 64 × 16 = 1024 bytes, which gives 89
        // here, so all 64 blocks stay in use.
        if (blockNumber < iBlockNumber) {
            BasicChip.logger.putt("TagMifare1k.readUserData m_iBlockNumber < iBlockNumber m_iBlockNumber =%d\n", iBlockNumber);
        } else if (blockNumber > iBlockNumber) {
            BasicChip.logger.putt("TagMifare1k.readUserData m_iBlockNumber > iBlockNumber m_iBlockNumber =%d\n", iBlockNumber);
            blockNumber = iBlockNumber;
        } else if (blockNumber == -1) {
            BasicChip.logger.putt("TagMifare1k.readUserData m_iBlockNumber == -1\n");
            blockNumber = iBlockNumber;
        } else {
            BasicChip.logger.putt("TagMifare1k.readUserData m_iBlockNumber = %d\n", blockNumber);
        }

        BasicChip.logger.putt("TagMifare1k.readUserData from %d size %d\n", 1, nLength);
        BasicChip.logger.putt("TagMifare1k.readUserData to block %d\n", blockNumber);

        clearBuffer();

        // Only a value below 1 is changed. A readStartBlock of 4 left by an earlier
        // onReadParametersSet stays 4 until that hook sets it again.
        if (1 > readStartBlock)
            readStartBlock = 1;


        // onReadParametersSet sets lockable back to false.
        lockable = true;
        hasMad1 = false;
        BasicChip.logger.putt("TagMifare1k.readUserData before read UD we need to know tag data layout\n");

        // set parameters to get Tag Info  by default
        setReadTagInfoParameters(1, 3); // read blocks 1 to 3 to get tag info

    }

    @Override
    public void setNdefReadParameters() {
        // Sized from the full tag, not from a limit an earlier read left in blockNumber.
        readUserData(totalBlocks * blockSize);
        // readUserData does not touch this flag. appendReceivedData checks it before testing the
        // buffer for a complete NDEF message.
        ndefReadRequested = true;
    }

    /**
     * nOffset becomes writeLength, the start block that onInitialize aligns to a sector. writeData
     * goes through padToBlockSize while readData keeps the bytes as given. lockedRead marks this
     * as a user-data write for onInitialize.
     */
    @Override
    public void writeUserData(int nOffset, String szWriteData) {
        BasicChip.logger.putt("TagMifare1k.writeUserData\n");
        writeLength = nOffset;
        blockNumber = totalBlocks;
        // A finished full NDEF image write can leave dirty set; a user-data write must skip trailers.
        dirty = false;
        // ISO-8859-1 gives one byte per char, so bytes 0x80 and above from hex input are kept.
        writeData = new byte[szWriteData.getBytes(StandardCharsets.ISO_8859_1).length];
        System.arraycopy(szWriteData.getBytes(StandardCharsets.ISO_8859_1), 0, writeData, 0, writeData.length);
        readData=writeData.clone();
        writeData = padToBlockSize(writeData);
        BasicChip.logger.putt("TagMifare1k.writeNDEFMessage before writing NDEF we need to know tag data layout\n");
        lockedRead = true;
        hasMad1 = false;
        // set parameters to get Tag Info  by default
        setReadTagInfoParameters(1, 3); // read blocks 1 to 3 to get tag info

    }

    /**
     * lockedRead is not set here, so when onInitialize finds no MAD1 it writes a full NDEF image
     * from block 1. writeData is the caller's array itself until onInitialize clones it to build
     * the replacement.
     */
    @Override
    public void writeNdefMessage(int offset, byte[] data) {
        BasicChip.logger.putt("TagMifare1k.setNDEFToWriteParameters\n");
        BasicChip.logger.putt("TagMifare1k.setNDEFToWriteParameters offset =%d \n", offset);
        BasicChip.logger.putHex(data);
        lockedWrite = true;
        writeData = data;
        readData = writeData.clone();
        writeLength = offset;
        blockNumber = totalBlocks;
        hasMad1 = false;
        dirty = false;

        // set parameters to get Tag Info  by default
        setReadTagInfoParameters(1, 3); // read blocks 1 to 3 to get tag info
    }


    /**
     * Moves the read past sector 0 to block 4 and fixes lastReadBlock at the end block chosen by
     * readUserData. The buffer is emptied only when hasMad1 is set; otherwise blocks already held
     * in sectors stay in front of the data read from block 4.
     */
    @Override
    public void onReadParametersSet() {
        lockable = false;
        if (hasMad1) clearBuffer();
        readStartBlock = 4;
        lastReadBlock = blockNumber;
        BasicChip.logger.putt("TagMifare1k.setReadUserDataParameter set offset =%d, page numbers =\n", readStartBlock, blockNumber);
    }

    /**
     * Sets the same range as onReadParametersSet, but also sets ndefReadRequested and leaves
     * lockable unchanged.
     */
    @Override
    public void applyNdefReadParameters() {
        if (hasMad1) clearBuffer();
        ndefReadRequested = true;
        readStartBlock = 4;
        lastReadBlock = blockNumber;
        BasicChip.logger.putt("TagMifareUltralight.setReadNDEFWithoutTagInfoParameters set offset =%d, page numbers =\n", readStartBlock, blockNumber);
    }

    /**
     * Turns the pending writeData into the bytes actually written and picks the start block in
     * writeLength, choosing by hasMad1 and lockedRead, then checks capacity. Both lock flags are
     * cleared on every path, so each setup is applied once.
     */
    @Override
    public void onInitialize() {
        lastReadBlock=blockNumber;

        if (writeData != null) {

            byte[] padMessage = writeData.clone();

            BasicChip.logger.putt("TagMifare1k.writeDataAfterGetTagInfo\n");

            if (hasMad1) { //  mAD1 sector is present on the card
                BasicChip.logger.putt("TagMifare1k.writeDataAfterGetTagInfo card have MAD1 so we want to write UserData or NDEF from sector 1\n");
                // With MAD1 the write starts at a sector's first block and never below sector 1:
                // offset 2 becomes 4, and offset 9 becomes 8.
                if (writeLength < 4) writeLength = 4;
                writeLength -= (writeLength % 4);
                BasicChip.logger.putt("TagMifare1k.writeNDEFMessage2 from block %d\n", writeLength);
                writeData = padToBlockSize(padMessage);
            } else {
                if (lockedRead == true) {
                    BasicChip.logger.putt("TagMifare1k.writeDataAfterGetTagInfo write User Data\n");
                    // A small offset becomes 1, which the rounding turns into 0 and the next check
                    // back into 1. So 0, 2 or 3 all give block 1, while 6 gives 4.
                    if (writeLength < 4) writeLength = 1;
                    writeLength -= (writeLength % 4);
                    if (writeLength == 0) writeLength = 1;
                    BasicChip.logger.putt("TagMifare1k.writeDataAfterGetTagInfo from block %d\n", writeLength);
                    writeData = padToBlockSize(padMessage);
                } else {
                    BasicChip.logger.putt("TagMifare1k.writeDataAfterGetTagInfo write NDEF  ALL DATA!!!\n");
                    // A full image starts at block 1 and includes trailers, so dirty stops
                    // getNextBlock from skipping them. buildNdefMemory returns 48 + 15 × 64 = 1008
                    // bytes, which is blocks 1 to 63.
                    writeLength = 1;
                    dirty = true;
                    writeData = buildNdefMemory(padMessage);
                    BasicChip.logger.putHex(writeData);
                }
            }

            BasicChip.logger.putt("TagMifare1k.writeDataAfterGetTagInfo data size is %d\n", writeData.length);

            // Capacity is counted from writeLength. Trailer blocks are left out unless the full
            // image is written; with 64 blocks starting at block 4, that is 45 × 16 = 720 bytes.
            // An oversize write is reported, but writeData is kept as is.
            int capacityBlocks = blockNumber - writeLength;
            // With dirty set nothing is removed: 64 - 1 = 63 blocks, exactly the 1008-byte image.
            // Without it, writeLength 8 gives 56 - (16 - 2) = 42 blocks.
            if (!dirty) capacityBlocks -= (blockNumber + 1) / 4 - (writeLength + 1) / 4;
            if (writeData.length > capacityBlocks * blockSize) {

                BasicChip.logger.putt("!!!!TagMifare1k.Error. Data to write is bigger than tag capacity !!!!!!!\n");
                tagInterface.showMessage("Error. Data to write is bigger than tag capacity");

            } else {
                BasicChip.logger.putt("TagMifare1k.write Message = %s\n", Arrays.toString(writeData));
            }

        } else {
            BasicChip.logger.putt("TagMifareUltralight.m_WriteUserData IS NULL!!!\n");
        }
        lockedWrite = false;
        lockedRead = false;
    }

    @Override
    public boolean isMultiBlock() {
        return true;
    }

    @Override
    public boolean isEncrypted() {
        return true;
    }

    @Override
    public int getInitialBlock() {
        return 4;
    }

    @Override
    public void appendReceivedData(int blockNum, byte[] blockData) {
        int mifareSector = blockNum / 4;
        BasicChip.logger.putt("TagMifare1k.appendUserData to block %d (sector %d) length %d\n",
                blockNum, mifareSector ,blockData.length);
        // The sector is blockNum / 4, and a block numbered 3 mod 4 is that sector's trailer; for
        // example, block 7 is the trailer of sector 1. Trailers go in through setData and data
        // blocks through addBlock.
        if ((blockNum % 4 + 1) == 4) {
            // Sector trailer
            if (sectors.size() <= mifareSector) {
                MiffareSector newSector = new MiffareSector(mifareSector);
                newSector.setData(blockData);
                sectors.add(newSector);
            } else {
                MiffareSector oldSector = sectors.get(mifareSector);
                oldSector.setData(blockData);
            }
            BasicChip.logger.putt("set trailer\n");
        } else {
            if (sectors.size() <= mifareSector) {
                BasicChip.logger.putt("add new sector\n");
                MiffareSector newSector = new MiffareSector(mifareSector);
                newSector.addBlock(blockData);
                sectors.add(newSector);
            } else {
                BasicChip.logger.putt("add new block to sector\n");
                MiffareSector oldSector = sectors.get(mifareSector);
                oldSector.addBlock(blockData);
            }

        }

        // The whole buffer is rebuilt after every block so the completeness test sees all data so
        // far, and its cost grows with the bytes read. Tag types 0 and 9 never reach
        // resetBlockNumber here.
        byte[] dataBuffer = getBufferBytes();

        if (tagInterface.getTagType() != 0
                && tagInterface.getTagType() != 9
                && ndefReadRequested
                && hasNdefStartAndEndBytes(dataBuffer)
                && isNdefDataFull(dataBuffer)) {
            resetBlockNumber();
        }



    }

    @Override
    public String getBufferHex() {
        return bytesToHex(getBufferBytes(), -1);
    }

    /**
     * Concatenates, in list order, each sector's non-null data blocks. The sector's trailer
     * follows them only while isLocked() or isWriteLocked() is true. A sector of three data blocks
     * and a trailer gives 64 bytes then and 48 otherwise, and with no sectors the result is empty.
     */
    @Override
    public byte[] getBufferBytes() {
        ByteArrayBuffer baos = new ByteArrayBuffer(0);
        BasicChip.logger.putt("TagMifare1k.getUserData\n");
        BasicChip.logger.putt("memory has %d sectors\n", sectors.size());
        int size = 0;
        for (int sectPos = 0; sectPos < sectors.size(); sectPos++) {
            MiffareSector sector = sectors.get(sectPos);
            BasicChip.logger.putt("sector %d has %d blocks\n", sectPos, sector.blocks.size());
            for (int blockPos = 0; blockPos < sector.blocks.size(); blockPos++) {
                byte[] blockData = sector.getBlock(blockPos);
                if (blockData != null) {
                    BasicChip.logger.putt("block %d has length %d\n", blockPos, blockData.length);
                    size += blockData.length;
                    baos.append(blockData, 0, blockData.length);
                }
            }
            if (isLocked() || isWriteLocked()) {
                BasicChip.logger.putt("TagMifare1k.getUserData try to append trailer\n");
                byte[] trail = sector.getData();
                if (trail != null) {
                    BasicChip.logger.putt("TagMifare1k.getUserData trailer appended\n");
                    size += trail.length;
                    baos.append(trail, 0, trail.length);
                }

            }
        }
        BasicChip.logger.putt("total bytes read from memory: %d\n", size);
        return baos.toByteArray();
    }

    /**
     * getBufferBytes and getBufferHex are built from sectors, so both come back empty after this.
     */
    @Override
    public void clearBuffer() {
        sectors.clear();
    }

    /**
     * Lays out 16 sectors, with the loop counter counting sectors: sector 0 from appendMad1Sector,
     * then up to 48 data bytes and a trailer per sector, and zeroed sectors once the data runs
     * out. Only the first 15 × 48 = 720 bytes are placed. For 100 bytes, sectors 1 and 2 take 48
     * each, sector 3 takes 4 plus 44 zero bytes, and sectors 4 to 15 are empty.
     */
    private byte[] buildNdefMemory(byte[] initialNdefData) {

        ByteArrayBuffer ndefData = new ByteArrayBuffer(0);
        ndefData.append(initialNdefData, 0, initialNdefData.length);

        ByteArrayBuffer ndefMemory = new ByteArrayBuffer(0);

        for (int block = 0; block < 16; block++) {
            if (block == 0) {
                appendMad1Sector(ndefMemory);
            } else if ((ndefData.length() != 0) && ndefData.length() <= ndefChunkSize) {
                padNdefData(ndefData);
                ndefMemory.append(ndefData.toByteArray(), 0, ndefData.length());
                appendTrailerBlock(ndefMemory);
                ndefData.clear();
            } else if ((ndefData.length() != 0) && ndefData.length() > ndefChunkSize) {
                // A longer remainder gives up its first 48 bytes, and the rest moves to a new
                // buffer for the next sector.
                ndefMemory.append(ndefData.toByteArray(), 0, ndefChunkSize);
                ByteArrayBuffer remainingData = new ByteArrayBuffer(0);
                remainingData.append(ndefData.toByteArray(), ndefChunkSize, ndefData.length() -ndefChunkSize);
                appendTrailerBlock(ndefMemory);
                ndefData = remainingData;
            } else {
                appendEmptyNdefSector(ndefMemory);
            }
        }

        return ndefMemory.toByteArray();
    }

    /**
     * Appends three 16-byte blocks and no block 0 data. Written from block 1 they fill blocks 1 to
     * 3, and the third is sector 0's trailer, with key bytes different from appendTrailerBlock's.
     */
    private void appendMad1Sector(ByteArrayBuffer baos) {
        BasicChip.logger.putt("TagMifare1k.appendMAD1SectorOData\n");
        byte[] macInfoByte = new byte[]{
                (byte) 0x14,
                (byte) 0x01,
                (byte) 0x03, (byte) 0xE1,
                (byte) 0x03, (byte) 0xE1,
                (byte) 0x03, (byte) 0xE1,
                (byte) 0x03, (byte) 0xE1,
                (byte) 0x03, (byte) 0xE1,
                (byte) 0x03, (byte) 0xE1,
                (byte) 0x03, (byte) 0xE1
        };
        byte[] ndefInfoBytes0 = new byte[]{
                (byte) 0x03, (byte) 0xE1,
                (byte) 0x03, (byte) 0xE1,
                (byte) 0x03, (byte) 0xE1,
                (byte) 0x03, (byte) 0xE1,
                (byte) 0x03, (byte) 0xE1,
                (byte) 0x03, (byte) 0xE1,
                (byte) 0x03, (byte) 0xE1,
                (byte) 0x03, (byte) 0xE1
        };
        byte[] ndef1KTrailerBlock = new byte[]{
                (byte) 0xA0, (byte) 0xA1, (byte) 0xA2, (byte) 0xA3,
                (byte) 0xA4, (byte) 0xA5, (byte) 0xFF, (byte) 0x07,
                (byte) 0x80, (byte) 0xC1,
                (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                (byte) 0xFF, (byte) 0xFF
        };
        baos.append(macInfoByte, 0, macInfoByte.length);
        baos.append(ndefInfoBytes0, 0, ndefInfoBytes0.length);
        baos.append(ndef1KTrailerBlock, 0, ndef1KTrailerBlock.length);
    }

    /**
     * Appends 64 bytes: three zeroed data blocks and the same trailer that every NDEF data sector
     * gets.
     */
    private void appendEmptyNdefSector(ByteArrayBuffer baos) {
        BasicChip.logger.putt("TagMifare1k.appendEmptyNDEFSectorData\n");
        byte[] block0 = new byte[]{
                (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
        };

        byte[] block1 = new byte[]{
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
        };

        byte[] block2 = new byte[]{
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
        };

        baos.append(block0, 0, block0.length);
        baos.append(block1, 0, block1.length);
        baos.append(block2, 0, block2.length);
        appendTrailerBlock(baos);
    }

    private void appendTrailerBlock(ByteArrayBuffer baos) {
        BasicChip.logger.putt("TagMifare1k.appendTrailerBlockForNFCSector\n");
        byte[] stdSectorTrailerBlock = new byte[]{
                //KeyA
                (byte) 0xD3, (byte) 0xF7, (byte) 0xD3, (byte) 0xF7, (byte) 0xD3, (byte) 0xF7,
                //Access bits, GPB, Key B
                (byte) 0xFF, (byte) 0x07, (byte) 0x80, (byte) 0x40, (byte) 0xFF, (byte) 0xFF,
                (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        baos.append(stdSectorTrailerBlock, 0, stdSectorTrailerBlock.length);
    }

    /**
     * Pads with zero bytes to the next multiple of 48: 4 bytes gain 44, and 48 or 96 gain none.
     */
    private void padNdefData(ByteArrayBuffer ndefDataBuffer) {
        BasicChip.logger.putt("TagMifare1k.updateNDEFDataWithTrailingBytes\n");
        if ((ndefDataBuffer.length() % 48) != 0) {
            int nTrailerBuffer = 48 - (ndefDataBuffer.length() % 48);
            for (int i = 0; i < nTrailerBuffer; i++) {
                ndefDataBuffer.append((byte) 0x00);
            }
            BasicChip.logger.putt("updateNDEFDataWithTrailingBytes Added %d zero bytes to end of ndef data\n", nTrailerBuffer);
        }
    }

    /**
     * Only a 48-byte result, blocks 1 to 3, is parsed, and any other length sets ready to false. A
     * 48-byte result sets ready to true whether or not MAD1 is found. With MAD1, setBlockRange is
     * called for each i from 0 to 15 with a keyTable index: that of defaultKeyB for 0, that of
     * emptyBytes for the rest, or -1 where keyTable holds no match.
     */
    @Override
    public void parseTagDataInfoBlocks(byte[] getTagInfoData){
        BasicChip.logger.putt("TagMifare1k.parseTagDataInfoBlocks\n");
        BasicChip.logger.putHex(getTagInfoData);
        tagInterface.onTagRemoved();
        if (getTagInfoData.length == 48) {
            BasicChip.logger.putt("TagMifare1k.parseTagDataInfoBlocks length correct\n");

            byte[] macData = getTagInfoData.clone(); // to not destroy original data

            MAD1 mad1 = new MAD1(macData);
            hasMad1 = mad1.isMad1Present();

            BasicChip.logger.putt("TagMifare1k.parseTagDataInfoBlocks isMAD1 found %b\n", hasMad1);


            if (hasMad1) {
                BasicChip.logger.putt("TagMifare1k.parseTagDataInfoBlocks as sector -key map\n");
                for (int i = 0; i < 16; i++) {
                    if (i == 0) {
                        tagInterface.setBlockRange(i, Arrays.asList(keyTable).indexOf(defaultKeyB));
                    } else {
                        tagInterface.setBlockRange(i, Arrays.asList(keyTable).indexOf(emptyBytes));
                    }
                }
            }
            ready = true;
        } else {
            ready = false;
            BasicChip.logger.putt("TagMifare1k parseTagDataInfoBlocks MAD1 sector not received so we don't know info about tag and can't write\n");
        }

    }



    /**
     * Reads fields by fixed offset from the 48 bytes of blocks 1 to 3. Byte 41 is byte 9 of block
     * 3, the spot that appendTrailerBlock's comment labels GPB. Only that info byte is used, by
     * isMad1Present.
     */
    public static class MAD1 {
        static final byte[] aidReserved = new byte[] {0,0};
        static final byte[] aidFirst = new byte[] {1,0};
        static final byte[] aidSecond = new byte[] {2,0};
        static final byte[] aidFourth = new byte[] {4,0};
        static final byte[] aidFifth = new byte[] {5,0};
        static final byte[] ndefAid = new byte[] {3,(byte)0xe1};
        byte crcByte;
        byte madVersion;
        byte[] sectorAids;
        byte[] appDirectoryTail;
        byte madInfoByte;


        /**
         * Needs at least 42 bytes; parseTagDataInfoBlocks passes only 48-byte arrays. The entries
         * in bytes 2 to 31 are fifteen two-byte values.
         */
        MAD1(byte[] data) {

            crcByte = data[0];
            madVersion =data[1];
            sectorAids = Arrays.copyOfRange(data, 2, 32);
            appDirectoryTail =Arrays.copyOfRange(data, 38, 41);
            madInfoByte =data[41];
        }


        boolean isMad1Present() {
            // The & widens the signed byte to int, and 1 << 7 is 128, so this tests the 0x80 bit.
            return isBitSet(madInfoByte, 7);
        }




        private static Boolean isBitSet(byte b, int bit)
        {
            return (b & (1 << bit)) != 0;
        }






    }

}
