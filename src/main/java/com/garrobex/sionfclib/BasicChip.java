/*
 * Abstract base for chip handlers. It keeps loaded keys in numbered slots and maps blocks and
 * sectors to those slots, tracks per-sector authentication, cuts a data buffer into block-sized
 * chunks, and drives numbered commands. The write and read helpers prepare the tag and then call
 * sendCommand, which has an empty body in this class. processNext feeds the task queue into the
 * abstract handleResult and then moves on to the job's queue. finishJob stops the task and reports
 * the result to the listener. The static logger is shared by every instance and by AESCrypt.
 */
package com.garrobex.sionfclib;

import com.garrobex.loggerlib.Logger;

import java.util.Arrays;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Stack;

public abstract class BasicChip implements BasicTagInterface, SetParamInterface, TaskInteface {

    /**
     * Static, so setLogger replaces the logger for every instance and for AESCrypt.
     */
    public static Logger logger=new Logger();
    protected BasicChipInterface chipListener;
    public BasicTask task;
    public Job job;
    public BasicTag tag = null;

    /**
     * Source buffer for nextChunk and hasMoreData. position is the offset of the next unread byte
     * and must be reset whenever data changes.
     */
    protected byte[] data;
    protected int position;
    protected int counter = 0;
    protected int currentKeySlot = 0;
    /**
     * resetDefaultKeys pushes the keys so that pops return defaultKeyA, then defaultKeyB, then
     * emptyBytes, and then null.
     */
    protected Stack<byte[]> defaultKeys = new Stack<>();
    /**
     * Maps a slot number to a key. blockKeys and sectorKeys map a block or sector to a slot, and
     * sectorAuthenticated marks sectors already authenticated.
     */
    protected HashMap<Integer, byte[]> keys = new HashMap<> ();
    protected HashMap<Integer, Integer> blockKeys = new HashMap<> ();
    protected HashMap<Integer, Integer> sectorKeys = new HashMap<> ();
    protected HashMap<Integer, Boolean> sectorAuthenticated = new HashMap<> ();
    /**
     * Slot used by getKeyNumber when no block or sector mapping applies. It is set by loadKey when
     * bDefault is true.
     */
    protected int defaultKeyNum=0;

    public BasicChip(BasicChipInterface chipListener){
        resetDefaultKeys();
        this.chipListener=chipListener;
        logger.putt("BasicChip object created END\n");
    }

    public void setLogger(Logger logger) {
        BasicChip.logger = logger;
        BasicChip.logger.putt("BasicChip:setLogger\n");
    }

    public byte[] wrapCommand(byte cmd[]){
        return null;
    }

    /**
     * Stores a clone, so later changes to the caller's array do not affect the slot. The slot also
     * becomes currentKeySlot even when it is not the default.
     */
    public void loadKey(int iKeyNum, byte[] key, boolean bDefault) {
        logger.putt("BasicChip.loadKey to slot %d default: %B\n",iKeyNum,bDefault);
        logger.putHex(key);
        keys.put(iKeyNum, key.clone());
        if (bDefault) defaultKeyNum = iKeyNum;
        currentKeySlot = iKeyNum;
    }

    public void setKeyForSector(int iSectorNum, int iKeyNum) {
        logger.putt("BasicChip.setKeyForSector sector %d to keynum %d\n", iSectorNum, iKeyNum);
        sectorKeys.put(iSectorNum, iKeyNum);
    }

    //assuming different keys for each sector
    public boolean isAuthenticationRequired(int iBlockNum) {
        // The sector is the block number divided by getInitialBlock. With 4: block 9 is in sector
        // 2. When that sector is not yet marked authenticated and block 9 has no key mapping, 9 %
        // 4 is 1 and 9 is not below 4, so the method returns false, while block 8 would return
        // true. Tags that do not need authentication always return false.
        if (tag.needsAuthentication()) {
            Boolean isAuthenticated = sectorAuthenticated.get(iBlockNum / tag.getInitialBlock());
            if (isAuthenticated != null && isAuthenticated) {
                logger.putt("BasicChip.isAuthenticationRequired sector is authenticated No need to auth again\n");
                return false;
            }
            if (blockKeys.containsKey(iBlockNum)) {
                logger.putt("BasicChip.isAuthenticationRequired m_BlockMap contains key\n");
                return true;
            }
            // first block of a sector or one of the first four blocks
            if ((iBlockNum % tag.getInitialBlock() == 0) || (iBlockNum < 4)) {
                logger.putt("BasicChip.isAuthenticationRequired m_BlockMap contains key\n");
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the block mapping first, then the sector mapping, and the sector mapping only for a
     * sector's first block. With getInitialBlock 4 and sector 2 mapped to slot 1, block 8 gives
     * slot 1, but block 9 falls back to defaultKeyNum.
     */
    public int getKeyNumber(int iBlockNum) {
        Integer temp = blockKeys.get(iBlockNum);
        if (temp != null) return temp;
        if ((iBlockNum % tag.getInitialBlock() == 0) ) {
            temp = sectorKeys.get(iBlockNum / tag.getInitialBlock());
            if (temp != null) {
                return temp;
            }
        }
        return defaultKeyNum;
    }

    public static String describeResponse(int iStatus){
        return PCSCResponse.describeStatus(iStatus);
    }

    @Override
    public void setBlockCount(int n){

    }
    public void sendCommand(int n) {

    }

    @Override
    public void setBlockRange(int from, int to){
        // Stores `to` as the key slot for sector `from`.
        setKeyForSector(from,to);
    }

    @Override
    public void onTagRemoved(){
        // Clears only the per-tag mappings. Loaded keys and defaultKeyNum stay in place.
        this.blockKeys.clear();
        this.sectorKeys.clear();
        this.sectorAuthenticated.clear();
    }

    @Override
    public void showMessage(String strText){
        chipListener.showMessage(strText);
    }

    @Override
    public int getTagType(){
        // task must be set before this call.
        return this.task.getTaskId();
    }

    public BasicTag getTag(){
        return tag;
    }

    /**
     * An empty slot falls back to BasicTag.defaultKeyA.
     */
    protected byte[] getKey(int iKeyNum) {
        byte[] resultKey=keys.get(iKeyNum);
        if (resultKey==null) resultKey=BasicTag.defaultKeyA;
        return resultKey;
    }

    /**
     * Each call returns a new array of getBlockSize bytes, or null once position reaches the end.
     * With a block size of 16 and 40 bytes of data, the calls return bytes 0–15, then 16–31, then
     * 32–39 followed by zeros, then null. Because the comparison is strict, a chunk that ends
     * exactly at the end of the data also takes the else branch, which copies the same bytes.
     */
    protected byte[] nextChunk(){
        byte[] result=null;
        if(position>=this.data.length) return result;
        int iBlockSize=tag.getBlockSize();
        result = new byte[iBlockSize];
        if ((position+iBlockSize) < data.length){
            System.arraycopy(data,position,result,0,iBlockSize);
            position+=iBlockSize;
        }
        else {
            System.arraycopy(data, position, result, 0, data.length - position);
            int iCount = (iBlockSize - data.length - position - 1);
            for(int i=0;i<iCount;i++){
                // filling unused bytes with zeros
                result[iBlockSize-1-i]=(byte)0;
            }
            position = data.length; // to finish writing session
        }
        return result;
    }

    protected boolean hasMoreData(){
        return (position<data.length)? true : false;
    }

    /**
     * Returns null on an empty stack instead of throwing.
     */
    public byte[] popDefaultKey() {
        byte[] result = null;
        try {
            result=defaultKeys.pop();
        } catch (EmptyStackException e){
            //do nothing
        }
        return(result);
    }

    public void resetDefaultKeys() {
        logger.putt("BasicChip.resetDefaultKeysStack\n");
        defaultKeys.clear();
        defaultKeys.push(BasicTag.emptyBytes);
        defaultKeys.push(BasicTag.defaultKeyB);
        defaultKeys.push(BasicTag.defaultKeyA);
    }

    /**
     * Loads defaultKeyA, the top of the fresh stack, as a non-default key. List.indexOf compares
     * arrays by reference, so the slot is its index only when keyTable holds that same array
     * object, and -1 otherwise.
     */
    public void loadDefaultKeys() {
        logger.putt("BasicChip.loadDefaultKeys\n");
        // warning! we use keyNumInSlot = keyTypeInModule at the moment
        resetDefaultKeys();
        byte[] nextKey;
        nextKey = popDefaultKey();
        if (nextKey != null) {
            loadKey(Arrays.asList(BasicTag.keyTable).indexOf(nextKey), nextKey, false);
        }
    }

    public void sendCommand108(){
        sendCommand(108);
    }

    public void sendCommand109(){
        sendCommand(109);
    }

    public void sendCommand110(){
        sendCommand(110);
    }

    public void sendCommand106(){
        sendCommand(106);
    }

    /**
     * The tag receives the data before command 130 is sent, so the command finds it already
     * staged.
     */
    public void writeBlock (int blockNumber, byte[] data) {
        this.tag.writeNdefMessage(blockNumber, data);
        sendCommand(130);
    }

    public void writeBlockEx (int blockNumber, byte[] data, boolean isLong) {
        this.tag.writeNdefMessage(blockNumber, data);
        // Sends 131 when isLong is true and 130 otherwise, the same command writeBlock uses.
        if (isLong) {
            sendCommand(131);
        } else {
            sendCommand(130);
        }
    }

    public void writeText(int blockNumber, String data){
        this.tag.writeUserData(blockNumber, data);
        sendCommand(129);
    }

    public void sendCommand111(){
        sendCommand(111);
    }

    public void sendCommand103(){
        // The tag is prepared before the command is sent. sendCommand102 follows the same order by
        // calling readUserData first.
        this.tag.setNdefReadParameters();
        sendCommand(103);
    }

    public void sendCommand102(int iBlocksNumber) {
        this.tag.readUserData(iBlocksNumber);
        sendCommand(102);
    }

    /**
     * The task is stopped only when both task and job exist, and the job is ended and reported only
     * when one is assigned.
     */
    protected void finishJob(int result){
        if ((this.task != null) && (this.job != null)) {
            this.task.stop();
        }
        if (this.job != null) {
            this.job.endJob();
            this.chipListener.jobDone(this.job.getJobId(),result);
        }
    }

    public boolean processNext() {
        // A value of zero or more from the task goes to handleResult. A negative value means the
        // task queue is empty. In that case, if the job is active, its next value stops the task
        // and is passed to setBlockCount. job must be set once the task queue is empty. Returns
        // false when neither queue gives a value.
        int next = this.task.dequeue();
        if (next>=0){
            this.handleResult(next);
            return true;
        }
        else {
            if (this.job.isJobActive()){
                next=this.job.dequeue();
                if (next>=0){
                    this.task.stop();
                    this.setBlockCount(next);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Called by processNext with each value dequeued from the task.
     */
    abstract protected void handleResult(int result);
}
