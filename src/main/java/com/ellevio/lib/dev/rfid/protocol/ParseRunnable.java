/*
 * Empties the protocol's packet queue on the parse thread and turns each queued packet into an
 * inventory, tag-access, command-begin or command-end object passed to the protocol's listener.
 * Its run method starts the receive thread that fills the queue, so the two threads share the
 * queue, the running flags and the thread fields stored on the protocol. The loop ends after a
 * command-end packet has been delivered or when parseRunning is cleared elsewhere. It then waits
 * for the receive thread to finish and clears both thread references, so the next command starts
 * with new threads.
 */
package com.ellevio.lib.dev.rfid.protocol;

import com.ellevio.lib.dev.rfid.GlobalData;
import com.ellevio.lib.dev.rfid.protocol.packets.dordavo.PacketQueue;
import com.ellevio.lib.dev.rfid.protocol.packets.dordavo.RfidPacketCommandBegin;
import com.ellevio.lib.dev.rfid.protocol.packets.dordavo.RfidPacketCommandEnd;
import com.ellevio.lib.dev.rfid.protocol.packets.dordavo.RfidPacketInventory;
import com.ellevio.lib.dev.rfid.protocol.packets.dordavo.RfidPacketTagAccess;
import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.util.SysUtil;

class ParseRunnable implements Runnable {

	final ProtocolATX00S1 protocol;

	ParseRunnable(ProtocolATX00S1 protocol) {
		this.protocol = protocol;
	}

	@Override
	public void run() {

		PacketQueue.PacketData data;
		RfidPacketInventory inventoryPacket = null;
		RfidPacketTagAccess tagAccessPacket = null;
		RfidPacketCommandBegin beginPacket = null;
		RfidPacketCommandEnd endPacket = null;

		// Set here rather than before the thread starts; beginCommand resets it to false just
		// before launching this runnable.
		protocol.parseRunning = true;

		if (GlobalData.isEnabled(3)) {
			ATLog.info(ProtocolATX00S1.logTag, "+++ INFO. $mParseProc.run()");
		}

		protocol.recvThread = new Thread(protocol.recvRunnable);
		protocol.recvThread.start();

		while (protocol.parseRunning) {

			// Empty queue: check again every 100 ms.
			if (protocol.packetQueue.size() <= 0) {

				SysUtil.sleep(100);
				continue;

			}

			data = protocol.packetQueue.pollPacket();

			switch (data.getType()) {
			case RFID_PACKET_TYPE_18K6C_INVENTORY:

				// The packet has already been polled, so with no listener it is dropped after a
				// short pause.
				if (protocol.listener == null) {
					SysUtil.sleep(5);
				}
				else {

					try {

						inventoryPacket = new RfidPacketInventory(data.getFlags(), data.getPayload());

						if (GlobalData.isEnabled(3)) {
							ATLog.debug(ProtocolATX00S1.logTag, "DEBUG. $mParseProc.run() - [%s] [%s]", data.getType(), inventoryPacket);
						}

						protocol.listener.onInventory(inventoryPacket);

					}
					catch (Exception e) {
						// A parse or listener failure is logged and the loop moves on to the next
						// packet.
						ATLog.exception(ProtocolATX00S1.logTag, e, "ERROR. $mParseProc.run() - [%s]", data);
					}

				}
				break;

			case RFID_PACKET_TYPE_18K6C_TAG_ACCESS:

				if (protocol.listener == null) {
					SysUtil.sleep(5);
				}
				else {

					try {

						tagAccessPacket = new RfidPacketTagAccess(data.getFlags(), data.getPayload());

						if (GlobalData.isEnabled(3)) {
							ATLog.debug(ProtocolATX00S1.logTag, "DEBUG. $mParseProc.run() - [%s] [%s]", data.getType(), tagAccessPacket);
						}

						protocol.listener.onTagAccess(tagAccessPacket);

					}
					catch (Exception e) {
						ATLog.exception(ProtocolATX00S1.logTag, e, "ERROR. $mParseProc.run() - [%s]", data);
					}

				}
				break;

			case RFID_PACKET_TYPE_COMMAND_BEGIN:

				if (protocol.listener == null) {
					SysUtil.sleep(5);
				}
				else {

					try {

						beginPacket = new RfidPacketCommandBegin(data.getFlags(), data.getPayload());

						if (GlobalData.isEnabled(3)) {
							ATLog.debug(ProtocolATX00S1.logTag, "DEBUG. $mParseProc.run() - [%s] [%s]", data.getType(), beginPacket);
						}

						protocol.listener.onCommandBegin(beginPacket);

					}
					catch (Exception e) {
						ATLog.exception(ProtocolATX00S1.logTag, e, "ERROR. $mParseProc.run() - [%s]", data);
					}

				}
				break;

			case RFID_PACKET_TYPE_COMMAND_END:

				if (protocol.listener == null) {
					SysUtil.sleep(5);
				}
				else {

					try {

						// Unlike the other packet types, the end packet is built from the payload
						// alone, without the flags.
						endPacket = new RfidPacketCommandEnd(data.getPayload());

						if (GlobalData.isEnabled(3)) {
							ATLog.debug(ProtocolATX00S1.logTag, "DEBUG. $mParseProc.run() - [%s] [%s]", data.getType(), endPacket);
						}

						protocol.listener.onCommandEnd(endPacket);
					}
					catch (Exception e) {
						ATLog.exception(ProtocolATX00S1.logTag, e, "ERROR. $mParseProc.run() - [%s]", data);
					}

					// Delivering the command end finishes the command; this is reached only with a
					// listener set, so without one the loop keeps polling.
					protocol.parseRunning = false;
				}
				break;

			default:

				if (GlobalData.isEnabled(3)) {
					ATLog.info(ProtocolATX00S1.logTag, "EVENT. $mParseProc.run() - [%s]", data);
				}

				SysUtil.sleep(5);

				break;
			}
			
		}

		// The receive thread stops by itself after queuing the command-end packet or after a read
		// failure, so join waits for that.
		if (protocol.recvThread != null && protocol.recvThread.isAlive() == true) {

			try {
				protocol.recvThread.join();
			}
			catch (InterruptedException e) {
				ATLog.error(ProtocolATX00S1.logTag, "ERROR. endCommand() - Failed to wait for stop receive thread", e);
			}

			protocol.recvThread = null;
		}

		// Cleared so that endCommand and stop see no running command.
		protocol.parseThread = null;

		if (GlobalData.isEnabled(3)) {
			ATLog.info(ProtocolATX00S1.logTag, "--- INFO. $mParseProc.run()");
		}

	}

}
