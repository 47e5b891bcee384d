// Stand-in for the ATID handheld library (com.ellevio.lib.dev.rfid.arguments): an access result event.
package com.ellevio.lib.dev.rfid.arguments;

import com.ellevio.lib.dev.rfid.type.ActionState;
import com.ellevio.lib.dev.rfid.type.ResultCode;

public class AccessResultEventArgs {
    private final ResultCode resultCode;
    private final ActionState actionState;
    private final String tagId;
    private final String data;
    private final int rssi;
    private final int antenna;

    public AccessResultEventArgs(ResultCode resultCode, ActionState actionState, String tagId, String data, int rssi, int antenna) {
        this.resultCode = resultCode;
        this.actionState = actionState;
        this.tagId = tagId;
        this.data = data;
        this.rssi = rssi;
        this.antenna = antenna;
    }

    public ResultCode getResultCode() { return resultCode; }
    public ActionState getActionState() { return actionState; }
    public String getTagId() { return tagId; }
    public String getData() { return data; }
    public int getRssi() { return rssi; }
    public int getAntenna() { return antenna; }
}
