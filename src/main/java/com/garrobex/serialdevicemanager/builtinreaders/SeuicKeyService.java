/*
 * Bridges a scan-key service and a barcode scanner from the scanner library to in-process local
 * broadcasts. onCreate registers one key callback and opens the scanner; key presses then go out
 * as ACTION_KEY_DOWN with an int "key" extra, and decoded barcodes go out as ACTION with a String
 * "code" extra. Each setup step has its own try block, so a failure is only logged and the later
 * steps still run, and fields left null are checked before use. Bound clients get the instance
 * through SeuicKeyBinder.getService and may call SendCommandScan or SetupScanKeyService; onDestroy
 * releases the scanner and the key callback.
 */
package com.garrobex.serialdevicemanager.builtinreaders;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import com.garrobex.loggerlib.Logger;
import com.seuic.scankey.IKeyEventCallback;
import com.seuic.scankey.ScanKeyService;
import com.seuic.scanner.DecodeInfo;
import com.seuic.scanner.DecodeInfoCallBack;
import com.seuic.scanner.Scanner;
import com.seuic.scanner.ScannerFactory;

public class SeuicKeyService extends Service
{

	public static final String ACTION_KEY_DOWN = "seuic.android.scanner.key_down";
	public static final String ACTION = "seuic.android.scanner.code_sdm";


	/**
	 * onBind returns this same binder to every client.
	 */
	SeuicKeyBinder binder = new SeuicKeyBinder();
	/**
	 * setLogger may replace this logger with null, which is why every log call below checks
	 * gLogger first.
	 */
	Logger gLogger = new Logger();
	/**
	 * One callback is shared by the registration in onCreate, the re-registration in
	 * SetupScanKeyService and the unregistration in onDestroy. It stays null if creating the Stub
	 * throws.
	 */
	IKeyEventCallback.Stub callBack = null;
	private ScanKeyService scankey = null;
	private Scanner scanner;

	public void setLogger(Logger logger ) {
		gLogger = logger;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		if(gLogger!=null) gLogger.putt("SeuicKeyService.onCreate\n");

		try {scankey = ScanKeyService.getInstance();}
		catch (Exception e) {if(gLogger!=null) gLogger.putt("SeuicKeyService.onCreate.ScanKeyService.getInstance.Exception: %s\n", String.valueOf(e.getMessage()));}

		try
		{
			callBack =new IKeyEventCallback.Stub(){
				@Override
				public void onKeyDown(int keyCode) throws RemoteException {
					if(gLogger!=null) gLogger.putt("SeuicKeyService.IKeyEventCallback.onKeyDown. Key: %d\n", keyCode);
					if(gLogger!=null) gLogger.putt("SeuicKeyService.IKeyEventCallback.onKeyDown. send broadcast\n");
					Intent intent = new Intent (ACTION_KEY_DOWN);
					intent.putExtra ("key", keyCode);
					// LocalBroadcastManager delivers only to receivers registered in this same
					// process.
					LocalBroadcastManager.getInstance (SeuicKeyService.this).sendBroadcast (intent);
				}

				@Override
				public void onKeyUp(int keyCode) throws RemoteException {
					if(gLogger!=null) gLogger.putt("SeuicKeyService.IKeyEventCallback.onKeyUp. Key: %d\n", keyCode);
				}
			};
		}
		catch (Exception e) {if(gLogger!=null) gLogger.putt("SeuicKeyService.onCreate.IKeyEventCallback.Exception: %s\n", String.valueOf(e.getMessage()));}

		try
		{
			// When getInstance failed, registration is skipped and key events go unreported, but
			// the scanner setup below still runs.
			if(scankey !=null)
			{
				final String scanKey = "250,252,2,3,4,5,6,7,8,9,10,11,59,60,61,62,63,64,65,66,67,68,14,28";
				scankey.registerCallback(callBack, scanKey);
			}

		}
		catch (Exception e) {if(gLogger!=null) gLogger.putt("SeuicKeyService.onCreate.scankey.registerCallback.Exception: %s\n", String.valueOf(e.getMessage()));}

		try
		{
			scanner = ScannerFactory.getScanner( this );
			// The result of open is only logged; enable and the callback setup run either way. An
			// exception at any step skips the steps after it.
			boolean responce = scanner.open();
			if(gLogger!=null) gLogger.putt("SeuicKeyService.scanner.open(): %B\n", responce);
			scanner.enable();
			scanner.setDecodeInfoCallBack( codeCallBack );
		}
		catch (Exception e) { if(gLogger!=null) gLogger.putt("SeuicKeyService.onCreate.Exception: %s\n", String.valueOf(e.getMessage())); }
	}

	/**
	 * Field initializers run before onCreate, so codeCallBack is already set when onCreate passes
	 * it to the scanner.
	 */
	private DecodeInfoCallBack codeCallBack = new DecodeInfoCallBack() {
		@Override
		public void onDecodeComplete( DecodeInfo info){
			if(gLogger!=null) gLogger.putt("SeuicKeyService.DecodeInfoCallBack.onDecodeComplete: %s\n", info.barcode);
			Intent intent = new Intent (ACTION);
			intent.putExtra ("code", info.barcode);
			LocalBroadcastManager.getInstance(SeuicKeyService.this).sendBroadcast (intent);
		}
	};

	@Override
	public IBinder onBind(Intent intent)
	{
		if(gLogger!=null) gLogger.putt("SeuicKeyService.onBind\n");
		return binder;
	}

	@Override
	public void onDestroy()
	{
		if(scanner!=null)
		{
			// The decode callback is cleared before the scanner is disabled and closed.
			scanner.setDecodeInfoCallBack(null);
			scanner.disable();
			scanner.close();
		}
		if(scankey != null)
		{
			scankey.unregisterCallback(callBack);
		}
		super.onDestroy();
	}

	public class SeuicKeyBinder extends Binder
	{
		SeuicKeyService getService()
		{
			if(gLogger!=null) gLogger.putt("SeuicKeyService.SeuicKeyBinder.getService\n");
			return SeuicKeyService.this;
		}
	}
	/**
	 * Only starts a scan. The decoded barcode arrives later through codeCallBack as an ACTION
	 * broadcast; with no scanner the call is just logged.
	 */
	void SendCommandScan()
	{
		if(gLogger!=null) gLogger.putt("SeuicKeyService.SendCommandScan\n");
		if( scanner != null ) scanner.startScan();
		else if(gLogger!=null) gLogger.putt("SeuicKeyService.SendCommandScan. Scanner is NULL\n");

	}
	/**
	 * Replaces the key list from onCreate with a two-code list by unregistering callBack and
	 * registering it again. It does nothing when scankey is null.
	 */
	void SetupScanKeyService(int key, int duration)
	{
		if(gLogger!=null) gLogger.putt("SeuicKeyService.SetupScanKeyService\n");

		if(scankey != null)
		{
			scankey.unregisterCallback(callBack);
			scankey.registerCallback(callBack, "250,59");
		}
	}
}
