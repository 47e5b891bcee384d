// Stand-in for the barcode SDK's AIDL interface of the "bcr" service (com.zallalio.barcode.
// IBarcodeReader). Its Stub is a plain local Binder: asInterface hands back the service object
// itself when it lives in this process.
package com.zallalio.barcode;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IBarcodeReader extends IInterface {
	int BCREnable() throws RemoteException;

	int BCRDisable() throws RemoteException;

	int BCRGetStatus() throws RemoteException;

	int BCRSendCommandWithResult(String command) throws RemoteException;

	String BCRGetFirmwareVersion() throws RemoteException;

	byte[] BCRReadBarcode() throws RemoteException;

	BCRConfig getBCRConfig() throws RemoteException;

	void setBCRConfig(BCRConfig config) throws RemoteException;

	int BCRSimulateKeycode(byte[] dataArray) throws RemoteException;

	abstract class Stub extends Binder implements IBarcodeReader {
		private static final String DESCRIPTOR = "com.zallalio.barcode.IBarcodeReader";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A remote binder gives null here; a generated AIDL stub returns a proxy.
		 */
		public static IBarcodeReader asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IBarcodeReader) {
				return (IBarcodeReader) iin;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
