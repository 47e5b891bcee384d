/*
 * Static holder for a shared ATScanner, a reference count, and scan state and mode values.
 */
package com.ellevio.lib.dev;

public class ATScanManager {

    private static final String TAG = ATScanManager.class.getSimpleName();

    private static ATScanner scanner = null;
    private static int refCount = 0;

    private static int scanState = 0;
    private static int scanMode = 0;

}
