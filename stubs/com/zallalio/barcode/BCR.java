// Stand-in for the barcode SDK's link to the reader engine (com.zallalio.barcode.BCR). It plays
// the engine: it is switched on and off, takes the commands it is sent (kept in order, see
// getSentCommands) and answers each request through its callback; a scan handed to onNewData
// ("X:nnnnnn:" header, then the data) goes to the handler registered for new data.
package com.zallalio.barcode;

import android.content.Context;
import android.os.AsyncResult;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class BCR extends BCRBaseCommands {
	static final String FIRMWARE_VERSION = "BCR stand-in 1.0";

	static final int BCR_REQUEST_ENABLE = 1;
	static final int BCR_REQUEST_DISABLE = 2;
	static final int BCR_REQUEST_GET_FIRMWARE_VERSION = 3;
	static final int BCR_REQUEST_SEND_COMMAND = 4;
	static final int BCR_REQUEST_SEND_COMMAND_WITH_RESULT = 5;
	static final int BCR_REQUEST_SIMULATE_KEYCODE = 6;

	private final List<String> mSentCommands = new ArrayList<String>();

	public BCR(Context context) {
		super(context);
	}

	static String requestToString(int request) {
		switch (request) {
			case BCR_REQUEST_ENABLE: return "BCR_ENABLE";
			case BCR_REQUEST_DISABLE: return "BCR_DISABLE";
			case BCR_REQUEST_GET_FIRMWARE_VERSION: return "BCR_GET_FIRMWARE_VERSION";
			case BCR_REQUEST_SEND_COMMAND: return "BCR_SEND_COMMAND";
			case BCR_REQUEST_SEND_COMMAND_WITH_RESULT: return "BCR_SEND_COMMAND_WITH_RESULT";
			case BCR_REQUEST_SIMULATE_KEYCODE: return "BCR_SIMULATE_KEYCODE";
			default: return "<unknown request>";
		}
	}

	@Override
	public void BCREnable(Message response) {
		setBCRState(BCRState.BCR_ON);
		reply(BCRRequest.obtain(BCR_REQUEST_ENABLE, response), null);
	}

	@Override
	public void BCRDisable(Message response) {
		setBCRState(BCRState.BCR_OFF);
		reply(BCRRequest.obtain(BCR_REQUEST_DISABLE, response), null);
	}

	@Override
	public void BCRGetFirmwareVersion(Message response) {
		reply(BCRRequest.obtain(BCR_REQUEST_GET_FIRMWARE_VERSION, response), FIRMWARE_VERSION);
	}

	@Override
	public void BCRSendCommand(String command, Message response) {
		send(BCRRequest.obtain(BCR_REQUEST_SEND_COMMAND, response), command);
	}

	@Override
	public void BCRSendCommandWithResult(String command, Message response) {
		send(BCRRequest.obtain(BCR_REQUEST_SEND_COMMAND_WITH_RESULT, response), command);
	}

	// the engine types the data as key presses; here it is taken like a command
	@Override
	public void BCRSimulateKeycode(byte[] dataArray, Message message) {
		send(BCRRequest.obtain(BCR_REQUEST_SIMULATE_KEYCODE, message), new String(dataArray));
	}

	/** A scan read by the engine. */
	public void onNewData(byte[] rawData) {
		if (mNewDataRegistrants != null) {
			mNewDataRegistrants.notifyRegistrant(new AsyncResult(null, rawData, null));
		}
	}

	/** The commands taken so far, oldest first. */
	public List<String> getSentCommands() {
		synchronized (mSentCommands) {
			return new ArrayList<String>(mSentCommands);
		}
	}

	// the engine takes commands only while it is on
	private void send(BCRRequest rr, String command) {
		if (!mState.isOn()) {
			rr.notifyError(CommandException.Error.BCR_NOT_AVAILABLE.ordinal(), null);
			rr.release();
			return;
		}
		synchronized (mSentCommands) {
			mSentCommands.add(command);
		}
		reply(rr, null);
	}

	private static void reply(BCRRequest rr, Object result) {
		if (rr.callback != null) {
			AsyncResult.forMessage(rr.callback, result, null);
			rr.callback.sendToTarget();
		}
		rr.parcel.recycle();
		rr.parcel = null;
		rr.release();
	}
}
