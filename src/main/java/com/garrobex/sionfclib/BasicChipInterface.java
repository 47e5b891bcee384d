package com.garrobex.sionfclib;

import android.content.Context;

import com.garrobex.sioutils.RS4ContactlessConfig;

/** The reader (scanner) side of a chip: sends its frames and receives its results. */
public interface BasicChipInterface {
    /**
     * Gets whole frames ready to send, e.g. from Sio_CK51x7Chip.handleResult.
     */
    void sendData(byte[] data);
    void jobDone(int job, int result);
    void messageCardArrived();
    void messageCardRemoved();
    void messageCardDiscovered(BasicTag tag);
    void newCSN(String csn);
    void newPACS(byte[] pacs);
    void showMessage(String strText);
    void contactlessConfigRead(RS4ContactlessConfig config);
    Context getContext();
}
