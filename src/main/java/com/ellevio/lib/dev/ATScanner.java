/*
 * Relays barcode events through an Android Handler to BarcodeEventManager: code 1000 carries a
 * DecodeEventArgs and becomes a decode notification, and code 1001 carries an EventType and
 * becomes a state change.
 */
package com.ellevio.lib.dev;

import android.os.Handler;
import android.os.Message;

import com.ellevio.lib.dev.barcode.type.BarcodeType;
import com.ellevio.lib.dev.barcode.type.EventType;
import com.ellevio.lib.dev.event.BarcodeEventManager;

public class ATScanner implements Handler.Callback {

    EventType eventType;
    BarcodeEventManager eventManager;
    Handler handler;

    /*
     * (non-Javadoc)
     *
     * @see android.os.Handler.Callback#handleMessage(android.os.Message)
     */
    @Override
    public boolean handleMessage(Message msg) {

        // msg.obj is cast to the type paired with each code, so a sender that passes the wrong
        // object causes a ClassCastException; other codes are ignored.
        switch (msg.what) {
            case 1000: // Decode 결과
                DecodeEventArgs decodeArgs = (DecodeEventArgs) msg.obj;
                this.eventManager.notifyDecode(decodeArgs.getBarcodeType(), decodeArgs.getData());
                break;
            case 1001: // 상태 변경
                this.eventManager.notifyStateChanged((EventType) msg.obj);
                break;
        }

        // Returning false even for handled codes makes the Handler also run its own handleMessage.
        return false;
    }

    /**
     * Decode 이벤트의 매개변수 클래스.
     */
    protected class DecodeEventArgs {

        private BarcodeType barcodeType;
        private String data;

        protected BarcodeType getBarcodeType() {
            return this.barcodeType;
        }

        protected String getData() {
            return this.data;
        }

        /**
         * As a non-static inner class, it needs an enclosing ATScanner instance to be created.
         */
        protected DecodeEventArgs(BarcodeType barcodeType, String data) {
            this.barcodeType = barcodeType;
            this.data = data;
        }
    }
}
