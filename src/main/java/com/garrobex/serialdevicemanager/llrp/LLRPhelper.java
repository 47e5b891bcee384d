/*
 * Connects LLRP readers to a SioLlrpInterface callback object. connect creates an LLRPReader for
 * each address and starts a background task that opens the reader, then holds the connection until
 * disconnect cancels it. Readers report events by posting what=157 messages through the static
 * handlerLLRP, whose arg1 picks the callback. Each event is re-posted to the main looper before it
 * reaches interf, and tag lists are first filtered by each reader's antenna and RSSI settings. A
 * ScannerIP can probe an address range through the iScannerIP callbacks and claims connect results
 * while it runs. An address containing "test" instead starts a timer that plays back fake states
 * and tags.
 */
package com.garrobex.serialdevicemanager.llrp;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.utilssio.SearchableList;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LLRPhelper implements iScannerIP {
    /**
     * Static and built again by each new instance, so events go to the latest instance's interf.
     */
    public static Handler handlerLLRP;
    public SioLlrpInterface interf;
    ScannerIP scanIP;
    /**
     * Readers, looked up by address string. connect adds an entry and only a successful disconnect
     * removes one, so a reader whose connection failed stays here and is reused with its first
     * LlrpParams.
     */
    SearchableList<LLRPReader> mReaders;
    /**
     * Background connection tasks; while an entry exists for an address, connect refuses that
     * address with 2.
     */
    SearchableList<AsyncCallWS> tasks;
    Timer myTimer_check;
    TimerTask task_timer_check;
    /**
     * Address that switched on test mode; disconnect and scanDisconnect compare against it, and
     * every fake event carries it.
     */
    String AddressTest = "";
    boolean bTestMode = false;
    boolean bScanLLRPMode = false;
    /**
     * Bound to the constructing thread's looper; the test timer posts each tick through it, so the
     * fake events run on that thread instead of the Timer thread.
     */
    final Handler handler = new Handler();
    boolean bFirstTimerRun = true;

    public LLRPhelper(SioLlrpInterface inter){
        try {
            interf = inter;
        } catch( ClassCastException e) {
            throw new ClassCastException(inter.toString() + " must implement MessageLLRP");
        }

        mReaders = new SearchableList<>();
        tasks = new SearchableList<>();

        // The handler is bound to the looper of the thread that builds the instance, so that
        // thread needs a looper.
        handlerLLRP = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    // Only what 157, the code SendMessLLRP and SendTestConnect use, is handled;
                    // arg1 holds the phase that selects the branch.
                    if(msg.what == 157)
                        switch (msg.arg1) {
                            // A tag list: tags from disabled antennas, or below their antenna's
                            // RSSI threshold, are removed before the copy is delivered.
                            case 11: {
                                final ArrayList<TagData> tags = checkThAnt((ArrayList<TagData>) msg.obj);
                                if(interf != null) {
                                    Handler mHandler = new Handler(Looper.getMainLooper());
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            interf.onTagDataList(tags);
                                        }
                                    });
                                }
                            }
                            break;
                            case 14: {
                                if(interf != null) {
                                    final LocationData locate = (LocationData) msg.obj;
                                    Handler mHandler = new Handler(Looper.getMainLooper());
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            interf.onLocation(locate);
                                        }
                                    });
                                }
                            }
                            break;
                            case 15: {
                                if(interf != null) {
                                    final DirectionData direction =  (DirectionData)  msg.obj;
                                    Handler mHandler = new Handler(Looper.getMainLooper());
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            interf.onDirection(direction);
                                        }
                                    });
                                }
                            }
                            break;
                            case 12: {
                                if(interf != null) {
                                    final LlrpTextMessage text = (LlrpTextMessage) msg.obj;
                                    // the message is recycled once handleMessage returns
                                    final int errCode = msg.arg1;
                                    Handler mHandler = new Handler(Looper.getMainLooper());
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            interf.onError(text.address, errCode, text.message);
                                        }
                                    });
                                }
                            }
                            break;
                            // Any other phase is a reader state, and the phase itself is passed on
                            // as the state code, for example 3 from SendTestConnect.
                            default:
                                if(interf != null) {
                                    final LlrpTextMessage text = (LlrpTextMessage) msg.obj;
                                    final int res = msg.arg1;
                                    boolean bSend = false;
                                    // While a scanner exists it sees each state first, and it
                                    // returns true when it treats the event as belonging to its
                                    // scan.
                                    if(scanIP != null)
                                        bSend = scanIP.setConnectResult(text.address, res);
                                    // States 1 and 2 claimed by the scanner are swallowed. State 3
                                    // during a scan ends the scan and returns false, so that
                                    // connect is still reported.
                                    if(bSend && (res == 1 || res == 2))
                                        break;
                                    Handler mHandler = new Handler(Looper.getMainLooper());
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            interf.onReaderState(text.address, res, text.message);
                                        }
                                    });
                                }
                                break;
                        }
                }
            };
    }

    /**
     * Returns 0 once the test timer or the background task is started, and 2 when a task already
     * exists for the address; the actual outcome arrives later as reader states.
     */
    public int connect(LlrpParams newPar) {
        SdmHandler.gLogger.putt("LLRPhelper:OpenLLRP:%s\n", newPar.address);
        // Any address containing "test" skips the reader entirely; with delay 3 the first fake
        // tick comes 300 ms later.
        if(newPar.address.contains("test")) {
            AddressTest = newPar.address;
            bTestMode = true;
            doTimerTask_check(3);
            return 0;
        }

        AsyncCallWS task = tasks.get(newPar.address);
        if (task != null) {
            SdmHandler.gLogger.putt("LLRPhelper:OpenLLRP:%s ERROR_READER_ALREADY_CONNECTED\n", newPar.address);
            return 2;
        }

        // An existing reader is kept as it is, so for an address that already has one the new
        // params are ignored.
        LLRPReader reader = mReaders.get(newPar.address);
        if (reader == null)
            mReaders.add(new LLRPReader(handlerLLRP, newPar));

        AsyncCallWS ws = new AsyncCallWS(newPar.address);
        tasks.add(ws);
        SdmHandler.gLogger.putt("LLRPhelper:OpenLLRP:%s. executeOnExecutor()\n", newPar.address);
        // The thread pool executor lets tasks for several addresses run at once, and each task
        // holds its worker until it is cancelled.
        ws.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, newPar.address);

        return 0;
    }

    /**
     * Returns 0 after cancelling the task and dropping both entries, or 1 when the address has no
     * reader or no task.
     */
    public int disconnect(String address) {
        SdmHandler.gLogger.putt("LLRPhelper:disconnect:%s\n", address);
        // In test mode a disconnect of the test address stops the timer, leaves test mode and returns 0.
        if(bTestMode && AddressTest.equals(address)){
            stopTask_check();
            bTestMode = false;
            return 0;
        }
        LLRPReader llrp = mReaders.get(address);
        if (llrp != null) {
            AsyncCallWS ws = tasks.get(address);
            SdmHandler.gLogger.putt("LLRPhelper:CloseLLRP:%s\n", address);
            if (ws != null) {
                // cancel(false) only sets the flag. The background loop checks it every 10 ms and
                // then looks the reader up in mReaders to close it, so the pause comes before the
                // reader is removed.
                ws.cancel(false);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                tasks.remove(ws);
                mReaders.remove(llrp);
                return 0;
            }
        }
        return 1;
    }

    public void deinit() {
        SdmHandler.gLogger.putt("LLRPhelper:deinit\n");
        // Walks backwards so entries removed by disconnect do not cause readers to be skipped.
        for (int i = mReaders.size() - 1; i >= 0; i--)
            disconnect(mReaders.get(i).toString());
        stopSearchReader();
    }

    /**
     * Walks from the end so a removal does not shift elements still to be visited; the input list
     * is changed in place and a shallow clone is returned.
     */
    private ArrayList<TagData> checkThAnt(ArrayList<TagData> listTags) {
        for (int i = listTags.size() - 1; i > -1; i--) {
            TagData taData = listTags.get(i);
            LLRPReader llrp = mReaders.get(taData.address);
            int numant = taData.antenna - 1;
            // Antennas 1 to 32 are checked at indexes 0 to 31 of the arrays in LlrpParams; tags
            // from unknown readers pass through.
            if ((llrp != null) && (numant < 32)) {
                // With LlrpParams defaults (all enabled, threshold -100), a tag at -60 on antenna
                // 2 is kept and one at -105 is removed.
                if (!llrp.params.antennaEnabled[numant])
                    listTags.remove(taData);
                else if (llrp.params.rssiThresholds[numant] > taData.rssi)
                    listTags.remove(taData);
            }
        }
        return (ArrayList<TagData>) listTags.clone();
    }

    /**
     * Hands the change to the reader for the address and returns its result, or 1 when none is
     * known; enableAntenna follows the same rule.
     */
    public int thresholdRSSI(String strHopAddress, int numAnt, int iValRssi) {
        SdmHandler.gLogger.putt("LLRPhelper:ThresholdRSSI: Address:%s numAnt:%d ValueRSSI:%d\n", strHopAddress, numAnt, iValRssi);
        LLRPReader llrp = mReaders.get(strHopAddress);
        if (llrp != null)
            return llrp.setThresholdRssi(numAnt, iValRssi);
        return 1;
    }

    public int enableAntenna(String strHopAddress, int numAnt, boolean bEnable) {
        SdmHandler.gLogger.putt("LLRPhelper:enableAntenna: Address:%s numAnt:%d enable:%B\n", strHopAddress, numAnt, bEnable);
        LLRPReader llrp = mReaders.get(strHopAddress);
        if (llrp != null)
            return llrp.enableAntenna(numAnt, bEnable);
        return 1;
    }

    /**
     * Same pattern, but an unknown address gives 3.
     */
    public int setOctaneParams(String strHopAddress, LlrpOctaneParams params) {
        SdmHandler.gLogger.putt("LLRPhelper:setLLRPReaderParams: Address:%s\n", strHopAddress);
        LLRPReader llrp = mReaders.get(strHopAddress);
        if (llrp != null)
            return llrp.reconfigure(params);
        return 3;
    }

    /**
     * One per connected address; disconnect cancels it, which ends it through onCancelled rather
     * than onPostExecute.
     */
    private class AsyncCallWS extends AsyncTask<String, Void, Integer> {
        public String readerAddress = "";

        AsyncCallWS(String addrr) {
            super();
            readerAddress = addrr;
        }

        @Override
        public String toString() {
            return readerAddress;
        }

        @Override
        protected Integer doInBackground(String... params) {
            return connectInBackground(params);
        }

        /**
         * When the reader's connect result is not 0, the reader is closed and that code is
         * returned. On 0, or after an exception, the task stays in the loop until it is cancelled.
         */
        protected Integer connectInBackground(String... params) {
            try {
                int res = run_llrp(params[0]);
                if (res != 0) {
                    LLRPReader readerLLRP = mReaders.get(params[0]);
                    if (readerLLRP != null)
                        readerLLRP.disconnect();
                    return res;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            while (true) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (this.isCancelled())
                    break;
            }
            // Reached only after cancellation; the reader is closed if it is still in mReaders.
            LLRPReader readerLLRP = mReaders.get(params[0]);
            if (readerLLRP != null)
                readerLLRP.disconnect();
            return 0;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(final Integer result) {
            handleResult(result);
        }

        /**
         * Maps the result to a state: 0 reports closed, and any code other than 1, including -1
         * from run_llrp for a missing reader, reports state 1. Every nonzero result also removes
         * the task entry.
         */
        protected void handleResult(final Integer result) {
            // can use UI thread here
            super.onPostExecute(result);
            if(interf != null) {
                        if (result == 0)
                           interf.onReaderState(readerAddress, 0, "Connection Closed");
                        else {
                            if (result != 1) {
                                interf.onReaderState(readerAddress, 1, "Connection failed");
                            }
                            // Removal here goes by the address string, while disconnect removes by
                            // the task object.
                            tasks.remove(readerAddress);
                        }
            }
        }

        /**
         * AsyncTask calls this after disconnect cancels the task, so a normal close is reported
         * from here.
         */
        @Override
        protected void onCancelled() {
            // can use UI thread here
            super.onCancelled();
            SdmHandler.gLogger.putt("LLRPhelper:onCancelled: %s\n", readerAddress);
                    if(interf != null)
                        interf.onReaderState(readerAddress, 0, "Connection Closed");

        }

        @Override
        protected void onProgressUpdate(final Void... values) {
            handleProgress(values);
        }

        protected void handleProgress(final Void... values) {
            // can use UI thread here
        }
    }

    /**
     * Returns -1 when no reader exists for the address; otherwise it returns the reader's connect
     * result, and connectInBackground treats 0 as connected.
     */
    private int run_llrp(String mInIP) {
        SdmHandler.gLogger.putt("LLRPhelper:run_llrp [%s]\n", mInIP);
        int res = -1;
        LLRPReader re = mReaders.get(mInIP);
        if (re != null)
            res = re.connect();
        SdmHandler.gLogger.putt("LLRPhelper:run_llrp. Result: %d\n", res);
        return res;
    }


    /**
     * Each call replaces scanIP with a scanner that holds its own copy of newPar; returns 0 when
     * the scan started, or 3 for a mask that checkAddress rejects.
     */
    public int startSearchReader(String mask, LlrpParams newPar) {
        SdmHandler.gLogger.putt("LLRPhelper:startSearchReader: mask_address:%s\n", mask);
        scanIP =  new ScannerIP(this, newPar);
        int res = scanIP.startScan(mask);
        if(res == 0)
            bScanLLRPMode = true;
        return res;
    }

    /**
     * stopScan reports scanFinished with 3 even when no scan is running, so deinit produces a
     * finished event whenever a scanner was ever created.
     */
    public void stopSearchReader(){
        SdmHandler.gLogger.putt("LLRPhelper:stopSearchReader\n");
        if(scanIP != null)
            scanIP.stopScan();
    }

    /**
     * True only between a successful startSearchReader and the scanner's scanFinished callback.
     */
    public boolean isSearchingReader(){
        boolean bres = (scanIP != null) && bScanLLRPMode;
        SdmHandler.gLogger.putt("LLRPhelper:isSearchingReader: %B\n", bres);
        return bres;
    }

    /**
     * phase goes to arg1 and picks the branch in handlerLLRP, arg goes to arg2, and the message
     * reaches whichever instance built handlerLLRP last.
     */
    public static void SendMessLLRP(int phase, int arg, Object obj){
        Message msg = Message.obtain(handlerLLRP, 157);
        msg.arg1 = phase;
        msg.arg2 = arg;
        msg.obj = obj;
        handlerLLRP.sendMessage(msg);
    }

    /**
     * Wraps the address and text in an LlrpTextMessage, the type that the error and state branches
     * cast msg.obj to.
     */
    public static void SendMessLLRPstr(String AddressReader, int phase, int arg, String str){
        LlrpTextMessage obj = new LlrpTextMessage(AddressReader, str);
        SendMessLLRP(phase, arg, obj);
    }

    @Override
    public void scanProgress(int cur_addr, int end_addr) {
        interf.scanProgress(cur_addr, end_addr);
    }

    @Override
    public void scanConnect(LlrpParams newPar) {
        connect(newPar);
    }

    /**
     * The scanner never disconnects the test address, so a scan cannot end test mode.
     */
    @Override
    public void scanDisconnect(String address) {
        if(!address.equals(AddressTest))
            disconnect(address);
    }

    /**
     * The flag is cleared before interf is told, so isSearchingReader already returns false inside
     * the callback.
     */
    @Override
    public void scanFinished(int resp, String addr) {
        bScanLLRPMode = false;
        interf.scanFinished(resp, addr);
    }

    /**
     * The timer first fires after delay * 100 ms and then every 3000 ms; each tick posts its work
     * to handler.
     */
    public void doTimerTask_check(int delay){
        SdmHandler.gLogger.putt("LLRPhelper:doTimerTask_check.delay: %d\n", delay);
        bFirstTimerRun = true;
        myTimer_check = new Timer();
        task_timer_check = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The first tick plays a connect sequence: state 3 twice (once directly,
                        // once through handlerLLRP via SendTestConnect), four state 5 steps
                        // between 100 and 1900 ms, then state 6 at 2500 ms, which clears the flag
                        // before the next tick at 3000 ms.
                        if (bFirstTimerRun) {
                            interf.onReaderState(AddressTest, 3, "");
                            SendTestConnect();

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    interf.onReaderState(AddressTest, 5, "BUILDING ROSPEC");
                                }
                            }, 100);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    interf.onReaderState(AddressTest, 5, "ADD_ROSPEC");
                                }
                            }, 700);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    interf.onReaderState(AddressTest, 5, "ENABLE_ROSPEC");
                                }
                            }, 1200);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    interf.onReaderState(AddressTest, 5, "START_ROSPEC");
                                }
                            }, 1900);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    SdmHandler.gLogger.putt("LLRPhelper:doTimerTask_check.STATE_CONFIGURED\n");
                                    interf.onReaderState(AddressTest, 6, "");
                                    bFirstTimerRun = false;
                                }
                            }, 2500);
                        }

                        // On the first tick the flag is still set because the delayed posts have
                        // not run yet, so tags start on the second tick. Each later tick sends
                        // four fixed tags straight to interf without checkThAnt.
                        if(!bFirstTimerRun){
                            ArrayList<TagData> tags = new ArrayList<>();
                            tags.add(new TagData(AddressTest, "111", "", 1, -1));
                            tags.add(new TagData(AddressTest, "222", "", 2, -2));
                            tags.add(new TagData(AddressTest, "333", "", 3, -3));
                            tags.add(new TagData(AddressTest, "444", "", 4, -4));
                            interf.onTagDataList(tags);
                        }
                    }
                });
            }
        };
        try {
            // Any exception from schedule, such as IllegalArgumentException for a negative delay,
            // is swallowed and no ticks run.
            myTimer_check.schedule(task_timer_check, delay * 100, 3000);
        }catch(Exception e){
        }
    }

    /**
     * Reports state 0 and resets the flag, so a later doTimerTask_check starts again with the
     * connect sequence.
     */
    public void stopTask_check() {
        interf.onReaderState(AddressTest, 0, "");
        bFirstTimerRun = true;
        if(task_timer_check != null) {
            task_timer_check.cancel();
            task_timer_check = null;
        }
        if(myTimer_check != null) {
            myTimer_check.cancel();
            myTimer_check = null;
        }
    }

    /**
     * Sends a state 3 "Connected" event through handlerLLRP's default branch, so an active scanner
     * sees it as a connect result just as it would a real one.
     */
    private void SendTestConnect() {
        Message msg = Message.obtain(handlerLLRP, 157);
        LlrpTextMessage obj = new LlrpTextMessage(AddressTest, "Connected");
        msg.arg1 = 3;
        msg.arg2 = 0;
        msg.obj = obj;
        handlerLLRP.sendMessage(msg);
    }

}
