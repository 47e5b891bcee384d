/*
 * Connects an NF2 reader to the shared scanner framework: a JCP05Chip builds and decodes the
 * device frames, and this object receives the chip's callbacks. Outgoing commands are built by the
 * chip from a command number and sent with the base sendData. Incoming bytes arrive through
 * parsePacket or processCommandResponse, where the chip's wrapCommand output replaces the received
 * buffer. The chip reports finished jobs through jobDone and discovered tags through
 * messageCardDiscovered, which turn them into toasts, posted data or write replies. Writes queued
 * by writeUserData and the writeNDEF methods are carried out when a tag is discovered, and a
 * three-second config timer gives up on setup if job 101 never finishes.
 */
package com.garrobex.scanners;

import android.content.Context;
import android.util.Log;

import com.garrobex.sionfclib.BasicChipInterface;
import com.garrobex.sionfclib.BasicTag;
import com.garrobex.sionfclib.jmy600.JCP05Chip;
import com.garrobex.sioutils.RS4ContactlessConfig;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import org.apache.http.util.ByteArrayBuffer;

/**
 * Implements BasicChipInterface so the JCP05Chip built in the constructor can call back into this
 * scanner.
 */
public class NF2Scanner extends RfidScanner implements BasicChipInterface {

	private static final boolean D= true;

	private Context mContext;
	private JCP05Chip m_chip;
	private boolean m_bDoChipReset= false;
	private boolean isDoTagLock= false;
	/**
	 * Queued text write. An empty string means none is pending, and messageCardDiscovered calls
	 * length() on it, so it starts as an empty string.
	 */
	private String m_strUserDataToWriteOnTag;
	/**
	 * Queued NDEF bytes. Null means none is pending, and the field is reset to null once
	 * writeBlockEx has been called.
	 */
	private byte[] m_byteNDEFMessageToWriteOnTag;
	/**
	 * Address shared by both kinds of queued write, so whichever write method ran last decides it.
	 */
	private int m_iWriteAddr;
	/**
	 * Passed to writeBlockEx for the next NDEF write only, then reset to false.
	 */
	private boolean isWriteNDEFWithCheck= false;

	/**
	 * Formatted CSN saved by the CSN-posting branch of messageCardDiscovered. It stays null until
	 * that branch runs, and postUserData uses it as a prefix.
	 */
	private String m_strLatestCSN;
	private String TAG="NF2";

	public NF2Scanner(String name, String addr, ScannerCallbacks cbs,int containerActivity, Context context) {
		super(name, addr, cbs, containerActivity);
		ScannerHandler.gLogger.putt("NF2Scanner scanner object created\n");
		this.mContext= context;
		m_iScannerType= 31;
		m_iActionByte= 0;
		m_iStartByte= 0;
		// The chip gets this object as its callback target, so jobDone, newCSN and
		// messageCardDiscovered are invoked from the chip.
		m_chip= new JCP05Chip(this);
		m_chip.setLogger(ScannerHandler.gLogger);
		// Starting with an empty string, not null, keeps the length() checks in
		// messageCardDiscovered valid before any write is queued.
		m_strUserDataToWriteOnTag= "";
		ScannerHandler.gLogger.putt("NF2Scanner scanner object created END\n");
	}

	private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

//	Bytes to hex string
	public static String bytesToHex(byte[] bytes)
	{
		// Two uppercase hex characters per byte, so {0x0A, (byte)0xFF} gives "0AFF". An empty
		// array gives "", and a null array throws NullPointerException at bytes.length.
		char[] hexChars = new char[bytes.length * 2];
		for( int j = 0; j < bytes.length; j++ )
		{
			// Masking turns a negative byte such as -1 into 255, which keeps both table indexes in
			// the range 0 to 15.
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

	@Override
	protected boolean parsePacket(ByteArrayBuffer recdata) {
		ScannerHandler.gLogger.putt("NF2Scanner.parsePacket\n");
		Log.d(TAG,"NF2Scanner.parsePacket = "+bytesToHex(recdata.toByteArray()));
		// A packet has arrived, so the reply timer armed by sendData is no longer needed.
		stopResponseTimer();
		// When the chip returns null, the buffer is left as received. This method reports false
		// whatever the chip returned.
		byte[] recbuff= m_chip.wrapCommand(recdata.toByteArray());
		if (recbuff != null) {
			recdata.clear();
			recdata.append(recbuff, 0, recbuff.length);
		}
		return false;
	}

	@Override
	public void startConfig() {
		super.startConfig();
		ScannerHandler.gLogger.putt("NF2Scanner.startConfig\n");
		// Restarting the config timer gives setup 3000 ms. If jobDone(101) does not stop it in
		// time, configNotFinished disconnects.
		stopNF2ConfigTimer();
		startNF2ConfigTimer(3000);
		m_iCmdRetry= 3;
		m_chip.setEnabled(scan_params.bBeep);
		// Detection is started last, after the retry count and the chip's enabled flag are set.
		m_chip.startDetection();
	}

	@Override
	protected void sendCommand(int cmd) {
		ScannerHandler.gLogger.putt("NF2Scanner.sendCommand: %d\n",cmd);
		super.sendCommand(cmd);
		// The chip turns the command number into frame bytes.
		byte[] buff= m_chip.getCommandData(cmd);
		Log.d(TAG,"NF2Scanner.sendCommand  = "+bytesToHex(buff));
		// super.sendData skips this class's sendData, so no reply timer is armed here, and the
		// next line stops any timer that is still running.
		super.sendData(buff);
		stopResponseTimer();
	}

	@Override
	protected boolean processCommandResponse(ByteArrayBuffer recdata) {
		ScannerHandler.gLogger.putt("NF2Scanner.processCommandResponse\n");
		Log.d(TAG,"NF2Scanner.processCommandResponse  = "+bytesToHex(recdata.toByteArray()));
		// Only data the base class did not handle is passed to the chip.
		boolean ret= super.processCommandResponse(recdata);
		if(!ret) {
			byte[] recbuff = m_chip.wrapCommand(recdata.toByteArray());
			// Unlike parsePacket, the buffer is cleared even when the chip returns null, and the
			// response is then counted as handled.
			recdata.clear();
			if (recbuff != null)
				recdata.append(recbuff, 0, recbuff.length);
			ret= true;
		}
		return ret;
	}

	/**
	 * Sends byte array of data to the device and starts the response timer
	 *
	 * @param ba - byte array to send
	 */
	@Override
	public void sendData(byte[] ba) {
		// The reply timer is armed before the bytes go out.
		startResponseTimer(3000, 1000000);
		super.sendData(ba);
	}

	@Override
	protected void noResponse(){
		// Hides any progress, tells the user the engine did not answer, and asks for a disconnect.
		showProgress(false, null);
		showConformationDialog("Could not communicate with the NF2 engine. Please check device setup and connections");
		sendDisconnectFromDeviceMessage();
	}

	/**
	 * Formats and posts user data read from the tag, prefixed with the latest CSN if needed
	 * @param data - user data as hex string
	 */
	private void postUserData(String data) {
		// Entry 4 of the posting-format list selects the NDEF wording. Halving the hex length
		// gives bytes, so "0A0B0C" is reported as 3.
		if(m_strUserDataPostingFormat.equals(Constants.USER_DATA_POSTING_FORMAT_LIST[4]))
			showToastInStack("NDEF done (" + prepareUserDataSizeMsg(data.length()/2) + ")");
		else
			showToastInStack("User Data read done (" + prepareUserDataSizeMsg(data.length()/2)+")");
		ScannerHandler.gLogger.putt("NF@  2userdata = %s\n",data);
		data= formatUserData(data, m_strUserDataPostingFormat);
		// The CSN prefix is added only when CSN posting is on, the format is not NDEF, and a CSN
		// has been recorded, which gives "CSN,userdata".
		if(m_bEpcPost && !m_strUserDataPostingFormat.equals(Constants.USER_DATA_POSTING_FORMAT_LIST[4])){
			if(m_strLatestCSN != null)
				data= formatEPC_TID_CSNData(m_strLatestCSN, m_strEpcPostingFormat, scan_params.byteOrderPost)+","+data;
		}
		// Nothing is posted if formatting returns null or an empty string.
		if (data != null && data.length() > 0)
			postData(data);
	}

	/**
	 * Tasks: 101 scanner setup, 102 get user data, 103 read NDEF data,
	 * 129 write user data, 130 write NDEF data, 131 write NDEF data with read check.
	 * Error codes: 1 ok, 0 failed, 4 no tag info blocks, 6 tag type not supported, -13 tag locked.
	 */
	@Override
	public void jobDone(int task, int errcode) {
		ScannerHandler.gLogger.putt("NF2Scanner.jobDone: %d=%d\n",task,errcode);
		// Each task block is a separate if. A task or error code that is not listed produces no
		// toast and no message.
		if(task == 102) {
			showProgress(false, null);
			// On failure, any partial buffer the chip gathered is still posted.
			if(errcode == 0) {
				ScannerHandler.gLogger.putt("Task TASK_GET_USER_DATA failed\n");
				String data= m_chip.getTag().getBufferHex();
				if (data != null && data.length() > 0) {
					showToastInStack("Full user data not received but get a portion of user data");
					postUserData(data);
				}
				else
					showToastInStack("Get user data failed");
			}
			else if(errcode == 4)
				showToastInStack("Can't read user data (Unable to read tag info blocks)");
			else if (errcode == 6)
				showToastInStack("Sorry\nCan't read user data for this tag type");
			else if (errcode == 1) {
				String data= m_chip.getTag().getBufferHex();
				if (data != null)
					postUserData(data);
			}
		}
		if(task == 103) {
			showProgress(false, null);
			if(errcode == 0) {
				ScannerHandler.gLogger.putt("Task JOB_READ_NDEF_DATA failed\n");
				String data= m_chip.getTag().getBufferHex();
				if (data != null && data.length() > 0) {
					showToastInStack("Full user data not received but get a portion of user data");
					postUserData(data);
				}
				else
					showToastInStack("Get user data failed");
			}
			else if(errcode == 4)
				showToastInStack("Can't read NDEF (Unable to read tag info blocks)");
			else if (errcode == 6)
				showToastInStack("Sorry\nCan't read NDEF for this tag type");
			else if (errcode == 1) {
				String data= m_chip.getTag().getBufferHex();
				if (data != null)
					postUserData(data);
			}
		}
		// Setup finished: ending the mode and stopping the config timer keeps configNotFinished
		// from firing afterwards.
		if(task == 101) {
			finishMode();
			stopNF2ConfigTimer();
			showProgress(false, null);
			if(errcode == 0) {
				ScannerHandler.gLogger.putt("Task JOB_SCANNER_SETUP failed\n");
				showToastInStack("Scanner setup failed");
			}
			else if (errcode == 1) {
				ScannerHandler.gLogger.putt("Task JOB_SCANNER_SETUP Scanner setup done\n");
				showToastInStack("Scanner setup done");
			}
		}
		if(task == 129) {
			showProgress(false, null);
			if(errcode == 0) {
				ScannerHandler.gLogger.putt("Task JOB_WRITE_USER_DATA failed\n");
				showToastInStack("Write user data failed");
				// The write reply carries 1 for success and 0 for failure.
				SendMessage(Constants.MSG_WRITE_USERDATA_RESP,0,null);
			}
			else if(errcode == -13) {
				showToastInStack("Can't write data on Tag. Tag is locked");
				SendMessage(Constants.MSG_WRITE_USERDATA_RESP,0,null);}
			else if(errcode == 4) {
				showToastInStack("Can't write data on Tag. Unable to read tag info");
				SendMessage(Constants.MSG_WRITE_USERDATA_RESP,0,null);
			}
			else if (errcode == 6) {
				showToastInStack("Sorry\nCan't write user data for this tag type");
			}
			else if (errcode == 1) {
				showToastInStack("Data was written successfully...");
				SendMessage(Constants.MSG_WRITE_USERDATA_RESP,1,null);
			}
		}
		if(task == 130) {
			showProgress(false, null);
			if(errcode == 0) {
				ScannerHandler.gLogger.putt("Task JOB_WRITE_NDEF_DATA failed\n");
				showToastInStack("Write NDEF data failed");
				SendMessage(Constants.MSG_WRITE_USERDATA_RESP,0,null);}
			else if(errcode == -13) {
				ScannerHandler.gLogger.putt("Task JOB_WRITE_NDEF_DATA Tag is locked\n");
				showToastInStack("Can't write data on Tag. Tag is locked");
				SendMessage(Constants.MSG_WRITE_USERDATA_RESP,0,null);
			}
			else if(errcode == 4) {
				showToastInStack("Can't write data on Tag. Unable to read tag info");
				SendMessage(Constants.MSG_WRITE_USERDATA_RESP,0,null);
			}
			else if (errcode == 6)
				showToastInStack("Sorry\nCan't write NDEF for this tag type");
			else if (errcode == 1) {
				ScannerHandler.gLogger.putt("Task JOB_WRITE_NDEF_DATA Data (NDEF) was written successfully\n");
				showToastInStack("Data (NDEF) was written successfully");
				SendMessage(Constants.MSG_WRITE_USERDATA_RESP,1,null);
			}
		}
		if(task == 131) {
			showProgress(false, null);
			if(errcode == 0) {
				ScannerHandler.gLogger.putt("Task JOB_WRITE_NDEF_DATA_WITH_READ_CHECK failed\n");
				showToastInStack("Write NDEF data with read check failed");
				// The read-check variant answers with its own message constant and the same 1/0
				// convention.
				SendMessage(Constants.MSG_WRITE_USERDATA_RESP_WITH_READ_CHECK,0,null);
			}
			else if(errcode == -13) {
				showToastInStack("Can't write data on Tag. Tag is locked");
				SendMessage(Constants.MSG_WRITE_USERDATA_RESP_WITH_READ_CHECK,0,null);
			}
			else if(errcode == 4) {
				showToastInStack("Can't write data on Tag. Unable to read tag info");
				SendMessage(Constants.MSG_WRITE_USERDATA_RESP_WITH_READ_CHECK,0,null);
			}
			else if (errcode == 6)
				showToastInStack("Sorry\nCan't write NDEF for this tag type");
			else if (errcode == 1){
				showToastInStack("Data (NDEF) was written successfully with read check...");
				SendMessage(Constants.MSG_WRITE_USERDATA_RESP_WITH_READ_CHECK,1,null);
			}
		}
	}

	/**
	 * Called when a card is inserted
	 */
	@Override
	public void messageCardArrived() {
		showToastInStack("Card inserted!");
	}

	/**
	 * Nothing to do when a card is removed
	 */
	@Override
	public void messageCardRemoved() {

	}

	@Override
	public void newCSN(String data) {
		// The CSN is formatted with the configured posting format and byte order, posted, and then
		// echoed as a toast.
		data= formatEPC_TID_CSNData(data, m_strEpcPostingFormat, scan_params.byteOrderPost);
		ScannerHandler.gLogger.putt("NF2Scanner.newCSN: %s\n",data);
		postData(data);
		showMessage("Data posted: "+data);
	}

	@Override
	public void newPACS(byte[] bytes) {
		// PACS data from the chip is only logged.
		ScannerHandler.gLogger.putt("byte newPACS not implemented\n");
	}

	@Override
	public void showMessage(String msg) {
		ScannerHandler.gLogger.putt("NF2Scanner.showMessage: %s\n",msg);
		showToastInStack(msg);
	}

	public void showConformationMessage(String msg) {
		ScannerHandler.gLogger.putt("NF2Scanner.showConformationMessage: %s\n",msg);
		showConformationDialog(msg);
	}

	@Override
	public void contactlessConfigRead(RS4ContactlessConfig config) {

	}

	@Override
	public Context getContext() {
		return mContext;
	}

	/**
	 * Sets device's name.
	 *
	 * @param name - device's name
	 */
	@Override
	public void setBleName(String name){
		super.setBleName(name);
	}

	protected void startNF2ConfigTimer(int time) {
		ScannerHandler.gLogger.putt("Scanner.startNF2ConfigTimer\n");
		// Cancelling first keeps at most one config timeout pending. The task runs on the Timer's
		// own thread and clears both fields before reporting the failure.
		stopNF2ConfigTimer();
		taskNF2ConfigTimeout= new TimerTask() { @Override public void run() {
			stopNF2ConfigTimer();
			configNotFinished();
		} };
		if(taskNF2ConfigTimeout != null) {
			timerNF2ConfigTimeout = new Timer();
			if(timerNF2ConfigTimeout != null)
				timerNF2ConfigTimeout.schedule(taskNF2ConfigTimeout, time);
			else
				ScannerHandler.gLogger.putt("Scanner.startResponseTimer. timerRenameTimeout = null\n");
		}
		else ScannerHandler.gLogger.putt("Scanner.startResponseTimer. taskAnswerTimeout = null\n");
	}

	/**
	 * Clears both the task and the timer. When nothing is pending it only logs.
	 */
	protected void stopNF2ConfigTimer() {
		ScannerHandler.gLogger.putt("Scanner.stopResponseTimer\n");
		if(taskNF2ConfigTimeout != null) {
			taskNF2ConfigTimeout.cancel();
			taskNF2ConfigTimeout= null;
		}
		if(timerNF2ConfigTimeout != null) {
			timerNF2ConfigTimeout.cancel();
			timerNF2ConfigTimeout= null;
		}
	}

	private void configNotFinished(){
		// Setup timed out: the user is told, the link is dropped and the mode is finished.
		showConformationDialog("Something went wrong.\nNF2 scanner setup stage not finished.\nPlease try to connect scanner again");
		sendDisconnectFromDeviceMessage();
		finishMode();
	}

	private TimerTask taskNF2ConfigTimeout =null;
	private Timer timerNF2ConfigTimeout= null;

	@Override
	public void messageCardDiscovered(BasicTag tag)
	{
		ScannerHandler.gLogger.putt("NF2Scanner.messageCardDiscovered\n");
		if(tag!=null)
		{
			// card type reported by the tag
			switch(tag.getBlockOffset())
			{
			case 3:
				showToastInStack("Mifare Ultralight card detected.");
				break;
			case 1:
				showToastInStack("Mifare Classic 1K card detected.");
				break;
			case 7:
				showToastInStack("Mifare DESFire card detected.");
				break;
			case 2:
				showToastInStack("Mifare Classic 4K card detected.");
				break;
			case 4:
				showToastInStack("15693 card detected.");
				break;
			case 0:
				showToastInStack("Undefined card type detected");
				break;
			default:
				break;
			}
			// Exactly one action runs per tag, in this order: text write, NDEF write, NDEF read,
			// user-data read, CSN post. This first branch blocks every action and leaves both
			// queues untouched. It applies only when both posting options are off and a text write
			// and an NDEF write are both queued.
			if (!m_bEpcPost && !m_bUserDataPost && m_byteNDEFMessageToWriteOnTag != null && m_strUserDataToWriteOnTag.length() > 0) {
				showToastInStack("CSN and UserData are set to OFF, so nothing posted");
			}

			else if (m_strUserDataToWriteOnTag.length()>0){
				ScannerHandler.gLogger.putt("RS4Scanner.try to write user data to tag\n");
				m_chip.writeText(m_iWriteAddr,m_strUserDataToWriteOnTag);
				// Clearing the queue makes each write one-shot. With text and NDEF both queued,
				// the first tag gets the text and the next tag gets the NDEF.
				m_strUserDataToWriteOnTag = "";
			}
			else if (m_byteNDEFMessageToWriteOnTag != null) {
				ScannerHandler.gLogger.putt("NF2Scanner.try to write NDEF to tag, isWriteNDEFWithCheck %b\n",isWriteNDEFWithCheck);
				ScannerHandler.gLogger.put(m_byteNDEFMessageToWriteOnTag);
				ScannerHandler.gLogger.put("\n");
				m_chip.writeBlockEx(m_iWriteAddr, m_byteNDEFMessageToWriteOnTag, isWriteNDEFWithCheck);
				isWriteNDEFWithCheck = false;
				m_byteNDEFMessageToWriteOnTag = null;
			} else if (m_strUserDataPostingFormat.equals(Constants.USER_DATA_POSTING_FORMAT_LIST[4])) {
				showProgress(true,"Reading NDEF data...");
				ScannerHandler.gLogger.putt("NF2Scanner.try to read only NDEF data %d\n");
				m_chip.sendCommand103();
			}
			else if(m_bUserDataPost) {
				showProgress(true,"Reading user data...");
				ScannerHandler.gLogger.putt("NF2Scanner.try to read UD size %d\n",m_iUserDataSize);
				m_chip.sendCommand102(m_iUserDataSize);
			}
			else if(m_bEpcPost) {
				if(tag.getDataString()!=null) {
					ScannerHandler.gLogger.putt("RS4Scanner.Post CSN\n");
					// The CSN is kept so that later user-data posts can be prefixed with it.
					m_strLatestCSN= formatEPC_TID_CSNData(tag.getDataString(), m_strEpcPostingFormat, scan_params.byteOrderPost);
					postData(m_strLatestCSN);
				}
				else
				{
					ScannerHandler.gLogger.putt("RS4Scanner.can't read CSN tag was removed\n");
					showToastInStack("Unable to get Tag ID");
				}
			}
		}
		else
		{
			showToastInStack("Unable to get ATR of tag");
		}
	}

	@Override
	public void writeNDEFMessage(String type, byte[] data, int address) {
		ScannerHandler.gLogger.putt("writeNDEFMessage: %s (%d)\n",Arrays.toString(data),data.length);
		// Cloning means later changes to the caller's array do not alter the queued message. data
		// must not be null, because its length is read for the log.
		m_byteNDEFMessageToWriteOnTag = data.clone();
		m_iWriteAddr = address;
	}

	@Override
	public void writeNDEFMessageWithReadCheck(String type,byte[] data, int address) 
	{
		ScannerHandler.gLogger.putt("writeNDEFMessageWithReadCheck: %s (%d)\n",Arrays.toString(data),data.length);
		m_byteNDEFMessageToWriteOnTag = data.clone();
		m_iWriteAddr = address;
		// Sets the flag that is passed to writeBlockEx and cleared once the write is issued.
		isWriteNDEFWithCheck = true;
	}

	public void writeUserData(String type,String data, int address) 
	{
		ScannerHandler.gLogger.putt("writeUserData: %s (%d)\n",data,data.length());
		// An empty string leaves nothing queued, because messageCardDiscovered writes text only
		// when its length is above zero.
		m_strUserDataToWriteOnTag = data;
		m_iWriteAddr = address;
	}
}
