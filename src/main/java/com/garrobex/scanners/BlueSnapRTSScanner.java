/*
 * Drives the RTS line of a device through text commands sent in its command mode. startConfig
 * first reads the connection mode, and processCommandResponse acts on the mode byte that comes
 * back: remote command mode starts configSession, which sends the header command and queues the
 * echo and "get al" commands. Replies build up in m_strSavedData until processCmdModeResponse
 * finds a header line starting with "R" and counts as many data characters as the header declares.
 * The "get al" reply sets uaf0 and gpio3, and setRTSline refuses to act while either is still -1.
 * A pulse sends RTS enable and then uses a timer to send RTS disable once the pause has passed.
 */
package com.garrobex.scanners;

import java.util.Timer;
import java.util.TimerTask;
import org.apache.http.util.ByteArrayBuffer;

public class BlueSnapRTSScanner extends Scanner
{
  public final static String CHARACTERISTIC_TRUCONNECT_MODE_UUID   = "20b9794f-da1a-4d14-8014-a0fb9cefb2f7";

  public static final int STREAM_MODE = 1;
  public static final int LOCAL_COMMAND_MODE = 2;
  public static final int REMOTE_COMMAND_MODE = 3;

  public static final int CMD_RTS_ENABLE  = 1;
  public static final int CMD_RTS_DISABLE = 2;
  public static final int CMD_RTS_PULSE   = 3;

  protected static final int CMD_GET_ALL     = 4;

  protected static final int CMD_READ_MODE     = 5;
  protected static final int CMD_SET_CMD_MODE  = 6;
  protected static final int CMD_ENABLE_HEADER = 7;
  protected static final int CMD_ENABLE_ECHO   = 8;
  protected static final int CMD_GFU_3_STDIO   = 9;
  protected static final int CMD_GDI_3_OHI     = 10;
  protected static final int CMD_SAVE          = 11;
  
  //codes
  public static final int CODE_SUCCESS       = 0 ;
  public static final int CODE_FAIL          = 1 ;
  public static final int CODE_PARSE_ERROR   = 2 ;
  public static final int CODE_UNKNOWN_CMD   = 3 ;
  public static final int CODE_TOO_FEW_ARGS  = 4 ;
  public static final int CODE_TOO_MANY_ARGS = 5 ;
  public static final int CODE_UNKNOWN_VAR   = 6 ;
  public static final int CODE_INVALID_ARG   = 7 ;

  /**
   * Indexed directly by the CMD_ constants, so the order of rows must match their values; the rows
   * for 0, CMD_RTS_PULSE, CMD_READ_MODE and CMD_SET_CMD_MODE are empty.
   */
  private static final byte[][] CMD_DATA =
  {
      new byte[]{},
      // ‘g s e 3 0⤶’        Set gpio 3 to zero (RTS line)
      new byte[]{(byte)'g',(byte)'s',(byte)'e',(byte)' ',(byte)'3',(byte)' ',(byte)'0',(byte)'\r'},
      // ‘g s e 3 1⤶’        Set gpio 3 to one (RTS line)
      new byte[]{(byte)'g',(byte)'s',(byte)'e',(byte)' ',(byte)'3',(byte)' ',(byte)'1',(byte)'\r'},
      new byte[]{},
      new byte[]{(byte)'g',(byte)'e',(byte)'t',(byte)' ',(byte)'a',(byte)'l',(byte)'\r'},               //for get al
      new byte[]{},
      new byte[]{},
      //‘s e t ␣ s y ␣ c ␣ h ␣ 1.↵’ for header
      new byte[]{(byte)'s',(byte)'e',(byte)'t',(byte)' ',(byte)'s',(byte)'y',(byte)' ',(byte)'c',(byte)' ',(byte)'h',(byte)' ',(byte)'1',(byte)'\r'},
      //‘set sy c e 1.↵’ for echo
      new byte[]{(byte)'s',(byte)'e',(byte)'t',(byte)' ',(byte)'s',(byte)'y',(byte)' ',(byte)'c',(byte)' ',(byte)'e',(byte)' ',(byte)'1',(byte)'\r'},
      //gfu 3 stdio ↵" set gpio-3 as stdio
      new byte[]{(byte)'g',(byte)'f',(byte)'u',(byte)' ',(byte)'3',(byte)' ',(byte)'s',(byte)'t',(byte)'d',(byte)'i',(byte)'o',(byte)'\r'},
      //gdi 3 ohi ↵
      new byte[]{(byte)'g',(byte)'d',(byte)'i',(byte)' ',(byte)'3',(byte)' ',(byte)'o',(byte)'h',(byte)'i',(byte)'\r'},
      //"save↵"
      new byte[]{(byte)'s',(byte)'a',(byte)'v',(byte)'e',(byte)'\r'},};


  private final static String CODE_STRING[] = {"Success", "Command failed", "Parse error", "Unknown command",
                                           "Too few args", "Too many args", "Unknown variable or option", "Invalid argument"};

  TimerTask taskPulse = null;
  Timer 	timerPulse = null;
  /**
   * Positions of the required settings inside the "get al" reply, or -1 until that reply has been
   * read and contains them.
   */
  int uaf0  = -1;
  int gpio3 = -1;

  /**
   * Set by parseHeader from the reply header line and read by processCmdModeResponse to decide
   * whether the reply is complete.
   */
  private int m_iResponseCode       = -1;
  private int m_iResponseDataLength = -1;

  static final String rts_gpio_exception = "Exception: BlueSnap BLE need GPIO-3 set as stdio";
  static final String rts_flow_exception = "Exception: BlueSnap BLE has flow control enabled, must be disabled to use RTS control";
  
  static final String rts_line_on = "RTS line ON";
  static final String rts_line_off = "RTS line OFF";

  BlueSnapRTSScanner(String strName,
                    String strAddress,
                    ScannerCallbacks callbacks,
                    int iScannerID)
  {
    super(strName, strAddress, callbacks, iScannerID);
    m_iScannerType = 33;
      ScannerHandler.gLogger.putt("BlueSnapRTSScanner object created\n");
  }


  public void startConfig()
  {
    ScannerHandler.gLogger.putt("BlueSnapRTSScanner.startConfig\n");

    super.startConfig();

    // Resetting these blocks setRTSline until a fresh "get al" reply confirms the settings again.
    uaf0  = -1;
    gpio3 = -1;
    m_lstCommands.clear();
    // CMD_READ_MODE sends no bytes itself; the mode read is requested through the message that
    // follows.
    sendCommand(CMD_READ_MODE);
    SendMessage(Constants.MESSAGE_GET_TRUCONNECT_MODE, 0, null);
  }

  /**
   * The header command goes out at once and the echo and "get al" commands wait in the queue;
   * processCommandResponse sends each queued one after the previous reply is complete.
   */
  void configSession(){
    ScannerHandler.gLogger.putt("BlueSnapRTSScanner.startConfig\n");
    m_lstCommands.clear();
     putCommand(CMD_ENABLE_ECHO);
     putCommand(CMD_GET_ALL);
    sendCommand(CMD_ENABLE_HEADER);
  }

  protected void sendCommand(int iCommand)
  {
      ScannerHandler.gLogger.putt("BlueSnapRTSScanner.sendCommand[%d]\n",iCommand);

    super.sendCommand(iCommand);

    // Mode read and command mode selection have no text command, so nothing is written for them;
    // any other value must be a valid CMD_DATA index.
    switch (iCommand)
    {
        case CMD_READ_MODE:
        case CMD_SET_CMD_MODE:         break;
        default: sendData(CMD_DATA[iCommand]);
    }
  }


  protected boolean processCommandResponse(ByteArrayBuffer baData)
  {
      ScannerHandler.gLogger.putt("BlueSnapRTSScanner.processCommandResponse\n");
      boolean bReturn = false;
      super.processCommandResponse(baData);    // fill m_strSavedData

      String sCurrent = new String(m_strSavedData.toByteArray());
      // The mode branch runs only while the mode read is outstanding and the buffer is long enough
      // to hold a byte after the characteristic UUID.
      if(sCurrent.startsWith(CHARACTERISTIC_TRUCONNECT_MODE_UUID)
              && m_iLastCmdSent == CMD_READ_MODE
              && baData.length() > CHARACTERISTIC_TRUCONNECT_MODE_UUID.length())
      {
          // the mode byte follows the characteristic UUID
          char b = (char)baData.toByteArray()[CHARACTERISTIC_TRUCONNECT_MODE_UUID.length()];
          ScannerHandler.gLogger.putt("BlueSnapRTSScanner.TruConnectMode: %d\n", (byte)b);
          // The byte is compared as a raw value with the mode constants 1 to 3; any other value is
          // logged and ignored, and the buffer is still cleared.
          switch (b)
          {
            case LOCAL_COMMAND_MODE :
              showToast("BlueSnap device in wrong state: LOCAL_COMMAND_MODE");
              finishMode();                       break;
            case REMOTE_COMMAND_MODE : configSession();    break;
            case STREAM_MODE : SendMessage(Constants.MESSAGE_SET_TRUCONNECT_MODE, 1, null);    break;
          }
          m_strSavedData.clear();
          bReturn = true;
      }
      else
      {
          // A complete command reply resets the last command and sends the next queued one, or
          // ends configuration once the queue is empty.
          bReturn = processCmdModeResponse(sCurrent);
          if(bReturn == true)
          {
              m_iLastCmdSent = 0;
              int iCmd = getNextCommand();
              if(iCmd > -1)   sendCommand(iCmd);
              else finishMode();
          }
      }

      return bReturn;
  }

  /**
   * Unlike processCommandResponse, this does not advance the command queue; mode reports are left
   * in the buffer and return false.
   */
  protected boolean parsePacket(ByteArrayBuffer baData)
  {
      ScannerHandler.gLogger.putt("BlueSnapRTSScanner.parsePacket\n");
      boolean bReturn = false;
      super.processCommandResponse(baData);    // fill m_strSavedData

      String sCurrent = new String(m_strSavedData.toByteArray());
      if(sCurrent.startsWith(CHARACTERISTIC_TRUCONNECT_MODE_UUID))
      {}
      else
      {
          bReturn = processCmdModeResponse(sCurrent);
      }

      return bReturn;
  }



  boolean processCmdModeResponse(String sData)
  {
    ScannerHandler.gLogger.putt("BlueSnapRTSScanner. parseResponse\n");
    boolean bReturn = false;
    ScannerHandler.gLogger.putt("BlueSnapRTSScanner.CmdModeParser: L=%d \n", sData.length());
    // split drops trailing empty strings, so a reply that ends in "\r\n" yields no empty last
    // element.
    String straPackets[] = sData.split("\r\n");
      //‘⤶set sy c h 1⤶CMD>set sy c h 1⤶⤶R00000⤶CMD>’
    if( ((straPackets != null && straPackets.length > 1)) || m_iLastCmdSent == CMD_ENABLE_ECHO  || m_iLastCmdSent == CMD_ENABLE_HEADER)
    {

        // The echo and header commands count an echo line only when the first piece contains the
        // command text; every other command is assumed to be echoed, which removes the first line
        // from the length count.
        int iEcho = (m_iLastCmdSent == CMD_ENABLE_ECHO  || m_iLastCmdSent == CMD_ENABLE_HEADER) ?
                (isThereEcho(m_iLastCmdSent, straPackets[0]) ? 1 : 0 ) : 1;
        int iPacketHeader = findPacketHeaderPosition(straPackets);
        if(straPackets.length > 1 && iPacketHeader > -1) {
        //extract response code and response data length
            parseHeader(straPackets[iPacketHeader].replace("\r\n", ""));
            // A declared length below 2 is treated as complete without checking the data.
            if(m_iResponseDataLength >= 2)
            {
                // Example: for "gse 3 1\r\nR000002\r\nOK" the pieces are "gse 3 1", "R000002" and
                // "OK", so lenHeader is 9, the echo takes 9, and 20 - 18 leaves an actual length
                // of 2, equal to the declared 2.
                int lenHeader = straPackets[iPacketHeader].length() + 2;        //in header:    {'R'} {MSWRSP} {LSWRSP} {CR}
                int iRespL = m_iResponseDataLength;
                int iActualL = sData.length() - (lenHeader + (straPackets[0].length() + 2) * iEcho);

                String sResp = "";
                // Collects the lines after the header as the reply data; lines starting with ">"
                // are prompts, so their length is removed from the count rather than added to the
                // data.
                for (int i=(iPacketHeader >=0 ? iPacketHeader : iEcho) + 1; i < straPackets.length ;i++)
                {

                    if(!straPackets[i].startsWith(">"))
                        sResp += straPackets[i] ;
                    else iActualL -= straPackets[i].length();

                }

                    // correction for the line breaks lost by split, avoids endless receiving
                    int iActualL2 = straPackets.length > 4 && iRespL < 500
                            ? (straPackets.length-4)*2 : 0;

                ScannerHandler.gLogger.putt("BlueSnapRTSScanner.parseResponse: iRespL=%d ActualL=%d [Actual2=%d] straPackets.length=%d\n", iRespL, iActualL, iActualL2, straPackets.length);
                // With six pieces and a declared length under 500, the correction adds (6 - 4) * 2
                // = 4, and either count matching the declared length marks the reply as complete.
                boolean b = (iActualL == iRespL) || ((iActualL + iActualL2) == iRespL);
                if (b == true)
                {
                    ScannerHandler.gLogger.putt("BlueSnapRTSScanner.all data received\n");
                    ScannerHandler.gLogger.putt("BlueSnapRTSScanner.parseData: %s\n", sData);
                    // The "get al" handler searches the whole raw text, while other commands get
                    // only the joined data lines.
                    sData = m_iLastCmdSent == CMD_GET_ALL ? sData : sResp.replace("\r\n", "");
                    if(processResponseCode(m_iResponseCode, sData) == false)
                    {
                        String sError = String.format("BlueSnapRTSScanner. response from command failed: %d\n", m_iResponseCode);
                        ScannerHandler.gLogger.putt(sError);
                        showToast(sError);
                        finishMode();
                    }
                    bReturn = true;

                }
                else
                {
                    // An incomplete reply keeps m_strSavedData, so the next chunk is appended and
                    // the whole text is parsed again.
                    bReturn = false;
                }

            }
            else{
                bReturn = true;
            }
        }
        else
        {
            ScannerHandler.gLogger.putt("BlueSnapRTSScanner.parseResponse.3\n");
        }
    }
    else
    ScannerHandler.gLogger.putt("BlueSnapRTSScanner.parseResponse.2\n");
    if(bReturn == true)     m_strSavedData.clear();

    return bReturn;
  }

  /**
   * Returns the index of the first header-like piece, or -1 when none is found.
   */
  int  findPacketHeaderPosition(String[] straPackets)
  {
    int iReturn = -1;
    for (int i=0; i < straPackets.length; i++)
    {

        if(isPacketHeader(straPackets[i]))
        {
            iReturn = i;
            break;
        }
    }
    ScannerHandler.gLogger.putt("BlueSnapRTSScanner.findPacketHeaderPosition: %d\n", iReturn );
    return  iReturn;
  }


    /**
     * Example: "R000012" gives code 0 from the second character and length 12 from "00012".
     * Non-digit characters make Integer.valueOf throw NumberFormatException, which is not caught
     * here. The return value is always false.
     */
    private boolean parseHeader(String sHeader)
    {
        ScannerHandler.gLogger.putt("parseHeader: %s\n", sHeader);
        m_iResponseCode = Integer.valueOf("" + sHeader.charAt(1));
        m_iResponseDataLength = Integer.valueOf(sHeader.substring(2));
        ScannerHandler.gLogger.putt("detected code: %d, response data length: %d\n", m_iResponseCode, m_iResponseDataLength);
        return false;
    }


    private boolean isPacketHeader(String sHeader)
    {
        boolean  bReturn = sHeader != null && sHeader.length() == 7 && sHeader.startsWith("R");
        ScannerHandler.gLogger.putt("BlueSnapRTSScanner.isPacketHeader:%s [l=%d] Result=%s\n", sHeader, sHeader.length(), bReturn ? "true" : "false");
        return  bReturn;
    }

  /**
   * Only CODE_SUCCESS is passed on for handling; any other code returns false, which makes the
   * caller show an error and end the mode.
   */
  private boolean processResponseCode(int iCode, String sData)
  {
      String sText = getResponseCodeText(iCode);
      ScannerHandler.gLogger.putt("BlueSnapRTSScanner.processResponseCode.response code: %d (%s)\n",iCode, sText);
      boolean bReturn = false;
      switch (iCode)
      {
        case CODE_SUCCESS :
        {
          bReturn = processCommandResponseRTS(sData);
          break;
        }
      }

      return bReturn;
  }



  /**
   * Always returns true; only the enable, disable and "get al" commands reset m_iLastCmdSent here.
   */
  private boolean processCommandResponseRTS(String sResponse)
  {
      ScannerHandler.gLogger.putt("Current command: %d\n", m_iLastCmdSent);

      switch (m_iLastCmdSent)
      {
        case CMD_RTS_ENABLE :
        {
          m_iLastCmdSent = 0;
          showToast(rts_line_on);
        break;
        }
        case CMD_RTS_DISABLE :
        {
          m_iLastCmdSent = 0;
          showToast(rts_line_off);
        break;
        }
        case CMD_GET_ALL :
        {
          m_iLastCmdSent = 0;
          processGetAlResponse(sResponse);
        break;
        }
      }

      return true;
  }

  /**
   * A negative value or a value above 7 raises ArrayIndexOutOfBoundsException, which is caught
   * here and gives the fallback text.
   */
  public static String getResponseCodeText(int responseCode)
  {
    String responseCodeText;
    try
    {
    responseCodeText = CODE_STRING[responseCode];
    }
    catch (IndexOutOfBoundsException e)
    {
    responseCodeText = "Unknown response code: " + responseCode;
    }
    return responseCodeText;
  }

    private void processGetAlResponse(String sGet)
    {
        ScannerHandler.gLogger.putt("BlueSnapRTSScanner.processGetAlResponse: %s\n", sGet);
        //"ua f     : 0\r\n" + need this
        //"#  3 stdio"      + need this
        //may be few others
        uaf0  = sGet.indexOf("ua f     : 0");
        gpio3 = sGet.indexOf("#  3 stdio");
        if(uaf0 == -1)   showToast(rts_flow_exception);
        if(gpio3 == -1)  showToast( rts_gpio_exception);

    }





    /**
     * Called only for the header and echo commands; CMD_GET_ALL and any other value give false.
     */
    boolean isThereEcho(int iEchoCmd, String sEcho)
    {
        boolean bReturn = false;
        switch (iEchoCmd)
        {
            case CMD_ENABLE_HEADER : bReturn = sEcho.contains(prepareEnableHeaderCmd()); break;
            case CMD_ENABLE_ECHO   : bReturn = sEcho.contains(prepareEnableEchoCmd());   break;
            case CMD_GET_ALL       : break;
        }
        ScannerHandler.gLogger.putt("BlueSnapRTSScanner.isThereEcho: %B\n", bReturn );
        return bReturn;
    }

  public final String prepareEnableHeaderCmd()    {
    return "set sy c h 1";
  }

    public final String prepareEnableEchoCmd()    {
        return "set sy c e 1";
    }

    public final String prepareGetAllCmd()    {
        return "get al";
    }







  /**
   * Clears the command queue, so any command still waiting is dropped. A pulse with a pause of 0
   * or less sends nothing and still returns true, as does any state other than the three RTS
   * commands.
   */
  boolean setRTSline(int iRTSState, int iPause)
  {
	  ScannerHandler.gLogger.putt("BlueSnapRTSScanner.setRTSline [%d, %d]\n", iRTSState, iPause);

      if(uaf0 == -1)   {showToast(rts_flow_exception); return false;}
      if(gpio3 == -1)  {showToast(rts_gpio_exception); return false;}

      m_lstCommands.clear();
      switch(iRTSState)
	  {
	  case CMD_RTS_PULSE :
          if(iPause > 0) {
              sendCommand(CMD_RTS_ENABLE);
              // The pause is in milliseconds; the line stays enabled until the timer task sends
              // CMD_RTS_DISABLE.
              startTimerPulse(iPause);
          }
          break;
	  case CMD_RTS_ENABLE :
      case CMD_RTS_DISABLE :
          sendCommand(iRTSState);
        break;

      }
      return true;
  }

  
  //----------------------------------------------------------------------------------------------

  
  private void startTimerPulse(int iPause)
  {
	  ScannerHandler.gLogger.putt("BlueSnapRTSScanner.starttimerPulse[%d]\n",iPause);
	  // Cancels any pulse already running, so only one disable is pending at a time.
	  stopTimerPulse();
	  taskPulse = new TimerTask()
	  {
          // Runs on the Timer thread; stopping the timer first makes the fixed-rate schedule fire
          // only once.
          public void run()
          {
              stopTimerPulse();
              m_lstCommands.clear();
              sendCommand(CMD_RTS_DISABLE);

          }
	     };
      if(taskPulse  != null)
      {
          timerPulse = new Timer();
          if(timerPulse != null)    timerPulse.scheduleAtFixedRate(taskPulse, iPause, iPause);
          else  ScannerHandler.gLogger.putt("BlueSnapRTSScanner.starttimerPulse. timerPulse = null\n");
      }
      else  ScannerHandler.gLogger.putt("BlueSnapRTSScanner.starttimerPulse. taskPulse = null\n");


  }

  /**
   * Can be called repeatedly; the fields are nulled, so a second call does nothing.
   */
  protected void stopTimerPulse()
  {
	  ScannerHandler.gLogger.putt("BlueSnapRTSScanner.stoptimerPulse\n");
	  if(taskPulse != null)
      {taskPulse.cancel();    taskPulse = null;}
	  if(timerPulse != null)
      {timerPulse.cancel();    timerPulse = null;}

  }



    @Override
    public void releaseResource()
    {
        super.releaseResource();
        // Stopping the timer here means no RTS disable is sent after the resources are released.
        stopTimerPulse();
    }



}
