/*
 * Bridges UART events from the remote service to a client UartEventListener. The remote side calls
 * the three methods of listenerStub. Each method wraps the event value in a Runnable and posts it
 * to the relay's current handler, so the client gets onBytesAvailable, onLineStatusChanged and
 * onModemStatusChanged on that handler's thread, not on the binder thread. getStub exposes the
 * stub so it can be handed to the service.
 */
package com.welvavex.empower.uart;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.welvavex.empower.uart.internal.IUartEventListener;

class UartEventRelay extends AbstractRelay<IUartEventListener, UartEventListener> {
    private final IUartEventListener.Stub listenerStub = new IUartEventListener.Stub() {
        @Override
        public void onBytesAvailable(final int cnt) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        getListener().onBytesAvailable(cnt);
                    } catch (Exception e) {
                        Log.e("UartEventRelay", "Exception while calling client code: " + e.getMessage());
                    }
                }
            };
            // getHandler is read when each event arrives, so a handler replaced through setHandler
            // applies to all later events.
            getHandler().post(runnable);
        }

        @Override
        public void onLineStatusChanged(final int status) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        getListener().onLineStatusChanged(status);
                    } catch (Exception e) {
                        Log.e("UartEventRelay", "Exception while calling client code: " + e.getMessage());
                    }
                }
            };
            getHandler().post(runnable);
        }

        @Override
        public void onModemStatusChanged(final int status) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        getListener().onModemStatusChanged(status);
                    } catch (Exception e) {
                        Log.e("UartEventRelay", "Exception while calling client code: " + e.getMessage());
                    }
                }
            };
            getHandler().post(runnable);
        }
    };

    UartEventRelay(@NonNull final UartEventListener listener, @Nullable Handler handler) {
        super(listener, handler);
    }

    public IUartEventListener getStub() {
        return listenerStub;
    }
}
