/*
 * Configures the scanner by queuing numbered commands and sending the next one as each reply is
 * accepted. startConfig queues the settings and sends command 6 first. When the queue runs out,
 * processing ends in finishMode or setBarcodeMode. A missed reply to command 6 re-queues it behind
 * command 14.
 */
package com.garrobex.scanners;

import org.apache.http.util.ByteArrayBuffer;

public class Scanfob2DiScanner extends ScanfobScanner
{
	
	/**
	 * 13 when m_iBtTimeout is 0 or more, otherwise 11; compared with the last command sent to
	 * decide whether configuration finishes.
	 */
	int lastConfigCmd;
	
	//.............................. Methods .......................................................................................
	
	Scanfob2DiScanner( String name, String address, ScannerCallbacks callbacks, int channel )
	{
		super( name, address, callbacks, channel );
		
		m_iScannerType = 16;
		m_iStartByte   = 0x02;
		m_iActionByte  = 0x03;
		ScannerHandler.gLogger.putt( "Scanfob2Di scanner object created\n" );
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------
	
	@Override
	public void startConfig()
	{
		ScannerHandler.gLogger.putt( "Scanfob2DiScanner.startConfig\n" );
		
		m_iMode = 3;
		
		// queue the configuration commands; the last one queued ends configuration
		putCommand( 9 );
		putCommand( 10 );
		putCommand( 11 );
		lastConfigCmd = 11;
		
		if ( m_iBtTimeout >= 0 )
		{
			putCommand( 13 );
			lastConfigCmd = 13;
		}
		
		// rfid_constant_read selects 21 over 22. Either is queued after lastConfigCmd has been
		// set.
		if ( scan_params.rfid_constant_read )
			putCommand( 21 );
		else
			putCommand( 22 );
		
		sendCommand( 6 );
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------
	
	@Override
	protected void noResponse()
	{
		if ( m_iLastCmdSent == 6 )
		{
			// Sends 14 now and puts 6 back on the queue to follow it, with the retry count set to
			// 3.
			m_iCmdRetry = 3;
			putCommand( 6 );
			sendCommand( 14 );
		}
		else
			super.noResponse();
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------
	
	@Override
	protected boolean processCommandResponse( ByteArrayBuffer response )
	{
		ScannerHandler.gLogger.putt( "Scanfob2DiScanner.processCommandResponse\n" );
		
		boolean go_ahead = super.processCommandResponse( response );
		
		// When the superclass did not handle the reply, a reply to command 10 is checked by
		// processStandardResponse. Replies to other commands return false and send nothing
		// further.
		if ( ! go_ahead )
		{
			if ( m_iLastCmdSent == 10 )
				go_ahead = processStandardResponse();
			
			if ( go_ahead )
			{
				int next = getNextCommand();
				
				// When getNextCommand returns no command, finishMode runs only if the last command
				// sent is lastConfigCmd; otherwise the scanner is put into barcode mode.
				if ( next > -1 )
					sendCommand( next );
				else if ( m_iLastCmdSent == lastConfigCmd )
					finishMode();
				else
					setBarcodeMode();
			}
		}
		
		return go_ahead;
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------
}

//#### END OF FILE ##################################################################################################################
