package com.garrobex.serialdevicemanager.llrp;

/**
 * Callbacks of ScannerIP while it probes an address range.
 */
public interface iScannerIP {
    /**
     * Progress is given as the current and the last address of the range.
     */
    void scanProgress(int cur_addr, int end_addr);
    void scanConnect(LlrpParams newPar);
    void scanDisconnect(String address);
    void scanFinished(int resp, String addr);
}
