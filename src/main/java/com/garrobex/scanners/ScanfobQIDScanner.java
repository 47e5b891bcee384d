/*
 * Drives an RFID reader over a byte link using framed messages, each a 10-byte header followed by
 * attribute-value pairs (AVPs). Commands are queued as codes with putCommand, and sendCommand
 * writes the matching raw bytes from CMD_DATA. Incoming bytes go through processStandardFrame,
 * which finds the header, splits complete AVPs into m_avps, keeps any unparsed tail in
 * m_strSavedData and hands each AVP to processAvpAttr. processCommandResponse then either sends
 * the next queued command or marks setup done. Configuration starts from startConfig or from the
 * first incoming frame through a 500 ms delayed task, and an EPC read can chain into a user-memory
 * read or an abort-then-program write.
 */
package com.garrobex.scanners;

import android.os.SystemClock;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import org.apache.http.util.ByteArrayBuffer;

/**
 * Shared state between the timer threads and the response path lives in plain fields, so the order
 * in which the timers, sendCommand and processCommandResponse run decides which command is in
 * flight.
 */
public class ScanfobQIDScanner extends RfidScanner {

	/**
	 * Set true when a continuous-mode command is acknowledged and false when a start-inventory
	 * command is; delayedStartConfig reads it when choosing the non-constant read mode.
	 */
	boolean isAfterContiniousMode = false;

	/**
	 * Text form of the most recent EPC from getAscii; it is reused to build the read-memory
	 * command and when formatting posted data, and is reset to an empty string after a post.
	 */
	String m_strLastEPC;
	/**
	 * Taken from the first 8 bytes of a user-data AVP value when TID posting is on.
	 */
	String m_strLastTID;
    /**
     * Message header; its serialised form is 10 bytes, and incoming headers are parsed back into
     * m_header by getHeader.
     */
    public static class CmdHeader {
        // Reserved field
        int shFixed;
        // message ID. must be unique in each request
        int shMessageID;
        // Vendor ID = 0x5358
        int iVendorID;
        // length in bytes
        int shOverallMessageLength;

        /**
         * Writes fields big-endian: 2 bytes fixed, 2 bytes message ID, 4 bytes vendor ID, 2 bytes
         * length, 10 in all; for example, a message ID of 5 becomes 0x00 0x05. ByteArrayBuffer
         * grows past its initial capacity of 1 as bytes are appended.
         */
        byte[] getBytes() {
            ByteArrayBuffer buffer = new ByteArrayBuffer(1);
            buffer.append((shFixed >> 8) & 0xff);
            buffer.append(shFixed & 0xff);
            buffer.append((shMessageID >> 8) & 0xff);
            buffer.append(shMessageID & 0xff);
            buffer.append((iVendorID >> 24) & 0xff);
            buffer.append((iVendorID >> 16) & 0xff);
            buffer.append((iVendorID >> 8) & 0xff);
            buffer.append(iVendorID & 0xff);
            buffer.append((shOverallMessageLength >> 8) & 0xff);
            buffer.append(shOverallMessageLength & 0xff);
            return buffer.toByteArray();
        }
    }
    // attribute value pair
    public static class CmdAVP {
        // Reserved field
        int shReserved;
        // message length in bytes
        int shAvpLength;
        // attribute type
        int shAvpAttr;

        /**
         * Payload bytes after the 6-byte AVP prefix; when parsed, shAvpLength counts the prefix
         * plus this payload, so the payload is shAvpLength - 6 bytes long.
         */
        ByteArrayBuffer btAvpValue;
        /**
         * Emits the 6-byte prefix big-endian, then the payload as stored; the payload size is not
         * checked against shAvpLength here.
         */
        byte[] getBytes() {
            ByteArrayBuffer buffer = new ByteArrayBuffer(1);
            buffer.append((shReserved >> 8) & 0xff);
            buffer.append(shReserved & 0xff);
            buffer.append((shAvpLength >> 8) & 0xff);
            buffer.append(shAvpLength & 0xff);
            buffer.append((shAvpAttr >> 8) & 0xff);
            buffer.append(shAvpAttr & 0xff);

            buffer.append(btAvpValue.toByteArray(), 0, btAvpValue.length());

            return buffer.toByteArray();
        }
    }

	/**
	 * Command codes are indices into CMD_DATA and the values kept in m_lstCommands and
	 * m_iLastCmdSent; a last-sent value of 0 is treated as no command in flight by
	 * stopDelayedConfigTimer and by case 0 of processCommandResponse.
	 */
	protected static final byte CMD_ABORT  = 1; // 0x01
	protected static final byte CMD_SET_READ_CYCLE_0  = 2; // 0x02
	protected static final byte CMD_SET_TRIGGER_DISCOVERY  = 3; // 0x03
	protected static final byte CMD_SET_CONTINUOUS_MODE = 4; // 0x04
	protected static final byte CMD_START_INVENTORY = 5; // 0x05
	protected static final byte CMD_READ_MEMORY = 6; // 0x06
	protected static final byte CMD_GET_READER_INFO = 7; // 0x07
	protected static final byte CMD_GET_FW_REV = 8; // 0x08
	protected static final byte CMD_SET_POWER = 9; //0x09
	protected static final byte CMD_PROGRAMID_EPC = 11; //0x0B

	/**
	 * Declared apart from the others, but its value still places it between the set-power and
	 * program-EPC slots of CMD_DATA.
	 */
	protected static final byte CMD_SET_BAUDRATE = 10; // 0x0A

    /**
     * Marker that getNextAvp searches for with getMarkerOffset to resynchronise after an AVP
     * length outside 8..32.
     */
    private static final byte[] START_PACKET_MARKER = {};

	/**
	 * Raw bytes sent for each command code, indexed by the code (12 slots, 0 to 11). The array is
	 * static, so every instance shares it: setPower patches bytes 24..27 of slot 9, processAvpAttr
	 * replaces slot 6 with a read-memory command, and writeEPC replaces slot 11.
	 */
	protected static final byte[][] CMD_DATA = {
        {}, // 0
        {(byte)0xab}, // 1
        {}, // 2
        {}, // 3
        {}, // 4
        {}, // 5
		{}, // 6
        {}, // 7
		{}, // 8
		{}, // 9
        {}, // 10
        {},};

    /**
     * True from the moment a header is parsed until getNextAvp reaches the header's overall
     * length; while it is set, processStandardFrame skips the header search, so a frame split
     * across reads resumes at AVPs.
     */
    boolean m_bHeaderReceived = false;
    /**
     * The last parsed header; its overall length is where getNextAvp stops reading AVPs.
     */
    CmdHeader m_header = new CmdHeader();
    /**
     * AVPs parsed by the current processStandardFrame call; cleared before each parse, and
     * processAvpAttr looks at its first entry to decide on TID handling.
     */
    ArrayList<CmdAVP> m_avps = new ArrayList<CmdAVP>();

    /**
     * Message ID for generated commands; it is incremented after each read-memory command is built
     * and when a program-EPC command is queued.
     */
    int m_iID = 5; // message id for SDK messages

    /**
     * Model, serial and firmware text filled by parseReaderInfo and shown in the
     * reader-information toast.
     */
    String sModel = "";
    String sSerial = "";
    String sFWRel = "";

    /**
     * Once reader information has been shown, later configurations no longer queue the firmware
     * and reader-info queries.
     */
    boolean bShowedReaderInfo = false;

    /**
     * bConfigured is set when the queue drains after a real non-abort command; bConfiguring covers
     * the time from arming the delayed task until then. processStandardFrame re-arms the delayed
     * task whenever both are false.
     */
    boolean bConfigured = false;
    boolean bConfiguring = false;

    /**
     * Write-EPC handshake: in mode 5 an EPC read sends an abort and sets m_bWaitingForAbort. The
     * next result AVP queues the program command and sets m_bWriteID, and the result after that
     * reports the write outcome.
     */
    boolean m_bWriteID = false;
    boolean m_bWaitingForAbort = false;

	/**
	 * Phase codes for the scanning timer; iCurrentType is -1 until startScanningTimer or
	 * startScanning first sets it.
	 */
	final int TYPE_SCANNING = 0;
	final int TYPE_WAITING = 1;
	int iCurrentType = -1;
	TimerTask taskScanning = null;
	Timer timerScanning = null;
	/**
	 * Both periods are static, so they are shared by all instances; the setters store tenths of a
	 * second as milliseconds.
	 */
	static int iScanningTime = 400;
	static int iIntervalTime = 400;
	TimerTask taskDelayConfig = null;
	Timer timerDelayConfig = null;
	// new EPC value to be written to the tag
	String m_strNewTagId;

	/**
	 * Sets this reader's type code, clears both configuration flags and sets the shared interval
	 * period to zero, which affects every instance because the field is static.
	 */
	ScanfobQIDScanner(final String aStrName, final String aMacAddress, final ScannerCallbacks aCallback, final int anID) {
		super(aStrName, aMacAddress, aCallback, anID);

        m_iScannerType = 20;
        iIntervalTime = 0;
        bConfiguring = bConfigured = false;

        ScannerHandler.gLogger.putt("ScanfobQID scanner object created\n");
	}

    /**
     * Clamps the level to 0..17 so it can index the powers table. The chosen value is written as
     * four big-endian bytes (ByteBuffer's default order) into bytes 24..27 of the set-power
     * command. For example, a table value of 300 yields 00 00 01 2C. This must run before
     * CMD_SET_POWER is sent for the level to take effect.
     */
    @Override
    public void setPower(final int aPower) {

        ScannerHandler.gLogger.putt("ScanfobQIDScanner.setPower: %d\n", aPower);

        int m_iPower = aPower;
        if (m_iPower > 17) m_iPower = 17;
        if (m_iPower < 0) m_iPower = 0; // check borders

        int powers[] = {
			};

        int newPower = powers[m_iPower];
        byte[] b = ByteBuffer.allocate(4).putInt(newPower).array();

        ScannerHandler.gLogger.putt("ScanfobQIDScanner.setPower [%02X][%02X][%02X][%02X]\n", b[0], b[1], b[2], b[3]);
        CMD_DATA[CMD_SET_POWER][24] = b[0];
        CMD_DATA[CMD_SET_POWER][25] = b[1];
        CMD_DATA[CMD_SET_POWER][26] = b[2];
        CMD_DATA[CMD_SET_POWER][27] = b[3];
    }

    /**
     * Lets the base class handle its bookkeeping for the code first, then writes that slot's
     * bytes; iCmd must be a valid CMD_DATA index, 0 to 11.
     */
    @Override
    protected void sendCommand(final int iCmd) {
        ScannerHandler.gLogger.putt("ScanfobQIDScanner.sendCommand: %d\n", iCmd);
        super.sendCommand(iCmd);

        sendData(CMD_DATA[iCmd]);
    }

    /**
     * Marks configuring and schedules delayedStartConfig 500 ms from now. Resetting m_iLastCmdSent
     * to 0 lets stopDelayedConfigTimer clear bConfiguring if data arrives before any command goes
     * out.
     */
    private void startDelayedConfigTimer() {
        ScannerHandler.gLogger.putt("ScanfobQIDScanner.startDelayedConfigTimer\n");
        bConfiguring = true;
        taskDelayConfig = new TimerTask() {
            @Override
            public void run() {
            	ScannerHandler.gLogger.putt("ScanfobQIDScanner.startDelayedConfigTimer.run()\n");
                // The task cancels its own timer before configuring, so it runs once and the
                // 30-second repeat does not come into play.
                stopDelayedConfigTimer();

                delayedStartConfig();
            }
        };
        timerDelayConfig = new Timer();
        timerDelayConfig.scheduleAtFixedRate(taskDelayConfig, 500, 30000); // wait 0.5 seconds before start configuring + 30 seconds of delay

        m_iLastCmdSent = 0;
    }

    /**
     * Clears bConfiguring only when no command has been sent since the timer was armed. Because
     * processStandardFrame calls this for every frame and then re-arms the timer, incoming data
     * before configuration starts keeps pushing the 500 ms delay back.
     */
    private void stopDelayedConfigTimer() {
        ScannerHandler.gLogger.putt("ScanfobQIDScanner.stopDelayedConfigTimer\n");
        if(m_iLastCmdSent == 0)
        {
            bConfiguring = false;
            ScannerHandler.gLogger.putt("Configuring process stops\n");
        }

        if (timerDelayConfig != null) {
            timerDelayConfig.cancel();
            timerDelayConfig = null;
        }
        if (taskDelayConfig != null) {
            taskDelayConfig.cancel();
            taskDelayConfig = null;
        }
    }

    /**
     * Rebuilds the queue from empty: firmware and reader-info queries on the first run only, then
     * set power, then a read mode. The read-mode method adds two more commands and sends the first
     * one getNextCommand yields, and processCommandResponse sends the rest one per acknowledged
     * response.
     */
    private void delayedStartConfig() {
        ScannerHandler.gLogger.putt("ScanfobQIDScanner.delayedStartConfig\n");
        bConfiguring = true;
		m_lstCommands.clear();

        if (!bShowedReaderInfo)
        {
            putCommand(CMD_GET_FW_REV);
            putCommand(CMD_GET_READER_INFO);
        }
        putCommand(CMD_SET_POWER);

        // after power set, start other configuration commands

        if(m_bConstantRead) {
            ScannerHandler.gLogger.putt("m_bConstantRead = true\n");
            StartConstantRead();
        } else
        {
            ScannerHandler.gLogger.putt("m_bConstantRead = false\n");
            if(isAfterContiniousMode)
             Discovery();
            else
            Discovery();
        }
    }

    /**
     * Allows three retries, clears bConfigured and restarts the delayed task. The abort bytes are
     * written with sendData rather than sendCommand, so m_iLastCmdSent stays at the 0 set by
     * startDelayedConfigTimer, and the abort's reply is handled by case 0 in
     * processCommandResponse without marking setup done.
     */
    @Override
    public void startConfig() {
        ScannerHandler.gLogger.putt("ScanfobQIDScanner.startConfig\n");
        m_iCmdRetry = 3; // 3 attempts to send command
        bConfigured = false;
        super.startConfig();

        // disable delayed command checker and run it again
        stopDelayedConfigTimer();
        startDelayedConfigTimer();

        // send abort command. disabled continuous read mode
        sendData(CMD_DATA[CMD_ABORT]);
    }

    /**
     * True starts continuous reading; false queues and sends an abort, then queues and sends the
     * discovery pair.
     */
    public void setCMode(final boolean isCont) {
        ScannerHandler.gLogger.putt("ScanfobQIDScanner.setCMode: %B\n", isCont);
        if(isCont) {
                StartConstantRead();
        } else{
                StopConstantRead();
                Discovery();
        }
    }

    // single scan
    public void doScan()
    {
        ScannerHandler.gLogger.putt("ScanfobQIDScanner.doScan\n");
        // Queues the read cycle and start-inventory commands and sends the first; the second goes
        // out when processCommandResponse sees the first acknowledged.
        putCommand(CMD_SET_READ_CYCLE_0);
        putCommand(CMD_START_INVENTORY);
        int iNextCmd = getNextCommand();
        sendCommand(iNextCmd);
    }

	//continuous mode
    void StartConstantRead()
    {
        ScannerHandler.gLogger.putt("ScanfobQIDScanner.StartConstantRead\n");
        // Queues the read cycle and continuous-mode commands and sends the first; the rest follow
        // as responses arrive.
        putCommand(CMD_SET_READ_CYCLE_0);
        putCommand(CMD_SET_CONTINUOUS_MODE);
        int iNextCmd = getNextCommand();
        sendCommand(iNextCmd);
	}
    /**
     * Queues an abort and sends the next queued command, which is the abort only if the queue was
     * otherwise empty.
     */
    void StopConstantRead()
    {
        ScannerHandler.gLogger.putt("ScanfobQIDScanner.StopConstantRead\n");
        putCommand(CMD_ABORT);
        int iNextCmd = getNextCommand();
        sendCommand(iNextCmd);
	}
	
    //discovery mode
    public void Discovery()
    {
        ScannerHandler.gLogger.putt("ScanfobQIDScanner.Discovery\n");
        // Queues the read cycle and trigger-discovery commands and sends the first of the queue.
        putCommand(CMD_SET_READ_CYCLE_0);
        putCommand(CMD_SET_TRIGGER_DISCOVERY);
        int iNextCmd = getNextCommand();
        sendCommand(iNextCmd);
    }

	/**
	 * A missing reply to an abort is not retried: the response timer is stopped and the queue
	 * moves on, and bConfiguring ends if nothing is left. Timeouts for other commands go to the
	 * base class handling.
	 */
	@Override
	protected void noResponse() {
		ScannerHandler.gLogger.putt("ScanfobQIDScanner.noResponse\n");
		m_iMode = 3;

		if(m_iLastCmdSent == CMD_ABORT)
        {
            ScannerHandler.gLogger.putt("no response for abort command, skip it\n");
            stopResponseTimer();
            int nextCmd = getNextCommand();
            if (nextCmd > -1) {
                bConfiguring = true;
                sendCommand(nextCmd);
            } else
            {
                ScannerHandler.gLogger.putt("no more command in queue\n");
                ScannerHandler.gLogger.putt("Configuring process stops\n");
                bConfiguring = false;
            }
        } else
		    super.noResponse();
	}

	@Override
	protected boolean processCommandResponse(ByteArrayBuffer aachData) {
        // Parses the accumulated m_strSavedData rather than aachData. The base response handling
        // runs only when some AVP in the frame counted as a response.
        boolean bRes = processStandardFrame(m_strSavedData);
		if(bRes)
        	super.processCommandResponse(aachData);

        ScannerHandler.gLogger.putt("ScanfobQIDScanner.processCommandResponse lastCmdSent = %d\n", m_iLastCmdSent);

        boolean finishMode = false;
		// Every listed code behaves the same on success: it resets retries to 3 and allows the
		// queue to advance. A code not listed leaves finishMode false, so the queue waits until
		// noResponse acts.
		switch(m_iLastCmdSent) {
		case 0:
            ScannerHandler.gLogger.putt("ScanfobQIDScanner.processCommandResponse NULL\n");
            if(bRes)
            {
                ScannerHandler.gLogger.putt("ScanfobQIDScanner.processCommandResponse NULL true\n");
                finishMode = true;
                m_iCmdRetry = 3;
            }
			break;
		case CMD_ABORT:
            ScannerHandler.gLogger.putt("ScanfobQIDScanner.processCommandResponse CMD_ABORT\n");
            if(bRes)
            {
                ScannerHandler.gLogger.putt("ScanfobQIDScanner.processCommandResponse CMD_ABORT true\n");
                finishMode = true;
                m_iCmdRetry = 3;
            }
			break;
        case CMD_SET_READ_CYCLE_0:
            ScannerHandler.gLogger.putt("ScanfobQIDScanner.processCommandResponse CMD_SET_READ_CYCLE_0\n");
            if(bRes) {
                ScannerHandler.gLogger.putt("ScanfobQIDScanner.processCommandResponse CMD_SET_READ_CYCLE_0 true\n");
                finishMode = true;
                m_iCmdRetry = 3;
            }
            break;
        case CMD_SET_TRIGGER_DISCOVERY:
            ScannerHandler.gLogger.putt("ScanfobQIDScanner.processCommandResponse CMD_SET_TRIGGER_DISCOVERY\n");
            if(bRes) {
                ScannerHandler.gLogger.putt("ScanfobQIDScanner.processCommandResponse CMD_SET_TRIGGER_DISCOVERY true\n");
                finishMode = true;
                m_iCmdRetry = 3;
            }
            break;
        case CMD_SET_CONTINUOUS_MODE:
            ScannerHandler.gLogger.putt("ScanfobQIDScanner.processCommandResponse CMD_SET_CONTINUOUS_MODE\n");
            if(bRes) {
                ScannerHandler.gLogger.putt("ScanfobQIDScanner.processCommandResponse CMD_SET_CONTINUOUS_MODE true\n");
                finishMode = true;
                // Records which read mode was last acknowledged, for delayedStartConfig.
                isAfterContiniousMode = true;
                m_iCmdRetry = 3;
            }
            break;
        case CMD_START_INVENTORY:
            ScannerHandler.gLogger.putt("ScanfobQIDScanner.processCommandResponse CMD_START_INVENTORY\n");

            if (bRes) {
                ScannerHandler.gLogger.putt("ScanfobQIDScanner.processCommandResponse CMD_START_INVENTORY true\n");
                finishMode = true;
                isAfterContiniousMode = false;
                m_iCmdRetry = 3;
            }
            break;
        case CMD_READ_MEMORY:
            ScannerHandler.gLogger.putt("ScanfobQIDScanner.processCommandResponse CMD_READ_MEMORY\n");

            if (bRes) {
                ScannerHandler.gLogger.putt("ScanfobQIDScanner.processCommandResponse CMD_READ_MEMORY true\n");
                finishMode = true;
                m_iCmdRetry = 3;
            }
            break;
        case CMD_GET_READER_INFO:
            ScannerHandler.gLogger.putt("ScanfobQIDScanner.processCommandResponse CMD_GET_INFO\n");
            if (bRes) {
                ScannerHandler.gLogger.putt("ScanfobQIDScanner.processCommandResponse CMD_GET_INFO true\n");
                finishMode = true;
                m_iCmdRetry = 3;
            }
            break;
        case CMD_GET_FW_REV:
            ScannerHandler.gLogger.putt("ScanfobQIDScanner.processCommandResponse CMD_GET_FW_REV\n");
            if (bRes) {
                ScannerHandler.gLogger.putt("ScanfobQIDScanner.processCommandResponse CMD_GET_FW_REV true\n");
                finishMode = true;
                m_iCmdRetry = 3;
            }
            break;
        case CMD_SET_POWER:
            ScannerHandler.gLogger.putt("ScanfobQIDScanner.processCommandResponse CMD_SET_POWER\n");
            if (bRes) {
                ScannerHandler.gLogger.putt("ScanfobQIDScanner.processCommandResponse CMD_SET_POWER true\n");
                finishMode = true;
                m_iCmdRetry = 3;
            }
            break;
        case CMD_SET_BAUDRATE:
            ScannerHandler.gLogger.putt("ScanfobQIDScanner.processCommandResponse CMD_SET_BAUDRATE\n");
            if (bRes) {
                ScannerHandler.gLogger.putt("ScanfobQIDScanner.processCommandResponse CMD_SET_BAUDRATE true\n");
                finishMode = true;
                m_iCmdRetry = 3;
            }
            break;
        case CMD_PROGRAMID_EPC:
            ScannerHandler.gLogger.putt("ScanfobQIDScanner.processCommandResponse CMD_PROGRAMID_EPC\n");
            if (bRes) {
                ScannerHandler.gLogger.putt("ScanfobQIDScanner.processCommandResponse CMD_PROGRAMID_EPC true\n");
                finishMode = true;
                m_iCmdRetry = 3;
            }
            break;
        }

        if (finishMode) {
            ScannerHandler.gLogger.putt("ScanfobQIDScanner.processCommandResponse bRes=true\n");
            int nextCmd = getNextCommand();
            if (nextCmd > -1) {
                ScannerHandler.gLogger.putt("ScanfobQIDScanner.processCommandResponse iNextCmd>-1\n");
                sendCommand(nextCmd);
            } else {
                // no more queued commands: setup is finished unless the last one was an abort
                ScannerHandler.gLogger.putt("ScanfobQIDScanner.processCommandResponse finishMode\n");
                // Example: an acknowledged SET_CONTINUOUS_MODE (code 4) with an empty queue ends
                // setup and resets m_iLastCmdSent to 0. An acknowledged abort, or a reply under
                // code 0 such as the one to startConfig's direct abort, leaves the configuration
                // flags unchanged.
                if ((m_iLastCmdSent != CMD_ABORT) && (m_iLastCmdSent > 0)) {
                    ScannerHandler.gLogger.putt("Configuring process stops. Setup done\n");
                    bConfiguring = false;
                    bConfigured = true;
                    m_iLastCmdSent = 0;
                    finishMode();
                }
            }
        }

		return bRes;
	}

    /**
     * Returns true when at least one parsed AVP counts as a command response. Input that is too
     * short or holds an incomplete message returns false and leaves the bytes buffered for the
     * next call.
     */
    public boolean processStandardFrame(ByteArrayBuffer aStrData)
    {
        byte[] data;

        ScannerHandler.gLogger.putt("processStandardFrame data length: %d\n", aStrData.length());
        ScannerHandler.gLogger.putHex(aStrData.toByteArray());

        // ISO-8859-1 maps each byte to exactly one char, so strRecv.length() equals the byte
        // count; the string is used only for length checks.
        String strRecv = new String(aStrData.toByteArray(), Charset.forName("ISO-8859-1"));
        boolean bRes = false;
        int iPos = 0, offset = 0;

        // Every frame cancels any pending delayed configuration, and the frame re-arms it when
        // neither configured nor configuring, so configuration starts 500 ms after the last frame
        // received while unconfigured.
        stopDelayedConfigTimer();
        // start configuring procedure from init
        ScannerHandler.gLogger.putt("Configured: %B, configuring: %B\n", bConfigured, bConfiguring);
        if (!bConfigured && !bConfiguring)
        {
            startDelayedConfigTimer();
        }

        // Fewer than 8 bytes cannot hold a header plus AVP data, so the call waits for more input.
        if(strRecv.length() < 8) return bRes;

        // The bytes are copied out before m_strSavedData is cleared, because aStrData may be that
        // same buffer when called from processCommandResponse.
        data = aStrData.toByteArray().clone();
        // A leading 0xFF byte is dropped by refilling m_strSavedData with the remaining bytes and
        // parsing that buffer instead.
        if (((short) data[0] & 0xFF) == (short) 0xFF)
        {
            ScannerHandler.gLogger.putt("found 0xFF at the begin, erase\n");
            m_strSavedData.clear();
            m_strSavedData.append(data, 1, data.length-1);
            aStrData = m_strSavedData;
        }

        // 1. search for frame
        if (!m_bHeaderReceived) {
            // Offset becomes the index just past the header, or stays 0 when getHeader rejects the
            // candidate.
            iPos = findHeaderOffset(aStrData);
            if(iPos != -1) {
                offset = getHeader(aStrData, iPos);
            } else
            {
                ScannerHandler.gLogger.putt("Header not found\n");
            }
        }

        // Uses the length of the bytes as received, before any leading 0xFF was dropped.
        if(strRecv.length() <= offset) return bRes;
        m_avps.clear();
        // Waits for the whole message declared by the header. Example: a header length of 54 with
        // 40 bytes received returns false with the bytes still buffered; the next call starts at
        // offset 0, where getNextAvp skips the header again.
        if(m_bHeaderReceived && (offset > 0) && (m_header.shOverallMessageLength > 0)) {
            if (strRecv.length() < m_header.shOverallMessageLength) {
                return bRes;
            }
        }

        iPos = offset;

        ScannerHandler.gLogger.putt("try to detect AVPs for packet:\n");
        ScannerHandler.gLogger.putHex(aStrData.toByteArray());

        // 1. operate with data; offset keeps the last parsed position
        while(true)
        {
            // getNextAvp returns the position after what it consumed, or 0 to stop; offset keeps
            // the last position it reached.
            iPos = getNextAvp(aStrData, iPos);
            if (iPos <= 0)
            {
                break;
            }
            offset = iPos;
        }

        // Drops the consumed bytes from m_strSavedData and keeps the tail, such as a partly
        // received AVP, for the next call.
        if(m_strSavedData.length() > offset) {
            data = m_strSavedData.toByteArray();
            m_strSavedData.clear();
            m_strSavedData.append(data, offset, data.length-offset);
            ScannerHandler.gLogger.putt("rest of data after frame processing: %d\n", m_strSavedData.length());
        }
        else
        {
            m_strSavedData.clear();
        }

        // 2. get all saved AVPs
        if(m_avps.size() > 0) {
            ScannerHandler.gLogger.putt("clear old stored EPC value\n");
            for(CmdAVP filedAvp : m_avps) {
                // Results are ORed, so a single response-type AVP makes the whole frame count as a
                // response.
                bRes |= processAvpAttr(filedAvp);
            }
        }
        return bRes;
    }

    /**
     * Searches for 00 01 ?? ?? 00 00 53 58, which is a fixed field of 1, any message ID, and the
     * vendor ID bytes. The loop bound keeps a full 10-byte header inside the buffer, so a 10-byte
     * buffer tests only position 0.
     */
    int findHeaderOffset(ByteArrayBuffer abyData)
    {
        int offset = -1;
        ScannerHandler.gLogger.putt("findHeaderOffset\n");

        if(abyData.length() < 10) {
            ScannerHandler.gLogger.putt("header NOT found\n");
            return offset;
        }

        for(int i = 0; i < (abyData.length() - 9); i++)
        {
            if(
                    (abyData.byteAt(i) == 0x00) &&
                            (abyData.byteAt(i+1) == 0x01) &&
                            (abyData.byteAt(i+4) == 0x00) && (abyData.byteAt(i+5) == 0x00) &&
                            (abyData.byteAt(i+6) == 0x53) && (abyData.byteAt(i+7) == 0x58)
                    )
            {
                ScannerHandler.gLogger.putt("header found at position: %d\n", i);
                return i;
            }
        }
        ScannerHandler.gLogger.putt("header NOT found\n");
        return offset;
    }

    /**
     * Reads 10 bytes big-endian from iPos and returns iPos + 10, or 0 when the fixed field is not
     * 1. The length check is only against 10, so the caller must guarantee iPos + 10 fits, as
     * findHeaderOffset does. Example: length bytes 00 36 give 54. A high byte of 0x80 or more
     * becomes negative through the short cast, which disables the length checks that require a
     * positive length.
     */
    int getHeader(ByteArrayBuffer abyData, int iPos)
    {
        ScannerHandler.gLogger.putt("getHeader\n");

        if(abyData.length() < 10) return 0;

        int msg[] = new int[10];
        int val = iPos;

        for(int i = 0; i < 10; i++) msg[i] = abyData.byteAt(i + iPos) & 0xFF;
        m_header.shFixed = (short) (msg[0] << 8);
        m_header.shFixed += msg[1]; // should be = 1 if header
        if(m_header.shFixed != 1) return 0;

        m_header.shMessageID = (short) (msg[2] << 8);
        m_header.shMessageID += msg[3];

        m_header.iVendorID = (short) (msg[4] << 24);
        m_header.iVendorID += msg[5] << 16;
        m_header.iVendorID += msg[6] << 8;
        m_header.iVendorID += msg[7];
        
        m_header.shOverallMessageLength  = (short) (msg[8] << 8);
        m_header.shOverallMessageLength += msg[9];
        
        ScannerHandler.gLogger.putt("message ID: %02X\n", m_header.shMessageID);
        ScannerHandler.gLogger.putt("vendor ID: %04X\n", m_header.iVendorID);
        ScannerHandler.gLogger.putt("message length: %d\n", m_header.shOverallMessageLength);

        m_bHeaderReceived = true;

        return val + 10; // remains in buffer
    }

    // 1. check for header/AVP
    // 2. if header - skip it, return its len+pos from header
    // 3. if AVP - parse it, skip, return its len, pos
    int getNextAvp(ByteArrayBuffer abyData, int iPos)
    {
        // Reads one AVP at iPos and returns the position after it, skips an embedded header, or
        // returns 0 to stop.
        ScannerHandler.gLogger.putt("getNextAvp at offset: %d\n", iPos);
        // The stop test compares the absolute buffer position with the header length, so it
        // matches when the header began at offset 0. Example: a 10-byte header plus two 22-byte
        // AVPs reaches 54. Clearing the flag makes the next frame search for a header again.
        if((iPos == m_header.shOverallMessageLength) && (m_header.shOverallMessageLength > 0) && m_bHeaderReceived)
        {
            // we reached and of data
            // no more AVPs - exit
            ScannerHandler.gLogger.putt("We reached and of data, no more AVPs, exit\n");
            m_bHeaderReceived = false;
            return 0;
        }

        // 1. check buffer size
        if(abyData.length() < (iPos + 6))
        {
            ScannerHandler.gLogger.putt("buffer is too small: %d bytes but offset is %d\n", abyData.length(), iPos + 6);
            return 0;
        }

        int msg[] = new int[6];

        CmdAVP avp = new CmdAVP();

        for(int i = 0; i < 6; i++) msg[i] = abyData.byteAt(i + iPos) & 0xFF;
        avp.shReserved = msg[0] << 8;
        avp.shReserved += msg[1]; // should be = 1 if header

        // A reserved value of 1 is read as a header inside the stream; it is skipped whole (10
        // bytes) and marks a header as received.
        if(avp.shReserved == 1) {
            // header case
            if(abyData.length() < (iPos + 9))
            {
                ScannerHandler.gLogger.putt("header flag detected, but not full data received. interrupt processing\n");
                return 0;
            }

            ScannerHandler.gLogger.putt("header found, skip it\n");

            m_bHeaderReceived = true;
            return iPos+10;
        }

        avp.shAvpLength = msg[2] << 8;
        avp.shAvpLength += msg[3];

        avp.shAvpAttr = msg[4] << 8;
        avp.shAvpAttr += msg[5];

        ScannerHandler.gLogger.putt("expected AVP length: %d\n", avp.shAvpLength);

        // A zero length means the read position is misaligned. The scan looks for a nonzero byte
        // at least 4 positions on and restarts so that byte lands at the length's low byte.
        // Example: iPos 20 with byte 25 = 0x16 returns 22, and the next call reads length 0x0016.
        // Since bytes iPos+2 and iPos+3 are zero, the returned position is always beyond iPos.
        if(avp.shAvpLength == 0)
        {
            ScannerHandler.gLogger.putt("ALARM!!! ZERO AVP size detected!!!\n");
            // something going wrong
            // fix this situation according with new algorithm: search first non-zero byte

            ScannerHandler.gLogger.putt("Lets fix zero AVP issue\n");
            for(int i = iPos; i < abyData.length(); i++)
            {
                if(abyData.byteAt(i) != 0x00)
                {
                    ScannerHandler.gLogger.putt("Found non-Zero byte at position %d: [%02X]\n", i, abyData.byteAt(i) & 0xFF);
                    // fix zero length AVP problem
                    if((i - iPos) >= 3) {
                        // shift header position
                        iPos = i - 3;
                        ScannerHandler.gLogger.putt("Seems zero-AVP issue fixed. Lets wait for next AVP at: %d\n", iPos);
                        return iPos;
                    }
                    else {
                        ScannerHandler.gLogger.putt("ALARM!!! non-Zero byte found at position: %d\n", i);
                        ScannerHandler.gLogger.putt("!!!UNEXPECTED reader behaviour!!!\n");
                        ScannerHandler.gLogger.putt("Application is going to crash :(\n");
                    }
                }
            }
        }

        avp.btAvpValue  = new ByteArrayBuffer(0);

        // Lengths outside 8..32 are treated as corrupt, and the parse resumes at the start marker
        // if one is found after iPos. Otherwise the header state is cleared and the code falls
        // through, where the completeness check below still accepts any length of at least 6 that
        // fits the buffer.
        if((avp.shAvpLength > 32) || (avp.shAvpLength < 8))
        {
            ScannerHandler.gLogger.putt("ALARM!!!. something is going wrong!!!, AVP expected length has strange value %d!!!\n",
                    avp.shAvpLength);

            // skip data until the packet start marker is found
            int controlMarker = getMarkerOffset(abyData, START_PACKET_MARKER, iPos);
            if (controlMarker >= 0) {
                ScannerHandler.gLogger.putt("FIXED!!!. We found control marker offset: %d\n", controlMarker);
                iPos = controlMarker;
                return iPos;
            }
            ScannerHandler.gLogger.putt("NOT FIXED!!!. can't find marker offset\n");

            m_bHeaderReceived = false;
        }

        // An AVP that runs past the buffer returns 0; processStandardFrame keeps its bytes, from
        // the last good offset, for the next read.
        if(((avp.shAvpLength + iPos) > abyData.length()) ||
                (abyData.length() < (iPos + 6)) ||
                (avp.shAvpLength < 6)
                ) {
            ScannerHandler.gLogger.putt("buffer has rest of only: %d bytes\n", abyData.length() - iPos);
            ScannerHandler.gLogger.putt("not full AVP received, expected %d bytes\n", avp.shAvpLength);
            return 0;
        }

        // Example: length 22 at iPos 10 stores payload bytes 16..31 and returns 32.
        avp.btAvpValue.append(abyData.toByteArray(), iPos + 6, avp.shAvpLength - 6);
        m_avps.add(avp);

        iPos += avp.shAvpLength;

        return iPos;
    }

    void processAvpCmd(CmdAVP avp)
    {
        if(avp.btAvpValue.byteAt(0) == 0x96) {
            ScannerHandler.gLogger.putt("command ReadTagData_EPC_C1G2\n");
            return;
        }

    }

    /**
     * Returns true only for a command-name AVP with value 0x13, an EPC AVP and a command-result
     * AVP; all other attributes return false and do not count as a response.
     */
    boolean processAvpAttr(CmdAVP avp)
    {
        ScannerHandler.gLogger.putt("process AVP attr: %02X (L value= %d)\n", avp.shAvpAttr, avp.btAvpValue.length());

        ScannerHandler.gLogger.putt("AVP values: %s\n", getHEX(avp.btAvpValue.toByteArray()));

        String m_strNewTagData = "";

        boolean bRet = true; 
        int iPos;
        int iRes;
        switch (avp.shAvpAttr) {
            case 0x01: // cmd name
                iPos = 0;
                // Two-byte big-endian command name; for example, value bytes 00 13 give 0x13, the
                // inventory response.
                iRes = (avp.btAvpValue.byteAt(iPos) << 8) | (avp.btAvpValue.byteAt(iPos + 1) & 0xFF);
                ScannerHandler.gLogger.putt("command name: %02X\n", iRes);
                if(iRes == 0x13) {
                    ScannerHandler.gLogger.putt("have response for inventory command\n");
                } else {
                    bRet = false;
                }
                break;

            case 0x11: // EPC
                // An EPC reply ends the wait for the current command, so the response timer is
                // stopped before anything else is sent.
                stopResponseTimer();
                m_strLastEPC = getAscii(avp.btAvpValue.toByteArray(), -1);
                ScannerHandler.gLogger.putt("Got EPC value: %s\n", m_strLastEPC);
            
            	// In mode 5, which writeEPC sets, the first EPC starts the write handshake by
            	// sending an abort instead of posting.
            	if( (m_iMode == 5) && !this.m_bWaitingForAbort ) {
            		ScannerHandler.gLogger.putt("Try to abort constant read mode\n");
            		sendCommand(CMD_ABORT);
                    this.m_bWaitingForAbort = true;
            	}  else {
                    if (m_bUserDataPost) {
                        // The read-memory command is queued only when the last command was not an
                        // abort. The abort is sent at once, and the queued read goes out when
                        // processCommandResponse advances the queue after the abort's reply.
                        if( this.m_iLastCmdSent != CMD_ABORT) {
                            ScannerHandler.gLogger.putt("Try to read user data\n");
                            // Rebuilds slot 6 for this EPC with the current message ID, offset 0
                            // and m_iUserDataSize bytes, then advances the ID for the next
                            // message.
                            CMD_DATA[CMD_READ_MEMORY] = generateReadUserMemoryCommand(m_iID, 0, m_iUserDataSize, m_strLastEPC);
                            putCommand(CMD_READ_MEMORY);
                            m_iID++;
                        }
                        sendCommand(CMD_ABORT);
                    }

                    if (m_bEpcPost)
                        m_strNewTagData += formatEPC_TID_CSNData(m_strLastEPC, m_strEpcPostingFormat, scan_params.byteOrderPost);

                    // post now only if neither TID nor user data is expected later
                    if ((!m_bTidPost) && (!m_bUserDataPost)) postData(m_strNewTagData);
                }
                break;
        
        // The EPC stored from the earlier reply is combined here with TID and user data, so this
        // case relies on m_strLastEPC still holding that value.
        case 0x4D: // user data
        	ScannerHandler.gLogger.putt("Received user data\n");

            if (m_bEpcPost) m_strNewTagData += formatEPC_TID_CSNData(m_strLastEPC, m_strEpcPostingFormat, scan_params.byteOrderPost);
            if(m_bTidPost)   // add TID to string if need it and access to bank has been done directly
            {
                // Checks the first AVP of this frame, not the current one, before taking the TID
                // from the first 8 value bytes.
                if(m_avps.get(0).shAvpAttr != 0x96)
                {
                    m_strLastTID = getAscii(avp.btAvpValue.toByteArray(), 8);
                    // create comma if strTagId has something in it. else - don't do it
                    String commaSign = m_strNewTagData.length() > 0 ? "," : "";
                    m_strNewTagData += commaSign + formatEPC_TID_CSNData(m_strLastTID, m_strTidPostingFormat, scan_params.byteOrderPost);
                }

            }
            
            // post tag IDs right away if user data isn't requested
            if(!m_bUserDataPost)
            {
            	postData(m_strNewTagData);//Send the message
                m_strLastEPC = "";//Reset
            }
            else if(m_bUserDataPost) {
                ScannerHandler.gLogger.putt("need to newPACS user data\n");
                String userData = getAscii(avp.btAvpValue.toByteArray(), avp.btAvpValue.length());
                ScannerHandler.gLogger.putt("tag ID: %s\n", m_strNewTagData);
                ScannerHandler.gLogger.putt("user data: %s\n", userData);
                // create comma if strTagId has something in it. else - don't do it
                String commaSign = m_strNewTagData.length() > 0 ? "," : "";
                // With user data, the post is the tag IDs, a comma if any IDs exist, and the
                // formatted user data. The base configuration is then reset and continuous reading
                // restarted.
                m_strNewTagData = m_strNewTagData + commaSign + formatUserData(userData, m_strUserDataPostingFormat);
                postData(m_strNewTagData);

                m_strLastEPC = "";//Reset
                super.startConfig();

                StartConstantRead();
            }
            bRet = false;
            break;

            case 0x76: // get reader info
                // parseReaderInfo gets the buffer's backing array and splits its UTF-8 text on
                // spaces into model and serial.
                parseReaderInfo(avp.shAvpAttr, avp.btAvpValue.buffer());
                showToast(String.format("Reader Information:\nModel: %s\nSerial: %s\nFW Rel: %s",
                        sModel, sSerial, sFWRel));
                bShowedReaderInfo = true;
                bRet = false;
                break;
            // firmware version FW
            case 0x5C:
                parseReaderInfo(avp.shAvpAttr, avp.btAvpValue.buffer());
                ScannerHandler.gLogger.putt("FW release: %s\n", sFWRel);
                bRet = false;
                break;

            case 0x52:
                // CMD_GET_POWER
                int newPower = ByteBuffer.wrap(avp.btAvpValue.buffer()).getInt();
                ScannerHandler.gLogger.putt("ScanfobQIDScanner.processAvp.PowerGet: %d\n", newPower);
                bRet = false;
            	break;
            case 0x7A:
                //CMD_GET_RSSI
                int iRSSI = ByteBuffer.wrap(avp.btAvpValue.buffer()).getShort();
                iRSSI &= 0xffff;
                ScannerHandler.gLogger.putt("ScanfobQIDScanner.processAvp.RSSI: %02X(%d)\n", iRSSI, (short) iRSSI);
                bRet = false;
                break;

            case 0x02:
                // command result
                short ResultCode = ByteBuffer.wrap(avp.btAvpValue.toByteArray()).getShort();

                ScannerHandler.gLogger.putt("mode: %d, waiting for abort: %d\n", m_iMode, m_bWaitingForAbort ? 1 : 0);

                if( this.m_bWaitingForAbort ) {

                    this.m_bWaitingForAbort = false;

                    // cancel constant read mode and write EPC

                    m_bWriteID = true;

                    // add write id command here
                    m_iID++;

                    // The program command waits in the queue. This AVP returns true, so
                    // processCommandResponse sends it as the next command.
                    putCommand(CMD_PROGRAMID_EPC);

                    ScannerHandler.gLogger.putt("constant read mode interrupted, write EPC\n");
                } else if(m_bWriteID) {
                    m_bWriteID = false;

                    ScannerHandler.gLogger.putt("EPC written\n");
                    ScannerHandler.gLogger.putt("result code: %X\n", (int) ResultCode);

                    // Reports the write result, ends the mode, then reconfigures from the start,
                    // which also sends an abort.
                    sendWriteEPCResponse(ResultCode);
                    finishMode();
                    // need to start configuring process from scratch
                    startConfig();
                }
                ScannerHandler.gLogger.putt("AVP ResultCode = %d\n", ResultCode);
                break;

            default:
                bRet = false;
                break;
        }
        
        return bRet;
    }

    /**
     * The header length starts at 10, the header size, and each AVP's declared length is added.
     * For example, with a 12-byte EPC the AVPs declare 8+15+8+18+8+8+8 = 73, so the total is 83.
     * The EPC text is turned into bytes by RfidScanner.asciiToHex.
     */
    public static byte[] generateReadUserMemoryCommand(int messageId, int offset, int byteCount, String epcText) {
    	
        ScannerHandler.gLogger.putt("generateReadUserMemoryCommand: %s, %d, %d\n", epcText, offset, byteCount);
        byte[] epc = RfidScanner.asciiToHex(epcText);

        CmdHeader fileHeader = generateHeader(messageId, 0x0A);

        CmdAVP[] avps;

        avps = new CmdAVP[] {
                // command name
                generateAvp(0x0008, 0x0001, new byte[] {}),

                // OpSpec
                generateAvp(0x000F, 0x00FB, new byte[] {}),

                // AntennaID
                generateAvp(0x0008, 0x000F, new byte[] {}),

                // EPC
                generateAvp(0x0006 + epc.length, 0x0011, epc),

                // MemoryBank
                generateAvp(0x0008, 0x0071, new byte[] {}),

                // ByteCount
                generateAvp(0x0008, 0x004E, new byte[] {}),

                // StartAddress
                generateAvp(0x0008, 0x0050, new byte[] {}),
        };

        for(CmdAVP avp : avps) {
            fileHeader.shOverallMessageLength += avp.shAvpLength;
        }

    	return generateCommandFromAVPs(fileHeader, avps);
    }

    /**
     * Built like the read command: a header with an initial length of 10, grown by each AVP's
     * declared length.
     */
    public static byte[] generateWriteEPC(int messageId, String newEPC) {
        ScannerHandler.gLogger.putt("generateWriteEPC: %s\n", newEPC);
        byte[] epc = RfidScanner.asciiToHex(newEPC);

        CmdHeader fileHeader = generateHeader(messageId, 0x0A);
        CmdAVP[] avps;

        avps = new CmdAVP[] {
        };

        for(CmdAVP avp : avps) {
            fileHeader.shOverallMessageLength += avp.shAvpLength;
        }

        return generateCommandFromAVPs(fileHeader, avps);
    }

    /**
     * Outgoing headers carry 0x8001 in the fixed field, while findHeaderOffset and getHeader
     * accept incoming headers only when it equals 1. Callers pass 10 so the length starts at the
     * header's own size.
     */
    public static CmdHeader generateHeader(int messageId, int overallMessageLength) {
        CmdHeader fileHeader = new CmdHeader();
        fileHeader.shFixed          = 0x8001;
        fileHeader.shMessageID      = messageId;
        fileHeader.iVendorID		= 0x5358;
        fileHeader.shOverallMessageLength = overallMessageLength; // size in bytes of whole packet

        return fileHeader;
    }

    /**
     * The declared length is stored exactly as passed and is not derived from avpData, so callers
     * must include the 6-byte prefix themselves.
     */
    public static CmdAVP generateAvp(int avpLength, int avpAttr, byte[] avpData) {
        CmdAVP avp = new CmdAVP();
        avp.shReserved          = 0x0000;
        avp.shAvpLength         = avpLength;
        avp.shAvpAttr           = avpAttr;
        avp.btAvpValue          = new ByteArrayBuffer(avpData.length);
        avp.btAvpValue.append(avpData, 0, avpData.length);

        return avp;
    }

    /**
     * Concatenates the header bytes and then each AVP's bytes in array order; getBytes is computed
     * twice per item, once for the data and once for its length.
     */
    public static byte[] generateCommandFromAVPs(CmdHeader fileHeader, CmdAVP[] avps) {
        ByteArrayBuffer buffer = new ByteArrayBuffer(1);
        // header data
        buffer.append(fileHeader.getBytes(), 0 , fileHeader.getBytes().length);
        for(CmdAVP avp : avps) {
            buffer.append(avp.getBytes(), 0, avp.getBytes().length);
        }

        return buffer.toByteArray();
    }

    /**
     * Parses the given buffer directly; any leftover bytes are kept in m_strSavedData, not in
     * abyData.
     */
    @Override
    protected boolean parsePacket(ByteArrayBuffer abyData) {
        boolean bRet = false;
        ScannerHandler.gLogger.putt("ScanfobQIDScanner.parsePacket\n");
        bRet = processStandardFrame(abyData);
        return bRet;
    }

    protected  String getHEX(byte[] abyVal)
    {
        String strVal = "";

        for (int i = 0; i < abyVal.length; i++)
            strVal += String.format("", abyVal[i]);

        return strVal;
    }
    /**
     * A length of -1, or one beyond the array, means the whole array; the TID path passes 8 to
     * take only its first bytes.
     */
    protected  String getAscii(byte[] abyVal, int iLength)
    {
        String strVal = "";
        if(iLength == -1 || iLength > abyVal.length)
            iLength = abyVal.length;

        for (int i = 0; i < iLength; i++)
            strVal += String.format("", (((short)abyVal[i]) & 0xFF));

        return strVal;
    }

    /**
     * Null or empty input leaves the stored fields unchanged. For 0x76 the first two
     * space-separated words become model and serial, for example "M1 123"; for 0x5C the first word
     * becomes the firmware release.
     */
    protected void parseReaderInfo(int aiType, byte[] data) {
    	
    	if ( ( data == null) || (data.length <= 0 ) )
    		return;

        String strVal = "";
        String[] tmp = new String[]{};

        try {
            strVal = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if(strVal.length() > 0) tmp = strVal.split(" ");

        switch (aiType)
        {
            case 0x76: // get reader info
                if(tmp.length > 0 && tmp[0] != null) sModel = tmp[0];
                if(tmp.length > 1 && tmp[1] != null) sSerial = tmp[1];
                break;
            case 0x5C: // fw revision
                if(tmp.length > 0 && tmp[0] != null) sFWRel = tmp[0];
            	break;
        }
    }

    /**
     * Does nothing if a program-EPC command is already queued. Otherwise it sets mode 5 so the
     * next EPC read starts the abort-then-write handshake, empties the queue and builds slot 11
     * with message ID 0.
     */
    public void writeEPC(String newEpcText) {

        for(Integer cmd : m_lstCommands) {
            if(cmd == CMD_PROGRAMID_EPC) {
                ScannerHandler.gLogger.putt("writeId-return by reason of cmd present of m_lstCommands");
                return;
            }
        }
        ScannerHandler.gLogger.putt("ScanfobQIDScanner.writeEPC (%s)\n", newEpcText);
        m_iMode = 5;
        m_lstCommands.clear();
        m_strNewTagId = newEpcText;
        CMD_DATA[CMD_PROGRAMID_EPC] = generateWriteEPC(0, m_strNewTagId);
    }

	@Override
	public void setScanningTime(final int anTime) {
		ScannerHandler.gLogger.putt("ScanfobQIDScanner.setScanningTime: %d\n", anTime);
        // Example: 4 gives 400 ms.
        iScanningTime = anTime * 100;
	}
	@Override
	public void setIntervalTime(final int anTime) {
		ScannerHandler.gLogger.putt("ScanfobQIDScanner.setIntervalTime: %d\n", anTime);
        iIntervalTime = anTime * 100;
	}

	/**
	 * anTime must be positive, because Timer.scheduleAtFixedRate rejects a period of zero or less.
	 * Each tick acts on iCurrentType at the time it fires. Example with a scanning period of 400:
	 * after 200 ms the tick sees scanning and starts a waiting timer, which sends an abort. 200 ms
	 * later that timer sees waiting and starts continuous reading. Its next tick, iIntervalTime
	 * later, sees scanning and begins a new waiting phase.
	 */
	protected void startScanningTimer(int aiType, int anTime) {

		ScannerHandler.gLogger.putt("ScanfobQIDScanner.startScanningTimer.Type:%d  Period:%d\n", aiType, anTime);
		
		stopScanningTimer();
		taskScanning = new TimerTask() {
	        @Override
	        public void run() {
	        	ScannerHandler.gLogger.putt("ScanfobQIDScanner.startScanningTimer.run() iCurrentType=%d\n", iCurrentType);
				switch(iCurrentType) {
				case TYPE_SCANNING:
					startScanningTimer(TYPE_WAITING, iIntervalTime);
					break;
				case TYPE_WAITING:
					startScanning();
					break;
				}
	        }
	    };
	    iCurrentType = aiType; 
	    switch(iCurrentType) {
	    case TYPE_WAITING:
	    	StopConstantRead();
	    	break;
	    }
	    timerScanning = new Timer();
	    timerScanning.scheduleAtFixedRate(taskScanning, 200, anTime); // delay a bit and repeat with the given period
	}
	
	/**
	 * Switches to the scanning phase without replacing the timer, so the running waiting timer's
	 * next tick starts the next waiting phase.
	 */
	void startScanning() {
		ScannerHandler.gLogger.putt("ScanfobQIDScanner.startScanning\n");
		iCurrentType = TYPE_SCANNING;
		StartConstantRead();
	}

	/**
	 * Cancels and nulls both objects, so calling it again or before any timer exists does nothing.
	 */
	protected void stopScanningTimer() {

		if(taskScanning != null)
			ScannerHandler.gLogger.putt("ScanfobQIDScanner.stopScanningTimer\n");
		
		if (taskScanning != null) {
			taskScanning.cancel();
			taskScanning = null;
		}
		if (timerScanning != null) {
			timerScanning.cancel();
			timerScanning = null;
		}		
	}
	
	/**
	 * The abort is queued and sent before the base class stops the scanner.
	 */
	@Override
	public void stopScanner() {
		ScannerHandler.gLogger.putt("ScanfobQIDScanner.stopScanner\n");
		// first stop scanning
		StopConstantRead();
		super.stopScanner();
	}

	/**
	 * Only logs; statuses 4 and 0 add a second log line and trigger no action.
	 */
	@Override
	public void notifyConnection(final int status) {
		ScannerHandler.gLogger.putt("ScanfobQIDScanner.notifyConnection. Status: %d\n", status);
        if (status == 4 || status == 0)
        {
            ScannerHandler.gLogger.putt("ScanfobQIDScanner.notifyConnection\n");
        }

	}

    /**
     * Returns the first index at or after aStartOffset where the whole marker matches. It returns
     * -1 for an empty buffer, an empty marker, a marker longer than the buffer, or no match, and a
     * partial match at the end does not count. Example: buffer 01 02 03 02 03, marker 02 03, start
     * 2 gives 3.
     */
    public static int getMarkerOffset(ByteArrayBuffer aBuffer, byte[] aMarker, int aStartOffset)
    {
        int index = -1;
        byte[] buf = aBuffer.toByteArray();

        ScannerHandler.gLogger.putt("ScanfobQIDScanner.getMarkerOffset. source buffer length=%d, marker length=%d\n", buf.length, aMarker.length);

        if(buf.length == 0 || aMarker.length == 0 || aMarker.length > buf.length)
        {
            return index;
        }

        for(int pos = aStartOffset; pos < buf.length; pos++)
        {
            if(buf[pos] == aMarker[0])
            {
                boolean found = true;
                for(int i = 0; i < aMarker.length; i++){
                    if(i >= (buf.length) || ((pos+i) >= buf.length) || aMarker[i] != buf[pos+i]){
                        found = false;
                        break;
                    }
                }

                if(found)
                {
                    return pos;
                }
            }
        }
        return index;
    }

	@Override
	public void releaseResource() {
		ScannerHandler.gLogger.putt("ScanfobQIDScanner.releaseResource\n");
		super.releaseResource();
		// Also cancels the delayed configuration task so it cannot fire after the resources are
		// released.
		stopDelayedConfigTimer();
	}
	
	@Override
	public void startDisconnect() {
		
		ScannerHandler.gLogger.putt("ScanfobQIDScanner.startDisconnect\n");
		// Sends an abort through the normal command path, then blocks the calling thread for 100
		// ms before returning to the caller.
		sendCommand(CMD_ABORT);
		SystemClock.sleep(100);
	}

}
