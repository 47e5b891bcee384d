// Stand-in for the EM UART API (com.welvavex.empower.uart.internal): device event callback (AIDL, in-process).
package com.welvavex.empower.uart.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IUartEventListener extends IInterface {
    void onBytesAvailable(int count) throws RemoteException;

    void onLineStatusChanged(int status) throws RemoteException;

    void onModemStatusChanged(int status) throws RemoteException;

    abstract class Stub extends Binder implements IUartEventListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
