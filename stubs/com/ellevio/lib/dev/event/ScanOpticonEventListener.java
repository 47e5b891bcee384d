// Stand-in for the ATID handheld library (com.ellevio.lib.dev.event): Opticon engine decode callback.
package com.ellevio.lib.dev.event;

import com.ellevio.lib.dev.barcode.opticon.type.OpticonBarcodeType;

public interface ScanOpticonEventListener {
    void a(OpticonBarcodeType type, char aim, String barcode);
}
