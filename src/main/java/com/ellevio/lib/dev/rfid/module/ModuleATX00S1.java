/*
 * Drives an RFID reader module through ProtocolATX00S1. At init it reads the module's identity,
 * antenna and inventory registers, and before each inventory it writes them back. Callers run
 * start2, then init2, then inventory2 or stopOperation2. The protocol calls back onCommandBegin,
 * onInventory, onTagAccess and onCommandEnd, which share currentCommand, lastInventory and aborted
 * with the request methods and turn packets into listener calls. A tag access that ends without an
 * inventory packet is reissued until it is aborted or operationTime passes, and when operationTime
 * is positive a watcher thread sends a cancel once that time is exceeded.
 */
package com.ellevio.lib.dev.rfid.module;

import android.annotation.SuppressLint;
import android.os.SystemClock;

import com.ellevio.lib.dev.rfid.GlobalData;
import com.ellevio.lib.dev.rfid.device.Device;
import com.ellevio.lib.dev.rfid.exception.ATRfidReaderException;
import com.ellevio.lib.dev.rfid.module.atx00s1.param.HstInvAlg0Param;
import com.ellevio.lib.dev.rfid.module.atx00s1.param.HstInvAlg2Param;
import com.ellevio.lib.dev.rfid.module.atx00s1.param.HstInvCfgParam;
import com.ellevio.lib.dev.rfid.module.atx00s1.param.HstQueryCfgParam;
import com.ellevio.lib.dev.rfid.module.event.IModuleEventListener;
import com.ellevio.lib.dev.rfid.param.RangeValue;
import com.ellevio.lib.dev.rfid.protocol.ProtocolATX00S1;
import com.ellevio.lib.dev.rfid.protocol.packets.dordavo.RfidPacketCommandBegin;
import com.ellevio.lib.dev.rfid.protocol.packets.dordavo.RfidPacketCommandEnd;
import com.ellevio.lib.dev.rfid.protocol.packets.dordavo.RfidPacketInventory;
import com.ellevio.lib.dev.rfid.protocol.packets.dordavo.RfidPacketTagAccess;
import com.ellevio.lib.dev.rfid.protocol.type.AccessCommand;
import com.ellevio.lib.dev.rfid.protocol.type.MacCommand;
import com.ellevio.lib.dev.rfid.protocol.type.MacRegister;
import com.ellevio.lib.dev.rfid.type.ActionState;
import com.ellevio.lib.dev.rfid.type.ResultCode;
import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.system.device.ATDeviceManager;
import com.ellevio.lib.system.device.type.ATDeviceType;
import com.ellevio.lib.util.SysUtil;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

@SuppressLint("NewApi")
public class ModuleATX00S1 implements ProtocolATX00S1.IProtocolEventListener {

	// Constants
	private static final String TAG = ModuleATX00S1.class.getSimpleName();

	// Fields
	private ProtocolATX00S1 protocol;
	/**
	 * Empty until getModuleInfo2 obtains it; its prefix then selects the version label and the
	 * power range.
	 */
	private String serialNumber;
	private String version;
	/**
	 * Default range used until getModuleInfo2 picks one from the serial number; getAntennaInfo2
	 * clamps the power level read from the module into it.
	 */
	private RangeValue powerRange;

	/**
	 * Written to HST_ANT_CYCLES before each inventory; both the constructor and getAntennaInfo2
	 * set it to 0xFFFF.
	 */
	private int antennaCycles;
	private int inventoryCount;
	private int dwellTime;
	private int powerLevel;
	
	/**
	 * Time limit in milliseconds, compared with elapsedRealtime differences; 0 or less starts no
	 * watcher, and with 0 onCommandEnd retries a tag access with no limit.
	 */
	private int operationTime;
	/**
	 * Register images read by getInventoryInfo2 and written back by setInventoryParam2, with only
	 * invCfg's middle byte changed in between.
	 */
	private HstQueryCfgParam queryCfg;
	private HstInvCfgParam invCfg;
	private HstInvAlg0Param invAlg0;
	private HstInvAlg2Param invAlg2;


	/**
	 * MAC command taken to be running, CMD_NONE meaning idle; requestCommand2 sets it before
	 * sending, each begin packet replaces it, and it is cleared when a command ends or a retry
	 * fails.
	 */
	private MacCommand currentCommand;
	/**
	 * Only its pending flag is read: while pending, onCommandBegin does not announce the action
	 * change to the listener.
	 */
	private SyncMacCommand syncCommand;
	/**
	 * Set by inventory2; it selects invCfg's middle byte (0 for multi, 1 for single) and whether
	 * currentActionState reports Inventory6cMulti or Inventory6cSingle.
	 */
	private boolean multiInventory;
	/**
	 * Inventory packet received during a non-inventory command; it supplies EPC, tag count and
	 * antenna for the following access result, and if it is still null at command end a tag access
	 * is retried.
	 */
	private RfidPacketInventory lastInventory;
	/**
	 * Set by stopOperation2 and by the watcher on timeout so a cancelled tag access is reported as
	 * finished instead of retried; cleared by start2 and inventory2.
	 */
	private boolean aborted;
	private IModuleEventListener listener;
	/**
	 * The current timeout watcher, or null when none was started, endOperation2 has joined it, or
	 * it cleared itself after a timeout.
	 */
	private Thread operationThread;
	/**
	 * Loop flag of the watcher; clearing it makes the watcher exit after its current 100 ms sleep.
	 */
	private boolean running;
	/**
	 * elapsedRealtime reading taken when the watcher starts; onCommandEnd also measures the
	 * elapsed time from it.
	 */
	private long startTime;
	private FreqChanItem[] freqChanItems;

	// Constructor
	public ModuleATX00S1(Device device) {
		protocol = new ProtocolATX00S1(device);
		serialNumber = "";
		version = "";
		powerRange = new RangeValue(100, 300);
		antennaCycles = 0xFFFF;
		inventoryCount = 0;
		dwellTime = 0;
		powerLevel = 0;
		operationTime = 0;
		queryCfg = new HstQueryCfgParam();
		invCfg = new HstInvCfgParam();
		invAlg0 = new HstInvAlg0Param();
		invAlg2 = new HstInvAlg2Param();
		currentCommand = MacCommand.CMD_NONE;
		syncCommand = new SyncMacCommand();
		multiInventory = false;
		lastInventory = null;
		aborted = false;
		operationThread = null;
		running = false;
		startTime = 0;
		freqChanItems = null;
	}

	// Configurations
	public String getVersion2() {
		if (GlobalData.isEnabled(2))
			ATLog.info(TAG, "INFO. getVersion() - [%s]", version);

		return version;
	}

	public RangeValue getPowerRange3() {
		if (GlobalData.isEnabled(2))
			ATLog.info(TAG, "INFO. getPowerRange() - [%s]", powerRange);

		return powerRange;
	}

	public int getOperationTime2() {
		if (GlobalData.isEnabled(2))
			ATLog.info(TAG, "INFO. getOperationTime() - [%d]", operationTime);

		return operationTime;
	}

	public int getPowerLevel2() {
		if (GlobalData.isEnabled(2))
			ATLog.info(TAG, "INFO. getPowerLevel() - [%d]", powerLevel);

		return powerLevel;
	}


	public void start2(IModuleEventListener listener) {
		// Clears the command, inventory, abort and watcher state left by an earlier session, then
		// registers this object as the protocol's event listener.
		currentCommand = MacCommand.CMD_NONE;
		multiInventory = false;
		lastInventory = null;
		aborted = false;
		operationThread = null;
		running = false;
		startTime = 0;

		this.listener = listener;
		protocol.start(this);

		if (GlobalData.isEnabled(2))
			ATLog.info(TAG, "INFO. start()");
	}

	public void stop2() {
		protocol.stop();
		
		if (GlobalData.isEnabled(2))
			ATLog.info(TAG, "INFO. stop()");
	}

	public void init2() throws ATRfidReaderException {
		// Module info has to come before antenna info: the serial number sets powerRange, which
		// getAntennaInfo2 uses to clamp the power level. A serial number that cannot be read makes
		// init2 throw.
		protocol.init();
		getModuleInfo2();
		getAntennaInfo2();
		getInventoryInfo2();

		if (GlobalData.isEnabled(2))
			ATLog.info(TAG, "INFO. init()");
	}

	/**
	 * CMD_NONE and any command not listed report Stop; an inventory reports Multi or Single
	 * according to multiInventory.
	 */
	public ActionState currentActionState() {
		switch(currentCommand) {
		case CMD_18K6CINV:
			return multiInventory ? ActionState.Inventory6cMulti : ActionState.Inventory6cSingle;
		case CMD_18K6CREAD:
			return ActionState.ReadMemory6c;
		case CMD_18K6CWRITE:
			return ActionState.WriteMemory6c;
		case CMD_18K6CLOCK:
			return ActionState.Lock;
		case CMD_18K6CKILL:
			return ActionState.Kill;
		case CMD_18K6CBLOCKERASE:
			return ActionState.BlockErase;
		case CMD_18K6CBLOCKWRITE:
			return ActionState.BlockWrite;
		}

		return ActionState.Stop;
	}	

	/**
	 * Writes all inventory registers, starts the inventory command, then arms the watcher. A
	 * failure in either of the first two steps is returned as its ResultCode, and the watcher is
	 * then not started. NoError means the command was sent; tags arrive later through onInventory.
	 */
	public ResultCode inventory2(boolean multi) {
		multiInventory = multi;
		aborted = false;

		// Set device parameters
		try {
			setInventoryParam2();
		}
		catch(ATRfidReaderException e) {
			ATLog.errorWithCause(TAG, e, "ERROR. inventory(%s) - Failed to set inventory parameter [%s]", multi, e.getResultCode());
			return e.getResultCode();
		}

		// Send packet
		try {
			requestCommand2(MacCommand.CMD_18K6CINV);
		}
		catch(ATRfidReaderException e) {
			ATLog.errorWithCause(TAG, e, "ERROR. inventory(%s) - Failed to request command [%s]", multi, e.getResultCode());
			return e.getResultCode();
		}

		// Begin timeout
		beginOperation2();

		if (GlobalData.isEnabled(2))
			ATLog.info(TAG, "INFO. inventory(%s)", multi);

		return ResultCode.NoError;
	}

	public ResultCode stopOperation2() {
		// The watcher is joined outside the protocol lock, because its timeout takes that lock.
		aborted = true;
		endOperation2();

		// currentCommand is not cleared here; onCommandEnd clears it when the cancelled command
		// ends, and because aborted is set it does not retry.
		synchronized(protocol) {
			if (currentCommand != MacCommand.CMD_NONE)
				protocol.sendCancel();

			if (GlobalData.isEnabled(2))
				ATLog.info(TAG, "INFO. stopOperation()");
		}

		return ResultCode.NoError;
	}

	/**
	 * Rejects a new command with Busy while another is recorded, otherwise records it as current
	 * and sends its begin under the protocol lock.
	 */
	private void requestCommand2(MacCommand command)  throws ATRfidReaderException {
		if (currentCommand != MacCommand.CMD_NONE) {
			ATLog.error(TAG, "ERROR. requestCommand(%s) - Failed to buzy [%s]", command, currentCommand);
			throw new ATRfidReaderException(ResultCode.Busy);
		}

		currentCommand = command;

		synchronized(protocol) {
			protocol.beginCommand(command);
		}

		if (GlobalData.isEnabled(2))
			ATLog.info(TAG, "INFO. requestCommand(%s)", command);
	}
	/**
	 * Resends the begin for the command still recorded as current, and throws Busy if none is
	 * recorded; onCommandEnd's retry thread turns that failure into an end-of-action notice.
	 */
	private void retryCommand2() throws ATRfidReaderException {
		if (currentCommand == MacCommand.CMD_NONE) {
			ATLog.error(TAG, "ERROR. retryCommand() - Failed to retry [%s]", currentCommand);
			throw new ATRfidReaderException(ResultCode.Busy);
		}

		synchronized(protocol) {
			protocol.beginCommand(currentCommand);
		}

		if (GlobalData.isEnabled(2))
			ATLog.info(TAG, "INFO. retryCommand() - [%s]", currentCommand);
	}

	private void getModuleInfo2() throws ATRfidReaderException {
		SysUtil.sleep(500);

		// Get serial number
		serialNumber = "";

		// step counts attempts: each of the first five empty replies is followed by a 500 ms sleep
		// and another request, and a sixth empty reply throws InvalidResponse.
		int step = 0;

		while(serialNumber.equals("")) {
			step++;
			serialNumber = protocol.getSerialNo();

			if (serialNumber.equals("")) {
				if (step > 5) {
					ATLog.error(TAG, "ERROR. getModuleInfo() - Failed to get serial number [%d]", step);
					throw new ATRfidReaderException(ResultCode.InvalidResponse);
				}

				SysUtil.sleep(500);
			}
		}

		ATLog.info(TAG, "INFO. getModuleInfo() - Serial No : [%s]", serialNumber);

		// Read MAC version
		String prefix = "";
		int micVersion = protocol.readMacRegister(MacRegister.MAC_VER);

		// The serial prefix chooses the version label and the power range; an unrecognised serial
		// keeps an empty label and the range already set.
		if (serialNumber.startsWith("IDRO900MI")) {
			prefix = "AT900MI";
			powerRange = new RangeValue(100, 300);
		}
		else if (serialNumber.startsWith("ImpinjSerialNum01") || serialNumber.startsWith("ATM500S-1")) {
			if (ATDeviceManager.getDeviceType() == ATDeviceType.XCRF1003) {
				prefix = "XC1003-1";
			}
			else {
				prefix = "AT500S-1";
			}

			powerRange = new RangeValue(100, 260);
		}

		// The top three bytes of the MAC version register become the three version parts; for
		// example 0x01020300 with label "P" gives "P v1.2.3", and the low byte is ignored.
		version = String.format(Locale.US, 
				"%s v%d.%d.%d",
				prefix,
				(micVersion >> 24) & 0xFF,
				(micVersion >> 16) & 0xFF,
				(micVersion >> 8) & 0xFF);

		if (GlobalData.isEnabled(2))
			ATLog.info(TAG, "INFO. getModuleInfo() - Version : [%s]", version);
	}

	private void getAntennaInfo2() {
		// Antenna cycles are fixed
		antennaCycles = 0xFFFF;
		ATLog.info(TAG, "INFO. getAntennaInfo() - Antenna Cycles : [0x%08X]", antennaCycles);

		// Get antenna dwell time
		dwellTime = protocol.readMacRegister(MacRegister.HST_ANT_DESC_DWELL);
		ATLog.info(TAG, "INFO. getAntennaInfo() - DWell Time : [%d]", dwellTime);

		// Get antenna inventory count
		inventoryCount = protocol.readMacRegister(MacRegister.HST_ANT_DESC_INV_CNT);
		ATLog.info(TAG, "INFO. getAntennaInfo() - Inventory Count : [0x%08X]", inventoryCount);

		// Get antenna RF power, clamped to the power range
		powerLevel = protocol.readMacRegister(MacRegister.HST_ANT_DESC_RFPOWER);
		// With a range of 100 to 260, a register value of 300 becomes 260 and a value of 50
		// becomes 100.
		if(powerLevel > powerRange.getMax()) {
			powerLevel = powerRange.getMax();
		}
		if(powerLevel < powerRange.getMin()) {
			powerLevel = powerRange.getMin();
		}
		
		if (GlobalData.isEnabled(2))
			ATLog.info(TAG, "INFO. getAntennaInfo() - Power Level : [%d]", powerLevel);
	}

	private void getInventoryInfo2() {
		int value;
		
		// Get Query Configuration
		value = protocol.readMacRegister(MacRegister.HST_QUERY_CFG);
		queryCfg.setValue(value);

		if (GlobalData.isEnabled(2))
			ATLog.info(TAG, "INFO. getInventoryInfo() - Query Config : [%s] [0x%08X]", queryCfg, queryCfg.getValue());

		// Get Inventory Configuration
		value = protocol.readMacRegister(MacRegister.HST_INV_CFG);
		invCfg.setValue(value);

		if (GlobalData.isEnabled(2))
			ATLog.info(TAG, "INFO. getInventoryInfo() - Inventory Config : [%s] [0x%08X]", invCfg, invCfg.getValue());

		// Get Inventory Select
		value = protocol.readMacRegister(MacRegister.HST_INV_SEL);

		// The select value is only logged; setInventoryParam2 later writes invCfg's low six bits
		// to this register instead.
		if (GlobalData.isEnabled(2))
			ATLog.info(TAG, "INFO. getInventoryInfo() - Inventory Sel : [%s] [0x%08X]", value, value);

		// Get Inventory Algorithm 0
		value = protocol.readMacRegister(MacRegister.HST_INV_ALG_PARM_0);
		invAlg0.setValue(value);

		if (GlobalData.isEnabled(2))
			ATLog.info(TAG, "INFO. getInventoryInfo() - Inventory Algorithm 0 : [%s] [0x%08X]", invAlg0, invAlg0.getValue());

		// Get Inventory Algorithm 2
		value = protocol.readMacRegister(MacRegister.HST_INV_ALG_PARM_2);
		invAlg2.setValue(value);
		if (GlobalData.isEnabled(2))
			ATLog.info(TAG, "INFO. getInventoryInfo() - Inventory Algorithm 2 : [%s] [0x%08X]", invAlg2, invAlg2.getValue());
	}

	/**
	 * Adjusts invCfg's middle byte in memory for single (1) or multi (0) inventory, so the value
	 * later written to HST_INV_CFG matches the requested mode. It then writes the cached antenna
	 * and inventory values one register at a time. The select register receives invCfg's low six
	 * bits, and EPC matching is written as 0.
	 */
	private void setInventoryParam2() throws ATRfidReaderException {
		
		// Set Inventory Configuration
		if(multiInventory == false) {
			invCfg.setByteMid8(1);
		}
		else {
			invCfg.setByteMid8(0);
		}
		// Set Antenna Cycles
		protocol.writeMacRegister(MacRegister.HST_ANT_CYCLES, antennaCycles);

		if (GlobalData.isEnabled(2))
			ATLog.info(TAG, "INFO. setInventoryParam() - Antenna Cycles : [0x%08X]", antennaCycles);

		// Set Antenna Descriptor RF Power
		protocol.writeMacRegister(MacRegister.HST_ANT_DESC_RFPOWER,  powerLevel);

		if (GlobalData.isEnabled(2))
			ATLog.info(TAG, "INFO. setInventoryParam() - Power Level : [%d]", powerLevel);

		// Set Antenna Descriptor DWell Time.
		protocol.writeMacRegister(MacRegister.HST_ANT_DESC_DWELL, dwellTime);

		if (GlobalData.isEnabled(2))
			ATLog.info(TAG, "INFO. setInventoryParam() - DWell Time : [%d]", dwellTime);

		// Set Antenna Descriptor Inventory Count.
		protocol.writeMacRegister(MacRegister.HST_ANT_DESC_INV_CNT,  inventoryCount);

		if (GlobalData.isEnabled(2))
			ATLog.info(TAG, "INFO. setInventoryParam() - Inventory Count : [0x%08X]", inventoryCount);

		// Set Query Configuration Register
		protocol.writeMacRegister(MacRegister.HST_QUERY_CFG, queryCfg.getValue());

		if (GlobalData.isEnabled(2))
			ATLog.info(TAG, "INFO. setInventoryParam() - Query Config : [%s] [0x%08X]", queryCfg, queryCfg.getValue());

		// Set Inventory Configuration Register
		protocol.writeMacRegister(MacRegister.HST_INV_CFG, invCfg.getValue());

		if (GlobalData.isEnabled(2))
			ATLog.info(TAG, "INFO. setInventoryParam() - Inventory Config : [%s] [0x%08X]", invCfg, invCfg.getValue());

		// Set Inventory Select
		protocol.writeMacRegister(MacRegister.HST_INV_SEL,  invCfg.getBitsLow6());

		if (GlobalData.isEnabled(2))
			ATLog.info(TAG, "INFO. setInventoryParam() - Inventory Sel : [0x%08X]", invCfg.getBitsLow6());

		// Set Inventory Algorithm 0
		protocol.writeMacRegister(MacRegister.HST_INV_ALG_PARM_0,  invAlg0.getValue());

		if (GlobalData.isEnabled(2))
			ATLog.info(TAG, "INFO. setInventoryParam() - Inventory Algorithm 0 : [%s] [0x%08X]", invAlg0, invAlg0.getValue());

		// Set Inventory Algorithm 2
		protocol.writeMacRegister(MacRegister.HST_INV_ALG_PARM_2,  invAlg2.getValue());

		if (GlobalData.isEnabled(2))
			ATLog.info(TAG, "INFO. setInventoryParam() - Inventory Algorithm 2 : [%s] [0x%08X]", invAlg2, invAlg2.getValue());

		// Set Inventory EPC Match Configuration
		int value = 0;
		protocol.writeMacRegister(MacRegister.HST_INV_EPC_MATCH_CFG, value);
		if (GlobalData.isEnabled(2))
			ATLog.info(TAG, "INFO. setTagAccessParam() - EPC Matching Configuration : [0x%08X]", value);
	}
	/**
	 * onTagAccess compares this result with currentActionState to drop access packets that belong
	 * to a different command; commands not listed give Stop.
	 */
	private ActionState toActionState(AccessCommand command) {
		switch(command) {
		case Read:
			return ActionState.ReadMemory6c;
		case Write:
			return ActionState.WriteMemory6c;
		case Kill:
			return ActionState.Kill;
		case Lock:
			return ActionState.Lock;
		case BlockWrite:
			return ActionState.BlockWrite;
		case BlockErase:
			return ActionState.BlockErase;
		}

		return ActionState.Stop;
	}  

	/**
	 * Takes the command from the module's begin packet as current and forgets any earlier
	 * inventory packet, so an access result cannot use a tag from a previous command.
	 */
	@Override
	public void onCommandBegin(RfidPacketCommandBegin packet) {
		if (GlobalData.isEnabled(2))
			ATLog.info(TAG, "EVENT. onCommandBegin([%s])", packet);

		lastInventory = null;
		currentCommand = packet.getCommand();

		if (!syncCommand.isPending()) {
			if (listener == null)
				return;

			listener.onActionChanged(currentActionState());
		}
	}

	/**
	 * Either restarts a tag access or reports completion. A restart needs a read, write, lock,
	 * kill, block erase or block write command, no abort, and no inventory packet since the
	 * command began.
	 */
	@Override
	public void onCommandEnd(RfidPacketCommandEnd packet) {
		if (GlobalData.isEnabled(2))
			ATLog.info(TAG, "EVENT. onCommandEnd([%s])", packet);

		if ((currentCommand == MacCommand.CMD_18K6CREAD ||
				currentCommand == MacCommand.CMD_18K6CWRITE ||
				currentCommand == MacCommand.CMD_18K6CLOCK ||
				currentCommand == MacCommand.CMD_18K6CKILL ||
				currentCommand == MacCommand.CMD_18K6CBLOCKERASE ||
				currentCommand == MacCommand.CMD_18K6CBLOCKWRITE) && 
				!aborted &&
				lastInventory == null)
		{
			// Check timeout
			int duration = (int)(SystemClock.elapsedRealtime() - startTime);

			// With operationTime 3000 and 1200 ms since startTime, the access is restarted; with
			// operationTime 0 it is restarted without limit.
			if (operationTime == 0 || operationTime > duration) {

				// The retry runs on its own thread under the protocol lock. This callback returns
				// without clearing currentCommand, so the listener still sees the access as
				// running; if the retry throws, that thread clears the command and reports the new
				// state.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {

						synchronized(protocol) {
							try {
								retryCommand2();
							}
							catch(ATRfidReaderException e) {
								ATLog.errorWithCause(TAG, e, "ERROR. onCommandEnd() - Failed to restart tag access [%s]", currentCommand);

								currentCommand = MacCommand.CMD_NONE;

								if (listener == null)
									return;

								listener.onActionChanged(currentActionState());
							}
						}
					}
				});
				thread.start();
				return;
			}
		}

		// Notify Complete
		currentCommand = MacCommand.CMD_NONE;

		// Because the command was cleared first, currentActionState reports Stop to the listener.
		if (listener == null)
			return;

		listener.onActionChanged(currentActionState());
	}

	/**
	 * During an inventory each packet is reported as a read tag. During any other command it is
	 * kept as lastInventory for the access result that follows. With no listener it is neither
	 * reported nor kept.
	 */
	@Override
	public void onInventory(RfidPacketInventory packet) {
		if (GlobalData.isEnabled(2))
			ATLog.info(TAG, "EVENT. onInventory([%s])", packet);

		if (listener == null)
			return;

		// Check valid inventory state
		if (currentCommand == MacCommand.CMD_18K6CINV) {
			listener.onReadTag(
					packet.getEpc(), 
					packet.getTagCount(), 
					packet.getAntennaId());

			lastInventory = null;		
		}
		else {
			lastInventory = packet;
		}
	}

	/**
	 * Builds one access result from this packet and the preceding inventory packet. The packet is
	 * dropped when no inventory packet came before it or when its command does not match the
	 * running action.
	 */
	@Override
	public void onTagAccess(RfidPacketTagAccess packet) {
		if (GlobalData.isEnabled(2))
			ATLog.info(TAG, "EVENT. onTagAccess([%s])", packet);

		if (listener == null)
			return;

		if (lastInventory == null) {
			ATLog.error(TAG, "ERROR. onTagAccess([%s]) - Failed to invalid inventory for access", packet);
			return;
		}

		ActionState state = toActionState(packet.getCommand());

		if (currentActionState() != state)
			return;

		// Notify result
		ResultCode resultCode = ResultCode.NoError;

		// A word count of zero or less marks a failed access. Banks 4, 3, 11 and 15 name the error
		// directly; any other bank takes it from the word offset, so offset 3 gives NoTagReply. An
		// offset not listed leaves NoError.
		if (packet.getWordCount() <= 0) {
			switch(packet.getBank()) {
			case 4:
				resultCode = ResultCode.MemoryLocked;
				break;
			case 3:
				resultCode = ResultCode.MemoryOverrun;
				break;
			case 11:
				resultCode = ResultCode.InsufficientPower;
				break;
			case 15:
				resultCode = ResultCode.NonSpecificError;
				break;
			default:
				switch(packet.getWordOffset()) {
				case 1: resultCode = ResultCode.HandleMismatch; break;
				case 2: resultCode = ResultCode.CRCError; break;
				case 3: resultCode = ResultCode.NoTagReply; break;
				case 4: resultCode = ResultCode.InvalidPassword; break;
				case 5: resultCode = ResultCode.ZeroKillPassword; break;
				case 6: resultCode = ResultCode.TagLost; break;
				case 7: resultCode = ResultCode.CommandFormatError; break;
				case 8: resultCode = ResultCode.ReadCountInvalid; break;
				case 9: resultCode = ResultCode.OutOfRetries; break;
				case 65535: resultCode = ResultCode.OperationFailed; break;
				}
				break;
			}
		}

		listener.onAccessResult(
				resultCode, 
				state, 
				lastInventory.getEpc(), 
				packet.getData(), 
				lastInventory.getTagCount(), 
				lastInventory.getAntennaId());
	}

	// Thread Operations
	private void beginOperation2() {
		// No watcher starts when operationTime is 0 or negative; an earlier watcher is joined
		// first so that two do not run at once.
		if (operationTime <= 0)
			return;

		endOperation2();

		// running is set before the start, so a stop that comes first is not undone by the watcher.
		running = true;
		operationThread = new Thread(timeoutWatcher);
		operationThread.start();

		if (GlobalData.isEnabled(2))
			ATLog.info(TAG, "INFO. beginOperation()");
	}

	/**
	 * Clears the loop flag and waits for the watcher to exit, which can take up to one 100 ms
	 * sleep. It returns at once if the watcher already timed out and cleared operationThread.
	 */
	private void endOperation2() {
		Thread thread = operationThread;

		if (thread == null)
			return;

		running = false;

		try {
			thread.join();
		}
		catch(InterruptedException e) {
			ATLog.error(TAG, "ERROR. endOperation() - Failed to end thread", e);
		}

		operationThread = null;

		if (GlobalData.isEnabled(2))
			ATLog.info(TAG, "INFO. endOperation()");
	}

	/**
	 * Polls every 100 ms, and at the first poll where the elapsed time exceeds operationTime it
	 * cancels under the protocol lock and exits. With operationTime 500, a poll at exactly 500 ms
	 * does not fire and the cancel comes at the next poll, near 600 ms.
	 */
	private Runnable timeoutWatcher = new Runnable() {

		@Override
		public void run() {
			// startTime is set here, on the watcher thread, so onCommandEnd measures the duration
			// from when the watcher started.
			startTime = SystemClock.elapsedRealtime();

			while(running) {
				int current = (int)(SystemClock.elapsedRealtime() - startTime);

				if (operationTime < current) {
					synchronized(protocol) {
						if (GlobalData.isEnabled(2))
							ATLog.debug(TAG, "DEBUG. procOperation() - Timeout [%d, %d]", operationTime, current);

						// aborted is set before the abort is sent so that onCommandEnd does not
						// retry the tag access when the cancelled command ends.
						aborted = true;

						if (currentCommand != MacCommand.CMD_NONE)
							protocol.sendCancel();

						running = false;
						operationThread = null;
						return;
					}
				}

				SysUtil.sleep(100);
			}
		}
	};
	// Structures
	private class SyncMacCommand {
		// Properties
		private MacCommand command;
		private int timeout;
		private int retryCount;
		private boolean pending;

		// Constructor
		public SyncMacCommand() {
			command = MacCommand.CMD_NONE;
			timeout = 0;
			retryCount = 0;
			pending = false;
		}

		// Properties
		public boolean isPending() {
			return pending;
		}
	}
	/**
	 * A channel entry whose frequency is the only value FrequencyComparator looks at.
	 */
	class FreqChanItem {
		private int frequency;

		public int getFrequency() {
			return frequency;
		}

	}
	/**
	 * Orders items by frequency: each is formatted as a nine-digit zero-padded string and the two
	 * strings are compared with the default-locale Collator, so 902750 becomes "000902750". An
	 * argument that is not a FreqChanItem makes compare throw ClassCastException.
	 */
	static class FrequencyComparator implements Comparator
	{
		@Override
		public int compare(Object arg0, Object arg1)
		{
			return this.compareFrequency(((ModuleATX00S1.FreqChanItem)arg0), ((ModuleATX00S1.FreqChanItem)arg1));
		}


		public int compareFrequency(ModuleATX00S1.FreqChanItem a, ModuleATX00S1.FreqChanItem b)
		{
			return Collator.getInstance().compare(String.format(Locale.US, "%09d", new Integer[] {
						a.getFrequency()
					}
					), String.format(Locale.US, "%09d", new Integer[] {
						b.getFrequency()
					}
					));
		}
	}
}
