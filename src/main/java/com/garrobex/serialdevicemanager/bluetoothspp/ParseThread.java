package com.garrobex.serialdevicemanager.bluetoothspp;

import org.apache.http.util.ByteArrayBuffer;
import com.garrobex.scanners.ScannerHandler;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

/**
 * Polls the scanner for complete packets and hands each non-empty one, with the scanner's device
 * address, to the listener until cancel() is called.
 */
public class ParseThread extends Thread
{
    ScannerHandler mScanner = null;
    public IPacketListener mPacketListener = null;
    private volatile boolean mStopped = true;

    public ParseThread(ScannerHandler sc, IPacketListener _packet_listener)
    {
        mScanner = sc;
        mPacketListener = _packet_listener;
        SdmHandler.gLogger.putt("create ParseThread\n");
    }

    /**
     * Clears the flag before the thread starts so cancel() can tell the thread is running.
     */
    @Override
    public synchronized void start()
    {
        mStopped = false;
        super.start();
    }


    /**
     * ParseThread class: putData()
     * Push to thread another buffer of data
     * @param buff byte arrey of data
     */
    public void putData(ByteArrayBuffer buff)
    {
       mScanner.attach(buff);
    }

    /**
     * ParseThread class: putData() [counting character into byte array]
     * Push to thread another buffer of data
     * @param buff byte arrey of data
     * @param characteristic_uuid string
     */
    public void putData(String characteristic_uuid, ByteArrayBuffer buff)
    {
        // A null or empty characteristic falls back to the plain attach path.
        if( characteristic_uuid == null || characteristic_uuid.length() <= 0)
            mScanner.attach(buff);
        else
        {
            // The characteristic text is placed before the payload in one buffer, so the scanner
            // receives the UUID bytes followed by the data bytes.
            ByteArrayBuffer characteristic_buffer = new ByteArrayBuffer(0);
            byte[] charac_bytes = characteristic_uuid.getBytes();
            characteristic_buffer.append(charac_bytes, 0, charac_bytes.length);
            characteristic_buffer.append(buff.toByteArray(), 0, buff.length());
            mScanner.attach_with_characteristic(characteristic_buffer);
        }
    }

    /**
     * Main thread function
     * Get packets from parser and pass them to the packet listener.
     * The loop stops when cancel() is called.
     */
    public void run()
    {
        // Poll interval between parse attempts; this bounds both idle CPU use and how quickly
        // cancel() is noticed.
        int loop_pause_ms = 5;
        SdmHandler.gLogger.putt("parse thread run\n");

        while (!mStopped)
        {
            ByteArrayBuffer tmpBuff;
            if (mScanner.parse())
            {
                tmpBuff = mScanner.getDataArray();
                SdmHandler.gLogger.putt("packet parsed from scanner %s [L=%d]\n", mScanner.getDeviceAddr(), tmpBuff.length());
                if(tmpBuff.length() > 0)
                    mPacketListener.sendDataToClients(tmpBuff, mScanner.getDeviceAddr());
            }
            try
            {
                sleep(loop_pause_ms);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        // Resetting the flag to false is the acknowledgement that cancel() waits for; without it
        // cancel() would never return.
        mStopped = false;
    }

    /**
     * Sets flag to stop execution of thread and waits until the thread acknowledges it.
     */
    public void cancel()
    {
        SdmHandler.gLogger.putt("ParseThread.cancel\n");
        // A thread that was never started still has the flag true, so cancel() returns at once
        // instead of waiting forever.
        if (!mStopped)			//currently running?
        {
            mStopped = true;
            // Waits in 50 ms steps until run() leaves its loop and clears the flag.
            while (mStopped)
            {
                try
                {
                    Thread.sleep(50);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            // Leaves the flag set so a second cancel() call does not wait again.
            mStopped = true;
        }
        SdmHandler.gLogger.putt("parse thread stopped!\n");
    }

    public interface IPacketListener
    {
        void sendDataToClients(ByteArrayBuffer message, String mac_address);
    }


}
