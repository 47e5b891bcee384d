/*
 * Exposes a barcode reader as a binder service named "bcr" and turns each call into work on
 * BCRBaseCommands or on a config store. Blocking calls post a request to MainThreadHandler, which
 * starts the command with a completion message attached. When that completion comes back, the
 * handler stores the AsyncResult in the request and wakes the waiting caller thread. Config reads
 * and writes go over an AsyncChannel to the config store's messenger. init creates the single
 * instance, and the constructor publishes it.
 */
package com.zallalio.barcode;

import android.Manifest;
import android.os.AsyncResult;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ServiceManager;
import android.util.Log;

import com.android.internal.util.AsyncChannel;

public class BCRInterfaceManager extends IBarcodeReader.Stub {
	private static final String LOG_TAG = "BCRInterfaceManager";
	private static final boolean DBG = false;
	private static BCRInterfaceManager sInstance;
	/**
	 * Connected synchronously in the constructor, so getBCRConfig and setBCRConfig can use it as
	 * soon as the service is published.
	 */
	private AsyncChannel mBCRConfigChannel = new AsyncChannel();

	/* Message Code Base */
	private static final int BCR_BASE = 0;

	/* Asynchronous Message Codes */
	static final int CMD_SEND_COMMAND = BCR_BASE + 1;
	/**
	 * Each CMD code starts work on the handler thread, and its paired EVENT code carries that
	 * work's AsyncResult back.
	 */
	static final int EVENT_SEND_COMMAND = BCR_BASE + 2;

	static final int CMD_SET_BCR_CONFIG = BCR_BASE + 3;
	static final int CMD_SET_BCR_CONFIG_COMPLETED = BCR_BASE + 4;

	static final int CMD_REQUEST_BCR_CONFIG = BCR_BASE + 5;
	static final int CMD_RESPONSE_BCR_CONFIG = BCR_BASE + 6;

	static final int CMD_GETFIRMWAREVERSION = BCR_BASE + 7;
	static final int EVENT_GETFIRMWAREVERSION = BCR_BASE + 8;

	static final int CMD_SEND_COMMAND_WITH_RESULT = BCR_BASE + 9;
	static final int EVENT_SEND_COMMAND_WITH_RESULT = BCR_BASE + 10;

	static final int CMD_SIMULATE_KEYCODE = BCR_BASE + 11;
	static final int EVENT_CMD_SIMULATE_KEYCODE = BCR_BASE + 12;

	BCRBaseCommands mBCR;
	MainThreadHandler mMainThreadHandler;

	/**
	 * Passed between a caller thread and the handler thread; the caller waits on this object until
	 * result becomes non-null.
	 */
	private static final class MainThreadRequest {
		/** The argument to use for the request */
		public Object argument;
		/** The result after execution has completed */
		public Object result;

		public MainThreadRequest(Object argument) {
			this.argument = argument;
		}
	}

	/**
	 * Built with no looper argument, so it runs on the looper of the thread that constructs the
	 * manager.
	 */
	protected class MainThreadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			MainThreadRequest request;
			Message onCompleted;
			AsyncResult ar;

			switch (msg.what) {
				case CMD_SEND_COMMAND:
					request = (MainThreadRequest) msg.obj;
					onCompleted = obtainMessage(EVENT_SEND_COMMAND, request);
					mBCR.BCRSendCommand((String) request.argument, onCompleted);
					break;

				case CMD_SEND_COMMAND_WITH_RESULT:
					request = (MainThreadRequest) msg.obj;
					onCompleted = obtainMessage(EVENT_SEND_COMMAND_WITH_RESULT, request);
					mBCR.BCRSendCommandWithResult((String) request.argument, onCompleted);
					break;

				case CMD_GETFIRMWAREVERSION:
					request = (MainThreadRequest) msg.obj;
					onCompleted = obtainMessage(EVENT_GETFIRMWAREVERSION, request);
					mBCR.BCRGetFirmwareVersion(onCompleted);
					break;
					
				case CMD_SIMULATE_KEYCODE:
					request = (MainThreadRequest) msg.obj;
					onCompleted = obtainMessage(EVENT_CMD_SIMULATE_KEYCODE, request);
					mBCR.BCRSimulateKeycode((byte[]) request.argument, onCompleted);
					break;
					
				// The completion's userObj is the request attached when the command was posted.
				// Setting result before notifyAll lets the waiting loop in sendRequest see a
				// non-null value and return.
				case EVENT_SEND_COMMAND:
				case EVENT_GETFIRMWAREVERSION:
				case EVENT_CMD_SIMULATE_KEYCODE:
				case EVENT_SEND_COMMAND_WITH_RESULT:
					ar = (AsyncResult) msg.obj;
					request = (MainThreadRequest) ar.userObj;
					request.result = ar;
					/* Wake up the requesting thread */
					synchronized (request) {
						request.notifyAll();
					}
					break;
				// BCR config
				case CMD_REQUEST_BCR_CONFIG:
				case CMD_SET_BCR_CONFIG:
				case CMD_RESPONSE_BCR_CONFIG:
				// These codes belong to the config channel, and this handler does nothing with
				// them.
				case CMD_SET_BCR_CONFIG_COMPLETED: {
					break;
				}
				default:
					Log.w(LOG_TAG, "MainThreadHandler: unexpected message code: " + msg.what);
					break;
			}
		}
	}

	/**
	 * The handler must exist before connectSync, which uses it. publish runs last, so binder calls
	 * arrive only after the config channel is connected.
	 */
	private BCRInterfaceManager(BCRBaseCommands bcr, BCRConfigStore bcrcs) {
		mBCR = bcr;
		mMainThreadHandler = new MainThreadHandler();
		mBCRConfigChannel.connectSync(mBCR.getContext(), mMainThreadHandler,
				bcrcs.getMessenger());
		publish();
	}

	/**
	 * Blocks until the handler thread fills in result. It refuses to run on the handler's own
	 * thread, because that thread would be waiting on a message only it can process. Interrupts
	 * are ignored and waiting resumes.
	 */
	private Object sendRequest(int command, Object argument) {
		if (Looper.myLooper() == mMainThreadHandler.getLooper())
			throw new RuntimeException("This method will deadlock if called from the main thread.");

		MainThreadRequest request = new MainThreadRequest(argument);
		Message msg = mMainThreadHandler.obtainMessage(command, request);
		msg.sendToTarget();

		// Wait for the request to complete
		synchronized (request) {
			while (request.result == null) {
				try {
					request.wait();
				} catch (InterruptedException e) {
				}
			}
		}
		return request.result;
	}

	/**
	 * The class lock ensures that concurrent first calls create only one instance. Later calls
	 * log, ignore their arguments and return the existing instance.
	 */
	static BCRInterfaceManager init(BCRBaseCommands bcr, BCRConfigStore bcrcs) {
		synchronized (BCRInterfaceManager.class) {
			if (sInstance == null) {
				sInstance = new BCRInterfaceManager(bcr, bcrcs);
			} else {
				Log.wtf(LOG_TAG, "init() called multiple times!  sInstance = " + sInstance);
			}
			return sInstance;
		}
	}

	private void publish() {
		ServiceManager.addService("bcr", this);
	}

	public int BCREnable() {
		// A null completion message means no result is reported back, so this method returns 1
		// regardless.
		mBCR.BCREnable(null);
		return 1;
	}

	public int BCRDisable() {
		mBCR.BCRDisable(null);
		return 1;
	}

	public int BCRGetStatus() {
		return mBCR.getBCRState() == BCRBaseCommands.BCRState.BCR_ON ? 1 : 0;
	}

	public int BCRSendCommand(String command) {
		int retvalue = 0;
		try {
			AsyncResult ar = (AsyncResult) sendRequest(CMD_SEND_COMMAND, command);
			if (ar.exception != null) {
				// An error is returned as the negated ordinal of the command error; for example,
				// ordinal 3 gives -3. Ordinal 0 gives 0, the same value as success.
				retvalue = ((CommandException) (ar.exception)).getCommandError().ordinal();
				if (retvalue > 0)
					retvalue = retvalue * (-1);
			}
		} catch (RuntimeException ex) {
			// Any RuntimeException, including the deadlock guard in sendRequest, is reported as
			// the negated GENERIC_FAILURE ordinal.
			Log.w(LOG_TAG, "BCRSendCommand: Runtime Exception");
			retvalue = CommandException.Error.GENERIC_FAILURE.ordinal();
			if (retvalue > 0)
				retvalue = retvalue * (-1);
		}
		return retvalue;
	}

	public String BCRGetFirmwareVersion() {
		// Stays empty if the command fails or throws.
		String fwVersion = "";
		try {
			AsyncResult ar = (AsyncResult) sendRequest(CMD_GETFIRMWAREVERSION, null);
			if (ar.exception == null)
				fwVersion = (String) ar.result;
		} catch (RuntimeException ex) {
		}
		return fwVersion;
	}

	public byte[] BCRReadBarcode() {
		return mBCR.getBarcodeByteArray();
	}

	public BCRConfig getBCRConfig() {
		// Blocks until the config store replies with the config in obj. The message is recycled
		// only after obj has been read.
		Message response = mBCRConfigChannel.sendMessageSynchronously(CMD_REQUEST_BCR_CONFIG);
		BCRConfig config = (BCRConfig) response.obj;
		response.recycle();
		return config;
	}

	public void setBCRConfig(BCRConfig config) {
		// Fire-and-forget: completion is not awaited here.
		mBCRConfigChannel.sendMessage(CMD_SET_BCR_CONFIG, config);
	}

	public int BCRSendCommandWithResult(String command) {

		int retvalue = 0;
		try {
			// Errors map to return values the same way as in BCRSendCommand.
			AsyncResult ar = (AsyncResult) sendRequest(CMD_SEND_COMMAND_WITH_RESULT, command);
			if (ar.exception != null) {
				retvalue = ((CommandException) (ar.exception)).getCommandError().ordinal();
				if (retvalue > 0)
					retvalue = retvalue * (-1);
			}
		} catch (RuntimeException ex) {
			Log.w(LOG_TAG, "BCRSendCommandWithResult: Runtime Exception");
			retvalue = CommandException.Error.GENERIC_FAILURE.ordinal();
			if (retvalue > 0)
				retvalue = retvalue * (-1);
		}
		return retvalue;
	}

	public int BCRSimulateKeycode(byte[] dataArray) {
		// Key events go to whatever app has focus, so callers need the system's inject permission.
		mBCR.getContext().enforceCallingOrSelfPermission(Manifest.permission.INJECT_EVENTS, "BCRSimulateKeycode");
		int retvalue = 0;
		try {
			// The permission check above throws before any request is posted, so callers without
			// the permission never reach the handler.
			AsyncResult ar = (AsyncResult) sendRequest(CMD_SIMULATE_KEYCODE, dataArray);
			if (ar.exception != null) {
				retvalue = ((CommandException) (ar.exception)).getCommandError().ordinal();
				if (retvalue > 0)
					retvalue = retvalue * (-1);
			}
		} catch (RuntimeException ex) {
			Log.w(LOG_TAG, "BCRSimulateKeycode: Runtime Exception");
			retvalue = CommandException.Error.GENERIC_FAILURE.ordinal();
			if (retvalue > 0)
				retvalue = retvalue * (-1);
		}
		return retvalue;
	}

}
