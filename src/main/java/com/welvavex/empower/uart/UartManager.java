/*
 * Client-side entry point to a remote UART service. acquireInstance creates one process-wide
 * UartManager, binds a UartServiceConnection and attaches each caller's UartApiStatusCallback to
 * it. releaseInstance unbinds once no callbacks remain. getVersion, openDevice and the
 * availability calls fetch the IUartManager from the connection, throw UartException while it is
 * not connected, and wrap remote failures in UartException. Availability callbacks go through
 * AvailabilityRelay objects kept in a RelayManager, which post service events onto each client's
 * chosen Handler.
 */
package com.welvavex.empower.uart;

import android.content.Context;
import android.os.Binder;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.welvavex.empower.uart.UartServiceConnection.ConnectionCallback;
import com.welvavex.empower.uart.internal.IAvailabilityCallback;
import com.welvavex.empower.uart.internal.IUartDevice;
import com.welvavex.empower.uart.internal.IUartManager;

import java.util.List;

public class UartManager {

	private static final String TAG = "UartManagerApi";
	
	/**
	 * Guards sSingletonMgr; acquireInstance and releaseInstance hold it, and they are the only
	 * callers of the _locked helpers.
	 */
	private static final Object sStaticLock = new Object();
	
	private static UartManager sSingletonMgr = null;

	private static final String ACTION_BIND_UART_API = "com.garrobex.serialdevicemanager.uart.BIND_API";

	public static interface AvailabilityCallback {
		public void onUartDeviceAvailable(UartDeviceInfo info);

		public void onUartDeviceUnavailable(UartDeviceInfo info);

		public void onUartDeviceRemoved(UartDeviceInfo info);
	}

	private static class AvailabilityRelay extends AbstractRelay<IAvailabilityCallback, AvailabilityCallback> {
		/**
		 * Each AvailabilityRelay owns one stub that the service calls, and every callback is
		 * reposted to the relay's current handler so the client code runs on that thread.
		 */
		private final IAvailabilityCallback.Stub stub = new IAvailabilityCallback.Stub() {
			@Override
			public void onDeviceAvailable(final UartDeviceInfo info) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						try {						
							 Log.e(TAG,"onUartDeviceAvailable=" + String.valueOf(info.getUsbDevice().getProductId() ));
							getListener().onUartDeviceAvailable(info);
						} catch (Exception e) {
							// Exceptions from client code are logged instead of being thrown out
							// of the posted Runnable.
							Log.e(TAG, "Exception while calling client code.", e);
						}
					}
				};
				getHandler().post(runnable);
			}

			@Override
			public void onDeviceUnavailable(final UartDeviceInfo info) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						try {
							getListener().onUartDeviceUnavailable(info);
						} catch (Exception e) {
							Log.e(TAG, "Exception while calling client code.", e);
						}
					}
				};
				getHandler().post(runnable);
			}

			@Override
			public void onDeviceRemoved(final UartDeviceInfo info) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						try {
							getListener().onUartDeviceRemoved(info);
						} catch (Exception e) {
							Log.e(TAG, "Exception while calling client code.", e);
						}
					}
				};
				getHandler().post(runnable);
			}
		};

		private AvailabilityRelay(@NonNull final AvailabilityCallback cb, @Nullable Handler handler) {
			super(cb, handler);
		}

		public IAvailabilityCallback getStub() {
			return stub;
		}
	}

	/**
	 * Forwards connection events to one client's UartApiStatusCallback; addClient_locked and
	 * removeClient_locked compare its callback field by identity to find a client.
	 */
	private static class UartConnectionCallback implements UartServiceConnection.ConnectionCallback {
		private UartManager manager;
		private UartApiStatusCallback callback;

		private UartConnectionCallback(@NonNull final UartManager manager, @NonNull final UartApiStatusCallback callback) {
			this.manager = manager;
			this.callback = callback;
		}

		@Override
		public void onConnected() {
			try {
				callback.onUartApiConnected(manager);
			} catch (Exception e) {
				Log.e(TAG, "Exception while calling client code: " + e.getMessage());
			}
		}

		@Override
		public void onDisconnected() {
			try {
				callback.onUartApiDisconnected();
			} catch (Exception e) {
				Log.e(TAG, "Exception while calling client code: " + e.getMessage());
			}
		}
	}

	/**
	 * Holds one relay per registered AvailabilityCallback, matched by callback identity.
	 */
	private final RelayManager<AvailabilityRelay> mAvailabilityRelayMgr = new RelayManager<AvailabilityRelay>();

	private final Object mServiceLock = new Object();

	/**
	 * Null before init and after deinit; every read and write happens under mServiceLock.
	 */
	private UartServiceConnection mSvcConnection;

	/**
	 * Private access to primary constructor. UartManager must be created through acquireInstance.
	 */
	private UartManager() {
	}
	
	/**
	 * Acquire the singleton UartManager instance
	 *  
	 * This call is non-blocking, and binds to the underlying service.
	 * Upon successful binding, the client callback onUartApiConnected
	 * method will be called with the UartManager object.
	 * 
	 * The underlying service will be unbound when releaseInstance is called
	 * and all registered callbacks have been removed.
	 * 
	 * @param context
	 * @return true if binding to the underlying service was successful
	 */
	public static boolean acquireInstance(
			@NonNull final Context context,
			@NonNull final UartApiStatusCallback callback) {
		Log.d(TAG, "acquireInstance()api");

		Util.checkNotNull(context);
		Util.checkNotNull(callback);
		
		synchronized (sStaticLock) {
			boolean isSuccess = true;
			if (sSingletonMgr == null) {
				// The application context is kept instead of the caller's, so the binding does not
				// hold on to the calling component.
				Context appCtx = context.getApplicationContext();
				
				sSingletonMgr = new UartManager();
				
				// If binding fails the singleton is dropped, so the next acquireInstance starts
				// over with a new manager.
				if (!sSingletonMgr.init(appCtx, callback)) {
					Log.e(TAG, "Failed to connect to UART Manager Service");
					sSingletonMgr = null; // Discard the manager
					isSuccess = false;
				}
			} else { // For already bound service instance, register additonal clients
				// A callback that is already attached is not added twice, and the result is still
				// true.
				isSuccess = sSingletonMgr.addClient_locked(callback);
			}
			
			return isSuccess;
		}
	}
	
	public static void releaseInstance(@NonNull final UartApiStatusCallback callback) {
		Util.checkNotNull(callback);

		synchronized (sStaticLock) {
			// Only decrement the ref count if the instance is valid
			if (sSingletonMgr != null) {
				// Gets the remaining callback count, or -1 if no connection is bound; only an
				// exact 0 unbinds and clears the singleton. For example, with two clients acquired
				// and one released the count is 1 and the binding stays.
				int refCnt = sSingletonMgr.removeClient_locked(callback);
				
				if (refCnt == 0) {
					sSingletonMgr.deinit();
					sSingletonMgr = null;
				}
			}
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		
		// Safe to run more than once, because deinit does nothing when mSvcConnection is already
		// null.
		deinit();
	}

	/**
	 * Binds at most once per manager: a second call returns false and leaves the existing
	 * connection alone. The first client's callback is attached before bind() is called.
	 */
	private boolean init(Context appCtx, UartApiStatusCallback callback) {

		synchronized (mServiceLock) {
			if (mSvcConnection != null) {
				Log.d(TAG, "UartManager.init() called more than once!");
				return false;
			}

			mSvcConnection = new UartServiceConnection(appCtx, ACTION_BIND_UART_API);
			mSvcConnection.addCallback(new UartConnectionCallback(this, callback));

			if (!mSvcConnection.bind()) {
				Log.e(TAG, "Failed to bind to UART Manager service!");
				mSvcConnection = null;
				return false;
			}
		}
		return true;
	}

	private void deinit() {
		Log.d(TAG, "deinit()");

		synchronized (mServiceLock) {
			if (mSvcConnection != null) {
				mSvcConnection.unbind();
				mSvcConnection = null;
			}
		}
	}

	/**
	 * Requires both a bound connection and a connected service; getBoundConnection only requires
	 * binding and is used for the callback bookkeeping.
	 */
	private UartServiceConnection getConnection() throws UartException {
		UartServiceConnection conn;

		synchronized (mServiceLock) {
			if ((mSvcConnection == null) || !mSvcConnection.isServiceConnected()) {
				throw new UartException("Disconnected from UART Manager Service");
			}

			conn = mSvcConnection;
		}

		return conn;
	}

	private IUartManager getService() throws UartException {
		return getConnection().getService();
	}

	private UartServiceConnection getBoundConnection() throws UartException {
		synchronized (mServiceLock) {
			if (mSvcConnection == null) {
				throw new UartException("Not bound to UART Manager Service");
			}
			return mSvcConnection;
		}
	}

	/**
	 * Returns true when the callback is already attached or has just been added, and false only
	 * when no connection is bound.
	 */
	private boolean addClient_locked(final UartApiStatusCallback callback) {
		try {
			UartServiceConnection connection = getBoundConnection();
			List<ConnectionCallback> callbackList = connection.getCallbacks();

			for (ConnectionCallback cb : callbackList) {
				UartConnectionCallback uartCb = (UartConnectionCallback) cb;
				if (uartCb.callback == callback) {
					return true;
				}
			}

			connection.addCallback(new UartConnectionCallback(this, callback));
		} catch (UartException e) {
			Log.e(TAG, "Failed to get service connection object");
			return false;
		}

		return true;
	}

	private int removeClient_locked(final UartApiStatusCallback callback) {
		try {
			UartServiceConnection connection = getBoundConnection();
			List<ConnectionCallback> cbList = connection.getCallbacks();
			for (ConnectionCallback cb : cbList) {
				UartConnectionCallback uartCb = (UartConnectionCallback) cb;
				if (uartCb.callback == callback) {
					connection.removeCallback(uartCb);
					break;
				}
			}

			return connection.getCallbackCount();
		} catch (UartException e) {
			Log.e(TAG, "Failed to get service connection object", e);
			return -1;
		}
	}
	
	/**
	 * Get the version number of the UART service
	 * @throws UartException
	 */
	public int getVersion() throws UartException {
		IUartManager remoteMgr = getService();
		try {
			return remoteMgr.getVersion();
		} catch (Exception e) {
			throw new UartException("getVersion() failed", e);
		}
	}

	public UartDeviceInfo[] getDeviceInfoList() throws UartException {
		IUartManager remoteMgr = getService();
		try {
			return remoteMgr.getDeviceInfoList();
		} catch (Exception e) {
			throw new UartException("getDeviceInfoList() failed", e);
		}
	}
	
	public boolean isDeviceAvailable(@NonNull final UartDeviceInfo devInfo) throws UartException {
		Util.checkNotNull(devInfo, "devInfo is null!");
		
		IUartManager remoteMgr = getService();
		try {
			return remoteMgr.isDeviceAvailable(devInfo);
		} catch (Exception e) {
			throw new UartException("isDeviceAvailable() failed", e);
		}
	}
	
	public UartDevice openDevice(@NonNull final UartDeviceInfo devInfo, 
			int initialBaud,
			@NonNull UartDevice.DataBits dataBits,
			@NonNull UartDevice.Parity parity,
			@NonNull UartDevice.StopBits stopBits,
			@NonNull UartDevice.FlowControl flowCtl,
			int xon, int xoff) throws UartException {
		Util.checkNotNull(devInfo);
		Util.checkNotNull(dataBits);
		Util.checkNotNull(parity);
		Util.checkNotNull(stopBits);
		Util.checkNotNull(flowCtl);

		// Each openDevice call creates a new Binder, sends it to the service with the settings,
		// and passes it to the returned UartDevice.
		final Binder clientToken = new Binder();
		IUartManager remoteMgr = getService();
		IUartDevice remoteDev;

		if (initialBaud <= 0) {
			throw new IllegalArgumentException("Invalid baud rate: " + initialBaud);
		}

		try {
			// Enum settings cross the binder as their constant names; for example, DataBits.BITS_8
			// is sent as "BITS_8".
			remoteDev = remoteMgr.openDevice(devInfo, initialBaud, dataBits.name(),
					parity.name(), stopBits.name(), flowCtl.name(), xon, xoff, clientToken);
		} catch (Exception e) {
			throw new UartException("openDevice() failed", e);
		}

		// A null result becomes a UartException, so callers never receive a null UartDevice.
		if (remoteDev == null) {
			throw new UartException("Failed to open device: " + devInfo);
		}

		return new UartDevice(remoteDev, clientToken, getConnection().getHandler());
	}
	
	public void registerAvailabilityCallback(
			@NonNull AvailabilityCallback callback,
			@Nullable Handler handler) throws UartException {
		IUartManager remoteMgr = getService();
		AvailabilityRelay relay;

		// Registering the same callback again keeps its relay and stub and only changes the
		// handler, so the service is given the same stub each time.
		synchronized (mAvailabilityRelayMgr) {
			relay = mAvailabilityRelayMgr.getRelay(callback);
			if (relay == null) {
				relay = new AvailabilityRelay(callback, handler);
				mAvailabilityRelayMgr.addRelay(relay);
			} else {
				// Update the handler of the existing relay
				relay.setHandler(handler);
			}
		}

		try {
			remoteMgr.registerAvailabilityCallback(relay.getStub());
		} catch (Exception e) {
			// On failure the relay for this callback is removed, whether it was just created or
			// already existed.
			mAvailabilityRelayMgr.removeRelay(callback);
			throw new UartException("Failed to register availability callback", e);
		}
	}	
	
	public void unregisterAvailabilityCallback(
			@NonNull final AvailabilityCallback callback) throws UartException {
		IUartManager remoteMgr = getService();
		AvailabilityRelay relay;

		synchronized (mAvailabilityRelayMgr) {
			// The relay is removed locally first, so the callback is no longer tracked even if the
			// remote unregister fails; remote errors are ignored.
			relay = mAvailabilityRelayMgr.removeRelay(callback);
		}

		if (relay != null) {
			try {
				remoteMgr.unregisterAvailabilityCallback(relay.getStub());
			} catch (Exception e) {
			}
		}
	}
}
