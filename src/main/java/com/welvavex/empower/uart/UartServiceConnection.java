package com.welvavex.empower.uart;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.welvavex.empower.uart.internal.IUartManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a connection to the UART Service and manages
 * the retrieval of the service stub and handles notification of service
 * connection and disconnection to all registered callbacks.
 *
 */
class UartServiceConnection {

    private static final String TAG = "ManagerSvcConnectionApi";

    /**
     * Handler of the thread on which to run callbacks.
     */
    private final Handler handler;
    private final Context context;
    private final String action;

    private final ArrayList<ConnectionCallback> callbacks = new ArrayList<>(1);
    private final ServiceConnection connection;
    /**
     * Guarded by serviceLock; null until the first connection and again after a disconnect.
     */
    private IUartManager service;
    private final Object serviceLock = new Object();


    /**
     * Receives notification of service connection and disconnection.
     */
    interface ConnectionCallback {

        /**
         * Callback fired when a service connection is established.
         */
        void onConnected();

        /**
         * Callback fired when a service connection is disconnected.
         */
        void onDisconnected();

    }

    UartServiceConnection(final Context context, final String action) {
        // All notifications are posted to the main looper, so callbacks run on the main thread
        // whichever thread registered them.
        this.handler = new Handler(context.getMainLooper());
        this.context = context;
        this.action = action;
        this.connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className,
                                           IBinder service) {
                // The stub is stored before any notification is posted, so a callback that calls
                // getService sees the new stub.
                synchronized (serviceLock) {
                    UartServiceConnection.this.service = asUartManager(service);
                }

                // The two locks are taken one after the other here, not nested, so the only nested
                // order is the one in addCallback.
                synchronized (callbacks) {
                    for (final ConnectionCallback callback : callbacks) {
                        notifyConnected(callback);
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                synchronized (serviceLock) {
                    UartServiceConnection.this.service = null;
                }

                synchronized (callbacks) {
                    for (final ConnectionCallback callback : callbacks) {
                        notifyDisconnected(callback);
                    }
                }
            }
        };
    }


    /**
     * Resolve service by action into an explicit service intent.
     * @param implicitIntent The intent used to lookup the service by action
     * @param context The context making request for lookup
     * @return Explicit service intent or null if one is not found or resolved with the action
     */
    private static Intent resolveService(final Intent implicitIntent,
                                         final Context context) {
        // Retrieve all services that can match the given intent
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);

        // Make sure only one match was found
        if(resolveInfo == null || 1 != resolveInfo.size()) {
            return null;
        }

        // Create a new intent based on the original intent but with an explicit package
        ResolveInfo serviceInfo = resolveInfo.get(0);
        ComponentName component = new ComponentName(serviceInfo.serviceInfo.packageName,
                                    serviceInfo.serviceInfo.name);
        // The copy keeps the action and extras of the implicit intent and only adds the component,
        // because bindService needs an explicit intent.
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);
        return explicitIntent;
    }


    /**
     * Call asInterface on the service's IBinder to get back a IUartManager object
     * @return One instance of an IUartManager interface
     */
    private static IUartManager asUartManager(IBinder service) {
        return IUartManager.Stub.asInterface(service);
    }


    /**
     * Get the Handler of the main thread on which callbacks are invoked.
     * @return Handler of the thread on which callbacks are delivered
     */
    Handler getHandler() {
        return this.handler;
    }


    /**
     * Determine whether the service binder is still valid.
     * @return true if both the service binder is not null and alive, otherwise false.
     */
    boolean isServiceConnected() {
        synchronized (serviceLock) {
            // A stored stub can outlive the remote process until onServiceDisconnected arrives, so
            // the binder's liveness is checked as well.
            return service != null && service.asBinder().isBinderAlive();
        }
    }


    /**
     * Initiate a connection to the system service requested by the action
     * @return true on success, otherwise false on a failure
     */
    boolean bind() {
        Intent serviceIntent = resolveService(new Intent(action), context);

        if(null == serviceIntent) {
            Log.e(TAG, "Service not found for action: " + action);
            return false;
        }

        // True only means the bind request was accepted; the stub arrives later through
        // onServiceConnected.
        if (context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
            return true;
        } else {
            Log.e(TAG, "Failed to bind to service with action: " + action);
            return false;
        }
    }


    /**
     * Releases the connection to the service.
     */
    void unbind() {
        // Unbinding a connection that was never bound, or is already unbound, throws
        // IllegalArgumentException.
        context.unbindService(connection);
    }


    /**
     * Get the service stub obtained from the call to bindService
     * @return The service stub obtained from the call to bindService
     */
    IUartManager getService() {
        synchronized (serviceLock) {
            return service;
        }
    }


    /**
     * Get the number of Connection Callbacks currently registered
     * @return the number of currently registered Connection Callbacks
     */
    int getCallbackCount() {
        synchronized (callbacks) {
            return callbacks.size();
        }
    }


    /**
     * @return a list of the connection callbacks currently registered.
     */
    List<ConnectionCallback> getCallbacks() {
        synchronized (callbacks) {
            // A copy is returned so callers can iterate without holding the lock.
            return new ArrayList<>(callbacks);
        }
    }


    /**
     * Add a connection callback that will be notified when the service connection
     * state changes.  If the service is already connected, the callback is notified
     * right away.
     * @param callback callback for notification of service connects and disconnects.
     */
    void addCallback(final ConnectionCallback callback) {
        boolean containsCallback = false;
        // Duplicates are matched with equals and not added twice, but a duplicate is still
        // notified below if a stub is present.
        synchronized (callbacks) {
            for (ConnectionCallback callbackI : callbacks) {
                if (callbackI.equals(callback)) {
                    containsCallback = true;
                    break;
                }
            }

            if (!containsCallback) {
                callbacks.add(callback);
            }

            // The service lock is taken while the callbacks lock is held, so any code that needs
            // both must take them in this order to avoid deadlock.
            synchronized (serviceLock) {
                // This checks only for a stored stub, not binder liveness, so a callback may be
                // told it is connected to a process that has just died.
                if(null != service) {
                    notifyConnected(callback);
                }
            }
        }
    }


    /**
     * Remove the connection callback.
     */
    void removeCallback(final ConnectionCallback callback) {
        synchronized(callbacks) {
            // Removing an unregistered callback does nothing, and a notification already posted
            // for this callback still runs.
            callbacks.remove(callback);
        }
    }


    /**
     * The callback runs later on the main thread, never inside the caller's lock, in the order
     * notifications were posted.
     */
    private void notifyConnected(final ConnectionCallback callback) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                callback.onConnected();
            }
        };
        handler.post(r);
    }


    private void notifyDisconnected(final ConnectionCallback callback) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                callback.onDisconnected();
            }
        };
        handler.post(r);
    }
}
