/*
 * Dialog button handler: sets owner's bluesnapSetup mode to 158, then shows the power-on prompt,
 * whose OK connects to address.
 */
package com.garrobex.serialdevicemanager;

import android.content.DialogInterface;

class BluesnapPowerOnListener implements DialogInterface.OnClickListener {
    String address;
    DeviceManagerActivity owner;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.bluesnapSetup.mBSmode = 158;
        owner.askPowerOnBluesnap(address,false,owner.getString(R.string.step_3_2_power_on_bluesnap_to_be_setup));
    }
}
