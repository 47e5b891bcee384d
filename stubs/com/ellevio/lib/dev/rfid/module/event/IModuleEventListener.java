// Stand-in for the ATID handheld library (com.ellevio.lib.dev.rfid.module.event): module events.
package com.ellevio.lib.dev.rfid.module.event;

import com.ellevio.lib.dev.rfid.type.ActionState;
import com.ellevio.lib.dev.rfid.type.ResultCode;

public interface IModuleEventListener {
    void onActionChanged(ActionState action);

    void onReadTag(String tag, int rssi, int tagFreq);

    void onAccessResult(ResultCode result, ActionState action, String epc, String data, int rssi, int tagFreq);
}
