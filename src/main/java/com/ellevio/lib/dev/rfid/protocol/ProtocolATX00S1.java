/*
 * Drives a reader device over its input and output streams. It writes fixed 8-byte control and MAC
 * register packets, reads register replies and the serial number synchronously, and handles a
 * command's streamed replies on two threads. beginCommand starts a ParseRunnable thread, which
 * starts the receive runnable; the receive thread reads 8-byte headers and bodies into the shared
 * PacketQueue while the parse thread empties it into the listener. Flow control pauses the reader
 * when the queue or the unread input grows and resumes it when they shrink, and after a cancel
 * only the command-end packet gets through. init must run before any I/O, start sets the listener,
 * and endCommand or stop finish a command.
 */
package com.ellevio.lib.dev.rfid.protocol;

import com.ellevio.lib.dev.rfid.GlobalData;
import com.ellevio.lib.dev.rfid.device.Device;
import com.ellevio.lib.dev.rfid.protocol.packets.dordavo.PacketChecker;
import com.ellevio.lib.dev.rfid.protocol.packets.dordavo.PacketQueue;
import com.ellevio.lib.dev.rfid.protocol.packets.dordavo.RfidPacketCommandBegin;
import com.ellevio.lib.dev.rfid.protocol.packets.dordavo.RfidPacketCommandEnd;
import com.ellevio.lib.dev.rfid.protocol.packets.dordavo.RfidPacketInventory;
import com.ellevio.lib.dev.rfid.protocol.packets.dordavo.RfidPacketTagAccess;
import com.ellevio.lib.dev.rfid.protocol.type.MacCommand;
import com.ellevio.lib.dev.rfid.protocol.type.MacRegister;
import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.util.BitConvert;
import com.ellevio.lib.util.HexUtil;
import com.ellevio.lib.util.SysUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class ProtocolATX00S1 {

	static final String logTag = ProtocolATX00S1.class.getSimpleName();

	private Device device;
	private InputStream inputStream;
	private OutputStream outputStream;

	/**
	 * Receive loop run on the thread that ParseRunnable starts; it stops after queuing a type 1
	 * packet or after endReceive.
	 */
	Runnable recvRunnable = new Runnable() {

		@Override
		public void run() {

			byte[] header = new byte[8];
			short pktType;
			byte[] data = null;

			int nBuff = 0;

			// Set while the reader is held paused because the packet queue is full
			boolean paused = false;

			recvRunning = true;

			if (GlobalData.isEnabled(3)) {
				ATLog.info(logTag, "+++ INFO. $mRecvProc.run()");
			}

			while (recvRunning) {

				nBuff = packetQueue.size();

				// Queue-level hysteresis: more than 20 queued packets pauses the reader and fewer
				// than 10 resumes it, e.g. 21 pauses and it stays paused through 15 until the
				// queue drops to 9. No pause is sent after a cancel, so the command-end reply can
				// still arrive.
				if (20 < nBuff && paused == false && cancelled == false) {

					sendPause();
					paused = true;

					if (GlobalData.isEnabled(3)) {
						ATLog.debug(logTag, "### DEBUG. $mRecvProc.run() - Paused queue [%d]", nBuff);
					}

				}
				else if (10 > nBuff && paused == true) {

					sendResume();
					paused = false;

					if (GlobalData.isEnabled(3)) {
						ATLog.debug(logTag, "### DEBUG. $mRecvProc.run() - Resume queue [%d]", nBuff);
					}

				}

				// While held paused by the queue, no input is read, and bytes stay buffered in the
				// stream until the parser catches up.
				if (paused == true) {

					SysUtil.sleep(100);
					continue;
				}

				nBuff = getAvailableSize();

				// A negative size means available() threw.
				if (nBuff < 0) {

					ATLog.error(logTag, "ERROR. $mRecvProc.run() - Failed to invalid reader at header");

					endReceive(0);
					continue;
				}
				else if (nBuff > 1024 && ProtocolATX00S1.this.paused == false && cancelled == false) {

					sendPause();

					if (GlobalData.isEnabled(3)) {
						ATLog.debug(logTag, "### DEBUG. $mRecvProc.run() - Paused header [%d]", nBuff);
					}

				}
				else if (nBuff < 512 && ProtocolATX00S1.this.paused == true) {

					sendResume();

					if (GlobalData.isEnabled(3)) {
						ATLog.debug(logTag, "### DEBUG. $mRecvProc.run() - Resume header [%d]", nBuff);
					}

				}

				// Waits until a full 8-byte header is buffered before reading it.
				if (nBuff < 8) {

					SysUtil.sleep(100);
					continue;
				}

				if (receiveBuffer(header, 5000) != 8) {

					ATLog.error(logTag, "ERROR. $mRecvProc.run() - Failed to receive header timeout");

					endReceive(0);
					continue;
				}

				// A negative result marks a header the checker rejects; otherwise it is the body
				// length.
				nBuff = packetChecker.checkHeader2(header);

				if (nBuff < 0) {

					ATLog.error(logTag, "ERROR. $mRecvProc.run() - Failed to invalidate header [%d]", nBuff);

					endReceive(0);
					continue;
				}

				try {
					// The packet type is the short at offset 2; header byte 1 is later stored as
					// the packet's flags.
					pktType = BitConvert.getShort(header, 2);
				}
				catch (Exception e) {

					ATLog.exception(logTag, e, "ERROR. $mRecvProc.run() - Failed to invalidate packet type");

					endReceive(0);
					continue;
				}

				// Header length is given in 32-bit words
				nBuff *= 4;

				// Reset so that a zero-length header queues a null payload rather than the
				// previous body; a length of 3 words, for example, gives a 12-byte body.
				data = null;
				if (nBuff > 0) {

					data = new byte[nBuff];

					// Waits until the whole body is buffered, then reads it in one call with a
					// 1000 ms timeout.
					while (recvRunning) {

						nBuff = getAvailableSize();

						if (nBuff < 0) {

							ATLog.error(logTag, "ERROR. $mRecvProc.run() - Failed to invalid reader at packet body");

							endReceive(0);
							// endReceive clears recvRunning, so this continue leaves both loops
							// and the enqueue below is skipped.
							continue;
						}
						else if (nBuff < data.length) {

							SysUtil.sleep(100);
							continue;
						}
						else if (nBuff > 1024 && ProtocolATX00S1.this.paused == false && cancelled == false) {

							sendPause();

							if (GlobalData.isEnabled(3)) {
								ATLog.debug(logTag, "### DEBUG. $mRecvProc.run() - Paused packet [%d]", nBuff);
							}

						}
						else if (nBuff < 512 && ProtocolATX00S1.this.paused == true) {

							sendResume();

							if (GlobalData.isEnabled(3)) {
								ATLog.debug(logTag, "### DEBUG. $mRecvProc.run() - Resume packet [%d]", nBuff);
							}

						}

						if (receiveBytes(data, data.length, 1000) != data.length) {

							ATLog.error(logTag, "ERROR. $mRecvProc.run() - Failed to receive packet body timeout");

							endReceive(0);
							continue;
						}

						break;
					}

				}

				// False here after endReceive ran while the body was being read.
				if (recvRunning == true) {

					// After a cancel only the command end packet is still queued
					if (cancelled == false || pktType == 1) {
						packetQueue.enqueue(pktType, header[1], data);
					}

					// Type 1 is the command end, the last packet of a command, so receiving stops
					// after queuing it and ParseRunnable's join can return.
					if (pktType == 1) {
						recvRunning = false;
					}

				}

			}

			if (GlobalData.isEnabled(3)) {
				ATLog.info(logTag, "--- INFO. $mRecvProc.run()");
			}

		}

		// Cancels the command, discards all pending input in chunks of up to 256 bytes, hands
		// flags to the queue through pushPacket2 and stops the receive loop; every caller passes
		// 0.
		private void endReceive(int flags) {

			byte[] buff = new byte[256];
			int nBuff;

			if (GlobalData.isEnabled(3)) {
				ATLog.debug(logTag, "+++ DEBUG. endCommand()");
			}

			sendCancel();

			// Drain whatever the reader still has pending
			while (true) {

				nBuff = getAvailableSize();

				// Stops on an empty stream or a read error.
				if (nBuff <= 0) {
					break;
				}

				if (nBuff > buff.length) {
					nBuff = buff.length;
				}

				receiveBytes(buff, nBuff, 1000);

			}

			packetQueue.pushPacket2(flags);

			recvRunning = false;

			if (GlobalData.isEnabled(3)) {
				ATLog.debug(logTag, "--- DEBUG. endCommand()");
			}

		}

	};

	private Runnable parseRunnable;

	/**
	 * Created by ParseRunnable and cleared by it after the join; endCommand treats both thread
	 * fields being null as no command running.
	 */
	Thread recvThread;
	private boolean recvRunning;

	Thread parseThread;
	boolean parseRunning;

	IProtocolEventListener listener;

	/**
	 * Set by sendPause before it writes; sendResume clears it only after a successful write.
	 */
	private boolean paused;
	/**
	 * Set by sendCancel; while it is true the receive loop sends no pauses and queues only
	 * command-end packets. start, init and beginCommand reset it.
	 */
	private boolean cancelled;

	private PacketChecker packetChecker;

	/**
	 * Shared between the receive thread, which enqueues, and the parse thread, which polls.
	 */
	PacketQueue packetQueue;

	/**
	 * Callbacks run on the parse thread, one at a time in queue order.
	 */
	public interface IProtocolEventListener {

		void onInventory(RfidPacketInventory packet);

		void onTagAccess(RfidPacketTagAccess packet);

		void onCommandBegin(RfidPacketCommandBegin packet);

		void onCommandEnd(RfidPacketCommandEnd packet);

	}

	public ProtocolATX00S1(Device device) {

		this.parseRunnable = new ParseRunnable(this);

		this.device = device;
		this.inputStream = null;
		this.outputStream = null;

		this.recvThread = null;
		this.recvRunning = false;

		this.parseThread = null;
		this.parseRunning = false;

		this.listener = null;

		this.paused = false;
		this.cancelled = false;

		this.packetChecker = new PacketChecker();

		this.packetQueue = new PacketQueue();

	}

	/**
	 * The listener must be set before packets arrive; with none set, ParseRunnable drops packets.
	 */
	public void start(IProtocolEventListener listener) {

		this.listener = listener;
		this.paused = false;
		this.cancelled = false;

		if (GlobalData.isEnabled(3)) {
			ATLog.info(logTag, "INFO. start()");
		}

	}

	public void stop() {

		// Copied to a local because ParseRunnable sets parseThread to null when it finishes.
		Thread thread = parseThread;

		if (thread == null) return;

		// Clearing the flag ends the parse loop after its current packet; the parse thread then
		// joins the receive thread before this join returns.
		parseRunning = false;

		try {
			thread.join();
		}
		catch (InterruptedException e) {
			ATLog.error(logTag, "ERROR. stop() - Failed to wait for stop parse thread", e);
		}

		parseThread = null;
		listener = null;

		if (GlobalData.isEnabled(3)) {
			ATLog.info(logTag, "INFO. stop()");
		}

	}

	public void init() {

		// Must run before any read or write, since every I/O helper uses these streams.
		outputStream = device.getOutputStream();
		inputStream = device.getInputStream();

		this.paused = false;
		this.cancelled = false;

		if (GlobalData.isEnabled(3)) {
			ATLog.info(logTag, "INFO. init()");
		}

	}

	public void beginCommand(MacCommand code) {

		this.paused = false;
		this.cancelled = false;

		this.recvRunning = false;
		// Cleared here and set by each runnable once its thread starts.
		this.parseRunning = false;

		// A new thread is created for each command from the same runnable and starts the receive
		// thread itself; the command code is then written to HST_CMD to begin the command.
		parseThread = new Thread(parseRunnable);
		parseThread.start();

		writeMacRegister(MacRegister.HST_CMD, code.getCode());

		if (GlobalData.isEnabled(3)) {
			ATLog.info(logTag, "INFO. beginCommand(%s)", code);
		}

	}

	public void endCommand() {

		if (recvThread == null && parseThread == null) return;

		// Only requests the cancel; the receive thread then lets through just the command-end
		// packet, and both threads wind down.
		sendCancel();

		if (GlobalData.isEnabled(3)) {
			ATLog.info(logTag, "INFO. endCommand()");
		}

	}

	public boolean writeMacRegister(MacRegister address, int data) {

		// Any outstanding pause is lifted before the write.
		if (paused == true) {
			sendResume();
		}

		byte[] buff = new byte[8];

		try {

			// Request layout: short 1 at offset 0, register address at offset 2 and the 32-bit
			// value at offset 4, in whatever byte order BitConvert uses.
			BitConvert.putShort((short) 1, buff, 0);
			BitConvert.putShort(address.getAddress(), buff, 2);

			BitConvert.putInt(data, buff, 4);

		}
		catch (Exception e) {

			ATLog.exception(logTag, e, "ERROR. writeMacRegister(%s, %d) - Failed to convert MAC register packet", address, data);

			return false;
		}

		if (writeData(buff) == false) {

			ATLog.error(logTag, "ERROR. writeMacRegister(%s, %d) - Failed to send MAC register packet", address, data);

			return false;
		}

		if (GlobalData.isEnabled(3)) {
			ATLog.info(logTag, "INFO. writeMacRegister(%s, %d)", address, data);
		}

		// Fixed 10 ms delay after each successful write.
		SysUtil.sleep(10);

		return true;
	}

	/**
	 * Returns the register value, or -1 when the request cannot be built or sent, the 8-byte reply
	 * does not arrive within 1000 ms, its first two bytes are not zero, or it names a different
	 * register.
	 */
	public int readMacRegister(MacRegister address) {

		byte[] buff;

		short register;
		int value;

		if (paused == true) {
			sendResume();
		}

		buff = new byte[8];
		try {

			// Read request: short 0 at offset 0, the address at offset 2 and a zero value.
			BitConvert.putShort((short) 0, buff, 0);
			BitConvert.putShort(address.getAddress(), buff, 2);

			BitConvert.putInt(0, buff, 4);

		}
		catch (Exception e) {

			ATLog.exception(logTag, e, "ERROR. readMacRegister(%s) - Failed to convert request packet", address);

			return -1;
		}

		if (writeData(buff) == false) {

			ATLog.error(logTag, "ERROR. readMacRegister(%s) - Failed to send request packet", address);

			return -1;
		}

		// The request buffer is reused to hold the reply.
		if (receiveBuffer(buff, 1000) != buff.length) {

			ATLog.error(logTag, "ERROR. readMacRegister(%s) - Failed to invalid response packet length", address);

			return -1;
		}

		if (buff[0] != 0 || buff[1] != 0) {

			ATLog.error(logTag, "ERROR. readMacRegister(%s) - Failed to response unknown packet", address);

			return -1;
		}

		try {

			register = BitConvert.getShort(buff, 2);
			value = BitConvert.getInt(buff, 4);

		}
		catch (Exception e) {

			ATLog.exception(logTag, e, "ERROR. readMacRegister(%s) - Failed to convert response packet", address);

			return -1;
		}

		if (register != address.getAddress()) {

			ATLog.error(logTag, "ERROR. readMacRegister(%s) - Failed to miss match response with request", address);

			return -1;
		}

		if (GlobalData.isEnabled(3)) {
			ATLog.info(logTag, "INFO. readMacRegister(%s) - [%d]", address, value);
		}

		return value;
	}

	public void sendCancel() {

		byte[] buff;

		if (paused == true) {
			sendResume();
		}

		// Set before the write, so the receive loop filters packets even if sending fails.
		cancelled = true;

		buff = new byte[8];

		// The remaining six bytes of the control packet stay zero.
		buff[0] = 0x40;
		buff[1] = 1;

		if (writeData(buff) == false) {

			ATLog.error(logTag, "ERROR. sendCancel() - Failed to send request cancel packet");

			return;
		}

		if (GlobalData.isEnabled(3)) {
			ATLog.info(logTag, "INFO. sendCancel()");
		}

	}

	public void sendPause() {

		byte[] buff;

		if (paused == true) return;

		// Set before the write, unlike sendResume, which clears the flag only after a successful
		// write.
		paused = true;

		buff = new byte[8];

		buff[0] = 0x40;
		buff[1] = 4;

		if (writeData(buff) == false) {

			ATLog.error(logTag, "ERROR. sendPause() - Failed to send request pause packet");

			return;
		}

		if (GlobalData.isEnabled(3)) {
			ATLog.info(logTag, "INFO. sendPause()");
		}

	}

	public void sendResume() {

		byte[] buff;

		if (paused == false) return;

		buff = new byte[8];

		buff[0] = 0x40;
		buff[1] = 5;

		if (writeData(buff) == false) {

			ATLog.error(logTag, "ERROR. sendResume() - Failed to send request resume packet");

			return;
		}

		paused = false;

		if (GlobalData.isEnabled(3)) {
			ATLog.info(logTag, "INFO. sendResume()");
		}

	}

	/**
	 * Returns the serial number decoded as UTF-16LE and trimmed, or an empty string when the
	 * request fails, no length marker is found, or the rest of the reply does not arrive in time.
	 */
	public String getSerialNo() {

		byte[] buff;
		byte[] recvBuff;
		String result;

		int size = 0;

		int nBuff;

		int index;
		int offset;
		byte length;

		result = "";

		buff = new byte[8];

		buff[0] = (byte) 0xC0;
		buff[1] = 6;

		recvBuff = new byte[255];

		if (writeData(buff) == false) {

			ATLog.error(logTag, "ERROR. getSerialNo() - Failed to send request serial number packet");

			return result;
		}

		// Reads exactly 8 bytes first; receiveData returns 0 if they do not arrive within 1000 ms.
		size = receiveBytes(recvBuff, 8, 1000);

		if (size >= 2) {

			offset = 0;
			length = 0;

			// The length byte sits right before the first 0x03 marker
			for (index = 0; index < size; index++) {

				if (recvBuff[index] == 0x03 && index > 0) {

					offset = index - 1;
					length = recvBuff[offset];
					break;
				}

			}

			// length is a signed byte, so values above 127 are negative and give an empty result.
			if (length > 0) {

				if (size >= 2 && size < length) {

					// Bytes still missing: for example, 8 received with 0x03 at index 2 gives
					// offset 1 and 7 reply bytes, so a length of 20 needs 13 more, stored from
					// index 8.
					offset = length - (size - offset);

					nBuff = receiveData(recvBuff, size, offset, 1000);
					if (nBuff < offset) {

						ATLog.error(logTag, "ERROR. getSerialNo() - Failed to receive timeout");

						return result;
					}

				}

				try {
					// length counts the length byte and the marker, so the text is the length-2
					// bytes after the marker, which are bytes 3 to 20 in the example above.
					result = new String(recvBuff, index + 1, length - 2, "utf-16le");
				}
				catch (UnsupportedEncodingException e) {

					ATLog.exception(logTag, e, "ERROR. getSerialNo() - Failed to convert receive serial no");

					return result;
				}

				result = result.trim();

			}

		}

		if (GlobalData.isEnabled(3)) {
			ATLog.info(logTag, "INFO. getSerialNo() - [%s]", result);
		}

		return result;
	}

	/**
	 * Returns false on a null buffer or an IOException.
	 */
	private boolean writeData(byte[] buff) {

		if (buff == null) {

			ATLog.error(logTag, "ERROR. writeData() - Failed to invalid send buffer");

			return false;
		}

		return writeData(buff, 0, buff.length);
	}

	private boolean writeData(byte[] buff, int offset, int length) {

		if (buff == null) {

			ATLog.error(logTag, "ERROR. writeData(%d, %d) - Failed to invalid send buffer", offset, length);

			return false;
		}

		try {
			outputStream.write(buff, offset, length);
		}
		catch (IOException e) {

			ATLog.exception(logTag, e, "ERROR. writeData([%s], %d, %d) - Failed to send data", HexUtil.toHexString(buff, offset, length), offset, length);

			return false;
		}

		if (GlobalData.isEnabled(4)) {
			ATLog.debug(logTag, "SEND. [%4d] [%s]", length, HexUtil.toHexString(buff, offset, length));
		}

		return true;
	}

	/**
	 * -1 signals an IOException; the receive loop treats any negative size as a failed reader.
	 */
	private int getAvailableSize() {

		try {
			return inputStream.available();
		}
		catch (IOException e) {

			ATLog.exception(logTag, e, "ERROR. getAvailableSize() - Failed to invalid reader");

			return -1;
		}

	}

	private int receiveBuffer(byte[] buff, int timeout) {

		if (buff == null) {

			ATLog.error(logTag, "ERROR. receiveData(%d) - Failed to invalid receive buffer", timeout);

			return 0;
		}

		return receiveData(buff, 0, buff.length, timeout);
	}

	private int receiveBytes(byte[] buff, int length, int timeout) {
		return receiveData(buff, 0, length, timeout);
	}

	/**
	 * Polls every 10 ms until the full length is available, then reads it in one call. It returns
	 * the bytes read, which is less than length on timeout and 0 on a null buffer or IOException.
	 * The deadline is checked before each poll, so a timeout of 1000 that starts at tick T gives
	 * up at T+1000.
	 */
	private int receiveData(byte[] buff, int offset, int length, int timeout) {

		int result = 0;
		int read;
		long dwTick;

		if (buff == null) {

			ATLog.error(logTag, "ERROR. receiveData(%d, %d, %d) - Failed to invalid receive buffer", offset, length, timeout);

			return 0;
		}

		dwTick = System.currentTimeMillis();

		try {

			while (true) {

				if (timeout + dwTick <= System.currentTimeMillis()) {
					return result;
				}

				if (inputStream.available() >= length) {

					read = inputStream.read(buff, offset, length);
					result += read;

					// Logged on every read, whatever the debug level.
					ATLog.debug(logTag, "### RECV. [%4d] [%s]", read, HexUtil.toHexString(buff, offset, read));

					if (result >= length) {
						break;
					}

				}
				else {
					SysUtil.sleep(10);
				}

			}
		}
		catch (IOException e) {

			ATLog.exception(logTag, e, "ERROR. receiveData(%d, %d, %d) - Failed to receive data", offset, length, timeout);

			return 0;
		}

		if (GlobalData.isEnabled(4)) {
			ATLog.info(logTag, "RECV. [%4d] [%s]", result, HexUtil.toHexString(buff, offset, result));
		}

		return result;
	}

}
