/*
 * Keeps a list of relays with at most one relay per listener instance, and every access locks the
 * list itself. Relays are looked up, added and removed by the listener object they wrap, and
 * getRelayList returns a copy.
 */
package com.welvavex.empower.uart;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.LinkedList;
import java.util.List;

public class RelayManager<R extends AbstractRelay> {

    private final LinkedList<R> mRelays = new LinkedList<R>();

    @NonNull
    public List<R> getRelayList() {
        synchronized (mRelays) {
            return new LinkedList<R>(mRelays);
        }
    }

    public int getRelayCount() {
        synchronized (mRelays) {
            return mRelays.size();
        }
    }

    @Nullable
    R getRelay(final Object clientListener) {
        synchronized (mRelays) {
            for (R r : mRelays) {
                // Matching is by identity, not equals, so two equal but distinct listeners get
                // separate relays.
                if (r.getListener() == clientListener) {
                    return r;
                }
            }
        }

        return null;
    }

    void addRelay(@NonNull final R newRelay) {
        Util.checkNotNull(newRelay, "newRelay is null!");
        synchronized (mRelays) {
            // getRelay takes the same monitor again, which Java allows because intrinsic locks are
            // reentrant; if a relay already wraps this listener, the add does nothing.
            R r = getRelay(newRelay.getListener());
            if (r == null) {
                mRelays.add(newRelay);
            }
        }
    }

    @Nullable
    R removeRelay(final Object clientListener) {
        synchronized (mRelays) {
            R r = getRelay(clientListener);
            if (r != null) {
                mRelays.remove(r);
            }

            return r;
        }
    }
}
