// Stand-in for the EM UART API (com.welvavex.empower.uart.internal): the UART service (AIDL, in-process).
package com.welvavex.empower.uart.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.welvavex.empower.uart.UartDeviceInfo;

public interface IUartManager extends IInterface {
    String DESCRIPTOR = "com.welvavex.empower.uart.internal.IUartManager";

    int getVersion() throws RemoteException;
    UartDeviceInfo[] getDeviceInfoList() throws RemoteException;
    boolean isDeviceAvailable(UartDeviceInfo info) throws RemoteException;
    IUartDevice openDevice(UartDeviceInfo info, int baud, String dataBits, String parity, String stopBits,
                           String flowControl, int xon, int xoff, Binder clientToken) throws RemoteException;
    void registerAvailabilityCallback(IAvailabilityCallback cb) throws RemoteException;
    void unregisterAvailabilityCallback(IAvailabilityCallback cb) throws RemoteException;

    abstract class Stub extends Binder implements IUartManager {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUartManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A remote binder gives null here; generated AIDL code wraps it in a proxy.
            return (IUartManager) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
