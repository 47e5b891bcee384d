/*
 * Writes log text either to a file it owns or, when an iLogger delegate is set, to the delegate's
 * write_log. Each put and putt method turns its argument into a string and passes it to write.
 * Before writing, write checks the size: once the file passes the limit, it is deleted and
 * reopened. Most public methods are synchronized on the logger, so writes and file swaps from
 * different threads don't interleave. While a delegate is set, open and close do nothing.
 */
package com.garrobex.loggerlib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.IllegalFormatException;

public class Logger {

  private OutputStreamWriter fileStream;
  private FileOutputStream file;

  public static final long FILE_NO_LIMIT = 0;
  public static final long DEFAULT_LIMIT = 1024L * 4;
  public static final boolean DEFAULT_LOGGING = true;

  /**
   * Size limit in bytes. The default is DEFAULT_LIMIT kilobytes, 4096 × 1024 = 4,194,304, and
   * FILE_NO_LIMIT (0) turns the check off.
   */
  private long m_lFileLength = DEFAULT_LIMIT * 1024L;
  private String m_sFileName = "";

  /**
   * When set, this delegate takes all output, and the file methods are skipped.
   */
  iLogger pLogger = null;

  public void setiLogger(iLogger pLog){
    this.pLogger = pLog;
  }

  /**
   * The flag is passed to FileOutputStream as its append flag: true keeps the existing text and
   * false truncates the file. A failure to open is printed and gives false.
   */
  public synchronized boolean open(String filename, boolean logEnable){
    if(pLogger == null) {
      m_sFileName = filename;
      try {
        file = new FileOutputStream(filename, logEnable);
        fileStream = new OutputStreamWriter(file);
        putt("Log opened. Max size: %d bytes\n", this.m_lFileLength);
      } catch (IOException e) {
        e.printStackTrace();
      }

      if (this.fileStream != null)
        return true;
    }

    return false;
  }

  public String getFilename(){
    return m_sFileName;
  }

  /**
   * Reads the size from the stream's channel. Returns 0 when no file is open or the read fails.
   */
  protected synchronized long getFileSize(){
    try {
      if(file != null) {
        FileChannel channel = file.getChannel();
        if (channel != null) {
          return channel.size();
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    return 0;
  }

  public synchronized void close() {
    if(pLogger == null) {
      if (this.fileStream != null) {
        try {
          // The writer is flushed before the stream beneath it. Nulling both afterwards makes
          // isOpened false and turns later puts into no-ops.
          fileStream.flush();
          fileStream.close();
          file.flush();
          file.close();
          fileStream = null;
          file = null;
        } catch (IOException e) {
          e.printStackTrace();
        } catch (NullPointerException e) {
          e.printStackTrace();
        }
      }
    }
  }

  protected synchronized boolean reopen(boolean append){
      this.clear();
      return this.open(m_sFileName, append);
  }

  /**
   * Acts only on an open file: it closes the file, deletes it and, if the delete worked, reopens
   * the same name, which now starts empty. The result is logged, and the return value tells
   * whether the delete succeeded.
   */
  public synchronized boolean clear(){
    boolean cleaned = false;
    String report;

    if (isOpened()) {
      close();
      File fl = new File(m_sFileName);
      cleaned = fl.delete();

      if (cleaned) {
        reopen(true);
        report = "Log removed successfully.";
      }
      else {
        report = "Couldn't remove log.";
      }
      putt("%s\n", report);
      putt("=== Start new log ===\n");
    }

    return cleaned;
  }

  public synchronized boolean isOpened(){
    boolean opened;

    if (this.file == null)
      opened = false;
    else {
      opened = this.file.getChannel().isOpen();
    }

    return opened;
  }

  /**
   * Takes kilobytes, so 512 gives 524,288 bytes. The message is logged under the old limit.
   */
  public synchronized void setFileLengthLimit(long limit_kb){
    putt("Log.setFileLengthLimit: %d KB\n", limit_kb);

    this.m_lFileLength = limit_kb * 1024;
  }

  public synchronized void put(char c){
    // Returns early only when there is neither a delegate nor an open file, so write always has a
    // target.
    if(pLogger == null && this.fileStream == null) {
      return;
    }

    write(String.valueOf(c));
  }

  public synchronized void put(char[] a){
    if(pLogger == null && this.fileStream == null) {
      return;
    }

    if(a == null)
      return;

    write(String.valueOf(a));
  }

  public synchronized void put(String e){
    if(pLogger == null && this.fileStream == null) {
      return;
    }

    if (e==null)
      e = "--null--";

    write(e);
  }

  public synchronized void put(byte[] e){

    if(pLogger == null && this.fileStream == null) {
      return;
    }

    if (e==null)
      return;

    int i;
    String str="";

    for(i=0; i < e.length; i++){
      // Bytes 0..127 count as defined characters and are written as text, control bytes included.
      // Negative bytes (0x80–0xFF) print as hex, so 0x41 gives "A" and 0xC3 gives "[C3]".
      if (Character.isDefined(e[i])){
        str += (char)e[i];
      } else {
        str += String.format("[%02X]",e[i]);
      }
    }
    write(String.format("%s\n",str));
  }

  public synchronized void putHex(byte[] a){

    if(pLogger == null && this.fileStream == null) {
      return;
    }

    if (a==null)
      return;

    String str="";

    for(int i=0; i<a.length; i++){
      str += String.format("[%02X]",a[i]);
    }

    write(String.format("%s\n",str));
  }

  public synchronized void putHex(byte[] a, int len){

    if(pLogger == null && this.fileStream == null) {
      return;
    }

    if (a==null)
      return;

    // A len of -1 means the whole array, and any larger len is cut to the array length.
    if(len == -1)
      len = a.length;

    if (len > a.length)
      len = a.length;

    String str="";

    for(int i=0; i<len; i++){
      try {
        // Printable bytes are written as text and control bytes as hex: 0x41 gives "A" and 0x0A
        // gives "[0A]". A byte of 0x80 or more is negative, so %c rejects it and the catch prints
        // it as hex.
        if (Character.isLetterOrDigit(a[i])||!Character.isISOControl(a[i])) {

          str += String.format("%c", a[i]);
        } else {
          str += String.format("[%02X]", a[i]);
        }
      } catch (IllegalFormatException e) {

        str += String.format("[%02X]", a[i]);
      }
    }
    write(String.format("%s\n",str));
  }

  public synchronized void putHex2D(byte[] a, int row_width){

    if(pLogger == null && this.fileStream == null) {
      return;
    }

    String res = "";
    int i = 0;

    for(i=0; i<a.length; i++){
      try {
        res += String.format("%02X ", a[i]);

      } catch (IllegalFormatException e) {

        res += String.format("%02X ", a[i]);
      }

      // Starts a new line after every row_width bytes: a width of 4 with 6 bytes gives "00 01 02
      // 03 " and then "04 05 ".
      if ((i+1)%row_width==0)
        res += "\n";
    }
    write(String.format("%s\n",res));
  }

  public synchronized void putHex(char[] a){
    if(pLogger == null && this.fileStream == null) {
      return;
    }

    String str="";

    for(int i=0; i<a.length; i++){
      // Other chars print their code in at least two hex digits, so a space gives "[20]" and '€'
      // gives "[20AC]".
      if (Character.isLetterOrDigit(a[i]))
        str += String.format("%c",a[i]);
      else
        str += String.format("[%02X]",(int)a[i]);
    }

    write(String.format("%s\n",str));

  }

  public synchronized void putt(char[] a){
    if(pLogger == null && this.fileStream == null) {
      return;
    }

    Calendar calendar = Calendar.getInstance();
    // The prefix is the ISO date, the time with milliseconds and the current thread's id.
    String   datetime = String.format("%tF %tT.%tL [%d]: ", calendar, calendar, calendar, Thread.currentThread().getId());

    write(datetime+String.valueOf(a));
  }

  public synchronized void putt(String e){
    if(pLogger == null && this.fileStream == null) {
      return;
    }

    if (e==null)
      e = "--null--";

    Calendar calendar = Calendar.getInstance();
    String   datetime = String.format("%tF %tT.%tL [%d]: ", calendar, calendar, calendar, Thread.currentThread().getId());

    write(datetime+e);
  }

  public synchronized void putt(String e, Object... args){
    if(pLogger == null && this.fileStream == null) {
      return;
    }

    Calendar   calendar = Calendar.getInstance();
    if (e==null)
      e = "--null--";
    String     datetime = String.format("%tF %tT.%tL [%d]: ", calendar, calendar, calendar, Thread.currentThread().getId());

    // e serves as the format string for args.
    write(datetime + (String.format(e, args)));
  }

  void write(String sText){

    // Goes to the file only when there is no delegate and the stream is open; otherwise the
    // delegate gets the text as bytes in the platform default charset.
    if(pLogger == null && this.fileStream != null) {
      try {
        // Start a fresh log once the size limit is exceeded
        if (getFileSize() > m_lFileLength && m_lFileLength != FILE_NO_LIMIT) {
          reopen(true);
        }

        fileStream.write(sText, 0, sText.length());
        // Flushes after each message, so the text reaches the file even if close is never called.
        fileStream.flush();
        file.flush();

      } catch (IOException e) {
        e.printStackTrace();
      } catch (NullPointerException e) {
        e.printStackTrace();
      }
    }
    else{
      pLogger.write_log(sText.getBytes());
    }
  }
}
