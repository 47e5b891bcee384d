package com.garrobex.scanners;

import android.content.Context;
import org.apache.http.util.ByteArrayBuffer;

/**
 * Scanner that forwards packets to a second handler for the device behind the bridge; data getters
 * prefer that handler once it exists.
 */
public class Bridge extends Scanner 
{
	/**
	 * Static, so one name is shared by every Bridge instance and is used for the next
	 * attachRemoteDevice call.
	 */
	protected static String m_strRemoteScannerName = "";
	
	protected ScannerCommands m_Scanner = null;
	Context mContext;

	Bridge(String deviceAddr, String deviceName, ScannerCallbacks scanner, int binary, Context mContext)
	{
		super(deviceAddr, deviceName, scanner, binary);
		this.mContext = mContext;
	}

	public static void setRemoteScannerName(String nm)
	{
		m_strRemoteScannerName = nm;
	}
	
	void attachRemoteDevice(String deviceAddr)
	{
		ScannerHandler.gLogger.putt("Bridge.attachRemoteDevice: %s\n", deviceAddr);
		// The remote handler is created with this bridge's address, not the deviceAddr argument,
		// which is only logged.
		m_Scanner = new ScannerHandler(m_DeviceAddr, m_strRemoteScannerName, "", m_Callbacks, 2, ScannerHandler.gLogger, mContext);
	}
	
	protected boolean parsePacketFromRemote()
	{
		ScannerHandler.gLogger.putt("Bridge.attachRemoteDevice\n");
		// Calls m_Scanner directly, so attachRemoteDevice must run first.
		return m_Scanner.parse();
	}
	
	protected void attachPacketFromRemote(ByteArrayBuffer strData)
	{
		m_Scanner.attach(strData);
	}
	
	/**
	 * get a string representation of the scanned data
	 * @return the data of the remote scanner if attached
	 */
	@Override
	public String getData()
	{
		if(m_Scanner != null) return m_Scanner.getData();
		return super.getData();
	}
	
	/**
	 * <pre>
	 * if m_Scanner != null
	 * 		return m_Scanner.getDataArray()
	 * else
	 * 		return m_baTrueData
	 * </pre>
	 * 
	 * @return ByteArrayBuffer of the scanned data
	 */
	@Override
	public ByteArrayBuffer getDataArray()
	{
		if(m_Scanner != null) return m_Scanner.getDataArray();
		return m_baTrueData;
	}
}
