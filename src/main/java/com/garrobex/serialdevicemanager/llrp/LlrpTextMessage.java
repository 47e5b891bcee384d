package com.garrobex.serialdevicemanager.llrp;

/**
 * A state or error text from one reader.
 */
public class LlrpTextMessage {
    public String address;
    public String message;

    /**
     * Both strings are stored as given; null is accepted.
     */
    public LlrpTextMessage(String address, String message) {
        this.address = address;
        this.message = message;
    }
}
