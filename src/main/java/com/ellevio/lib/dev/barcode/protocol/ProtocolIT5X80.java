/*
 * Reads the scanner's input stream on a receive thread, decodes it with charsetName and routes the
 * text one of two ways. While accumulating is set, scan data is cut at the last delimiter, and its
 * first character and the rest go to the listener. Otherwise, while a command response is awaited,
 * text up to endMarker or altEndMarker goes to CommandResponse, which wakes threads waiting on it.
 * A watcher thread polls every 500 ms and, while watching is set, marks the response as timed out
 * once the time since the last reset passes timeout.
 */
package com.ellevio.lib.dev.barcode.protocol;

import android.os.SystemClock;

import com.ellevio.lib.dev.barcode.honeywell.type.Barcode2dType;
import com.ellevio.lib.dev.event.Scan2dEventListener;
import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.util.HexDump;
import com.ellevio.lib.util.StringUtil;
import com.ellevio.lib.util.SysUtil;

import java.io.InputStream;
import java.io.OutputStream;

public class ProtocolIT5X80 {

	private final static String logTag = ProtocolIT5X80.class.getSimpleName();

	/**
	 * Shared by the receive thread, the watcher and any caller waiting on this object's monitor;
	 * whichever of setResponse2 or setTimeout2 runs first clears waiting, so the later call only
	 * logs.
	 */
	private class CommandResponse {

		private String responseText;
		private boolean timedOut;
		private boolean waiting;
		private String request;

		public void setResponse2(String data) {

			ATLog.b(logTag, "INFO. setResponse()");

			if (waiting) {
				responseText = data;
				timedOut = false;
				waiting = false;
				synchronized (this) {
					notifyAll();
				}
			} else {
				ATLog.c(logTag, "ERROR. Failed to setResponse(" + request + ")");
			}

		}

		public void setTimeout2() {
			if (waiting) {
				// A timeout leaves empty text with timedOut set, so a waiter must check the flag
				// to tell it from an empty reply.
				this.responseText = "";
				this.timedOut = true;
				waiting = false;
				synchronized (this) {
					notifyAll();
				}
			} else {
				ATLog.c(logTag, "ERROR. Failed to setTimeout(" + request + ")");
			}
		}

		public synchronized boolean isWaiting() {
			return waiting;
		}

	}

	// //////////////////////////////////////////////////////////////////////////
	// Watcher 쓰레드

	// TIME_OUT 설정값
	private int timeout;
	// 마지막 시간 리셋
	private long lastResetTime;
	// 와처 쓰레드 동작 여부
	private boolean watching;

	/**
	 * Restarts the time base and turns watching off; it runs after each complete response and
	 * after the watcher fires.
	 */
	private void resetWatch() {

		ATLog.a(logTag, "DEBUG. Watching Reset!!!");

		this.lastResetTime = SystemClock.elapsedRealtime();
		this.watching = false;

	}

	private boolean isWatching() {
		return this.watching;
	}

	private long getElapsedTime() {
		return SystemClock.elapsedRealtime() - lastResetTime;
	}

	// //////////////////////////////////////////////////////////////////////////
	// 데이터 수신 쓰레드

	private class DataRecvThread extends Thread {

		ProtocolIT5X80 owner;
		private boolean running;
		private String delimiter;
		private String endMarker;
		private String altEndMarker;

		@Override
		public void run() {

			ATLog.b(logTag, "INFO. Start data receive thread");

			// If accumulated bytes would pass 8192, arraycopy throws, the catch below closes both
			// streams and the thread stops.
			byte[] readBuffer = new byte[8192];
			byte[] accumBuffer = new byte[8192];
			running = true;
			String strReceived = "";
			int accBytesRead = 0;

			while (running) {

				try {

					int rc = 0;

					if (owner.inputStream.available() == 0) {
						SysUtil.a(10);
						continue;
					}

					rc = owner.inputStream.read(readBuffer, 0, readBuffer.length);

					ATLog.a(logTag, "RECV. [%s]", HexDump.a(readBuffer, 0, rc));

					// In accumulating mode every byte since the last consumption is decoded again
					// on each read, so a multibyte character split between reads comes out whole;
					// otherwise each read is decoded alone and appended.
					if (owner.accumulating) {
						System.arraycopy(readBuffer, 0, accumBuffer, accBytesRead, rc);
						accBytesRead += rc;
						strReceived = new String(accumBuffer, 0, accBytesRead, owner.charsetName);
					} else {
						String seg = new String(readBuffer, 0, rc, owner.charsetName);
						strReceived += seg;
					}

					if (rc > 0) {
						int pos = analyze(strReceived);
						// pos is the number of chars consumed; the rest is kept for the next read.
						// The byte count resets whenever anything has been consumed.
						if (pos > 0) {
							if (pos < strReceived.length()) {
								strReceived = strReceived.substring(pos);
								accBytesRead = 0;
							} else {
								strReceived = "";
								accBytesRead = 0;
							}
						}
					}

				} catch (Exception e) {

					ATLog.c(logTag, "ERROR. Failed to receive data...", e);

					// Any exception closes both streams and clears running, so one failure ends
					// this thread.
					closeStreams();

				}

			}

			ATLog.b(logTag, "INFO. Stop data receive thread");

		}

		/**
		 * Returns how many characters were used. Accumulating example with delimiter "\r": in
		 * "Aabc\rBd" the last delimiter is at 4, so 'A' goes to Barcode2dType.a, "abc" goes to the
		 * listener, accumulating turns off and 5 is returned, leaving "Bd". Because lastIndexOf is
		 * used, "A1\rB2\r" is delivered as one item: type 'A' with text "1\rB2".
		 */
		private int analyze(String analyzeBuffer) {

			ATLog.a(logTag, "DEBUG. Analyze [" + StringUtil.a(analyzeBuffer) + "]");

			int pos1 = -1;
			int pos2 = 0;
			String leftOver = "";

			// 연속 전송 Continuous Code. 따로 처리하자.
			if (owner.accumulating) {
				while (true) {
					pos1 = analyzeBuffer.lastIndexOf(delimiter);
					if (pos1 >= 0) {
						if (analyzeBuffer.length() > pos1 + delimiter.length()) {
							leftOver = analyzeBuffer.substring(pos1 + delimiter.length());
							// Cuts the string at the delimiter, keeping all data before it.
							analyzeBuffer = analyzeBuffer.substring(0, pos1);
						} else {
							leftOver = "";
							analyzeBuffer = analyzeBuffer.substring(0, pos1);
						}
						synchronized (this) {
							owner.accumulating = false;
						}
						pos2 = pos1 + delimiter.length();
						if (analyzeBuffer.length() > 0) {
							Barcode2dType barcodeType = Barcode2dType.a(analyzeBuffer.charAt(0));
							analyzeBuffer = analyzeBuffer.substring(1);
							owner.listener.a(barcodeType, analyzeBuffer);
						}
						// leftOver lies after the last delimiter, so it holds none and the next
						// pass breaks; at most one item is delivered per call.
						analyzeBuffer = leftOver;
						continue;
					}
					break;
				}
				return pos2;
			}

			// Read once per call, so responses are parsed only if a caller was already waiting
			// when this call began.
			boolean isResponse = owner.response.isWaiting();

			while (true) {

				if (isResponse) {

					int fetchLen = 0;
					// indexOf treats the negative start as 0, so the first search covers the whole
					// buffer; altEndMarker is tried only when endMarker is absent.
					pos1 = analyzeBuffer.indexOf(endMarker, pos1);

					if (pos1 >= 0) {
						if ((analyzeBuffer.length()) >= (pos1 + endMarker.length())) {
							fetchLen = pos1 + endMarker.length();
							leftOver = analyzeBuffer.substring(fetchLen);
							analyzeBuffer = analyzeBuffer.substring(0, pos1 + endMarker.length());
						}
					} else {
						pos1 = analyzeBuffer.indexOf(altEndMarker, pos1);
						if (pos1 >= 0) {
							if ((analyzeBuffer.length()) >= (pos1 + altEndMarker.length())) {
								fetchLen = pos1 + altEndMarker.length();
								leftOver = analyzeBuffer.substring(fetchLen);
								analyzeBuffer = analyzeBuffer.substring(0, pos1 + altEndMarker.length());
							}
						} else {
							break;
						}
					}

					pos2 = analyzeBuffer.length();

					// //////////////////////////////////////////////////////////

					SysUtil.a(50); // Sync

					// //////////////////////////////////////////////////////////

					owner.resetWatch();

					// Cuts at the last '.', dropping it and what follows, which includes the end
					// marker when the marker holds no '.'; text without a '.' is passed on with
					// its marker.
					pos1 = analyzeBuffer.lastIndexOf(".");
					if (pos1 >= 0) {
						analyzeBuffer = analyzeBuffer.substring(0, pos1);
					}

					owner.response.setResponse2(analyzeBuffer);
					analyzeBuffer = leftOver;

				} else {
					// 테스트용
					ATLog.c(logTag, "++++++++++++++++++++++++++++");
					pos2 = analyzeBuffer.length();
					break;
				}

			}

			return pos2;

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

		ProtocolIT5X80 owner;

		@Override
		public void run() {

			ATLog.a(logTag, "DEBUG. Start Watching Thread");

			while (true) {

				try {
					// Polls every 500 ms, so a timeout is seen up to half a second late; the loop
					// has no exit.
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}

				if (owner.isWatching()) {

					long elapsedTime = owner.getElapsedTime();

					ATLog.a(logTag, "DEBUG. Watching [" + elapsedTime + ", " + owner.timeout + "]");

					// A timeout of 0 or less never signals the response but still resets the
					// watch, which turns watching off.
					if (elapsedTime > owner.timeout) {

						// Timeout 발생
						if (owner.timeout > 0) {
							owner.response.setTimeout2();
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
	private boolean accumulating;
	private Scan2dEventListener listener;
	private String charsetName;

}
