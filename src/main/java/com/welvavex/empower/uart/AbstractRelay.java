/*
 * Holds one client listener together with the Handler whose thread receives that listener's
 * callbacks, as the base for relays that wrap a binder stub. The listener is fixed at
 * construction, while setHandler can replace the handler later. Both getHandler and setHandler
 * lock a private object, so a binder thread posting work sees a complete handler reference.
 */
package com.welvavex.empower.uart;

import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Object that maintains the relationship between a client callback and a remote stub object
 *
 * Each new relay can be thought of as a single client
 */
abstract class AbstractRelay<S extends IInterface, L> {

    private final Object lock = new Object();

    private final L listener;

    private Handler handler;

    AbstractRelay(@NonNull final L listener, @Nullable Handler handler) {
        Util.checkNotNull(listener, "listener is null!");
        this.listener = listener;
        // A null handler falls back to the constructing thread's looper, so callbacks run on the
        // thread that registered; a thread without a looper is rejected.
        if (handler == null) {
            Looper looper = Looper.myLooper();
            if (looper == null) {
                throw new IllegalArgumentException("No handler given, and current thread has no looper!");
            }
            handler = new Handler(looper);
        }

        this.handler = handler;
    }

    @NonNull
    L getListener() {
        return listener;
    }

    @NonNull
    Handler getHandler() {
        synchronized (lock) {
            return handler;
        }
    }

    void setHandler(@Nullable Handler newHandler) {
        synchronized (lock) {
            if (newHandler == null) {
                // A null newHandler means "use the calling thread": the current handler is kept if
                // it already uses that looper, otherwise a new Handler is built on it.
                if (handler.getLooper() == Looper.myLooper()) {
                    newHandler = handler;
                } else {
                    newHandler = new Handler(Looper.myLooper());
                }
            }
            this.handler = newHandler;
        }
    }

    private AbstractRelay() {
        throw new UnsupportedOperationException();
    }
}
