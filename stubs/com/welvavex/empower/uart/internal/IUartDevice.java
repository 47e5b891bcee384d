// Stand-in for the EM UART API (com.welvavex.empower.uart.internal): an open UART device (AIDL, in-process).
package com.welvavex.empower.uart.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.welvavex.empower.uart.UartDeviceInfo;

public interface IUartDevice extends IInterface {
    void close() throws RemoteException;
    boolean setBaudRate(int baudRate) throws RemoteException;
    boolean setDataCharacteristics(String dataBits, String parity, String stopBits) throws RemoteException;
    boolean setFlowControl(String mode, int xon, int xoff) throws RemoteException;
    boolean setChars(int eventChar, boolean eventCharEnabled, int errorChar, boolean errorCharEnabled) throws RemoteException;
    boolean setDtr(boolean on) throws RemoteException;
    boolean setRts(boolean on) throws RemoteException;
    boolean setBreak(boolean on) throws RemoteException;
    int getLineStatus() throws RemoteException;
    int getModemStatus() throws RemoteException;
    boolean purge(String type) throws RemoteException;
    int bytesAvailable() throws RemoteException;
    int read(byte[] buffer, int offset, int maxBytes) throws RemoteException;
    int write(byte[] buffer, int len, boolean block) throws RemoteException;
    void setEventListener(IUartEventListener listener, int eventMask) throws RemoteException;
    UartDeviceInfo getInfo() throws RemoteException;
}
