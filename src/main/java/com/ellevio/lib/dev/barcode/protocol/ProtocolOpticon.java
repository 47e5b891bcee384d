/*
 * Runs the receive side of a scanner protocol: a receive thread reads into one 4096-byte buffer,
 * and whenever hasCompletePacket sees a whole frame at its start, parseReceived handles it, shifts
 * the unread bytes to the front and returns how many remain. Frames starting with 0x02 carry scan
 * data for the listener. Single ACK (0x06) or NAK (0x15) bytes and 0x0D-terminated replies
 * complete the pending request in CommandResponse, waking threads blocked on its monitor. A
 * watcher thread checks every 500 ms whether the watch has run past timeout and reports TIME_OUT.
 */
package com.ellevio.lib.dev.barcode.protocol;

import android.os.SystemClock;

import com.ellevio.lib.dev.barcode.opticon.OpticonCommand;
import com.ellevio.lib.dev.barcode.opticon.type.OpticonBarcodeType;
import com.ellevio.lib.dev.event.ScanOpticonEventListener;
import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.util.HexDump;
import com.ellevio.lib.util.SysUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Locale;

public class ProtocolOpticon {

    private final static String logTag = ProtocolOpticon.class.getSimpleName();

    /**
     * Holds the request in progress and its outcome; each setter acts only while waiting is true,
     * and only a non-null command clears waiting and calls notifyAll, so one wait ends at most
     * once.
     */
    private class CommandResponse {

        private OpticonCommand request;

        private OpticonCommand responseCommand;
        private byte[] responseData;
        private boolean waiting;

        /**
         * Ends a wait without changing responseCommand or responseData, so a waiter sees whatever
         * the previous result left there.
         */
        public void cancel() {
            if (waiting) {
                setWaiting(false, "cancel");
                synchronized (this) {
                    notifyAll();
                }
            }
        }

        /**
         * A null responseCommand stores the data but keeps waiting set and wakes nobody; parameter
         * text arrives this way, and an ACK received for PARAM_REQUEST then completes it through
         * setResponse3.
         */
        public void setResponseData(OpticonCommand responseCommand, byte[] responseData) {

            if (waiting) {

                this.responseCommand = responseCommand;

                if (responseData != null) {
                    this.responseData = responseData;
                    if (responseData.length == 7) {
                        String temp = new String(responseData);
                    }
                } else {
                    this.responseData = null;
                }

                if (responseCommand != null) {
                    setWaiting(false, "setResponse 2");
                    synchronized (this) {
                        this.notifyAll();
                    }
                }

            } else {
                ATLog.c(logTag, "ERROR. Failed to setResponse(" + responseCommand + ")");
            }

        }

        /**
         * Sets only the command, so data stored earlier by setResponseData(null, ...) survives.
         */
        public void setResponse3(OpticonCommand responseCommand) {

            if (waiting) {

                this.responseCommand = responseCommand;

                if (responseCommand != null) {
                    setWaiting(false, "setResponse");
                    synchronized (this) {
                        this.notifyAll();
                    }
                }

            } else {
                ATLog.c(logTag, "ERROR. Failed to setResponse(" + responseCommand + ")");
            }

        }

        private void setWaiting(boolean waiting, String message) {
            this.waiting = waiting;
        }

    }

    // //////////////////////////////////////////////////////////////////////////
    // Watcher 쓰레드

    // TIME_OUT 설정값
    private int timeout;
    // 마지막 시간 리셋
    private long lastResetTime;

    /**
     * Watching is on exactly while lastResetTime is positive, so zeroing it stops the watcher from
     * timing this request.
     */
    private void resetWatch() {
        ATLog.a(logTag, "DEBUG. Watching Reset!!!");
        this.lastResetTime = 0;
    }

    private boolean isWatching() {
        return (this.lastResetTime > 0);
    }

    /**
     * Only meaningful while watching; with lastResetTime at 0 it returns the whole uptime.
     */
    private long getElapsedTime() {
        return SystemClock.elapsedRealtime() - lastResetTime;
    }

    // //////////////////////////////////////////////////////////////////////////
    // 데이터 수신 쓰레드

    private class DataRecvThread extends Thread {

        ProtocolOpticon owner;
        private boolean running;

        @Override
        public void run() {

            ATLog.b(logTag, "INFO. Start data receive thread");

            // Unparsed bytes always sit at the start of this buffer, and each read appends after
            // them at accBytesRead.
            byte[] readBuffer = new byte[1024 * 4];
            running = true;
            int accBytesRead = 0;

            while (running) {

                try {

                    int rc = 0;
                    final int buffSize = (readBuffer.length - accBytesRead);

                    if (owner.inputStream.available() == 0) {
                        SysUtil.a(10);
                        continue;
                    }

                    rc = owner.inputStream.read(readBuffer, accBytesRead, buffSize);
                    ATLog.a(
                            logTag,
                            String.format(Locale.US, "RECV. [%s] - [%d, %d]",
                                    HexDump.a(readBuffer, accBytesRead, rc), rc, accBytesRead));

                    if (rc > 0) {

                        accBytesRead += rc;

                        // Drains every complete frame from this read, such as an ACK followed by a
                        // whole scan packet, before reading again; a partial frame stays for the
                        // next read.
                        while (true) {
                            if (hasCompletePacket(readBuffer, accBytesRead)) {
                                accBytesRead = parseReceived(readBuffer, accBytesRead);
                                ATLog.a(logTag, "Analyze, totalReceiveBytes :" + accBytesRead);
                                continue;
                            }
                            break;
                        }

                    }
                } catch (Exception e) {

                    ATLog.c(logTag, "ERROR. Failed to receive data...", e);

                    closeStreams();

                }

            }

            ATLog.b(logTag, "INFO. Stop data receive thread");

        }

        /**
         * Decides from the first byte whether parseReceived may run: ACK and NAK are complete at
         * one byte, 0x02 frames once length + 9 bytes are in, and anything else once a 0x0D is
         * present with at least two bytes buffered.
         */
        private boolean hasCompletePacket(byte[] buffer, int totalBytes) {

            boolean bRet = true;

            if (totalBytes < 1) {
                return false;
            }

            switch (buffer[0]) {
                default:
                    // A lone buffered byte is never complete here, even if it is 0x0D.
                    if (totalBytes > 1) {
                        for (int i = 0; i < totalBytes; i++) {
                            if (buffer[i] == 0x0D)
                                return bRet;
                        }
                    }
                    bRet = false;
                    break;
                case 0x2:
                    // 길이를 얻을 수 없으면 return
                    if (totalBytes < 7)
                        return false;

                    // Length field: 6 ASCII decimal digits
                    final int length = parseLength(buffer);
                    // A length above 4087 could never fit the 4096-byte buffer, so such a frame is
                    // reported complete and then dropped rather than awaited.
                    if (length < 0 || length + 9 > buffer.length) {
                        // parseReceived() discards a packet whose length field cannot be used
                        return true;
                    }
                    // Example: length field "000003" needs 3 + 9 = 12 bytes: header, six digits,
                    // three data bytes, code type and 0x0D.
                    if (totalBytes >= length + 9) {

                        return true;
                    }
                    bRet = false;
                    break;
                case 0x6:
                case 0x15:
                    break;
            }

            return bRet;
        }

        /**
         * Reads bytes 1 to 6 as decimal digits, so "000123" gives 123; any non-digit gives -1. The
         * caller must already hold at least 7 bytes.
         */
        private int parseLength(byte[] buffer) {
            int length = 0;
            for (int i = 1; i <= 6; i++) {
                int digit = buffer[i] - '0';
                if (digit < 0 || digit > 9) {
                    return -1;
                }
                length = length * 10 + digit;
            }
            return length;
        }

        /**
         * Handles the one frame at the start of receive, counts its bytes in command, moves the
         * size - command bytes after it to index 0 and returns that count.
         */
        private int parseReceived(byte[] receive, int size) {

            int command = 0;
            byte[] codeTypeBytes = new byte[6];
            byte[] data = null;
            String text = "";
            ByteBuffer bb = ByteBuffer.wrap(receive, 0, size);

            byte header = bb.get();

            switch (header) {
                case (byte) 0x02: /* size = 7(header) + length + 2(footer) */
                    synchronized (this) {
                        owner.ready = false;
                    }

                    bb.get(codeTypeBytes);
                    command += codeTypeBytes.length + 1;

                    int dataBlocklength = parseLength(receive);
                    if (dataBlocklength < 0 || dataBlocklength + 9 > size) {
                        ATLog.c(logTag, String.format(Locale.US,
                                "!!!!! Invalid packet length received [%s] !!!!!",
                                HexDump.a(receive, 0, size)));
                        // Consuming all size bytes drops the bad frame together with anything
                        // buffered after it.
                        command = size;
                        break;
                    }
                    data = new byte[dataBlocklength];
                    bb.get(data);
                    command += data.length; // DataBlock Read size

                    // The code type byte follows the data and goes to OpticonBarcodeType.a; with a
                    // 3-byte data block, command ends at 7 + 3 + 1 + 1 = 12, covering the final
                    // byte without checking that it is 0x0D.
                    byte codeType = bb.get();
                    command += 1; // CodeType read size

                    command += 1; // 0x0D read size (Buffer advance size). +1 is
                    // right

                    OpticonBarcodeType barcodeType = OpticonBarcodeType.a(codeType);
                    try {
                        // If the charset name is unsupported, text stays empty and the listener
                        // still gets the event.
                        text = new String(data, owner.charsetName);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    owner.listener.a(barcodeType, 'x', text);

                    break;
                case (byte) 0x06: /* ACK(0x06) response */
                    // Stopping the watch first keeps the watcher from also reporting TIME_OUT for
                    // this request.
                    owner.resetWatch();
                    // For a parameter request the reply text was stored earlier by the default
                    // case, so only the command is set; other requests get the ACK byte itself as
                    // data.
                    if (owner.response.request == OpticonCommand.PARAM_REQUEST) {
                        owner.response.setResponse3(OpticonCommand.RECV_ACK);
                    } else {
                        data = new byte[1];
                        System.arraycopy(receive, 0, data, 0, data.length);
                        owner.response.setResponseData(OpticonCommand.RECV_ACK, data);
                    }
                    command = 1;
                    break;
                case (byte) 0x15: /* NAK(0x15) response */
                    owner.resetWatch();
                    data = new byte[1];
                    System.arraycopy(receive, 0, data, 0, data.length);
                    owner.response.setResponseData(OpticonCommand.RECV_NAK, data);
                    command = 1;
                    break;
                default:
                    int i = 0;

                    // command becomes the index just past the first 0x0D; hasCompletePacket
                    // returns true for this case only when one is present.
                    for (; i < size; i++) {
                        if (receive[i] == 0x0D) {
                            i++;
                            break;
                        }
                    }

                    command = i; // size read..


                    if (owner.response.request == OpticonCommand.PARAM_REQUEST) {
                        ATLog.a(logTag, "received param data");
                        // The data leaves out the 0x0D: for "ABC\r", command is 4 and data is
                        // "ABC".
                        data = new byte[command - 1];
                        System.arraycopy(receive, 0, data, 0, data.length);
                        ATLog.a(logTag,
                                String.format(Locale.US, "PARAM. [%s]", HexDump.a(data, 0, data.length)));
                        owner.response.setResponseData(null, data);
                    } else {
                        ATLog.c(logTag, String.format(Locale.US,
                                "!!!!! Unknown data received [%s] !!!!!",
                                HexDump.a(receive, 0, size)));
                        // Unexpected text outside a parameter request ends any wait without a
                        // result.
                        owner.response.cancel();
                    }

                    break;
            }

            // Example: 15 buffered bytes with a 12-byte frame first leave 3, copied to index 0.
            int accBytesRead = (size - command);
            if (accBytesRead > 0) {
                System.arraycopy(receive, command, receive, 0, accBytesRead);
            }

            return accBytesRead;

        }

        private void closeStreams() {

            running = false;

            try {
                if (owner.inputStream != null) {
                    owner.inputStream.close();
                }
            } catch (Exception e) {
                ATLog.c(logTag, "ERROR. Failed to close input stream.", e);
            }

            try {
                if (owner.outputStream != null) {
                    owner.outputStream.close();
                }
            } catch (Exception e) {
                ATLog.c(logTag, "ERROR. Failed to close output stream.", e);
            }

        }

    }

    // //////////////////////////////////////////////////////////////////////////
    // Watcher 쓰레드

    private class Watcher extends Thread {

        ProtocolOpticon owner;

        @Override
        public void run() {

            ATLog.a(logTag, "DEBUG. Start Watching Thread");

            while (true) {

                try {
                    // Checks every 500 ms, so TIME_OUT comes up to half a second after timeout;
                    // the loop never exits and interrupts are ignored.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }

                if (owner.isWatching()) {

                    long elapsedTime = owner.getElapsedTime();

                    ATLog.a(logTag, "DEBUG. Watching [" + elapsedTime + ", " + owner.timeout + "]");

                    if (elapsedTime > owner.timeout) {

                        // Timeout 발생
                        if (owner.timeout > 0) {
                            owner.response.setResponse3(OpticonCommand.TIME_OUT);
                        }

                        owner.resetWatch();

                    }

                }

            }

        }

    }

    // //////////////////////////////////////////////////////////////////////////
    // Members

    // Input, Output 스트림
    private OutputStream outputStream;
    private InputStream inputStream;

    private CommandResponse response;
    private ScanOpticonEventListener listener;
    /**
     * Cleared by the receive thread whenever it starts parsing a 0x02 scan frame.
     */
    private boolean ready;
    private String charsetName;

}
