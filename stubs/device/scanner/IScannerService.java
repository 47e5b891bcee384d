// Stand-in for the Janam XG3 scanner service SDK (device.scanner): the service's AIDL interface.
package device.scanner;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IScannerService extends IInterface {
    String DESCRIPTOR = "device.scanner.IScannerService";

    void aDecodeAPIInit() throws RemoteException;
    void aDecodeAPIDeinit() throws RemoteException;
    void aDecodeSetDecodeEnable(int enable) throws RemoteException;
    void aDecodeSetResultType(int type) throws RemoteException;
    void aDecodeSetTriggerMode(int mode) throws RemoteException;
    void aDecodeSetTriggerOn(int on) throws RemoteException;
    void aDecodeSymSetEnable(int id, int enable) throws RemoteException;
    void aDecodeGetResult(DecodeResult result) throws RemoteException;

    abstract class Stub extends Binder implements IScannerService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        // in-process only: the service object registered under "ScannerService"
        public static IScannerService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A remote binder gives null, where generated AIDL code returns a proxy.
            return (IScannerService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
