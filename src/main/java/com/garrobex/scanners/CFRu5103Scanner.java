/*
 * Talks to an RFID reader over a binary framed protocol. Outgoing commands come from the static
 * CMD_DATA rows. Each row gets a CRC16 written into its last two bytes and goes out through
 * sendData. startConfig queues the follow-up commands and sends CMD_INIT first, and each accepted
 * reply makes processCommandResponse send the next queued one. Incoming bytes build up in
 * m_strSavedData, where processStandardFrame cuts off one length-prefixed frame at a time and
 * passes it to the nested Frame class, which checks the CRC and extracts EPC strings that are then
 * posted. A one-shot timer clears the buffer when a partial frame stops growing.
 */
package com.garrobex.scanners;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import org.apache.http.util.ByteArrayBuffer;

public class CFRu5103Scanner extends RfidScanner {

    /**
     * Each command code is also the row index of its bytes in CMD_DATA, so SET_POWER is 3 and
     * SET_BAUDRATE is 4 to match the row order there.
     */
    protected static final byte CMD_INIT = 0x01;
    protected static final byte CMD_INVENTORY = 0x02;
    protected static final byte CMD_SET_BAUDRATE = 0x04;
    protected static final byte CMD_SET_POWER = 0x03;

    /**
     * Rows are [length, address, command, parameters..., CRC low, CRC high], and the length byte
     * counts the bytes after itself; for example, the init row has 4 bytes after 0x04. The
     * trailing zeros are placeholders that applyCRC16 overwrites in place. The array is static, so
     * parameter edits by setBaudRate or setPower reach every instance.
     */
    protected static final byte[][] CMD_DATA = {
            {},                         // nothing will be sent  0x00
            {0x04, 0x00, 0x21, 0x00, 0x00},    // CMD_INIT  0x01
            {0x04, 0x00, 0x01, 0x00, 0x00},    // CMD_INVENTORY  0x02
            {0x05, 0x00, 0x2F, 0x1E, 0x00, 0x00},     // CMD_SET_POWER 0x03    0x1E - 30
            {0x05, 0x00, 0x28, 0x02, 0x00, 0x00}    // CMD_SET_BAUDRATE 0x04
    };

    /**
     * Codes for the parameter byte of the CMD_SET_BAUDRATE row; they do not rise with the rate, so
     * pick them by name, not by arithmetic.
     */
    protected static final byte BAUD115200 = 0x06;
    protected static final byte BAUD19200 = 0x01;
    protected static final byte BAUD38400 = 0x02;
    protected static final byte BAUD57600 = 0x05;
    protected static final byte BAUD9600 = 0x00;

    /**
     * Static, so it switches the verbose frame logging for every instance and for Frame at once.
     */
    static boolean bLogging = true;

    CFRu5103Scanner(String name, String address, ScannerCallbacks c, int iConnType) {
        super(name, address, c, iConnType);
        // Type 102 selects the base behaviour; the subclasses overwrite it after this constructor
        // returns, and startConfig and processCommandResponse choose their path from it.
        m_iScannerType = 102;
    }

    /**
     * For types 103 and 105 the queue gets SET_POWER then INVENTORY, otherwise just INVENTORY.
     * CMD_INIT is sent directly, not queued, so it goes first, and the queued commands follow only
     * as processCommandResponse accepts each reply.
     */
    @Override
    public void startConfig() {
        ScannerHandler.gLogger.putt("CFRu5103Scanner.startConfig\n");
        super.startConfig();
        if (m_iScannerType == 103 || m_iScannerType == 105) {
            putCommand(CMD_SET_POWER);
            putCommand(CMD_INVENTORY);
        } else {
            putCommand(CMD_INVENTORY);
        }
        sendCommand(CMD_INIT);
    }

    /**
     * The CRC is recomputed on every send because applyCRC16 writes into the shared CMD_DATA row,
     * which keeps the checksum right after setBaudRate or setPower changes a parameter byte.
     */
    @Override
    protected void sendCommand(int iCmd) {
        ScannerHandler.gLogger.putt("CFRu5103Scanner.sendCommand\n");
        super.sendCommand(iCmd);
        sendData(applyCRC16(CMD_DATA[iCmd]));
    }

    /**
     * Chooses how to read the reply by m_iLastCmdSent, takes at most one frame, and on success
     * sends the next queued command. Type 102 requeues INVENTORY after each good inventory frame,
     * so every good frame triggers another poll. For types 103 and 105, once the queue is empty,
     * m_iLastCmdSent is forced to CMD_INVENTORY so later frames are read as inventory. Example for
     * type 103: the INIT reply sends SET_POWER, its reply sends INVENTORY, and that reply empties
     * the queue.
     */
    @Override
    protected boolean processCommandResponse(ByteArrayBuffer persist_baTempData) {
        boolean bRet = super.processCommandResponse(persist_baTempData);
        ScannerHandler.gLogger.putt("CFRu5103Scanner.processCommandResponse. m_iLastCmdSent:%d\n", m_iLastCmdSent);
        // Because bSpecOk starts from the superclass result, a true from super also advances the
        // queue even when no frame was taken here.
        boolean bSpecOk = bRet;
        switch (m_iLastCmdSent) {
            case CMD_INIT:
                if (processStandardFrame()) {
                    bSpecOk = true;
                    finishMode();
                }
                break;
            case CMD_INVENTORY:
                if (processStandardFrame()) {
                    bSpecOk = true;
                    if (m_iScannerType == 102) {
                        putCommand(CMD_INVENTORY);
                    }
                }
                break;
            case CMD_SET_POWER:
                if (processStandardFrame()) {
                    bSpecOk = true;
                    finishMode();
                }
                break;
            case CMD_SET_BAUDRATE:
                if (processStandardFrame()) {
                    bSpecOk = true;
                    finishMode();
                }
                break;
            default:
                bSpecOk = bRet;
                break;
        }
        if (bSpecOk) {
            int iNext = getNextCommand();
            if (iNext > -1) {
                sendCommand(iNext);
            } else {
                if (m_iMode == 3) {
                    finishMode();
                }
                if (m_iScannerType == 103 || m_iScannerType == 105) {
                    m_iLastCmdSent = CMD_INVENTORY;
                }
            }
        }

        return bSpecOk;
    }

    @Override
    protected boolean parsePacket(ByteArrayBuffer persist_baTempData) {
        ScannerHandler.gLogger.putt("CFRu5103Scanner.parsePacket\n");
        boolean bRet = processCommandResponse(persist_baTempData);
        return bRet;
    }

    /**
     * Takes one frame from the front of m_strSavedData. The frame size is the first byte plus one,
     * so a buffer starting 0x05 needs six bytes, and any bytes after that stay for the next call.
     * Returns true only for a frame whose CRC matches, after posting its EPCs; a frame with a bad
     * CRC is still removed. An incomplete frame is compared with the buffer's value on the
     * previous call to decide whether the clear timer runs.
     */
    boolean processStandardFrame() {

        if (bLogging) {
            ScannerHandler.gLogger.putt("CFRu5103Scanner.processStandardFrame\n");
        }

        if (m_strSavedData.length() >= 5) {
            int len = m_strSavedData.byteAt(0);
            // byteAt returns the signed byte, so a first byte of 0x80 or more reads as negative
            // and the whole buffer is dropped.
            if (len < 0) {
                ScannerHandler.gLogger.putt("Packet has wrong length. clear it\n");
                m_strSavedData.clear();
                return false;
            }
            len++;// the length byte does not count itself
            if (len <= m_strSavedData.length()) {
                // A full frame has arrived, so any pending clear is cancelled before the data it
                // would wipe is consumed.
                stopClearDataTimer();

                byte[] bb = new byte[len];
                System.arraycopy(m_strSavedData.toByteArray(), 0, bb, 0, len);

                // Leftover bytes, such as the start of the next frame, move to the front so the
                // next call begins at a length byte.
                if (m_strSavedData.length() > len) {// only frame data clear
                    ScannerHandler.gLogger.putt("CFRu5103Scanner.processStandardFrame remove frame from received data[%d] frame len: %d\n",
                            m_strSavedData.length(),
                            len);
                    byte[] bb_new = new byte[m_strSavedData.length() - len];
                    System.arraycopy(m_strSavedData.toByteArray(), len, bb_new, 0, m_strSavedData.length() - len);

                    m_strSavedData.clear();
                    m_strSavedData.append(bb_new, 0, bb_new.length);

                    if (bLogging) {
                        ScannerHandler.gLogger.putt("CFRu5103Scanner.processStandardFrame remove frame from received data. We leave[%d]:\n", bb_new.length);
                    }
                } else {// clear all
                    m_strSavedData.clear();
                }
                Frame f = instantiateFrame(bb);
                if (f.isFrameCorrect()) {
                    if (bLogging) {
                        ScannerHandler.gLogger.putt("CFRu5103Scanner.processStandardFrame frame correct!!!\n");
                    }
                    if (f.getData() != null) {
                        if (bLogging) {
                            ScannerHandler.gLogger.putt("CFRu5103Scanner.processStandardFrame frame correct payload NOT null!!!\n");
                        }
                        String[] strArrEPC = f.getEpcList();
                        if (strArrEPC != null) {
                            if (bLogging) {
                                ScannerHandler.gLogger.putt("CFRu5103Scanner.processStandardFrame frame correct epc_list NOT null!!!\n");
                            }
                            for (String s : strArrEPC) {
                                postData(formatEPC_TID_CSNData(s, m_strEpcPostingFormat, scan_params.byteOrderPost));
                            }
                        }
                    }
                    m_baTrueData.clear();
                    return true;
                } else {
                    ScannerHandler.gLogger.putt("CFRu5103Scanner.processStandardFrame frame not correct\n");
                }
            } else {
                // If the buffer equals the snapshot from the last call, no bytes arrived in
                // between. In that case a one-shot clear is scheduled 1000 ms out unless one is
                // pending; any change cancels it. The same check runs below for buffers under five
                // bytes.
                if (lastReceivedData != null && lastReceivedData.equals(m_strSavedData.toString())) {
                    if (taskClearData == null) {
                        startClearDataTimer(1000, 1000000);// SLOW START THE TIMEOUT TIMER
                    }
                } else {
                    stopClearDataTimer();
                }
                lastReceivedData = m_strSavedData.toString();
                if (bLogging) {
                    ScannerHandler.gLogger.putt("CFRu5103Scanner.processStandardFrame len > m_strSavedData.length exit\n");
                }
            }
        } else {
            if (lastReceivedData != null && lastReceivedData.equals(m_strSavedData.toString())) {
                if (taskClearData == null) {
                    startClearDataTimer(1000, 1000000);// SLOW START THE TIMEOUT TIMER
                }
            } else {
                stopClearDataTimer();
            }
            lastReceivedData = m_strSavedData.toString();
            ScannerHandler.gLogger.putt("CFRu5103Scanner.processStandardFrame m_strSavedData.length()<5\n");
        }
        return false;
    }

    // Writes the CRC16 into the last two bytes, low byte first.
    protected static byte[] applyCRC16(byte[] arrData) {
        // Apply CRC16.
        short s = (short) calcCRC16(arrData, arrData.length - 2);
        // The CRC covers every byte except the last two, and the row is changed in place and
        // returned, so the CMD_DATA entry itself holds the new checksum.
        arrData[arrData.length - 2] = (byte) (s & 0xFF);
        arrData[arrData.length - 1] = (byte) ((s >> 8) & 0xFF);

        return arrData;
    }

    /**
     * CRC calculation.
     *
     * @param data   - bytes for compute CRC.
     * @param length - data length.
     * @return - Two byte CRC value.
     */
    protected static int calcCRC16(byte[] data, int length) {

        // Initial value
        int crc = 0xFFFF;

        // CRC calculation
        for (int i = 0; i < length; ++i) {
            // XOR packet byte into the CRC
            crc = (crc ^ (data[i] & 255)) & 65535;

            // Each byte is taken low bit first with the reflected polynomial 0x8408, starting from
            // 0xFFFF with no final inversion; Frame uses the same routine, so sending and checking
            // follow one rule.
            for (int j = 0; j < 8; ++j) {
                if ((crc & 1) == 1) {
                    // Shift right and apply the polynomial
                    crc = ((crc >> 1) ^ 0x8408) & 65535;
                } else {
                    crc = (crc >> 1) & 65535;
                }
            }
        }

        return (crc & 65535);
    }

    public static Frame instantiateFrame(byte[] frame) {

        Frame f = new Frame(frame);
        return f;
    }

    /**
     * Holds one received frame laid out as [Len, Adr, reCmd, Status, data..., CRC low, CRC high],
     * where Len counts the bytes after itself. The constructor parses and checks the frame and, on
     * a CRC match, dispatches on reCmd. Only the two inventory handlers fill list_epc, which
     * otherwise stays null.
     */
    public static class Frame {

        int Len;
        int Adr;
        int reCmd;
        int Status;
        byte[] Data;
        String[] list_epc;
        int msbCrc;
        int lsbCrc;
        boolean bFrameCorrect = false;

        Frame(byte[] frame) {
            Len = frame[0] & 0xFF;
            ScannerHandler.gLogger.putt("frame has length: %d\n", Len);
            ScannerHandler.gLogger.putt("packet has length: %d\n", frame.length);
            // A frame from processStandardFrame has Len+1 bytes, so it passes this check;
            // returning early leaves bFrameCorrect false and every field at its default.
            if (Len >= frame.length || Len < 4/*Len=Adr+reCmd+Status+msbCrc+lsbCrc*/) {
                ScannerHandler.gLogger.putt("Received frame has length %d but expected %d\n", frame.length, Len);
                return;
            }
            Adr = frame[1] & 0xFF;
            reCmd = frame[2] & 0xFF;
            Status = frame[3] & 0xFF;

            // Data covers indices 4 through Len-2. For Len 8 it holds three bytes and the CRC sits
            // at indices 7 and 8; for Len 5 or less, Data stays null.
            if (Len > 5) {
                Data = new byte[Len - 5];
                System.arraycopy(frame, 4, Data, 0, Len - 5);
            }
            lsbCrc = frame[Len - 1] & 0xFF;
            msbCrc = frame[Len] & 0xFF;

            // The CRC covers indices 0 to Len-2, the same span applyCRC16 uses on outgoing rows,
            // and the received value is rebuilt low byte first.
            int calculatedCRC = calcCRC16(frame, Len - 1);
            int actualCRC = (((msbCrc << 8) & 0xFF00) | (lsbCrc & 0x00FF));

            bFrameCorrect = calculatedCRC == actualCRC;

            if (bLogging) {
                ScannerHandler.gLogger.putt("Received frame for command %02X\n", reCmd);
                ScannerHandler.gLogger.putt("Frame length %d\n", Len);
                ScannerHandler.gLogger.putt("Command status %02X\n", Status);
                ScannerHandler.gLogger.putt("Received CRC: %02X\n", actualCRC);
                ScannerHandler.gLogger.putt("Calculated CRC: %02X\n", calculatedCRC);
                ScannerHandler.gLogger.putt("Frame is correct: %B\n", bFrameCorrect);
            }
            if (bFrameCorrect) {
                processCommand();
            } else {
                ScannerHandler.gLogger.putt("Frame is incorrect - ignore\n");
            }
        }

        /**
         * Reply codes match the command byte of the CMD_DATA rows; a code not listed leaves the
         * frame without an EPC list.
         */
        void processCommand() {
            switch (reCmd) {
                case 0x00:
                    processInvalidCommand();
                    break;
                case 0x21:
                    processGetReaderInfo();
                    break;
                case 0x01:// inventory
                    processInventory();
                    break;
                case 0x28://CMD_SET_BAUDRATE
                    processSetBaudRate();
                    break;
                case 0x2F:
                    processPower();
                    break;
                case 0xEE:
                    processInventory6C();
                    break;
            }
        }

        void processInvalidCommand() {
            ScannerHandler.gLogger.putt("processInvalidCommand\n");
        }

        void processPower() {
            ScannerHandler.gLogger.putt("processPower\n");
            //nothing to do here
        }

        /**
         * Data is a count byte followed by count entries of [length, bytes]; for example, 02 02 AA
         * BB 01 CC yields two EPCs of two and one bytes. A truncated entry stops the loop and the
         * array is trimmed to the entries read. A count of 0 gives an empty array, so nothing is
         * posted.
         */
        void processInventory() {
            ScannerHandler.gLogger.putt("processInventory\n");
            if (Data == null || Data.length == 0) {
                ScannerHandler.gLogger.putt("No EPC packets detected\n");
                return;
            }
            int offset = 0;
            int count = Data[offset++] & 255;
            ScannerHandler.gLogger.putt("Detected %d EPC packets\n", count);
            String[] epcs = new String[count];
            int found = 0;
            for (int i = 0; i < count && offset < Data.length; i++) {
                int epcLength = Data[offset++] & 255;
                if (epcLength > Data.length - offset) {
                    ScannerHandler.gLogger.putt("EPC packet %d exceeds frame data\n", i);
                    break;
                }
                byte[] epc = new byte[epcLength];
                System.arraycopy(Data, offset, epc, 0, epcLength);
                offset += epcLength;
                epcs[found++] = arrayToString(epc, epc.length);
            }
            list_epc = (found == count) ? epcs : Arrays.copyOf(epcs, found);
        }

        /**
         * The whole payload of a 6C inventory frame is taken as one EPC.
         */
        void processInventory6C() {
            ScannerHandler.gLogger.putt("processInventory6C\n");
            ScannerHandler.gLogger.putHex(Data);
            // Fewer than four bytes leaves list_epc null.
            if (Data == null || Data.length < 4) {
                ScannerHandler.gLogger.putt("No EPC packets detected or packet is not full\n");
                return;
            }
            list_epc = new String[1];
            list_epc[0] = arrayToString(Data, Data.length);
        }

        void processGetReaderInfo() {
            ScannerHandler.gLogger.putt("processGetReaderInfo\n");
        }

        void processSetBaudRate() {
            ScannerHandler.gLogger.putt("processSetBaudRate\n");
        }

        public boolean isFrameCorrect() {
            return bFrameCorrect;
        }

        byte[] getData() {
            return Data;
        }

        public String[] getEpcList() {
            return list_epc;
        }
    }

    /**
     * The timer is also stopped here so its thread does not keep running after release.
     */
    @Override
    public void releaseResource() {
        super.releaseResource();
        stopClearDataTimer();
    }

    /**
     * Snapshot of the buffer from the previous incomplete call, used only to detect that no bytes
     * arrived since then.
     */
    String lastReceivedData;

    /**
     * A non-null task means a clear is pending; stopClearDataTimer resets both fields to null.
     */
    TimerTask taskClearData;
    Timer timerClearData;

    /**
     * Creates a fresh Timer, and with it a thread, on each start and runs the task once after
     * delay milliseconds. The task clears the whole buffer from that timer thread.
     */
    protected void startClearDataTimer(int delay, int period) {
        ScannerHandler.gLogger.putt("CFRu5103Scanner.startClearDataTimer\n");
        taskClearData = new TimerTask() {
            @Override
            public void run() {
                ScannerHandler.gLogger.putt("CFRu5103Scanner.startClearDataTimer CLEAR\n");
                m_strSavedData.clear();
            }
        };
        timerClearData = new Timer();
        timerClearData.schedule(taskClearData, delay);
    }

    /**
     * Does nothing when no timer is running, so callers need not check first.
     */
    protected void stopClearDataTimer() {
        ScannerHandler.gLogger.putt("CFRu5103Scanner.stopClearDataTimer\n");
        if (taskClearData != null) {
            taskClearData.cancel();
            taskClearData = null;
        }
        if (timerClearData != null) {
            timerClearData.cancel();
            timerClearData = null;
        }
    }


    /**
     * Writes into the shared row, so every instance uses the new rate on its next CMD_SET_BAUDRATE
     * send, where the CRC is recomputed.
     */
    protected void setBaudRate(byte rate) {
        CMD_DATA[CMD_SET_BAUDRATE][3] = rate;
    }

}
