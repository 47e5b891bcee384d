// Stand-in for the ATID handheld library (com.ellevio.lib.dev.event): 2D engine decode callback.
package com.ellevio.lib.dev.event;

import com.ellevio.lib.dev.barcode.honeywell.type.Barcode2dType;

public interface Scan2dEventListener {
    void a(Barcode2dType type, String barcode);
}
