// Stand-in for the ATID handheld library (com.ellevio.lib.dev.barcode.opticon): Opticon engine replies.
package com.ellevio.lib.dev.barcode.opticon;

public enum OpticonCommand {
    PARAM_REQUEST, RECV_ACK, RECV_NAK, TIME_OUT
}
