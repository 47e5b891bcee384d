/*
 * Carries three device-event notifications, each with an optional UartDeviceInfo, across Binder
 * IPC. On the sending side, Proxy writes the interface token, a presence flag and the parcelled
 * device info, then transacts with the matching code. On the receiving side, Stub.onTransact
 * checks the token, rebuilds the device info (or null), calls the matching abstract method and
 * writes an empty, exception-free reply. asInterface picks between the two: it returns the local
 * Stub when the binder belongs to this process, otherwise a Proxy over it.
 */
package com.welvavex.empower.uart.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.welvavex.empower.uart.UartDeviceInfo;

public interface IAvailabilityCallback extends IInterface {
    public static abstract class Stub extends Binder implements IAvailabilityCallback {
        /**
         * Proxy writes this token with writeInterfaceToken and Stub checks it with
         * enforceInterface, so both sides must carry the same string or every transaction is
         * rejected.
         */
        private static final String DESCRIPTOR = "com.welvavex.empower.uart.internal.IAvailabilityCallback";
        /**
         * Codes are not in declaration order: Available is 1, Unavailable is 2 and Removed is 3.
         * Proxy and Stub share these constants, so changing one value changes dispatch on both
         * sides.
         */
        static final int TRANSACTION_onDeviceAvailable = 1;
        static final int TRANSACTION_onDeviceRemoved = 3;
        static final int TRANSACTION_onDeviceUnavailable = 2;


        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface find
            // this object for same-process callers.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IAvailabilityCallback interface,
         * generating a proxy if needed.
         */
        public static IAvailabilityCallback asInterface(IBinder binder) {
            if (binder == null)
                return null;
            // A non-null result means the binder lives in this process, so calls go straight to
            // the object without marshalling; otherwise they are wrapped in a Proxy.
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if ((localInterface != null) && (localInterface instanceof IAvailabilityCallback)) {
                return (IAvailabilityCallback) localInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers descriptor queries from the framework with this interface's token
                // instead of dispatching to a callback.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onDeviceAvailable: {
                    data.enforceInterface(DESCRIPTOR);
                    UartDeviceInfo deviceInfo;
                    // Reads the presence flag before the object, mirroring Proxy: 0 means the
                    // sender passed null and nothing else follows, and any other value means a
                    // UartDeviceInfo is parcelled next.
                    if (data.readInt() != 0) {
                        deviceInfo = UartDeviceInfo.CREATOR.createFromParcel(data);
                    } else {
                        deviceInfo = null;
                    }
                    onDeviceAvailable(deviceInfo);
                    // Pairs with reply.readException in Proxy, which returns normally on this
                    // empty reply.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDeviceUnavailable: {
                    data.enforceInterface(DESCRIPTOR);
                    final UartDeviceInfo deviceInfo;
                    if (data.readInt() != 0) {
                        deviceInfo = UartDeviceInfo.CREATOR.createFromParcel(data);
                    } else {
                        deviceInfo = null;
                    }
                    onDeviceUnavailable(deviceInfo);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDeviceRemoved: {
                    data.enforceInterface(DESCRIPTOR);
                    final UartDeviceInfo deviceInfo;
                    if (data.readInt() != 0) {
                        deviceInfo = UartDeviceInfo.CREATOR.createFromParcel(data);
                    } else {
                        deviceInfo = null;
                    }
                    onDeviceRemoved(deviceInfo);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling, which covers framework transactions
            // such as ping.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAvailabilityCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onDeviceAvailable(UartDeviceInfo deviceInfo)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // For example, a null deviceInfo produces a parcel holding only the token and
                    // 0, and the stub then passes null to onDeviceAvailable.
                    if (deviceInfo != null) {
                        data.writeInt(1);
                        deviceInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 makes the call two-way: the caller blocks until the remote stub
                    // replies, and readException then rethrows any exception the reply carries.
                    remote.transact(TRANSACTION_onDeviceAvailable, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDeviceUnavailable(UartDeviceInfo deviceInfo)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (deviceInfo != null) {
                        data.writeInt(1);
                        deviceInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onDeviceUnavailable, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDeviceRemoved(UartDeviceInfo deviceInfo)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (deviceInfo != null) {
                        data.writeInt(1);
                        deviceInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onDeviceRemoved, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Implementations must accept a null deviceInfo, because the sender may pass null and the stub
     * forwards it unchanged.
     */
    void onDeviceAvailable(UartDeviceInfo deviceInfo) throws RemoteException;

    void onDeviceUnavailable(UartDeviceInfo deviceInfo) throws RemoteException;

    void onDeviceRemoved(UartDeviceInfo deviceInfo) throws RemoteException;
}
