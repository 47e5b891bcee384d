// Stand-in for the Octane SDK's KeepaliveTimer: after start(), tells its listener once the timeout
// passes without stop() (a keepalive restarts it with stop() and start()).
package com.dordavo.octane;

import java.util.Timer;
import java.util.TimerTask;

public class KeepaliveTimer {
    private KeepaliveTimeoutListener listener;
    private long timeout;
    private Timer timer;

    public void setListener(KeepaliveTimeoutListener listener) {
        this.listener = listener;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public synchronized void start() {
        stop();
        // No timeout set: keepalives are not watched.
        if (timeout <= 0) {
            return;
        }
        timer = new Timer("KeepaliveTimer", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onKeepaliveTimeout();
                }
            }
        }, timeout);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
