package com.garrobex.sionfclib;

import com.garrobex.sioutils.RS4ContactlessConfig;

import org.apache.http.util.ByteArrayBuffer;

import java.util.Arrays;

/**
 * Contactless module of the RS4 reader (CK51x7 family): CCID messages in 7Eh-framed UART packets
 * (UARTFrame), carrying PC/SC APDUs to the card and MIB commands to the module. Card arrival and
 * removal come as slot-change notifications; the card type is taken from the PC/SC ATR.
 * Jobs: 101 setup, 102 read user data, 103 read NDEF, 108 read CSN, 111 lock, 129/130 write,
 * 131 write with read check; PACS (106/109/110) and credential-type setup (104/105) end with
 * status 6A81 (function not supported).
 */
public class Sio_CK51x7Chip extends BasicChip {
    // CCID message types
    private static final int PC_TO_RDR_ICC_POWER_ON = 0x62;
    private static final int PC_TO_RDR_ESCAPE = 0x6B;
    private static final int PC_TO_RDR_XFR_BLOCK = 0x6F;
    private static final int RDR_TO_PC_DATA_BLOCK = 0x80;
    private static final int RDR_TO_PC_ESCAPE = 0x83;
    private static final int RDR_TO_PC_NOTIFY_SLOT_CHANGE = 0x50;

    // command codes (buildCommand)
    private static final int CMD_SETUP_A = 1;
    private static final int CMD_SETUP_B = 2;
    private static final int CMD_RADIO_ON = 3;
    private static final int CMD_POWER_ON = 4;
    private static final int CMD_GET_UID = 5;
    private static final int CMD_LOAD_KEY = 6;
    private static final int CMD_AUTH = 7;
    private static final int CMD_READ = 8;
    private static final int CMD_WRITE = 9;

    /**
     * ISO 7816 status word, set for job codes this chip does not run.
     */
    private static final int STATUS_NOT_SUPPORTED = 0x6A81;

    // phases of a read/write job
    private static final int PHASE_INFO = 1;
    private static final int PHASE_READ = 2;
    private static final int PHASE_WRITE = 3;

    /**
     * CCID bSeq, 0..255, advanced for every frame built.
     */
    private int seq = 0;
    /**
     * Status word of the last reply; 9000 means success.
     */
    private int lastStatus = 0x9000;
    private int lastCommand = 0;
    private boolean tagPresent = false;
    private int phase = 0;
    private int blockIndex = 0;
    /**
     * Le of each READ BINARY APDU.
     */
    private int readLength = 16;
    private byte[] chunk;

    public Sio_CK51x7Chip(BasicChipInterface chipListener) {
        super(chipListener);
        logger.putt("Sio_CK51x7Chip object created\n");
    }

    public static String getStatusMessage(int status) {
        String text = describeResponse(status);
        // Falls back to the raw word, e.g. "Reader status 6A81", when describeResponse has no
        // text.
        return text.length() > 0 ? text : String.format("Reader status %04X", status);
    }

    public int getLastStatus() {
        return lastStatus;
    }

    public boolean isTagPresent() {
        return tagPresent;
    }

    public void startSetup() {
        sendCommand(101);
    }

    public void setupContactlessConfig(RS4ContactlessConfig config) {
        // Job 104 falls to sendCommand's default: status 6A81 and result 0.
        sendCommand(104);
    }

    public void readContactlessConfig() {
        sendCommand(105);
    }

    /** The frame for a command code, built from the current job state. */
    public byte[] buildCommand(int cmd) {
        // handleFrame decodes each reply by lastCommand, so every frame sent must be built here.
        lastCommand = cmd;
        // Wraps from 255 to 0 to stay within one CCID byte.
        seq = (seq + 1) & 0xFF;
        switch (cmd) {
            case CMD_SETUP_A:
                return UARTFrame.buildPacket(0, PC_TO_RDR_ESCAPE, 0, seq, 0, MIBCommands.getSetupCommandA());
            case CMD_SETUP_B:
                return UARTFrame.buildPacket(0, PC_TO_RDR_ESCAPE, 0, seq, 0, MIBCommands.getSetupCommandB());
            case CMD_RADIO_ON:
                return UARTFrame.buildPacket(0, PC_TO_RDR_ESCAPE, 0, seq, 0, MIBCommands.getRadioOnCommand());
            case CMD_POWER_ON:
                return UARTFrame.buildPacket(0, PC_TO_RDR_ICC_POWER_ON, 0, seq, 0, null);
            case CMD_GET_UID:
                return apdu(new byte[] {(byte) 0xFF, (byte) 0xCA, 0, 0, 0});
            case CMD_LOAD_KEY: {
                // The key slot follows the block being accessed; LOAD KEY puts that key into that
                // slot.
                int slot = getKeyNumber(blockIndex);
                byte[] key = getKey(slot);
                byte[] a = new byte[5 + key.length];
                a[0] = (byte) 0xFF; a[1] = (byte) 0x82; a[2] = 0; a[3] = (byte) slot; a[4] = (byte) key.length;
                System.arraycopy(key, 0, a, 5, key.length);
                return apdu(a);
            }
            case CMD_AUTH:
                // General Authenticate: version 1, block blockIndex, key type 60h, and the slot
                // loaded just before.
                return apdu(new byte[] {(byte) 0xFF, (byte) 0x86, 0, 0, 5, 1, 0, (byte) blockIndex, 0x60,
                        (byte) getKeyNumber(blockIndex)});
            case CMD_READ:
                // P2 carries the block, so only blocks 0..255 can be addressed.
                return apdu(new byte[] {(byte) 0xFF, (byte) 0xB0, 0, (byte) blockIndex, (byte) readLength});
            case CMD_WRITE: {
                byte[] a = new byte[5 + chunk.length];
                // UPDATE BINARY with the current chunk as data and its length as Lc.
                a[0] = (byte) 0xFF; a[1] = (byte) 0xD6; a[2] = 0; a[3] = (byte) blockIndex; a[4] = (byte) chunk.length;
                System.arraycopy(chunk, 0, a, 5, chunk.length);
                return apdu(a);
            }
            default:
                logger.putt("Sio_CK51x7Chip.buildCommand unknown command %d\n", cmd);
                return new byte[0];
        }
    }

    private byte[] apdu(byte[] a) {
        return UARTFrame.buildPacket(0, PC_TO_RDR_XFR_BLOCK, 0, seq, 0, a);
    }

    @Override
    protected void handleResult(int cmd) {
        // Each command goes out at once; the next step runs when its reply reaches handleFrame.
        chipListener.sendData(buildCommand(cmd));
    }

    /** Takes received bytes, handles every whole frame in them and returns what is left over. */
    @Override
    public byte[] wrapCommand(byte[] newData) {
        ByteArrayBuffer buf = new ByteArrayBuffer(0);
        buf.append(newData, 0, newData.length);
        while (buf.length() > 0) {
            int before = buf.length();
            UARTFrame frame = UARTFrame.readFrame(buf);
            if (frame != null) {
                handleFrame(frame.command);
            } else if (buf.length() == before) {
                // No frame and nothing consumed means the rest is a partial frame, returned to the
                // caller; a null frame that did consume bytes loops again.
                break;
            }
        }
        return buf.toByteArray();
    }

    private void handleFrame(PCSCCommand c) {
        int type = c.cla & 0xFF;
        if (type == RDR_TO_PC_NOTIFY_SLOT_CHANGE) {
            // short frame: data is the whole unescaped packet, bmSlotICCState follows the type
            boolean present = c.data.length > 3 && (c.data[3] & 0x01) != 0;
            logger.putt("Sio_CK51x7Chip slot change: card %s\n", present ? "present" : "removed");
            // Bit 0 of bmSlotICCState set means a card is in the slot, and a packet too short to
            // hold it counts as removal; on arrival the card is powered on so the ATR can tell its
            // type.
            if (present) {
                chipListener.messageCardArrived();
                handleResult(CMD_POWER_ON);
            } else {
                tagPresent = false;
                onTagRemoved();
                chipListener.messageCardRemoved();
                // A job cut short by removal ends with result 3, the same code as a card job
                // started with no card.
                if (job != null && job.isJobActive()) finishJob(3);
            }
            return;
        }
        if (type != RDR_TO_PC_DATA_BLOCK && type != RDR_TO_PC_ESCAPE) {
            logger.putt("Sio_CK51x7Chip unhandled message type %02X\n", type);
            return;
        }
        // The power-on reply is the ATR, not an APDU with a status word, so it skips the status
        // check.
        if (lastCommand == CMD_POWER_ON) {
            onAtr(c.data);
            return;
        }
        PCSCResponse r = new PCSCResponse(c.data);
        lastStatus = r.getStatusWord();
        // Any status but 9000 ends the running job with result 0; the word stays available from
        // getLastStatus.
        if (lastStatus != 0x9000) {
            logger.putt("Sio_CK51x7Chip command %d failed: %04X %s\n", lastCommand, lastStatus, getStatusMessage(lastStatus));
            if (job != null && job.isJobActive()) finishJob(0);
            return;
        }
        // A reply with no data goes on as an empty array, so onReply never gets null.
        onReply(r.getData() == null ? new byte[0] : r.getData());
    }

    /** Card type from the PC/SC ATR of a storage card (standard byte SS, card name NN). */
    private void onAtr(byte[] atr) {
        logger.putt("Sio_CK51x7Chip ATR:\n");
        logger.putHex(atr);
        // Too short to be an ATR: it is reported as no tag, and tag and tagPresent keep their old
        // values.
        if (atr == null || atr.length < 2) {
            chipListener.messageCardDiscovered(null);
            return;
        }
        BasicTag t;
        // Storage-card ATR: 80 4F at bytes 4..5 opens the application identifier, SS sits at 12
        // and the two-byte name at 13..14.
        boolean storageCard = atr.length >= 15 && (atr[4] & 0xFF) == 0x80 && (atr[5] & 0xFF) == 0x4F;
        int ss = storageCard ? atr[12] & 0xFF : -1;
        int name = storageCard ? ((atr[13] & 0xFF) << 8) | (atr[14] & 0xFF) : -1;
        if (ss == 0x03 && name == 0x0001) t = new TagMifare1k(this);
        else if (ss == 0x03 && name == 0x0002) t = new TagMifare4k(this);
        else if (ss == 0x03 && name == 0x0003) t = new TagMifareUltralight(this);
        else if (ss == 0x03 && name == 0x003A) t = new TagUltralightC(this);
        else if (ss == 0x03 && name == 0x0036) t = new TagMifare2K_S(this);
        else if (ss == 0x0B || ss == 0x0C) {
            // Set up as card type 4 with 28 blocks of 4 bytes, with no subclass.
            t = new BasicTag(this);
            t.blockOffset = 4;
            t.blockSize = 4;
            t.blockNumber = 28;
        } else {
            t = new BasicTag(this);
            // ISO 14443-4 cards: DESFire announces itself in the historical bytes
            byte[] desfire = {0x75, 0x77, (byte) 0x81};
            // A storage card with an unlisted name gets type 0; other cards get 7 if the DESFire
            // bytes appear, else 9. The block jobs refuse types 0, 7 and 9 with result 6.
            t.blockOffset = storageCard ? 0 : (indexOf(atr, desfire) >= 0 ? 7 : 9);
        }
        tag = t;
        tagPresent = true;
        // Cleared so later replies are not taken as another ATR, even if the UID job below is
        // refused because a job is still running.
        lastCommand = 0;
        // The tag reaches the listener only once the UID reply arrives.
        sendCommand(108);
    }

    private static int indexOf(byte[] data, byte[] part) {
        for (int i = 0; i + part.length <= data.length; i++) {
            // Returns the first offset of part in data, or -1 when part is absent.
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) return i;
        }
        return -1;
    }

    @Override
    public void sendCommand(int aJobCode) {
        logger.putt("Sio_CK51x7Chip startJob: %d\n", aJobCode);
        // Only one job runs at a time; a code sent while one runs is dropped and only logged.
        if (job != null && job.isJobActive()) {
            logger.putt("Sio_CK51x7Chip job %d still running\n", job.getJobId());
            return;
        }
        job = new Job(aJobCode);
        task = new BasicTask(this, aJobCode);
        job.startJob();
        task.start();
        // Phase 0 marks a job that is not reading or writing blocks.
        phase = 0;
        switch (aJobCode) {
            case 101:
                task.enqueue(CMD_SETUP_A);
                task.enqueue(CMD_SETUP_B);
                task.enqueue(CMD_RADIO_ON);
                break;
            case 108:
                task.enqueue(CMD_GET_UID);
                break;
            case 102:
            case 103:
            case 129:
            case 130:
            case 131:
            case 111:
                // Card jobs need the tag from the last ATR, still in the field; otherwise result
                // 3.
                if (tag == null || !tagPresent) {
                    finishJob(3);
                    return;
                }
                // Types 0, 5, 6, 7 and 9 have no block access here, so these jobs end with result
                // 6.
                if (tag.getBlockOffset() == 0 || tag.getBlockOffset() == 5 || tag.getBlockOffset() == 6
                        || tag.getBlockOffset() == 7 || tag.getBlockOffset() == 9) {
                    finishJob(6);
                    return;
                }
                if (aJobCode == 111) {
                    // Locking works only on types 3, 8 and 10; any other card ends with result 5.
                    if (!isUltralight()) {
                        finishJob(5);
                        return;
                    }
                    tag.setLockTagParameters();
                    startWrite();
                    return;
                }
                // The caller has set the tag up (readUserData / writeUserData / writeNdefMessage);
                // Mifare and Ultralight cards first read the blocks that tell their layout.
                if (hasInfoBlocks()) startRead(PHASE_INFO);
                else if (aJobCode == 102 || aJobCode == 103) startRead(PHASE_READ);
                else startWrite();
                // Block jobs are driven from the replies onward, so the queue runner below is
                // skipped.
                return;
            default:
                lastStatus = STATUS_NOT_SUPPORTED;
                // lastStatus is set first, so getLastStatus reports 6A81 for the refused code.
                finishJob(0);
                return;
        }
        // Starts the queued commands of jobs 101 and 108.
        processNext();
    }

    private boolean isUltralight() {
        int o = tag.getBlockOffset();
        // Types 3 Ultralight, 8 NTAG and 10 Ultralight C.
        return o == 3 || o == 8 || o == 10;
    }

    private boolean hasInfoBlocks() {
        int o = tag.getBlockOffset();
        // Mifare 1K/4K, Ultralight and NTAG read their layout blocks first; Ultralight C and
        // Mifare Plus do not.
        return o == 1 || o == 2 || o == 3 || o == 8;
    }

    private void startRead(int aPhase) {
        phase = aPhase;
        blockIndex = tag.getReadStartBlock();
        // Ultralight READ gives four pages at once: one read covers the info pages
        readLength = (phase == PHASE_INFO && isUltralight()) ? 16 : tag.getBlockSize();
        nextBlockCommand(CMD_READ);
    }

    private void startWrite() {
        phase = PHASE_WRITE;
        // The write works on a copy, so the tag's buffer stays as prepared.
        data = tag.getWriteBuffer().clone();
        position = 0;
        // writeLength serves as the first block to write.
        blockIndex = tag.getWriteLength();
        chunk = tag.prepareWriteData(nextChunk());
        nextBlockCommand(CMD_WRITE);
    }

    // Mifare Classic sectors are authenticated before their first block is used.
    private void nextBlockCommand(int cmd) {
        // Order matters: LOAD KEY goes out now, while AUTH and the block command wait in the queue
        // and go out as each reply arrives (onReply, then processNext).
        if (tag.isEncrypted() && isAuthenticationRequired(blockIndex)) {
            task.enqueue(CMD_AUTH);
            task.enqueue(cmd);
            handleResult(CMD_LOAD_KEY);
        } else {
            handleResult(cmd);
        }
    }

    private void onReply(byte[] reply) {
        switch (lastCommand) {
            case CMD_GET_UID:
                // A UID reply outside job 108, or with no tag, falls through to the queue runner.
                if (job.getJobId() == 108 && tag != null) {
                    tag.setDataString(reply);
                    chipListener.newCSN(tag.getDataString());
                    chipListener.messageCardDiscovered(tag);
                    finishJob(1);
                    return;
                }
                break;
            case CMD_AUTH:
                // The key is blockIndex / getInitialBlock(); with the base value 1, each block is
                // its own entry.
                sectorAuthenticated.put(blockIndex / tag.getInitialBlock(), true);
                break;
            case CMD_READ:
                tag.appendReceivedData(blockIndex, reply);
                // The Ultralight info phase stops after one read, which already holds 16 bytes.
                blockIndex = (phase == PHASE_INFO && isUltralight()) ? -1 : tag.getNextUserMemoryBlock(blockIndex);
                if (blockIndex >= 0) {
                    nextBlockCommand(CMD_READ);
                } else {
                    onReadDone();
                }
                return;
            case CMD_WRITE:
                // Ends when the data runs out or the card has no next block; blockIndex moves only
                // while data is left.
                if (hasMoreData() && (blockIndex = tag.getNextBlock(blockIndex)) >= 0) {
                    chunk = tag.prepareWriteData(nextChunk());
                    nextBlockCommand(CMD_WRITE);
                } else if (job.getJobId() == 131) {
                    // Job 131 re-reads from readStartBlock to the card's last block to check the
                    // write.
                    tag.applyNdefReadParameters();
                    startRead(PHASE_READ);
                } else {
                    finishJob(1);
                }
                return;
        }
        // Replies with no case of their own (setup, LOAD KEY, AUTH) advance the queue; an empty
        // queue ends the job with 1.
        if (!processNext()) finishJob(1);
    }

    private void onReadDone() {
        int jobId = job.getJobId();
        if (phase == PHASE_INFO) {
            tag.parseTagDataInfoBlocks(tag.getBufferBytes());
            if (jobId == 102 || jobId == 103) {
                tag.onReadParametersSet();
                startRead(PHASE_READ);
            } else if (!tag.isNdefReady()) {
                // Write jobs need the layout to be NDEF-ready; otherwise result -13.
                finishJob(-13);
            } else {
                tag.onInitialize();
                startWrite();
            }
        } else if (jobId == 131) {
            // Result 1 only when the written bytes appear as one run in the data read back.
            finishJob(BasicTag.isDataWritten(tag.getReadData(), tag.getBufferBytes()) ? 1 : 0);
        } else {
            finishJob(1);
        }
    }

    @Override
    protected void finishJob(int result) {
        // Phase is cleared on every end, success or failure.
        phase = 0;
        super.finishJob(result);
    }
}
