package com.welvavex.empower.uart;

import android.os.Binder;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.welvavex.empower.uart.internal.IUartDevice;
import com.welvavex.empower.uart.internal.IUartEventListener;

public class UartDevice {
	public static final int MODEM_FLAG_CTS = 0x10;
	public static final int MODEM_FLAG_DSR = 0x20;
	public static final int MODEM_FLAG_RI = 0x40;
	public static final int MODEM_FLAG_DCD = 0x80;

	public static final int LINE_FLAG_OE = 0x02;
	public static final int LINE_FLAG_PE = 0x04;
	public static final int LINE_FLAG_FE = 0x08;
	public static final int LINE_FLAG_BI = 0x10;

	public static final int EVENT_BYTES_AVAIL = 0x01;
	public static final int EVENT_MODEM_STATUS = 0x02;
	public static final int EVENT_LINE_STATUS = 0x04;

	public enum Parity {
		NONE,
		ODD,
		EVEN,
		MARK,
		SPACE
	}

	public enum StopBits {
		BITS_1,
		BITS_2
	}

	public enum DataBits {
		BITS_7,
		BITS_8,
	}

	public enum FlowControl {
		NONE,
		RTS_CTS,
		DTR_DSR,
		XON_XOFF
	}

	public enum PurgeType {
		TX_BUF,
		RX_BUF,
		TX_AND_RX_BUFS
	}

	private static final String TAG = "UartDeviceApi";

	private final IUartDevice mRemoteDevice;

	private final Binder mClientToken;

	private final Object mRelayLock = new Object();

	private UartEventRelay mEventRelay;

	private UartDevice() {
		throw new UnsupportedOperationException();
	}

	UartDevice(final IUartDevice remoteDev, final Binder clientToken, final Handler mainHdlr) {
		mRemoteDevice = remoteDev;
		mClientToken = clientToken;
	}

	private void checkAdapterStatus() throws UartException {
		if (!mRemoteDevice.asBinder().isBinderAlive()) {
			throw new UartException("Disconnected from remote device");
		}
	}

	/**
	 * Close the device
	 *
	 * @throws UartException
	 */
	public void close() throws UartException {
		checkAdapterStatus();
		try {
			mRemoteDevice.close();
		} catch (Exception e) {
			throw new UartException("close() failed", e);
		}
	}
	
	/**
	 * Sets the baud rate.
	 * 
	 * 
	 * @param baudRate
	 * @return true if the baud rate was successfully set, false otherwise
	 * @throws UartException
	 */
	public boolean setBaudRate(final int baudRate) throws UartException {
		checkAdapterStatus();
		
		if (baudRate <= 0) {
			throw new IllegalArgumentException("Invalid baud rate: " + baudRate);
		}
		
		try {
			return mRemoteDevice.setBaudRate(baudRate);
		} catch (Exception e) {
			throw new UartException("setBaudRate() failed", e);
		}
	}
	
	/**
	 * Set the data bits, parity and stop bits
	 * 
	 * @param dataBits
	 * @param parity
	 * @param stopBits
	 * @return true if the data characteristics were successfully set
	 * @throws UartException
	 */
	public boolean setDataCharacteristics(final DataBits dataBits, final Parity parity, final StopBits stopBits) throws UartException {
		checkAdapterStatus();

		try {
			// Enums cross the binder as their name() strings, so renaming a constant changes what
			// the service receives.
			return mRemoteDevice.setDataCharacteristics(dataBits.name(), parity.name(), stopBits.name());
		} catch (Exception e) {
			throw new UartException("setFlowControl() failed", e);
		}
	}

	/**
	 * Set flow control options
	 * 
	 * @param flowCtlMode
	 * @param xon
	 * @param xoff
	 * @return true if the flow control mode and (if applicable) XON/XOFF characters were successfully set
	 * @throws UartException
	 */
	public boolean setFlowControl(final FlowControl flowCtlMode, final int xon, final int xoff) throws UartException {
		checkAdapterStatus();
		
		try {
			return mRemoteDevice.setFlowControl(flowCtlMode.name(), xon, xoff);
		} catch (Exception e) {
			throw new UartException("setFlowControl() failed", e);
		}
	}
	
	/**
	 * Set the event and error characters
	 * @param eventChar
	 * @param eventCharEnabled
	 * @param errorChar
	 * @param errorCharEnabled
	 * @return true if the event and error characters were successfully set
	 * @throws UartException
	 */
	public boolean setChars(final int eventChar, final boolean eventCharEnabled,
							 final int errorChar, final boolean errorCharEnabled) throws UartException {
		checkAdapterStatus();
		try {
			return 	mRemoteDevice.setChars(eventChar, eventCharEnabled, errorChar, errorCharEnabled);
		} catch (Exception e) {
			throw new UartException("setChars() failed", e);
		}
	}

	/**
	 * Clear the DTR line
	 * 
	 * @return true if the modem control change was applied successfully, false otherwise
	 * @throws UartException 
	 */
	public boolean clearDtr() throws UartException {
		checkAdapterStatus();
		
		try {
			return mRemoteDevice.setDtr(false);
		} catch (Exception e) {
			throw new UartException("clearDtr() failed", e);
		}
	}
	
	/**
	 * Set the DTR line
	 * 
	 * @throws UartException
	 */
	public boolean setDtr() throws UartException {
		checkAdapterStatus();
		
		try {
			return mRemoteDevice.setDtr(true);
		} catch (Exception e) {
			throw new UartException("setDtr() failed", e);
		}
	}
	
	/**
	 * Clear the RTS line
	 * 
	 * @throws UartException 
	 */
	public boolean clearRts() throws UartException {
        checkAdapterStatus();

		try {
			return mRemoteDevice.setRts(false);
		} catch (Exception e) {
			throw new UartException("clearRts() failed", e);
		}
	}
	
	/**
	 * Set the RTS line
	 * 
	 * @throws UartException
	 */
	public boolean setRts() throws UartException {
		checkAdapterStatus();
		
		try {
			return mRemoteDevice.setRts(true);
		} catch (Exception e) {
			throw new UartException("setRts() failed", e);
		}
	}
	
	/**
	 * Sets the BREAK condition to off (normal TX data output)
	 * 
	 * @throws UartException
	 */
	public boolean setBreakOff() throws UartException {
		checkAdapterStatus();
		
		try {
			return mRemoteDevice.setBreak(false);
		} catch (Exception e) {
			throw new UartException("setBreakOff() failed", e);
		}
	}
	
	/**
	 * Sets the BREAK condition to on (forces the TX data to 0)
	 * 
	 * Note that the break state remains active until setBreakOff()
	 * is called
	 * 
	 * @throws UartException
	 */
	public boolean setBreakOn() throws UartException {
		checkAdapterStatus();
		
		try {
			return mRemoteDevice.setBreak(true);
		} catch (Exception e) {
			throw new UartException("setBreakOn() failed", e);
		}
	}
	
	public int getLineStatus() throws UartException {
		checkAdapterStatus();
		
		try {
			return mRemoteDevice.getLineStatus();
		} catch (Exception e) {
			throw new UartException("getLineStatus() failed", e);
		}
	}
	
	public int getModemStatus() throws UartException {
		checkAdapterStatus();
		
		try {
			return mRemoteDevice.getModemStatus();
		} catch (Exception e) {
			throw new UartException("getModemStatus() failed", e);
		}
	}
	
	/**
	 * Clear the TX and/or RX UART buffers
	 * 
	 * @param type
	 * @throws UartException
	 */
	public boolean purge(final PurgeType type) throws UartException {
		checkAdapterStatus();
		
		try {
			return mRemoteDevice.purge(type.name());
		} catch (Exception e) {
			throw new UartException("purge() failed", e);
		}
	}
	
	/**
	 * Get the number of bytes (chars) currently available to be read via read()
	 * 
	 * @return The number of bytes that can be read right now without blocking
	 * @throws UartException
	 */
	public int bytesAvailable() throws UartException {
		checkAdapterStatus();
		
		try {
			return mRemoteDevice.bytesAvailable();
		} catch (Exception e) {
			throw new UartException("bytesAvailable() failed", e);
		}
	}
	
	/**
	 * Read bytes
	 * 
	 * @param buffer
	 * @param offset
	 * @param maxBytes
	 * @return the number of bytes read
	 * @throws UartException 
	 */
	public int read(@NonNull final byte[] buffer, int offset, int maxBytes) throws UartException {
		checkAdapterStatus();
		Util.checkNotNull(buffer);
		// Rejects a range that would run past the end of the buffer. With a buffer of 10, offset 4
		// and maxBytes 6 pass, but offset 4 and maxBytes 7 fail.
		if (offset < 0 || maxBytes < 0 || offset + maxBytes > buffer.length) {
			throw new IllegalArgumentException("invalid offset or length");
		}
		
		int numRead = 0;
		
		try {
			numRead = mRemoteDevice.read(buffer, offset, maxBytes);
		} catch (Exception e) {
			throw new UartException("read() failed", e);
		}
		
		// Negative values from the remote read are error codes, not byte counts, so each one
		// becomes an exception. Any other value is returned unchanged.
		if (numRead == -1) {
			throw new UartException("IOException encountered during read");
		} else if (numRead == -2) {
			throw new UartException("read interrupted unexpectedly");
		} else if (numRead == -3) {
			throw new UartException("UART driver is in a bad state for this operation");
		}
		
		return numRead;
	}


	/**
	 * Write bytes
	 * 
	 * @param buffer
	 * @param len
	 * @param block
	 * @throws UartException
	 */
	public int write(@NonNull final byte[] buffer, int len, boolean block) throws UartException {
		checkAdapterStatus();
		Util.checkNotNull(buffer);
		// Writing always starts at index 0 of the buffer; len only limits how many bytes are sent.
		if (len < 0 || len > buffer.length) {
			throw new IllegalArgumentException("invalid length: " + len);
		}

		int ret;
		try {
			ret = mRemoteDevice.write(buffer, len, block);
		} catch (Exception e) {
			throw new UartException("write() failed", e);
		}

		// Only -1 is mapped to an error here; any other value the remote returns is passed back to
		// the caller as is.
		if (ret == -1) {
			throw new UartException("IOException encountered during write");
		}

		return ret;
	}

	/**
	 * Set an event listener
	 *
	 * Implementors can register a listener to be notified of UART device events. This method will
	 * override any previously set listener on this device.
	 *
	 * @param evLis The listener to register
     * @throws UartException
     */
	public void setEventListener(final UartEventListener evLis, int eventMask, @Nullable Handler handler) throws UartException {
		Log.d(TAG, "setEventListener()");
		checkAdapterStatus();

		synchronized (mRelayLock) {
			UartEventRelay newRelay = null;

			// Reuse the current relay only if it wraps the same listener instance and its stub is still alive
			if (evLis != null) {
				if ((mEventRelay == null) || (mEventRelay.getListener() != evLis) ||
						(!mEventRelay.getStub().asBinder().isBinderAlive())) {
					newRelay = new UartEventRelay(evLis, handler);
				} else {
					newRelay = mEventRelay;
					newRelay.setHandler(handler);
				}
			}

			// mEventRelay is updated before the remote call and cleared if that call throws. After
			// a failure no relay is held at all, not even the previous one.
			try {
				// A null listener sends a null stub, which drops the remote registration and the
				// local relay.
				final IUartEventListener stub = (newRelay == null) ? null : newRelay.getStub();
				mEventRelay = newRelay;
				mRemoteDevice.setEventListener(stub, eventMask);
			} catch (Exception e) {
				mEventRelay = null;
				throw new UartException("Failed to set event listener", e);
			}
		}
	}

	/**
	 * Unlike the other calls, this one does not check that the binder is alive first, so a dead
	 * binder shows up only as the wrapped exception.
	 */
	public UartDeviceInfo getInfo() throws UartException {
		try {
			return mRemoteDevice.getInfo();
		} catch (Exception e) {
			throw new UartException("Failed to get device serial number", e);
		}
	}
}
