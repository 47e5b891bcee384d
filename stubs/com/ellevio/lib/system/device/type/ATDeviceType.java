// Stand-in for the ATID handheld library (com.ellevio.lib.system.device.type): handheld models.
package com.ellevio.lib.system.device.type;

public enum ATDeviceType {
    Unknown, XCRF1003, AT311, AT312, AT511, AT870A, AT911, AT911N,
    AT911_HILTI_US, AT911_HILTI_EU, AT911N_HILTI_US, AT911N_HILTI_EU
}
