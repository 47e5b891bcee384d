/*
 * Wraps one Bluetooth LE peripheral, identified by its address, on top of the shared BLE handler.
 * It classifies the device by the GATT services it exposes, turns on notifications for that class,
 * splits outgoing data into small writes, and routes incoming characteristic values and battery
 * readings to an iLeDevice listener. getGattCharacteristics, which onCharacteristics calls, must
 * run first: it stores the characteristic list and sets reade_write_service, which every write,
 * configuration and read-routing switch depends on. ConfigBLEdevice then subscribes to the class's
 * characteristics and either starts a name query or asks the listener to send its first command.
 * Replies come back through onDataRead, which for the 1862 UHF class passes them to
 * ParseBleName1862_UHF while the device still needs a name.
 */
package com.garrobex.serialdevicemanager.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Handler;

import com.garrobex.blelib.BLEGattAttributes;
import com.garrobex.blelib.BLEHandlerSingleton;
import com.garrobex.blelib.LIBHandlerAPI;
import com.garrobex.blelib.LIBHandlerAPItruconnect;
import com.garrobex.blelib.ServiceCharacteristic;
import com.garrobex.serialdevicemanager.devicemanager.DeviceListSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;


/**
 * Holds per-device BLE state, and every routing decision depends on reade_write_service, so adding
 * a device class means extending the detection in getGattCharacteristics and each switch on that
 * field.
 */
public class LeDevice{

    /**
     * Callbacks through which this class hands results out; each call passes the device address
     * first, so the receiver can tell which device a result came from.
     */
    public interface iLeDevice {
      
    	/**
    	 * Receives mBatteryLevel: a mapped percentage for DISTO devices, or the raw first byte of
    	 * the battery characteristic for other classes.
    	 */
    	void sendBatteryLevel(String addr, int bLevelCharge);
    	/**
    	 * This class calls it with the codes 0, 1, 4 and 6; only code 4 carries a non-null name,
    	 * with carriage returns removed.
    	 */
    	void onBleName1862(String addr, int error, String strBLEName);
    	/**
    	 * Called from ConfigBLEdevice with a delay argument of 500 and force false once no BLE
    	 * name query is pending.
    	 */
    	void startFirstCommand(String addr, int iDelay, boolean force);
    	/**
    	 * The second argument is empty for the main data stream of a device class and holds the
    	 * characteristic UUID when the data came from another characteristic, such as the
    	 * TruConnect mode, DISTO or alert-level characteristics; length is always the full array
    	 * length here.
    	 */
    	void sendBleData(String Addr, String strMessage, byte strData[], int length);
    }

    /**
     * Set and read only through setState and getState in this class.
     */
    int	State;
	/**
	 * Stays -1 until a battery characteristic value arrives in onDataRead.
	 */
	int mBatteryLevel = -1;
    /**
     * One flag per recognised service, reset and set in getGattCharacteristics; once a flag is set
     * during the scan it stays true for the remaining entries, and it only steers which
     * characteristic names get logged.
     */
    boolean bSERVICE_TRUCONNECT_UUID, bBattery_Service_UUID, bSERVICE_OPTICON_OPN2006_UUID, bSERVICE_1862_UHF_UUID, 
    		bSERVICE_DISTO_UUID, bSERVICE_SIO_UID, bSERVICE_iTag_UUID;
      /**
       * Device class code chosen by getGattCharacteristics: 0 TruConnect, 1 Opticon OPN2006, 2
       * 1862 UHF, 3 DISTO, 4 SerialIO, 5 iTag, and -1 when no known service was found or no list
       * was given.
       */
      int reade_write_service = -1;

    /**
     * Copy of the last discovered list; it stays null until getGattCharacteristics receives a
     * non-null list.
     */
    ArrayList<ServiceCharacteristic> mChatacteristicsList = null;
    /**
     * Becomes true only when ConfigBLEdevice finds the device in the device list.
     */
    boolean bConfig = false;
    int bWaitBleName = 0;
    /**
     * Key used for the device list and passed to every handler call.
     */
    String Address;

    iLeDevice m_iLeDevice;
    /**
     * Both handler fields are assigned from BLEHandlerSingleton.getInstance(), so that object must
     * be usable as both LIBHandlerAPI and LIBHandlerAPItruconnect.
     */
    LIBHandlerAPI mBLEHandler;
    LIBHandlerAPItruconnect mBLEHandlerTruconnect;
    DeviceListSingleton devListSingl;

    /**
     * Stores the address and listener and fetches the singletons; no BLE traffic starts here.
     */
    LeDevice(String addr_, iLeDevice iLe)
    {
    	Address = addr_;
    	m_iLeDevice = iLe;
        mBLEHandler = BLEHandlerSingleton.getInstance();
        mBLEHandlerTruconnect = BLEHandlerSingleton.getInstance();
        devListSingl = DeviceListSingleton.getInstance();
    }

    /**
     * Answers whether any stored entry has exactly this service UUID. The comparison is
     * case-sensitive String.equals, entries with a null service are skipped, and the result is
     * false before any characteristic list has been stored.
     */
    public boolean isServicePresent(String strServiceUUID)
    {
        boolean bResult = false;
        String strServiceFound;
        if(mChatacteristicsList == null){return bResult;}
        for(ServiceCharacteristic elem: mChatacteristicsList)
        {
            strServiceFound = elem.getService();
            if(strServiceFound != null){
                if(strServiceFound.equals(strServiceUUID)){
                    bResult = true; break;}}
        }
        SdmHandler.gLogger.putt("LeDevice.isServicePresent:res:%B  serv: %s\n",
                bResult, BLEGattAttributes.lookup(strServiceUUID, strServiceUUID));
        return bResult;
    }

    /**
     * Checks the list passed in, not the field, and that list must be non-null because its
     * iterator is taken directly. With a null or empty service UUID only the characteristic is
     * matched; otherwise service and characteristic must match on the same entry. For example,
     * when 2a06 appears under both 1802 and 1803 and 1803 is requested, the 1802 entry sets bCh,
     * and scanning continues until the 1803 entry sets bServ.
     */
    public boolean isCharacteristicPresent(String strServiceUUID, String strCharacteristicUUID, ArrayList<ServiceCharacteristic> mChatacteristicsList)
    {
        boolean bServ, bCh;
        bServ = false;
        bCh = false;

        int iUseService = 0;
        if((strServiceUUID != null) && (strServiceUUID.length() > 0)) {iUseService = 1;}

        String strServiceFound;
        String strCharFound;
        ServiceCharacteristic elem;
        Iterator<ServiceCharacteristic> itS = mChatacteristicsList.iterator();
        while (itS.hasNext())
        {
            elem = itS.next();
            strServiceFound = elem.getService();
            strCharFound = elem.getCharacteristic();
            // Each entry's characteristic string is dereferenced directly, and so is its service
            // string when a service is given, so both must be non-null.
            if(strCharFound.equals(strCharacteristicUUID) == true)
            {bCh = true;
                if(iUseService == 0) {bServ = false; break;} else {
                    if(strServiceFound.equals(strServiceUUID) == true){bServ = true; break;}
                }}}
        boolean bRes = false;
        // bCh alone is not enough when a service was given: a characteristic seen only under other
        // services leaves bServ false and the result false.
        if((bServ == true) && (bCh == true)) {bRes = true;} else if ((bCh == true) && (iUseService == 0)) {bRes = true;}
        SdmHandler.gLogger.putt("LeDevice.isCharacteristicPresent[serv:%B, char:%B]:res:%B  char: %s\n",
                bServ, bCh, bRes, BLEGattAttributes.lookup(strCharacteristicUUID, strCharacteristicUUID));
        return bRes;
    }

    @Override
    public String toString()
    {
        // The address is the printed form of a device.
        return Address;
    }

    /**
     * Returns the class code described at reade_write_service, which is -1 before a recognised
     * service list has been seen.
     */
    public int getBLEserviseType()
    {
        return reade_write_service;
    }

    /**
     * Largest chunk, in chars or bytes, that the writeData methods send per handler call; it
     * starts at 20 and setMaxBleBlock keeps it within 5 to 20.
     */
    int MaxBleBlock = 20;
    public void setMaxBleBlock(int iBlockSize)
    {
        // Out-of-range sizes are clamped rather than rejected: 3 becomes 5 and 64 becomes 20.
        if(iBlockSize < 5) {iBlockSize = 5;} else if(iBlockSize > 20) {iBlockSize = 20;}
        SdmHandler.gLogger.putt("***LeDevice.setMaxBleBlock [iBlockSize=%d] [addr=%s]\n", iBlockSize, Address);
        MaxBleBlock = iBlockSize;
    }

    public int getMaxBleBlock()
    {
        return MaxBleBlock;
    }

    public boolean isConfigured()
    {
        return bConfig;
    }

    /**
     * Appends a carriage return, cuts the text into pieces of at most MaxBleBlock chars and writes
     * them in order to the class's fixed write characteristic. It stops at the first result other
     * than GATT_SUCCESS and returns the last result. For example, with MaxBleBlock 20 a 45-char
     * string grows to 46 chars and is sent as 20, 20 and 6 chars.
     */
    public int writeData(String strServiceUUID_, String strCharacteristicUUID_, String strData)
    {
        int res = BluetoothGatt.GATT_SUCCESS + 1;      // stays non-zero when nothing is written
        char cr = 0x0D;				//13
        String chunk = null;
        String strServiceUUID = strServiceUUID_;
        String strCharacteristicUUID = strCharacteristicUUID_;

        if(strData == null){
            return (BluetoothGatt.GATT_SUCCESS + 1);}

        String strRcvData;
        strRcvData = strData;

        // The carriage return goes into the last chunk, so an empty string still produces one
        // write that holds only 0x0D.
        strRcvData += cr;

        int dataLength = strRcvData.length();
        SdmHandler.gLogger.putt("***LeDevice.SendToBLE_S [L=%d] [addr=%s] [service=%d] [str=%s]\n",
                dataLength, Address, reade_write_service, strRcvData);

        while(strRcvData.length() > 0)
        {
            if(strRcvData.length() > MaxBleBlock)
            {
                chunk = strRcvData.substring(0, MaxBleBlock);
                strRcvData = strRcvData.substring(MaxBleBlock);

            } else
            {
                chunk = strRcvData;
                strRcvData = "";
            }

            SdmHandler.gLogger.putt("***LeDevice.SendDataToBLE_S [addr=%s] [%s]\n", Address, chunk);
            // Only codes 0 to 5 write anything. Any other value, such as -1, leaves res at
            // GATT_SUCCESS + 1, so the loop ends after the first chunk and that value is returned.
            switch(reade_write_service)
            {
                case 0: {                        //TruConnect
                    res = mBLEHandler.writeData(Address, "1cce1ea8-bd34-4813-a00a-c76e028fadcb", chunk);
                }break;

                case 1: {                        //OPTICON_OPN2006
                    res = mBLEHandler.writeData(Address, "708346f9-2a8f-4df6-aba8-b94625aede49", chunk);
                }break;

                case 2: {                        //1862_UHF
                    res = mBLEHandler.writeData(Address, "cc330a40-fb09-11e1-a84d-0002a5d5c51b", chunk);
                }break;

                case 3: {                        //DISTO
                    res = mBLEHandler.writeData(Address, "3ab10109-f831-4395-b29d-570977d5bf94", chunk);
                }break;

                case 4: {                        //SERIALIO
                    res = mBLEHandler.writeData(Address, "4965c717-8edf-42fe-9233-16a44f9589b3", chunk);
                }break;

                case 5: {                        //iTag
                    // With no service or characteristic given, iTag writes go to 2a06 under 1802.
                    // The pair is checked against the stored list for every chunk, so if it is
                    // absent no chunk is written and GATT_SUCCESS + 1 is returned.
                    if((strServiceUUID == null) || (strServiceUUID.length() == 0)
                            || (strCharacteristicUUID == null) || (strCharacteristicUUID.length() == 0)){
                        strServiceUUID = "00001802-0000-1000-8000-00805f9b34fb"; strCharacteristicUUID = "00002a06-0000-1000-8000-00805f9b34fb";}
                    if(isCharacteristicPresent( strServiceUUID, strCharacteristicUUID, mChatacteristicsList ) == true)
                    {
                        res = mBLEHandler.writeData(Address, strServiceUUID, strCharacteristicUUID, chunk);
                    }}break;
            }

            // A failed chunk ends the loop, so the chunks after it are not sent and only part of
            // the data may reach the device.
            if(res != BluetoothGatt.GATT_SUCCESS){break;}
        }
        return res;
    }

    /**
     * Passes empty UUIDs, which matter only for the iTag class, where they select the default
     * alert characteristic.
     */
    public int writeData(String str)
    {
        return writeData("", "", str);
    }

    /**
     * Byte version of the chunked write: no terminator is added, and each chunk is copied into its
     * own array and wrapped in a ByteBuffer. An empty array skips the loop and returns
     * GATT_SUCCESS + 1. For example, 45 bytes with MaxBleBlock 20 go out as 20, 20 and 5 bytes.
     */
    public int writeData(String strServiceUUID_, String strCharacteristicUUID_, byte[] strData)
    {
        int res = BluetoothGatt.GATT_SUCCESS + 1;      // stays non-zero when nothing is written
        if(strData == null){
            return (BluetoothGatt.GATT_SUCCESS + 1);}

        int length = 0; int offset = 0;
        length = strData.length;

        int remaining, chunkLength;

        byte rdata[];
        ByteBuffer buf;
        String text = "";
        String strServiceUUID = strServiceUUID_;
        String strCharacteristicUUID = strCharacteristicUUID_;
        // The UTF-8 text is built only for the log line.
        try {text = new String(strData, "UTF-8");} catch (UnsupportedEncodingException e) {e.printStackTrace();}
        SdmHandler.gLogger.putt("*** LeDevice.SendToBLE_B.[L=%d] [service=%d] Data=%s\n", length, reade_write_service, text);

        while (offset < length)
        {
            remaining = length - offset;
            if(remaining >  MaxBleBlock){
                chunkLength = MaxBleBlock;
            } else {chunkLength = remaining;}
            rdata = new byte[chunkLength];

            System.arraycopy(strData, offset,rdata,0, chunkLength);
            offset += chunkLength;

            SdmHandler.gLogger.putt("*** LeDevice.SendToBLE_B [addr=%s] [l=%d]\n", Address, chunkLength);

            // Same class routing and failure rules as the String overload, including the default
            // iTag pair when the UUIDs are empty.
            switch(reade_write_service)
            {
                case 0: {                        //TruConnect
                    buf = ByteBuffer.wrap(rdata);
                    res = mBLEHandler.writeData(Address, "1cce1ea8-bd34-4813-a00a-c76e028fadcb", buf);
                }break;

                case 1: {                        //OPTICON_OPN2006
                    buf = ByteBuffer.wrap(rdata);
                    res = mBLEHandler.writeData(Address, "708346f9-2a8f-4df6-aba8-b94625aede49", buf);
                }break;

                case 2: {                        //1862_UHF
                    buf = ByteBuffer.wrap(rdata);
                    res = mBLEHandler.writeData(Address, "cc330a40-fb09-11e1-a84d-0002a5d5c51b", buf);
                }break;

                case 3: {                        //DISTO
                    buf = ByteBuffer.wrap(rdata);
                    res = mBLEHandler.writeData(Address, "3ab10109-f831-4395-b29d-570977d5bf94", buf);
                }break;

                case 4: {                        //SERIALIO
                    buf = ByteBuffer.wrap(rdata);
                    res = mBLEHandler.writeData(Address, "4965c717-8edf-42fe-9233-16a44f9589b3", buf);
                }break;

                case 5: {                        //iTag
                    if((strServiceUUID == null) || (strServiceUUID.length() == 0)
                            || (strCharacteristicUUID == null) || (strCharacteristicUUID.length() == 0)){
                        strServiceUUID = "00001802-0000-1000-8000-00805f9b34fb"; strCharacteristicUUID = "00002a06-0000-1000-8000-00805f9b34fb";}
                    if(isCharacteristicPresent( strServiceUUID, strCharacteristicUUID, mChatacteristicsList ) == true)
                    {
                        buf = ByteBuffer.wrap(rdata);
                        res = mBLEHandler.writeData(Address, strServiceUUID, strCharacteristicUUID, buf);
                    }}break;
            }

            if(res != BluetoothGatt.GATT_SUCCESS){break;}
        }

        return res;
    }

    /**
     * Selects the iTag alert target by number: 1 gives 2a06 under 1802, and 2 gives 2a06 under
     * 1803. Any other number, or any class other than 5, passes empty UUIDs, which the byte writer
     * ignores for other classes and turns into the 1802 default for iTag.
     */
    public int writeData(byte strData[], int iUUID)
    {
        String strServiceUUID = "";
        String strCharacteristicUUID = "";

        SdmHandler.gLogger.putt("LeDevice.writeData.reade_write_service:%d  Param:%d\n", reade_write_service, iUUID);

        if(reade_write_service == 5)
        {
            if(iUUID == 1){
                strServiceUUID = "00001802-0000-1000-8000-00805f9b34fb"; strCharacteristicUUID = "00002a06-0000-1000-8000-00805f9b34fb";
            } else
            if(iUUID == 2){
                strServiceUUID = "00001803-0000-1000-8000-00805f9b34fb"; strCharacteristicUUID = "00002a06-0000-1000-8000-00805f9b34fb";
            }
        }

        return writeData(strServiceUUID, strCharacteristicUUID, strData);
    }

    /**
     * Works only for TruConnect: it maps mode 0 to byte 1 and mode 1 to byte 3 and writes that
     * single byte to the mode characteristic, and any other mode is written as its own low byte.
     * Returns true only on GATT_SUCCESS, and returns false without writing for other classes.
     */
    public boolean writeMode(int mode)
    {
        int res;
        if(reade_write_service == 0)
        {    // TruConnect
            String sMode = "";
            byte rdata[] = new byte[1]; rdata[0] = (byte)mode;
            switch(mode)
            {
                case 0:
                {
                    rdata[0] = 1; sMode = String.format("STREAM_MODE(%d)", 1);
                } break;

                case 1:
                {
                    rdata[0] = 3; sMode = String.format("REMOTE_COMMAND_MODE(%d)", 3);
                } break;
            }

            ByteBuffer buf = ByteBuffer.wrap(rdata);
            res = mBLEHandler.writeData(Address, "20b9794f-da1a-4d14-8014-a0fb9cefb2f7", buf);
            SdmHandler.gLogger.putt(String.format("Set mode = %s\n", sMode), res);
            if(res == BluetoothGatt.GATT_SUCCESS){return true;}
        }
        return false;
    }


    /**
     * Delegates to the TruConnect handler; no reply is returned by this method.
     */
    public void readMode()
    {
        SdmHandler.gLogger.putt("LeDevice.readMode\n");
        mBLEHandlerTruconnect.readMode(Address);
    }

    /**
     * Requests a read of the standard battery level characteristic 2a19; this method does not
     * return the value.
     */
    void ReadBatteryLevel()
    {
        SdmHandler.gLogger.putt("*** LeDevice.ReadBatteryLevel [addr=%s]\n", Address);
        if(mBLEHandler != null){
            mBLEHandler.readData(Address, "00002a19-0000-1000-8000-00805f9b34fb");}     //READ_BATTERY_LEVEL_CHARACTERISTIC
    }

    /**
     * Entry point after discovery: it classifies the device and configures it unless no known
     * service was found or the device list reports BOND_BONDING. A device missing from the list
     * gives bond state 0, which is not BOND_BONDING, so ConfigBLEdevice runs, logs the missing
     * device and leaves bConfig false.
     */
    public void onCharacteristics(ArrayList<ServiceCharacteristic> chatacteristics)
    {
        int iBoundState = 0;
        int iServ = this.getGattCharacteristics(chatacteristics);
        if(iServ >= 0)
        {
            iBoundState = iBoundState();
            if(iBoundState != BluetoothDevice.BOND_BONDING) {ConfigBLEdevice();}
        }

        // bConfig is only logged here, and this method does not retry a skipped configuration.
        if(bConfig == false)
        {
            SdmHandler.gLogger.putt("*** ConfigBLEdevice is not started!!! [addr=%s]  BoundState=%d \n", Address, iBoundState);
        }
    }

    /**
     * True when the device is listed and not in BOND_BONDING.
     */
    boolean isBounding()
    {
        SioDevice device = devListSingl.getDevice(Address);
        return (device != null) && (device.geBoundState() != BluetoothDevice.BOND_BONDING);
    }

    /**
     * Returns 0, which matches none of the BluetoothDevice bond constants, when the device is not
     * in the list.
     */
    int iBoundState()
    {
        SioDevice device = devListSingl.getDevice(Address);
        return (device != null) ? device.geBoundState() : 0;
    }


    /**
     * Resets the class code and every service flag, copies the list and scans it entry by entry.
     * Each recognised service overwrites reade_write_service, so when several are present the one
     * met last in list order decides; the battery service sets only its flag. Returns the
     * resulting code.
     */
    public int getGattCharacteristics(ArrayList<ServiceCharacteristic> characteristics)
    {
        reade_write_service = -1;
        if(characteristics == null) {return reade_write_service;}

        // ArrayList.clone makes a shallow copy, so later additions to or removals from the
        // caller's list do not change which entries are stored here.
        mChatacteristicsList = (ArrayList<ServiceCharacteristic>) characteristics.clone();

        SdmHandler.gLogger.putt("**** getGattCharacteristics[%s]. Count=%d ****\n", Address, mChatacteristicsList.size());
        bSERVICE_TRUCONNECT_UUID = false; bBattery_Service_UUID = false; bSERVICE_OPTICON_OPN2006_UUID = false;
        bSERVICE_1862_UHF_UUID = false; bSERVICE_DISTO_UUID = false;
        bSERVICE_SIO_UID = false; bSERVICE_iTag_UUID = false;

        String strServiceUUID, strcharacteristicUUID; String strS;
        for(ServiceCharacteristic elem: mChatacteristicsList)
        {
            strServiceUUID = elem.getService();
            strcharacteristicUUID = elem.getCharacteristic();

            strS = String.format("Service:%s\nCharacteristic:%s", BLEGattAttributes.lookup(strServiceUUID, strServiceUUID),
                    BLEGattAttributes.lookup(strcharacteristicUUID, strcharacteristicUUID));
            SdmHandler.gLogger.putt("%s\n", strS);

            // Comparisons use case-sensitive equals, so UUIDs must arrive in the same letter case
            // as these constants.
            if(strServiceUUID.equals("175f8f23-a570-49bd-9627-815a6a27de2a") == true)
            {
                reade_write_service = 0;
                bSERVICE_TRUCONNECT_UUID = true;
                SdmHandler.gLogger.putt("**** Found TruConnect Services! [reade_write_service=%d]****\n", reade_write_service);
            } else
            if(strServiceUUID.equals("0000180f-0000-1000-8000-00805f9b34fb") == true)
            {
                bBattery_Service_UUID = true;
                SdmHandler.gLogger.putt("**** Found Battery Service! ****\n");
            } else
            if(strServiceUUID.equals("46409be5-6967-4557-8e70-784e1e55263b") == true)
            {
                reade_write_service = 1;
                bSERVICE_OPTICON_OPN2006_UUID = true;
                SdmHandler.gLogger.putt("**** Found OPTICON_OPN2006 Service! ****\n");
            } else
            if(strServiceUUID.equals("3a1bc6e0-fb06-11e1-b9c2-0002a5d5c51b") == true)
            {
                reade_write_service = 2;
                bSERVICE_1862_UHF_UUID = true;
                SdmHandler.gLogger.putt("**** Found 1862_UHF Service! ****\n");
            } else
            if(strServiceUUID.equals("3ab10100-f831-4395-b29d-570977d5bf94") == true)
            {
                reade_write_service = 3;
                bSERVICE_DISTO_UUID = true;
                SdmHandler.gLogger.putt("**** Found DISTO Service! ****\n");
            } else
            if(strServiceUUID.equals("90f17e8c-01ea-4cb1-9822-c0282a797b2f") == true)
            {
                reade_write_service = 4;
                bSERVICE_SIO_UID = true;
                SdmHandler.gLogger.putt("**** Found SERIALIO Service! ****\n");
            } else if(strServiceUUID.equals("0000ffe0-0000-1000-8000-00805f9b34fb") == true)
            {
                reade_write_service = 5;
                bSERVICE_iTag_UUID = true;
                SdmHandler.gLogger.putt("**** Found iTag BUTTON_SERVICE! ****\n");
            }


            // This chain only logs known characteristics. The flags are checked in a fixed order
            // and stay set, so once TruConnect has been seen, later entries are checked only
            // against TruConnect characteristics, even if they belong to another service.
            if(bSERVICE_TRUCONNECT_UUID == true)				//TRUCONNECT_UUID
            {
                if(strcharacteristicUUID.equals("20b9794f-da1a-4d14-8014-a0fb9cefb2f7") == true)
                {
                    SdmHandler.gLogger.putt("**** got CHARACTERISTIC_TRUCONNECT_MODE_UUID! ****\n");
                } else
                if(strcharacteristicUUID.equals("1cce1ea8-bd34-4813-a00a-c76e028fadcb") == true)
                {
                    SdmHandler.gLogger.putt("**** got CHARACTERISTIC_TRUCONNECT_PER_RX_UUID! ****\n");
                } else
                if(strcharacteristicUUID.equals("cacc07ff-ffff-4c48-8fae-a9ef71b75e26") == true)
                {
                    SdmHandler.gLogger.putt("**** got CHARACTERISTIC_TRUCONNECT_PER_TX_UUID! ****\n");
                }


            } else
            if(bBattery_Service_UUID == true)
            {
                if(strcharacteristicUUID.equals("00002a19-0000-1000-8000-00805f9b34fb") == true)
                {
                    SdmHandler.gLogger.putt("**** got Battery_Level_UUID! ****\n");
                }


            } else
            if(bSERVICE_OPTICON_OPN2006_UUID == true)		//OPTICON_OPN2006_SERVICE
            {
                if(strcharacteristicUUID.equals("708346f9-2a8f-4df6-aba8-b94625aede49") == true)
                {
                    SdmHandler.gLogger.putt("**** got CHARACTERISTIC_OPTICON_OPN2006_WRITE_UUID! ****\n");
                } else
                if(strcharacteristicUUID.equals("720330f4-1db7-4fd7-ae5a-87e5bd942880") == true)
                {
                    SdmHandler.gLogger.putt("**** got CHARACTERISTIC_OPTICON_OPN2006_READ_UUID! ****\n");
                }


            } else
            if(bSERVICE_1862_UHF_UUID == true)
            {
                if(strcharacteristicUUID.equals("cc330a40-fb09-11e1-a84d-0002a5d5c51b") == true)
                {
                    SdmHandler.gLogger.putt("**** got CHARACTERISTIC_1862_UHF_UUID! ****\n");
                }


            } else
            if(bSERVICE_DISTO_UUID == true)					//DISTO
            {
                if(strcharacteristicUUID.equals("3ab10101-f831-4395-b29d-570977d5bf94") == true)
                {
                    SdmHandler.gLogger.putt("**** got DISTO_CHARACTERISTIC_DISTANCE! ****\n");
                } else
                if(strcharacteristicUUID.equals("3ab10102-f831-4395-b29d-570977d5bf94") == true)
                {
                    SdmHandler.gLogger.putt("**** got DISTO_CHARACTERISTIC_DISTANCE_DISPLAY_UNIT! ****\n");
                } else
                if(strcharacteristicUUID.equals("3ab10103-f831-4395-b29d-570977d5bf94") == true)
                {
                    SdmHandler.gLogger.putt("**** got DISTO_CHARACTERISTIC_INCLINATION! ****\n");
                } else
                if(strcharacteristicUUID.equals("3ab10104-f831-4395-b29d-570977d5bf94") == true)
                {
                    SdmHandler.gLogger.putt("**** got DISTO_CHARACTERISTIC_INCLINATION_DISPLAY_UNIT! ****\n");
                } else
                if(strcharacteristicUUID.equals("3ab10105-f831-4395-b29d-570977d5bf94") == true)
                {
                    SdmHandler.gLogger.putt("**** got DISTO_CHARACTERISTIC_GEOGRAPHIC_DIRECTION! ****\n");
                } else
                if(strcharacteristicUUID.equals("3ab10106-f831-4395-b29d-570977d5bf94") == true)
                {
                    SdmHandler.gLogger.putt("**** got DISTO_CHARACTERISTIC_GEOGRAPHIC_DIRECTION_DISTPLAY_UNIT! ****\n");
                } else
                if(strcharacteristicUUID.equals("3ab10107-f831-4395-b29d-570977d5bf94") == true)
                {
                    SdmHandler.gLogger.putt("**** got DISTO_CHARACTERISTIC_HORIZONTAL_INCLINE! ****\n");
                } else
                if(strcharacteristicUUID.equals("3ab10108-f831-4395-b29d-570977d5bf94") == true)
                {
                    SdmHandler.gLogger.putt("**** got DISTO_CHARACTERISTIC_VERTICAL_INCLINE! ****\n");
                } else
                if(strcharacteristicUUID.equals("3ab10109-f831-4395-b29d-570977d5bf94") == true)
                {
                    SdmHandler.gLogger.putt("**** got DISTO_CHARACTERISTIC_COMMAND! ****\n");
                } else
                if(strcharacteristicUUID.equals("3ab1010A-f831-4395-b29d-570977d5bf94") == true)
                {
                    SdmHandler.gLogger.putt("**** got DISTO_CHARACTERISTIC_STATE_RESPONSE! ****\n");
                }

            } else
            if(bSERVICE_SIO_UID == true)
            {
                if(strcharacteristicUUID.equals("4965c717-8edf-42fe-9233-16a44f9589b3") == true)
                {
                    SdmHandler.gLogger.putt("**** got SERIALIO_CHARACTERISTIC_WRITE! ****\n");
                } else
                if(strcharacteristicUUID.equals("208e20a7-a26c-432f-a971-a67e9558a38f") == true)
                {
                    SdmHandler.gLogger.putt("**** got SERIALIO_CHARACTERISTIC_READ! ****\n");
                }

            } else if(bSERVICE_iTag_UUID == true)										//BUTTON_SERVICE
            {
                // The two service checks below are reached only for entries whose characteristic
                // is not ffe1, and they tell the immediate alert level and the link loss level
                // apart, because both use characteristic 2a06.
                if(strcharacteristicUUID.equals("0000ffe1-0000-1000-8000-00805f9b34fb") == true)
                {
                    SdmHandler.gLogger.putt("**** got BUTTON_STATE CHARACTERISTIC! ****\n");
                } else if(strServiceUUID.equals("00001802-0000-1000-8000-00805f9b34fb") == true)
                {
                    if(strcharacteristicUUID.equals("00002a06-0000-1000-8000-00805f9b34fb") == true)
                    {
                        SdmHandler.gLogger.putt("**** got IMMEDIATE_ALERT_LEVEL CHARACTERISTIC! ****\n");
                    }
                } else if(strServiceUUID.equals("00001803-0000-1000-8000-00805f9b34fb") == true)
                {
                    if(strcharacteristicUUID.equals("00002a06-0000-1000-8000-00805f9b34fb") == true)
                    {
                        SdmHandler.gLogger.putt("**** got LINK_LOSS_ALERT_LEVEL CHARACTERISTIC! ****\n");
                    }
                }
            }
        }

        SdmHandler.gLogger.putt("type_service: %d\n", reade_write_service);

        return reade_write_service;

    }

    /**
     * Only logs when the device is not in the device list. Otherwise it enables the class's
     * notifications, starts a BLE name query where the class and device need one, asks the
     * listener for its first command when no name query is pending, and marks the device as
     * configured. For a code outside 0 to 5 nothing is subscribed, needBleName keeps the device's
     * value, and bConfig still becomes true.
     */
    public void ConfigBLEdevice()
    {
        SioDevice device = devListSingl.getDevice(Address);
        if(device != null)
        {
            boolean needBleName = device.getNeedBleName();

            SdmHandler.gLogger.putt("ConfigBLEdevice [%s] NeedBleName:%B type_service:%d\n", Address, needBleName, reade_write_service);
            switch(reade_write_service)
            {
                case 0:     //TRUCONNECT
                {
                    mBLEHandler.setNotify(Address, "cacc07ff-ffff-4c48-8fae-a9ef71b75e26", true);
                    mBLEHandler.setNotify(Address, "20b9794f-da1a-4d14-8014-a0fb9cefb2f7", true);

                    if(needBleName) {

                        // new Handler() binds to the calling thread's Looper, so this method must
                        // run on a thread that has one; the 300 ms delay lets setNotify finish
                        // before getTruBleName starts.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SdmHandler.gLogger.putt("ConfigBLEdevice.postDelayed.run(). Wait for finish of setNotify(300ms). Then start getTruBleName\n");
                                mBLEHandlerTruconnect.getTruBleName(Address);
                            }}, 300);}

                } break;

                case 1:      //OPTICON
                {
                    mBLEHandler.setNotify(Address, "720330f4-1db7-4fd7-ae5a-87e5bd942880", true);
                    if(isCharacteristicPresent("0000180f-0000-1000-8000-00805f9b34fb", "00002a19-0000-1000-8000-00805f9b34fb", mChatacteristicsList) == true) {
                        mBLEHandler.setNotify(Address, "00002a19-0000-1000-8000-00805f9b34fb", true);
                    }

                    // These classes never query a name, so the first command always follows their
                    // configuration.
                    needBleName = false;
                } break;

                case 2:            //1862_UHF
                {
                    mBLEHandler.setNotify(Address, "cc330a40-fb09-11e1-a84d-0002a5d5c51b", true);

                    // The name request goes through writeData, which adds a carriage return and
                    // splits it into chunks; the answer arrives in onDataRead, which passes it to
                    // ParseBleName1862_UHF while the device still needs a name.
                    if(needBleName)
                    {
                        writeData("#@usr_memrd=0,64");
                        m_iLeDevice.onBleName1862(Address, 1, null);
                    }

                } break;

                case 3:  //DISTO
                {
                    mBLEHandler.setNotify(Address, "3ab10101-f831-4395-b29d-570977d5bf94", true);

                    if(isCharacteristicPresent("0000180f-0000-1000-8000-00805f9b34fb", "00002a19-0000-1000-8000-00805f9b34fb", mChatacteristicsList) == true) {
                        mBLEHandler.setNotify(Address, "00002a19-0000-1000-8000-00805f9b34fb", true);
                        mBLEHandler.readData(Address, "00002a19-0000-1000-8000-00805f9b34fb");
                    }
                    mBLEHandler.readData(Address, "3ab1010C-f831-4395-b29d-570977d5bf94");

                    needBleName = false;
                } break;

                case 4:     //SERIALIO
                {
                    // SerialIO keeps the device's needBleName value and starts no name query here,
                    // so startFirstCommand is called only when the device does not need a name.
                    mBLEHandler.setNotify(Address, "208e20a7-a26c-432f-a971-a67e9558a38f", true);
                } break;

                case 5:    //iTag
                {
                    mBLEHandler.setNotify(Address, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", true);

                    if(isCharacteristicPresent("0000180f-0000-1000-8000-00805f9b34fb", "00002a19-0000-1000-8000-00805f9b34fb", mChatacteristicsList) == true) {
                        mBLEHandler.setNotify(Address, "00002a19-0000-1000-8000-00805f9b34fb", true);
                        mBLEHandler.readData(Address, "00002a19-0000-1000-8000-00805f9b34fb");
                    }
                    needBleName = false;
                } break;
            }


            // TruConnect and 1862 devices that still need a name do not reach this call.
            if(needBleName == false)
            {
                m_iLeDevice.startFirstCommand(Address, 500, false);
            }

            bConfig = true;
        } else { SdmHandler.gLogger.putt("----- ConfigBLEdevice. There is no device in device list!!! : %s ------\n", Address);}

    }

    /**
     * Logs each packet as hex and as UTF-8 text, then forwards it to the listener according to the
     * class code and characteristic; for classes 0, 1, 2 and 5, packets from other characteristics
     * are only logged. Battery level packets are handled after the switch for every class, and a
     * null packet is logged and dropped.
     */
    public void onDataRead(String uuidcharacteristic_, final byte[] dataPack)
    {
        if(dataPack == null)
        {
            SdmHandler.gLogger.putt("LeDevice.onDataRead[%s] TypeOfDevice:%d Data: null [%s]!!!\n", Address, reade_write_service,
                    BLEGattAttributes.lookup(uuidcharacteristic_, uuidcharacteristic_));
            return;
        }

        StringBuilder stringBuilder = new StringBuilder(dataPack.length);
        for(byte byteChar : dataPack) {stringBuilder.append(String.format("%02X ", byteChar));}

        String text = "";
        try {text = new String(dataPack, "UTF-8");} catch (UnsupportedEncodingException e) {e.printStackTrace();}

        SdmHandler.gLogger.putt("LeDevice.onDataRead[%s] TypeOfDevice:%d [%s]\nSTRdata:%s\nHEXdata:%s\n", Address, reade_write_service,
                BLEGattAttributes.lookup(uuidcharacteristic_, uuidcharacteristic_), text, stringBuilder);


        switch(reade_write_service)
        {
            case 0:           //TruConnect
            {
                if(uuidcharacteristic_.equals("cacc07ff-ffff-4c48-8fae-a9ef71b75e26") == true)
                {
                    m_iLeDevice.sendBleData(Address, "", dataPack, dataPack.length);
                } else if(uuidcharacteristic_.equals("20b9794f-da1a-4d14-8014-a0fb9cefb2f7") == true)
                {
                    m_iLeDevice.sendBleData(Address, uuidcharacteristic_, dataPack, dataPack.length);
                }
            }; break;

            case 1:   //OPTICON_OPN2006_FROM_BLUETOOTH
            {
                if(uuidcharacteristic_.equals("720330f4-1db7-4fd7-ae5a-87e5bd942880") == true)
                {m_iLeDevice.sendBleData(Address, "", dataPack, dataPack.length);}
            }; break;

            case 2:    //1862_UHF_FROM_BLUETOOTH
            {
                if(uuidcharacteristic_.equals("cc330a40-fb09-11e1-a84d-0002a5d5c51b") == true)
                {
                    // The device must be in the device list here, because its entry is
                    // dereferenced directly; while it still needs a name, the packet goes to the
                    // name parser instead of the listener.
                    if(devListSingl.getDevice(Address).getNeedBleName())
                    {ParseBleName1862_UHF(Address, dataPack, dataPack.length);}
                    else {m_iLeDevice.sendBleData(Address, "", dataPack, dataPack.length);}
                }

            }; break;

            case 3:   //DISTO
            {
                if(uuidcharacteristic_.equals("00002a19-0000-1000-8000-00805f9b34fb"))
                {
                    // battery level is handled below
                }
                else
                {
                    m_iLeDevice.sendBleData(Address, uuidcharacteristic_, dataPack, dataPack.length);
                }
            }; break;

            case 4:   //SERIALIO
            {
                m_iLeDevice.sendBleData(Address, "", dataPack, dataPack.length);
            }; break;

            case 5:   //iTag
            {
                if(uuidcharacteristic_.equals("0000ffe1-0000-1000-8000-00805f9b34fb") == true) {
                    m_iLeDevice.sendBleData(Address, "", dataPack, dataPack.length);}

                else if(uuidcharacteristic_.equals("00002a06-0000-1000-8000-00805f9b34fb") == true) {
                    m_iLeDevice.sendBleData(Address, uuidcharacteristic_, dataPack, dataPack.length);}
            }; break;
        }

        // Reached for every class, and the packet must hold at least one byte.
        if(uuidcharacteristic_.equals("00002a19-0000-1000-8000-00805f9b34fb") == true)		//BATTERY LEVEL
        {
            // Classes other than DISTO take the first byte as a signed Java byte, so 0x64 gives
            // 100.
            if(reade_write_service == 3)     //DISTO
            {
                // DISTO reports a level code: 0 to 6 map to 0, 10, 25, 50, 75, 100 and 100
                // percent. Any other code leaves mBatteryLevel unchanged, so the previous value,
                // or -1, is sent.
                switch(dataPack[0])
                {
                    case 0:
                    {mBatteryLevel = 0;
                    }break;

                    case 1: {mBatteryLevel = 10;
                    }break;

                    case 2: {mBatteryLevel = 25;
                    }break;

                    case 3: {mBatteryLevel = 50;
                    }break;

                    case 4: {mBatteryLevel = 75;
                    }break;

                    case 5: {mBatteryLevel = 100;
                    }break;

                    case 6: {mBatteryLevel = 100;
                    }break;
                }
            } else {mBatteryLevel = dataPack[0];}

            m_iLeDevice.sendBatteryLevel(Address, mBatteryLevel);

        }
    }

    /**
     * Extracts the BLE name from an 1862 UHF reply. It cuts the data at the first zero byte, or
     * otherwise before a run of trailing 0xFF bytes, and decodes it with the platform default
     * charset. It then splits the text on carriage returns if it has one after its first char or L
     * exceeds 64. A line starting with OK clears the device's name flag and, if it has a comma,
     * reports its second field; any other line clears the flag and reports code 0.
     */
    void ParseBleName1862_UHF(String deviceAddr, byte[] Data, int L)               //Parse 1862 UHF Data
    {
        SdmHandler.gLogger.putt("LeDevice.ParseBleName1862_UHF [l=%d]\n", L);

        int i;
        String strS = "";
        // The dump covers the whole array, even when L is smaller.
        for(i=0;i < Data.length; i++){
            strS += String.format(" %02X", (byte) (Data[i] & 0xFF));}
        SdmHandler.gLogger.putt("Data:%s\n", strS);

        int offset = -1;
        int cntFF = 0;

        // Only the first L bytes are searched for a zero byte, and offset becomes the index of the
        // first one.
        for(i=0;i < L; i++)
        {
            if((byte)(Data[i] & 0xFF) == 0x00){offset = i; break;}
        }

        if(offset == -1)
        {
            // no terminating zero: count trailing 0xFF bytes
            i = L - 1;
            while(i >= 0)
            {
                if((Data[i] & 0xFF) == 0xFF){i--; cntFF++;} else {break;}
            }
            // Overwrites the first trailing 0xFF with zero in the caller's array.
            if(cntFF > 0){Data[L - cntFF] = 0x00;}

            // strS still holds the first dump, so this log line shows the old bytes followed by
            // the new ones.
            if(cntFF > 0) {
                for(int k=0;k < Data.length; k++){
                    strS += String.format(" %02X", (byte) (Data[k] & 0xFF));}
                SdmHandler.gLogger.putt("Updated Data[cntFF=%d]:%s\n", cntFF, strS);
                // The loop exits one below the first trailing 0xFF, so offset is that first
                // trailing 0xFF; e.g. L=10 with 3 trailing 0xFF gives offset 7, and the copy below
                // keeps 7 bytes.
                offset = i + 1;
            }
        }

        if(Data != null)
        {
            if(L > 0)
            {
                String strRcvData = "";
                // An offset of 0 or -1 decodes the whole array, not just L bytes. This happens
                // when the first byte is zero, when there is no zero and no trailing 0xFF, or when
                // the array was all 0xFF and its first byte has just been set to zero.
                if(offset > 0)
                {
                    byte rdata[] = new byte[offset];
                    System.arraycopy(Data, 0,rdata,0, offset);
                    strRcvData = new String(rdata);
                } else {
                    strRcvData = new String(Data);
                }
                SdmHandler.gLogger.putt("LeDevice.ParseBleName1862_UHF[indNull=%d]: %s\n", offset, strRcvData);

                // Without a carriage return after the first char and with L of 64 or less, the
                // data is dropped and the listener is not called.
                if((strRcvData.indexOf("\r") > 0) || (L > 64))
                {
                    String rgStr = "\r";
                    // The pattern is a literal carriage return, and String.split drops trailing
                    // empty strings, so OK,Reader followed by a carriage return gives one line.
                    String[] splitStr = strRcvData.split(rgStr);

                    boolean bOk = false;
                    String[] spl;
                    for(i = 0; i < splitStr.length; i++){
                        spl = splitStr[i].split(",");
                        // The two tests make bOk follow only the current line's first field, so an
                        // OK line after an error line is still accepted; an empty line yields one
                        // empty field and takes the error path.
                        if((spl[0] != null) && (spl[0].equalsIgnoreCase("OK") == true)){bOk = true;}
                        if((spl[0] != null) && (spl[0].equalsIgnoreCase("OK") == false)){bOk = false;}

                        if(bOk == true)
                        {
                            SioDevice device = devListSingl.getDevice(deviceAddr);
                            // Both branches clear the device's name flag through
                            // SioDeviceAccessorBle.
                            SioDeviceAccessorBle.getDevice().setNeedBleName(device, false);

                            // split never yields null entries, but a line with no comma has no
                            // spl[1], so it is skipped here.
                            if(spl.length > 1)
                            {
                                String strBLEName = spl[1];
                                SdmHandler.gLogger.putt("--- Data of READ_BLE_NAME: %s\n", spl[1]);

                                // The trailing 0xFF bytes are already cut off at offset, so the
                                // name is not trimmed again.
                                String strBNameSend = strBLEName;

                                SdmHandler.gLogger.putt("--- strBLEName=%s\n", strBNameSend);

                                SdmHandler.gLogger.putt("LeDevice.ParseBleName1862_UHF blename[%d]: %s\n", strBNameSend.length(), strBNameSend);
                                // Code 4 carries the name with carriage returns removed, and code
                                // 6 follows; for example, the line OK,Reader reports Reader. An OK
                                // line without a comma makes no listener call.
                                m_iLeDevice.onBleName1862(deviceAddr, 4, strBNameSend.replace("\r", ""));
                                m_iLeDevice.onBleName1862(deviceAddr, 6, null);
                            }

                        } else {
                            SioDevice device = devListSingl.getDevice(deviceAddr);
                            SioDeviceAccessorBle.getDevice().setNeedBleName(device, false);
                            if((spl[0] != null) && (spl[0].startsWith("ERR")))
                            {if(spl.length > 1){SdmHandler.gLogger.putt("LeDevice.ParseBleName1862_UHF ERR: %s\n", spl[1]);}}
                            SdmHandler.gLogger.putt("LeDevice.ParseBleName1862_UHF: ERR\n");
                            // Error path: code 0 with no name, then code 6, once for each line
                            // that does not start with OK.
                            m_iLeDevice.onBleName1862(deviceAddr, 0, null);
                            m_iLeDevice.onBleName1862(deviceAddr, 6, null);
                        }
                    }

                }
            }
        }
    }

    public void setState(int State_)
    {
        State = State_;
    }

    public int getState()
    {
        return State;
    }

    /**
     * Returns the value last stored by onDataRead, or -1 before any battery value has arrived.
     */
    public int getBatteryLevel()
    {
        return mBatteryLevel;
    }

}
