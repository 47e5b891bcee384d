/*
 * Opens a serial port with the given name and baud rate and exposes its streams through the Device
 * fields, so callers can read and write. connect() and disconnect() move the state through
 * Device.setState, and each state change reaches any registered listener. The port must be
 * disconnected before connect() can open it again.
 */
package com.ellevio.lib.dev.rfid.device;

import com.ellevio.lib.dev.rfid.GlobalData;
import com.ellevio.lib.dev.rfid.type.ConnectionState;
import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.system.comm.SerialPort;

import java.io.IOException;

public class DevSerialPort extends Device {

	private static final String TAG = DevSerialPort.class.getSimpleName();
	
	private SerialPort 	serialPort	= null;
	private String		portName;
	private int			baudRate;
	
	public DevSerialPort() {
		super();
		
		// With this constructor the port name is empty and the baud rate is zero.
		portName = "";
		baudRate = 0;
	}
	
	public DevSerialPort(String portName, int baudRate) {
		super();

		this.portName = portName;
		this.baudRate = baudRate;
	}
    
    public boolean connect() {
    	// Change State
    	setState(ConnectionState.Connecting);

    	// Not Null
    	if ( serialPort != null ) {
    		ATLog.error(TAG, "ERROR. connect() - Failed to already opened serial port");
    		// An already open port is closed, and the state goes to Disconnected before false is
    		// returned.
    		disconnect();
    		return false;
    	}
    	
		serialPort = new SerialPort(portName, baudRate);
		if ( serialPort.open() == false ) {
			ATLog.error(TAG, "ERROR. connect() - Failed to open serial port [%s, %d]", portName, baudRate);
			// If open fails, the state stays at Connecting and serialPort keeps the unopened
			// instance, so the next connect() takes the branch above.
			return false;
		}
		
		inputStream = serialPort.getInputStream();
		outputStream = serialPort.getOutputStream();
		
		if ( GlobalData.isEnabled(4) ) {
			ATLog.info(TAG, "INFO. connect()");
		}

		setState(ConnectionState.Connected);
		return true;
    }

    public void disconnect() {
    	
    	// Not Null
    	if ( serialPort == null ) {
    		// Without a port there is nothing to close, and the state is left as it is.
    		return;
    	}
    	
    	// Stream Close
    	if ( inputStream != null ) {
    		try {
    			inputStream.close();
    		}
    		catch ( IOException ex ) {
    			// A failure to close is only logged, so the output stream and the port are still
    			// closed.
    			ATLog.exception(TAG, ex, "ERROR. disconnect() - Failed to close read stream");
    		}
    		
    		inputStream = null;
    	}
    	
    	// Stream Close
    	if ( outputStream != null ) {
    		try {
    			outputStream.close();
    		}
    		catch ( IOException ex ) {
    			ATLog.exception(TAG, ex, "ERROR. disconnect() - Failed to close write stream");
    		}
    		
    		outputStream = null;
    	}

    	// Serial Port Close
		serialPort.close();
		serialPort = null;
		
		if ( GlobalData.isEnabled(4) ) {
			ATLog.info(TAG, "INFO. disconnect()");
		}

		setState(ConnectionState.Disconnected);
    }
}
