// Stand-in for the SEUIC scan-key service SDK (com.seuic.scankey): key event callback (AIDL).
package com.seuic.scankey;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IKeyEventCallback extends IInterface {
    void onKeyDown(int keyCode) throws RemoteException;

    void onKeyUp(int keyCode) throws RemoteException;

    /**
     * Has no onTransact, unlike an AIDL-generated Stub.
     */
    abstract class Stub extends Binder implements IKeyEventCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
