/*
 * Adapts an RFID library to the BuiltInReader interface as reader type 2, active only when
 * Build.MODEL equals the expected model string. init starts RfidManager with a readiness callback
 * and registers a receiver for the tag, start and stop broadcasts. Scan commands go to
 * RfidManager, and tags come back through onScanComplete, which posts either a railcar number or
 * formatted EPC data. cMode separates continuous reading from single scans. A single scan is
 * capped by a 1000 ms timeout and stopped at its first tag, and bScanningProc mirrors the start
 * and stop broadcasts so stopScan is sent only while a scan is reported running.
 */
package com.garrobex.serialdevicemanager.builtinreaders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.welvavex.mcs.rfid.v1.RfidException;
import com.welvavex.mcs.rfid.v1.RfidInfo;
import com.welvavex.mcs.rfid.v1.RfidManager;
import com.welvavex.mcs.rfid.v1.RfidParameters;
import com.welvavex.mcs.rfid.v1.RfidStatusCallback;
import com.welvavex.mcs.rfid.v1.aei.AeiTag;
import com.welvavex.mcs.rfid.v1.aei.Railcar;

public class T41Reader extends BuiltInReader
{
	/**
	 * True only after CModeCommand(true). startTriggerScan, stopTriggerScan and
	 * CModeCommand(false) set it back to false.
	 */
	private boolean cMode;
	/**
	 * mHandlerTimeout and timeoutRunnable are non-null only while a single-scan timeout is
	 * pending. onScanComplete reads a null timeoutRunnable as "no single scan waiting".
	 */
	private Handler mHandlerTimeout;
	/**
	 * Set only by the start and stop scan broadcasts in onScanComplete, not by startScan or
	 * stopScan themselves.
	 */
	boolean bScanningProc;
	private Runnable timeoutRunnable;
	private BroadcastReceiver mRecvr;
	private IntentFilter mFilter;

	T41Reader(Context ctx)
	{
		super(ctx);
		type = 2;
		// On the matching model, Class.forName checks that the library classes can be loaded. A
		// ClassNotFoundException is only logged, and the object is still constructed.
		if (Build.MODEL.contentEquals("Juno_T41"))
			{
			try
				{
				SdmHandler.gLogger.putt("T41Reader. 1\n");
				Class.forName("com.welvavex.mcs.rfid.v1.RfidManager");
				Class.forName("com.welvavex.mcs.rfid.v1.RfidStatusCallback");
			} catch (ClassNotFoundException e) {
				SdmHandler.gLogger.putt("Error T41Reader ClassNotFoundException %s\n", e.toString());
				return;
			}
		}
	}

	@Override
	protected void setWakeUp(boolean enable){SdmHandler.gLogger.putt("T41Reader. setWakeUp not implemented\n");}
	@Override
	protected void writeEPCTagData(byte[] arrayEPCData, byte[] arrayTagData){SdmHandler.gLogger.putt("T41Reader. writeEPCTagData not implemented\n");}

	/**
	 * Returns true only on the matching model after RfidManager.init succeeds and the receiver is
	 * registered. bReaderPresent turns true as soon as init succeeds, while bBuiltItReady waits
	 * for the onAPIReady callback.
	 */
	public boolean init(Context ctx){
		SdmHandler.gLogger.putt("T41Reader.init()\n");
		cMode = false;
		bScanningProc = false;
		if (Build.MODEL.contentEquals("Juno_T41"))
			{
			RfidStatusCallback cb = null;
			try {
				cb = new RfidStatusCallback()
					{
						public void onAPIReady()
							{
							onRfidReady();
						}
					};
			} catch (final Exception ex) {
				SdmHandler.gLogger.putt("Error initializing RFID Manager: %s\n", ex.toString());
				bReaderPresent = false;
				return false;
			}
			
			// Initialize RfidManager
			try {
				RfidManager.init(ctx, 1, cb);
				bReaderPresent = true;
				SdmHandler.gLogger.putt("===== T41Reader.Init: Ok!!! =====\n");
			} catch (final RfidException ex) {
				SdmHandler.gLogger.putt("Error initializing RFID Manager: %s\n", ex.toString());
				bReaderPresent = false;
				return false;
			}

			// Register broadcast listener for rfid scan notifications
			mRecvr = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					onScanComplete(intent);
				}
			};
			
			mFilter = new IntentFilter();
			mFilter.addAction("com.sdgsystems.android.rfid.RFID_TAG_SCANNED");
			mFilter.addAction("com.sdgsystems.android.rfid.RFID_STOP_SCAN_NOTIFICATION");
			mFilter.addAction("com.sdgsystems.android.rfid.RFID_START_SCAN_NOTIFICATION");
			// The receiver is registered on the ctx argument, but deinit unregisters it through
			// the context field. initReader passes context, so both refer to the same object on
			// that path.
			ctx.registerReceiver(mRecvr, mFilter);

			return true;
			}
		return false;
		}

	@Override
	protected void checkBatteryLevel(){
		SdmHandler.gLogger.putt("T41Reader. checkBatteryLevel NOT IMPLEMENTED FOR THIS SCANNER\n");
	}

	@Override
	protected void initReader(){
init(context);
}
	@Override
	protected void startTriggerScan() {
		SdmHandler.gLogger.putt("T41Reader.startTriggerScan\n");
		cMode = false;
		// The timeout is armed only when startScan reports success.
		if (startScan())
			StartTimeoutSingleScan();
		}
	@Override
	protected void startConstantTriggerScan(){}
	@Override
	protected void stopTriggerScan() {
		cMode = false;
		// Cancelling the pending timeout first stops it from calling stopScan again after this
		// explicit stop.
		removeCallbacksFunc();
		stopScan();
		}
	@Override
	protected boolean isReaderPresent() {
		return this.bReaderPresent;
		}
	@Override
	protected int getType() {
		return this.type;
		}

	@Override
	protected String getName() {
		return builtInTypeToName(context, type);
		}
	
	@Override
	protected boolean setRegion(String region) {
		return false;
		}
	@Override
	protected String getRegion() {
		return null;
		}

	@Override
	protected String getTemperature() {
		return null;
		}
	@Override
	protected String getFirmwareVersion() {
		return null;
		}
	@Override
	protected int getTriggerScanKeyCode() {
		return this.triggerScanKeyCode;
		}
	@Override
	protected void setTriggerScanKeyCode(int keyCode) {
		triggerScanKeyCode = keyCode;
		}
	@Override
	protected void setConstantRead(boolean isConstant) {
		}

	@Override
	protected void CModeCommand(boolean cMode)
	{
		SdmHandler.gLogger.putt("T41Reader [bBuiltItReady:%B] CModeCommand: %B\n",bBuiltItReady, cMode);
		// Any pending single-scan timeout is cancelled first, so it cannot stop a continuous scan
		// started here.
		removeCallbacksFunc();
		this.cMode = cMode;
		if(cMode)
		{
			startScan();
		}
		else
		{
			stopScan();
		}
	}

	@Override
	protected void releaseReaderResource()
		{
			deinit();
		}
	@Override
	public void setPower(int power)
	{
		if (Build.MODEL.contentEquals("Juno_T41"))
		{
			try {
				RfidParameters params = RfidManager.getParameters();

				SdmHandler.gLogger.putt("T41Reader.set RFID power param: %d\n", power);
				// The value is stored before setParameters, so getPower can still fall back to it
				// if the library call throws. On other models nothing changes.
				this.power = power;
				params.setReadPower(power);

				RfidManager.setParameters(params);
			} catch (final RfidException ex) {
				SdmHandler.gLogger.putt("T41Reader.Error setting RFID power param: %s\n", ex.toString());
				}
			}
	}

	@Override
	protected int getPower()
	{
		// Returns the reader's current read power. On other models, or on RfidException, it falls
		// back to the last value stored by setPower.
		if (Build.MODEL.contentEquals("Juno_T41"))
		{
			try {
				RfidParameters params = RfidManager.getParameters();
				RfidManager.setParameters(params);

				RfidInfo info = RfidManager.getInfo();
				SdmHandler.gLogger.putt("T41Reader.min power: %d, max power: %d, cur power: %d\n",
						info.getPowerMin(), info.getPowerMax(), params.getReadPower());
				return params.getReadPower();

			} catch (final RfidException ex) {
				SdmHandler.gLogger.putt("T41Reader.Error setting RFID param: %s\n", ex.toString());
			}
		}
		return power;
	}

	/**
	 * Runs from onAPIReady. bBuiltItReady becomes true only if reading both the parameters and the
	 * info succeeds.
	 */
	private void onRfidReady()
	{
		SdmHandler.gLogger.putt("T41Reader.onRfidReady\n");
		try {
			RfidParameters params = RfidManager.getParameters();
			RfidInfo info = RfidManager.getInfo();

			SdmHandler.gLogger.putt("T41Reader.min power: %d, max power: %d, cur power: %d\n",
					info.getPowerMin(), info.getPowerMax(), params.getReadPower());

			bBuiltItReady = true;
		} catch (final RfidException ex) {
			SdmHandler.gLogger.putt("T41Reader.Error setting RFID param: %s\n", ex.toString());
		}
	}

	/**
	 * Cancels any timeout, releases RfidManager and unregisters the receiver. It returns false on
	 * other models or when RfidManager.deinit throws.
	 */
	public boolean deinit() 
		{
	if (Build.MODEL.contentEquals("Juno_T41"))
		{
		removeCallbacksFunc();
		try
			{
			SdmHandler.gLogger.putt("T41Reader.deinit\n");
			// Release resources
			RfidManager.deinit();		

			// Unregister broadcast listener
			if (mRecvr != null)
				{
				context.unregisterReceiver(mRecvr);
				mRecvr = null;
				}
		
			return true;
		
			} 
		catch (final RfidException ex) 
			{
			SdmHandler.gLogger.putt("T41Reader.RfidManager.deinit failed: %s\n", ex.toString());

			// Unregister broadcast listener
			context.unregisterReceiver(mRecvr);
			return false;
			}
		}
	return false;
		}

	public boolean startScan()
		{
	if (Build.MODEL.contentEquals("Juno_T41"))
		{
		try 
			{
			SdmHandler.gLogger.putt("T41Reader.FRfidManager.startScan\n");
			// Send command to RFID manager
			RfidManager.startScan();
			return true;
			} 
		catch (final RfidException ex) 
			{
			SdmHandler.gLogger.putt("T41Reader.Failed to start scan: %s\n", ex.toString());
			// After a failed start, stopScan is called and false is returned, so startTriggerScan
			// arms no timeout.
			stopScan();
			}
			}
	return false;
		}

	public boolean stopScan()
		{
	if (Build.MODEL.contentEquals("Juno_T41"))
		{
		try 
			{
			SdmHandler.gLogger.putt("T41Reader.FRfidManager.stopScan\n");
			RfidManager.stopScan();
			return true;
			} 
		catch (final RfidException ex) 
			{
			SdmHandler.gLogger.putt("T41Reader.Failed to stop scan: %s\n", ex.toString());
			}
			}
	return false;
		}
	/**
	 * Example in single mode: a tag broadcast arrives while the timeout is pending. The timeout is
	 * cancelled, stopScan is sent if bScanningProc is true, and the tag is decoded and posted. If
	 * the timeout had already run, timeoutRunnable is null and the tag is dropped.
	 */
	private void onScanComplete(Intent intent)
		{
		String rfidString;
		String Action;

		Action = intent.getAction();
		SdmHandler.gLogger.putt("T41Reader.onScanComplete: %s\n", Action);

		if (Action.equals("com.sdgsystems.android.rfid.RFID_TAG_SCANNED"))
			{
			rfidString = intent.getStringExtra("com.sdgsystems.android.rfid.FIELD_ID");
			SdmHandler.gLogger.putt("T41Reader.onScanComplete.RFID_FIELD_ID [cMode=%B]: %s\n", cMode, rfidString);

			// In continuous mode every tag is posted and the scan keeps running.
			if (cMode == false)
			{
				if(timeoutRunnable==null)
				{
					SdmHandler.gLogger.putt("T41Reader.onScanComplete.return!!! \n");
					return;
				}
				SdmHandler.gLogger.putt("T41Reader.onScanComplete.received scan in Single mode. Need to STOP \n");
				removeCallbacksFunc();
				if (bScanningProc)
					stopScan();
			}

				AeiTag tag = null;
				try {
					// A failed decode leaves tag null, so the raw string is posted through
					// formatEPCData.
					tag = AeiTag.decodeTagData(rfidString);
				} catch (RfidException e) {
					SdmHandler.gLogger.putt("T41Reader.RfidException.%s!!! \n",e.getMessage());
					e.printStackTrace();
				}
				// Tags whose equipment group is 19 or 14 are cast to Railcar and posted as the car
				// number. Any other tag, or a failed decode, is posted as formatted EPC data.
				if(tag!=null && (tag.getEquipmentGroup() == 19 || tag.getEquipmentGroup() == 14))
				{
					Railcar railcar = (Railcar)tag;
					SdmHandler.gLogger.putt("Railcar scanned: %s\n",railcar.getCarNumber());
					postScanData(2, String.valueOf( railcar.getCarNumber()));

				}else
				{
					postScanData(2, formatEPCData(rfidString));
				}

			} 
		else if (Action.equals("com.sdgsystems.android.rfid.RFID_STOP_SCAN_NOTIFICATION"))
			{
			SdmHandler.gLogger.putt("T41Reader.Scanning stopped\n");
			bScanningProc = false;
			return;
		} 
		else if (Action.equals("com.sdgsystems.android.rfid.RFID_START_SCAN_NOTIFICATION"))
			{
			SdmHandler.gLogger.putt("T41Reader.Scanning started\n");
			bScanningProc = true;
			return;
		}
		}

	void StartTimeoutSingleScan()
		{
		SdmHandler.gLogger.putt("T41Reader.StartTimeoutScan\n");
		// Handler() with no arguments binds to the calling thread's Looper, so this method must
		// run on a thread that has one.
		mHandlerTimeout = new Handler();

		timeoutRunnable = new Runnable()
			{
			@Override
			public void run()
			{
				// Clearing both fields first means later tags count as outside a single scan, and
				// removeCallbacksFunc finds nothing pending.
				timeoutRunnable = null;
				mHandlerTimeout = null;
				SdmHandler.gLogger.putt("T41Reader.timeoutRunnable.run()\n");
				if (bScanningProc)
					stopScan();
				}
			};
		mHandlerTimeout.postDelayed(timeoutRunnable, 1000);
		}

	/**
	 * Cancels the pending timeout and clears both fields. Calling it again with nothing pending
	 * only logs.
	 */
	void removeCallbacksFunc()
		{
		if(mHandlerTimeout!=null)
		{
			SdmHandler.gLogger.putt("T41Reader.removeCallbacksFuncremoveCallbacksFunc.true\n");
			if (timeoutRunnable != null)
			{
					mHandlerTimeout.removeCallbacks(timeoutRunnable);
					timeoutRunnable = null;
			}
			mHandlerTimeout=null;
		}
		else
		{
			SdmHandler.gLogger.putt("T41Reader.removeCallbacksFuncremoveCallbacksFunc.false\n");
		}		
	}
}
