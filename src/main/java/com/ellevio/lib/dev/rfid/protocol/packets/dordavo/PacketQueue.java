/*
 * Buffers host packets in FIFO order for another thread to take. Producers call enqueue, or
 * pushPacket2 for a prebuilt 8-byte payload, and consumers call pollPacket. Both of those lock on
 * the queue object. Each entry is a PacketData whose type is resolved from its int code when the
 * entry is created.
 */
package com.ellevio.lib.dev.rfid.protocol.packets.dordavo;

import com.ellevio.lib.dev.rfid.protocol.type.HostPacketType;
import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.util.BitConvert;
import com.ellevio.lib.util.HexUtil;

import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

public class PacketQueue {

    private static final String logTag = PacketQueue.class.getSimpleName();

    private Queue<PacketData> queue;

    public PacketQueue() {
        queue = new LinkedList<>();
    }

    /**
     * Builds an 8-byte payload with bytes 0–3 left zero and hostPacketType written by
     * BitConvert.writeInt at offset 4. It queues that payload as packet type 1 with flags 0. If
     * the write throws, the error is logged and the payload is still queued.
     */
    public void pushPacket2(int hostPacketType) {
        byte[] payload = new byte[8];

        try {
            BitConvert.writeInt(hostPacketType, payload, 4);
        } catch (Exception e) {
            ATLog.exception(logTag,
                    e,
                    "ERROR. pushPacket(%d) - Failed to push packet",
                    hostPacketType);
        }

        enqueue(1, (byte) 0, payload);
    }

    public void enqueue(int packetType, byte flags, byte[] payload) {
        PacketData data = new PacketData(packetType, flags, payload);

        synchronized (queue) {
            queue.offer(data);
        }
    }

    /**
     * Returns null when the queue is empty, so callers must check the result before using it.
     */
    public PacketData pollPacket() {
        synchronized (queue) {
            return queue.poll();
        }
    }

    /**
     * Reads the count without taking the queue lock that enqueue and pollPacket use.
     */
    public int size() {
        return queue.size();
    }

    public class PacketData {

        private HostPacketType type;

        private byte flags;

        private byte[] payload;

        /**
         * Stores the payload array reference as given, so later changes to that array show through
         * getPayload.
         */
        public PacketData(int packetType, byte flags, byte[] payload) {
            this.type = HostPacketType.fromCode(packetType);
            this.flags = flags;
            this.payload = payload;
        }

        public HostPacketType getType() {
            return type;
        }

        public byte getFlags() {
            return flags;
        }

        public byte[] getPayload() {
            return payload;
        }

        @Override public String toString() {
            return String.format(Locale.US,
                    "%s, [%s]",
                    type,
                    HexUtil.toHexString(payload));
        }

    }

}
