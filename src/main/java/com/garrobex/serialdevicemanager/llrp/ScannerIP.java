/*
 * Probes the hosts of one dotted address range, from a start host up to .255, by asking its
 * listener to connect to each address with a copy of the shared params, keeping up to four probes
 * outstanding. Results come back through setConnectResult: a failure frees a slot and starts the
 * next probe, while state 3 ends the scan and names that address. endScan reports 0 for a found
 * reader, 1 when the range is exhausted and 3 when the scan is stopped.
 */
package com.garrobex.serialdevicemanager.llrp;

import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

import java.util.ArrayList;

public class ScannerIP {

    String scanAddress = "";
    boolean scanning = false;
    public String currentAddress;
    public String addressMask = "";
    public int addressCount;
    public  int startIndex =  0;
    public int currentIndex = 0;
    public int failCount = 0;
    public LlrpParams params;
    /**
     * Probes started and not yet failed; connectNext keeps starting probes until this reaches 4.
     */
    int procCount = 0;

    iScannerIP listener;
    /**
     * Addresses of outstanding probes; the scan ends with 1 only when this is empty after the last
     * address.
     */
    ArrayList<String> connectList;
    String[] addressSlots;
    int[] valueSlots;

    public ScannerIP(iScannerIP listen, LlrpParams newPar){
        scanAddress = "";
        params = newPar.copy();
        listener = listen;
        addressSlots = new String[4];
        valueSlots = new int[4];
        connectList = new ArrayList<>();
    }

    public int startScan(String strMaskAddr){
        int res = checkAddress(strMaskAddr);
        if(res == 0) {
            scanAddress = strMaskAddr;
            scanning = true;
            failCount = 0;
            // Steps back one so that connectNext's increment probes the start host itself; for
            // example 200 becomes 199, and .200 is tried first.
            currentIndex--;
            connectNext();
        } else {
            res = 3;
        }
        SdmHandler.gLogger.putt("ScannerIP.start. RES=%d\n", res);
        return res;
    }

    public void stopScan(){
        scanning = false;
        endScan(3, "");
    }

    /**
     * Returns true when the caller should treat the event as the scanner's. During a scan this
     * holds for every state except 3, which ends the scan and returns false. After a scan it holds
     * when the address was pending or other probes still remain.
     */
    public boolean setConnectResult(String result_address, int state){
        SdmHandler.gLogger.putt("ScannerIP.setConnectResult[%s] state=%d iContFailed=%d iCountProcAddress=%d  bScanLLRPMode=%B procConnectList.size:%d\n",
                result_address, state, failCount, procCount, scanning, connectList.size());
        boolean bres;
        if(scanning){
            if(state == 1) {
                connectList.remove(result_address);
                listener.scanDisconnect(result_address);
                failCount++;
                procCount--;
                connectNext();
            } else {
                if(state == 3) {
                    connectList.remove(result_address);
                    endScan(0, result_address);
                    return false;
                }
            }
            bres = true;
        } else {
            bres = connectList.remove(result_address);
            if(bres) {
                SdmHandler.gLogger.putt("ScannerIP.setConnectResult. Failed after stop scanning: %s\n", result_address);
                listener.scanDisconnect(result_address);
                failCount++;
                procCount--;
            }
            if(connectList.size() > 0) {
                SdmHandler.gLogger.putt("ScannerIP.setConnectResult. Failed after stop scanning1: %s [procConnectList.size=%d]\n", result_address, connectList.size());
                bres = true;
            }
        }
        SdmHandler.gLogger.putt("ScannerIP.setConnectResult bRes: %B\n", bres);
        return bres;
    }

    public int checkAddress(String sAddress){
        SdmHandler.gLogger.putt("ScannerIP.checkIP. sAddress=%s\n", sAddress);
        String str_addr[] = sAddress.split("\\.");
        if(str_addr.length == 4){
            addressMask = String.format("%s.%s.%s.",str_addr[0],str_addr[1],str_addr[2]);
            currentIndex = Integer.decode(str_addr[3]);
            if(currentIndex < 0 || currentIndex > 255)
                return 3;
            startIndex = currentIndex;
            addressCount = 255 - startIndex;
            SdmHandler.gLogger.putt("ScannerIP.checkIP. sMaskAddr=%s  startIndIp=%d  iCntAddrToScan=%d\n", addressMask, startIndex, addressCount);
            return 0;
        }
        return 3;
    }

    void connectNext(){
        SdmHandler.gLogger.putt("ScannerIP. nextConnectLlrp. cur_ind_addr=%d iCountProcAddress=%d\n", currentIndex + 1, procCount);
        if(scanning) {
            if (currentIndex < 256)
                currentIndex++;
            listener.scanProgress(currentIndex - startIndex, addressCount);
            // Stops once the .255 probe has been sent and no probes remain outstanding.
            if (currentIndex == 256) {
                if (connectList.isEmpty())
                    endScan(1, "");
            } else {
                currentAddress = String.format("%s%d", addressMask, currentIndex);
                SdmHandler.gLogger.putt("ScannerIP. nextConnectLlrp. scanConnect: %s\n", currentAddress);
                connectList.add(currentAddress);
                params.address = currentAddress;
                // each probe gets its own copy: the reader it creates keeps the params it is given
                listener.scanConnect(params.copy());
                procCount++;
                // The recursion fills up to four slots at once; after that, each failure lowers
                // procCount by one and calls back here for a single replacement.
                if(procCount < 4)
                    connectNext();
            }
        }
    }

    void endScan(int res, String strHopName){
        SdmHandler.gLogger.putt("ScannerIP.endScanLlrp. cmd:%d  addr: %s\n", res, strHopName);
        scanning = false;
        listener.scanFinished(res, strHopName);
    }

}
