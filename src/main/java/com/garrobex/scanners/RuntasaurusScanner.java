/*
 * Drives the LEDs from the switch state. Each packet the superclass accepts triggers a set-LEDs
 * command and then another state query, so every reply keeps the exchange going. The LED command
 * starts from a 20-byte template and lights a slot for each switch listed in m_strLastSwitches. It
 * then writes red, green and blue values, which calcJevelValue advances on every command, and ends
 * with a CRC. startConfig resets the colours and the step counter before the first state query.
 */
package com.garrobex.scanners;

import org.apache.http.util.ByteArrayBuffer;

public class RuntasaurusScanner extends  iRuntScanner
{
    /**
     * Template that is copied for every command. Bytes 13 to 15 carry the colour and byte 19 the
     * CRC.
     */
    byte CMD_DEFAULT_LEDS[] =
	{
		(byte) 0x03, (byte) 0x64, (byte) 0x00, (byte) 0x00, (byte) 0x00,		
		(byte) 0x64, (byte) 0x00, (byte) 0x00, (byte) 0x00,
		(byte) 0x64, (byte) 0x14, (byte) 0x00,
		(byte) 0x64, (byte) 0x1E, (byte) 0x64,
		(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x29
	} ;
	
	int m_iResponseNumber = 0;
	
	/**
	 * The DELTA fields flip sign while the colours cycle, so they hold state and are not
	 * constants.
	 */
	int RED_MAX = 8;
	int RED_DELTA = 1;
	int GREEN_MAX = 32;
	int GREEN_DELTA = 8;
	int BLUE_MAX = 50;
	int BLUE_DELTA = 10;
	
	int m_iRed     =  0;
	int m_iGreen   =  0;
	int m_iBlue    =  0;
	/**
	 * When false, bytes 13 to 15 repeat the last colour instead of advancing.
	 */
	boolean m_bCalcJevel = true;
	

//................................ Methods ......................................................................................
    
    RuntasaurusScanner(String name, String address, ScannerCallbacks callbacks, int channel)
    {
        super(name, address, callbacks, channel);   
        SWITCH_NUM = 4;    
        ScannerHandler.gLogger.putt("Runtasaurus scanner object created\n");
    }
	
	//-------------------------------------------------------------------------------------------------------------------------------
	
	@Override
	public void startConfig()
	{
		ScannerHandler.gLogger.putt("RuntasaurusScanner.startConfig\n");
		super.startConfig();
		m_iRed     =  0;
		m_iGreen   =  0;
		m_iBlue    =  0;
        m_iResponseNumber = 0;
        sendGetStateCommand();
    }
        
	//-------------------------------------------------------------------------------------------------------------------------------

	@Override
	protected boolean parsePacket( ByteArrayBuffer message)
	{
		ScannerHandler.gLogger.putt("RuntasaurusScanner.parsePacket\n");
		boolean rc = super.parsePacket( message) ;
		if( rc)
		{
            // The LED command goes out before the next state query, whose reply brings the next
            // parsePacket call.
            sendSetLedsCommand();
            sendGetStateCommand();
            
        }
		return rc;
	}
    
	//-------------------------------------------------------------------------------------------------------------------------------

	protected byte[] makeSetLedsCommand()
	{
        // The clone leaves the template unchanged between commands.
        byte[] cmd = CMD_DEFAULT_LEDS.clone();
        // Switches "1" to "4" each set one three-byte group (bytes 1-3, 4-6, 7-9 and 10-12) to 30,
        // 100, 0. contains matches the digit anywhere in the string.
        if( m_strLastSwitches.contains( "1"))
        {
            cmd[ 1] = (byte) 30;
            cmd[ 2] = (byte) 100;
            cmd[ 3] = (byte) 0;
        }
        if( m_strLastSwitches.contains( "2"))
        {
            cmd[ 4] = (byte) 30;
            cmd[ 5] = (byte) 100;
            cmd[ 6] = (byte) 0;
        }
        if( m_strLastSwitches.contains( "3"))
        {
            cmd[ 7] = (byte) 30;
            cmd[ 8] = (byte) 100;
            cmd[ 9] = (byte) 0;
        }
        if( m_strLastSwitches.contains( "4"))
        {
            cmd[ 10] = (byte) 30;
            cmd[ 11] = (byte) 100;
            cmd[ 12] = (byte) 0;
        }
        if( m_bCalcJevel)
        {
            calcJevelValue();
        }
        cmd[13] = (byte) m_iRed ;
        cmd[14] = (byte) m_iGreen;
        cmd[15] = (byte) m_iBlue;
        
		// The CRC is computed over the finished array, so it must come after every other byte is
		// written.
		byte crc = calcCRC( cmd );
        cmd[19] = crc;
		ScannerHandler.gLogger.putt("CRC for set leds command: %02X\n", crc );
		return cmd;		
	}
    

	//-------------------------------------------------------------------------------------------------------------------------------

    protected void calcJevelValue()
    {
        // Runs a 48-step cycle in three 16-step phases. Red ramps in steps 1-16 while blue drains,
        // green in steps 17-32 while red drains, and blue in steps 33-48 while green drains.
        // Starting from zero, red climbs 1 to 8 over steps 1-8, reverses, and reaches 0 at step
        // 16, where the <1 check turns it upward again.
        m_iResponseNumber++;
        if( m_iResponseNumber <= 16)
        {
            m_iRed += RED_DELTA;
            if( (m_iRed >= RED_MAX) || (m_iRed < 1))
            {
                RED_DELTA = - RED_DELTA;
            }
            if( m_iBlue >= Math.abs( BLUE_DELTA))
                m_iBlue  -= Math.abs( BLUE_DELTA);
            // Each phase makes the next phase's delta positive, so the next ramp starts upward.
            GREEN_DELTA = Math.abs( GREEN_DELTA);
        }
        if( (m_iResponseNumber > 16) && (m_iResponseNumber <= 32))
        {
            m_iGreen += GREEN_DELTA;
            if( (m_iGreen > GREEN_MAX) || (m_iGreen <= 0))
            {
                GREEN_DELTA = - GREEN_DELTA;
            }
            if( m_iRed >= Math.abs( RED_DELTA))
                m_iRed -= Math.abs( RED_DELTA);
            BLUE_DELTA = Math.abs( BLUE_DELTA);
        }
        if( (m_iResponseNumber > 32) && (m_iResponseNumber <= 48))
        {
            m_iBlue += BLUE_DELTA;
            if( (m_iBlue > BLUE_MAX) || (m_iBlue <= 0))
            {
                BLUE_DELTA = - BLUE_DELTA;
            }
            if( m_iGreen >= Math.abs( GREEN_DELTA))
                m_iGreen -= Math.abs( GREEN_DELTA);
            RED_DELTA = Math.abs( RED_DELTA);
        }
        // Step 49 changes no colour and resets the count, so the following call starts phase one
        // at step 1.
        if( m_iResponseNumber > 48)
        {
            m_iResponseNumber = 0;
        }
        
        ScannerHandler.gLogger.putt("calcJevelValue: %02X, %02X, %02X\n", m_iRed, m_iGreen, m_iBlue );
    }
	//-------------------------------------------------------------------------------------------------------------------------------
        
    protected void sendSetLedsCommand()
    {
        sendData( makeSetLedsCommand() );
    }
                        
    //-------------------------------------------------------------------------------------------------------------------------------
}

//# END OF FILE #########################################################################################################################
