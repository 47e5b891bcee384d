/*
 * Drives a UHF RFID reader module through the vendor Reader API over a serial device. create
 * powers the module and opens the reader, storing it in a static field shared by every instance,
 * then limits inventory to the Gen2 protocol. The instance methods all call that reader, so they
 * need a successful create beforehand and must not run after close, which nulls it. Tags come
 * either from an asynchronous read (startReading, getTags, stopReading) or from a blocking
 * inventory call.
 */
package com.dallatix.uhfr;

import android.util.Log;

import com.BRMicro.SerialPort;
import com.uhf.api.cls.Reader;

import java.util.ArrayList;
import java.util.List;

public class UHFRManager {
    private static Reader reader;
    private String tag = "UHFRManager";
    private int[] antennas = { 1 };
    private int antennaCount = antennas.length;

    /**
     * Returns null when power-up or opening the port fails, so callers must check the result
     * before use.
     */
    public static UHFRManager create() {
        return initReader() ? new UHFRManager() : null;
    }

    /**
     * Closes the reader if it is open, then powers off both the zigbee and RFID lines in any case
     * and always reports true.
     */
    public boolean close() {
        if (reader != null) {
            reader.CloseReader();
        }
        SerialPort serialPort = new SerialPort();

        serialPort.zigbeepoweroff();
        serialPort.rfidPoweroff();

        reader = null;
        return true;
    }

    private static boolean initReader() {
        reader = new Reader();

        SerialPort serialPort = new SerialPort();
        serialPort.a();
        serialPort.rfidPoweron(); // uhf module power on

        // The short sleep after switching gives the freshly powered module time before the port is
        // opened.
        serialPort.switch2channel(13);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Any result other than MT_OK_ERR aborts creation; the result of the protocol setup that
        // follows is not checked.
        Reader.READER_ERR result =  reader.InitReader_Notype("/dev/ttyMT1", 1);

        if (result != Reader.READER_ERR.MT_OK_ERR) {
            return false;
        }

        setProtocols();

        return true;
    }

    /**
     * Builds a one-entry protocol list (Gen2, weight 30) and applies it as the reader's inventory
     * protocol set.
     */
    private static boolean setProtocols() {
        Reader.Inv_Potls_ST invPotls = reader.new Inv_Potls_ST();
        List<Reader.SL_TagProtocol> legalProtocols = new ArrayList<Reader.SL_TagProtocol>();

        legalProtocols.add(Reader.SL_TagProtocol.SL_TAG_PROTOCOL_GEN2);

        invPotls.potlcnt = legalProtocols.size();
        invPotls.potls = new Reader.Inv_Potl[invPotls.potlcnt];

        Reader.SL_TagProtocol[] orderedProtocols = legalProtocols.toArray(new Reader.SL_TagProtocol[invPotls.potlcnt]);

        for (int i = 0; i < invPotls.potlcnt; ++i) {
            Reader.Inv_Potl invPotl = reader.new Inv_Potl();
            invPotl.weight = 30;
            invPotl.potl = orderedProtocols[i];
            invPotls.potls[0] = invPotl;
        }

        Reader.READER_ERR result = reader.ParamSet(
                Reader.Mtr_Param.MTR_PARAM_TAG_INVPOTL, invPotls);
        return result == Reader.READER_ERR.MT_OK_ERR;
    }

    public Reader.READER_ERR startReading() {
        return reader.AsyncStartReading(
                antennas,
                1,
                0);
    }

    public Reader.READER_ERR stopReading() {
        return reader.AsyncStopReading();
    }

    public boolean clearFilter() {
        Reader.READER_ERR result = reader.ParamSet(Reader.Mtr_Param.MTR_PARAM_TAG_FILTER, null);
        if (result != Reader.READER_ERR.MT_OK_ERR) {
            Log.e(tag, result.toString());
            return false;
        }
        return true;
    }

    /**
     * Asks for the number of tags buffered by the asynchronous read, then fetches that many. A
     * fetch that fails is skipped, so the list can be shorter than the count. Call this between
     * startReading and stopReading.
     */
    public List<Reader.TAGINFO> getTags() {
        List<Reader.TAGINFO> tagList = new ArrayList<Reader.TAGINFO>();
        int[] tagCount = new int[1];
        reader.AsyncGetTagCount(tagCount);

        for (int i = 0; i < tagCount[0]; ++i) {
            Reader.TAGINFO taginfo = reader.new TAGINFO();
            if (reader.AsyncGetNextTag(taginfo) == Reader.READER_ERR.MT_OK_ERR) {
                tagList.add(taginfo);
            }
        }

        return tagList.size() >= 0 ? tagList : null;
    }

    /**
     * Does the same as stopReading, but also logs a failure and reports it as false.
     */
    public boolean stopReadingChecked() {
        Reader.READER_ERR result = reader.AsyncStopReading();
        if (result != Reader.READER_ERR.MT_OK_ERR) {
            Log.e(tag, result.toString());
            return false;
        }
        return true;
    }

    /**
     * Runs a blocking inventory on the configured antenna for the given timeout, then drains the
     * tags found with GetNextTag, skipping failed fetches.
     */
    public List<Reader.TAGINFO> inventory(short timeout) {
        List<Reader.TAGINFO> tagList = new ArrayList<Reader.TAGINFO>();
        int[] tagCount = new int[1];

        reader.TagInventory_Raw(antennas, 1, timeout, tagCount);

        for (int i = 0; i < tagCount[0]; ++i) {
            Reader.TAGINFO taginfo = reader.new TAGINFO();

            if (reader.GetNextTag(taginfo) == Reader.READER_ERR.MT_OK_ERR) {
                tagList.add(taginfo);
            }
        }

        return  tagList.size() >= 0 ? tagList : null;
    }

    /**
     * Returns the frequency region, or null after logging when the read fails.
     */
    public Reader.Region_Conf getRegion() {
        Reader.Region_Conf[] regionConf = new Reader.Region_Conf[1];
        Reader.READER_ERR result = reader.ParamGet(Reader.Mtr_Param.MTR_PARAM_FREQUENCY_REGION, regionConf);
        if (result == Reader.READER_ERR.MT_OK_ERR) {
            return regionConf[0];
        } else {
            Log.e(tag, result.toString());
            return null;
        }
    }

    /**
     * Only antenna 1 is set. For example, setAntPower(30, 30) sends 3000 for each power; inputs
     * above 327 no longer fit the short cast.
     */
    public Reader.READER_ERR setAntPower(int readPower, int writePower) {
        Reader.AntPowerConf antPowerConf = reader.new AntPowerConf();
        antPowerConf.antcnt = antennaCount;
        Reader.AntPower antPower = reader.new AntPower();
        antPower.antid = 1;
        // powers are given to the reader in hundredths
        antPower.readPower = (short) (100 * readPower);
        antPower.writePower = (short) (100 * writePower);

        antPowerConf.Powers[0] = antPower;
        return reader.ParamSet(Reader.Mtr_Param.MTR_PARAM_RF_ANTPOWER, antPowerConf);
    }

    /**
     * Returns {read, write} for the first antenna, dividing by 100 with integer truncation, so a
     * stored 2950 reads back as 29. Returns null after logging on error.
     */
    public int[] getAntPower() {
        int[] powerArray = new int[2];
        Reader.AntPowerConf antPowerConf = reader.new AntPowerConf();
        Reader.READER_ERR result = reader.ParamGet(Reader.Mtr_Param.MTR_PARAM_RF_ANTPOWER, antPowerConf);

        if (result == Reader.READER_ERR.MT_OK_ERR) {
            powerArray[0] =  antPowerConf.Powers[0].readPower / 100;
            powerArray[1] = antPowerConf.Powers[0].writePower / 100;
            return powerArray;
        } else {
            Log.e(tag, result.toString());
            return null;
        }
    }

    /**
     * Sets both powers to 30 first and returns that error without touching the session if it
     * fails; otherwise it sets Gen2 session 1.
     */
    public Reader.READER_ERR configureGen2Session() {
        int[] session = {1};
        Reader.READER_ERR result = setAntPower(30, 30);

        if (result != Reader.READER_ERR.MT_OK_ERR) {
            return result;
        }
        return reader.ParamSet(Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_SESSION, session);
    }

    /**
     * Sets the Gen2 session back to 0 and leaves power unchanged.
     */
    public Reader.READER_ERR clearGen2Session() {
        int[] session = {0};
        return reader.ParamSet(Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_SESSION, session);
    }
}
