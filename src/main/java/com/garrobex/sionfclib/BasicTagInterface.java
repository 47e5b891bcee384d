package com.garrobex.sionfclib;

/** What a tag asks of the chip that reads it. */
public interface BasicTagInterface {
    int getTagType();
    /**
     * BasicTag keeps this as tagInterface; Sio_CK51x7Chip passes itself when it creates a tag.
     */
    void onTagRemoved();
    void setBlockCount(int n);
    void setBlockRange(int from, int to);
    void showMessage(String strText);
}
