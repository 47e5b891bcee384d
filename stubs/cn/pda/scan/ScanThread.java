// Stand-in for the handheld barcode SDK (cn.pda.scan.ScanThread): the thread driving the SG7100/C5100
// barcode engine. A test puts a barcode in front of the engine with present(code); each scan() decodes
// it once and hands it to the handler as message 1001 with the text under "data". close() turns the
// engine off until the next scan().
package cn.pda.scan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.LinkedBlockingQueue;

public class ScanThread extends Thread {
    private static boolean available = true;
    private static volatile String inView;
    private final Handler handler;
    private final LinkedBlockingQueue<Boolean> requests = new LinkedBlockingQueue<Boolean>();

    public ScanThread(Handler handler) throws SecurityException {
        if (!available) {
            throw new SecurityException("scan engine not found");
        }
        this.handler = handler;
    }

    public static void setAvailable(boolean value) {
        available = value;
    }

    public static void present(String barcode) {
        inView = barcode;
    }

    public void scan() {
        requests.offer(Boolean.TRUE);
    }

    public void close() {
        requests.clear();
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                requests.take();
                String code = inView;
                if (code != null) {
                    Message msg = handler.obtainMessage(1001);
                    Bundle data = new Bundle();
                    data.putString("data", code);
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            }
        } catch (InterruptedException e) {
            // thread ends
        }
    }
}
