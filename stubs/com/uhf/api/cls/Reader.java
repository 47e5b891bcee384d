// Stand-in for the SG8108's UHF module API (com.uhf.api.cls.Reader), used by UHFRManager.
// The module answers once powered (com.BRMicro.SerialPort) and opened with InitReader_Notype. A test
// puts tags in the field with addTag(hexEpc): a timed inventory (TagInventory_Raw) and an asynchronous
// reading (AsyncStartReading .. AsyncGetTagCount/AsyncGetNextTag) report them. setAvailable(false)
// makes opening fail.
package com.uhf.api.cls;

import com.BRMicro.SerialPort;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Reader {
    private static boolean available = true;
    private static final List<String> field = new ArrayList<String>();
    private static Reader asyncReader;

    private boolean open;
    private boolean reading;
    private final LinkedList<String> pending = new LinkedList<String>();
    private short readPower = 3000, writePower = 3000;
    private int session;
    private Region_Conf region = Region_Conf.RG_NA;

    public enum READER_ERR {
        MT_OK_ERR(0), MT_IO_ERR(1), MT_CMD_FAILED_ERR(2), MT_NO_TAGS_ERR(3);

        private final int v;

        READER_ERR(int v) {
            this.v = v;
        }

        public int value() {
            return v;
        }
    }

    public enum Region_Conf {
        RG_NONE(0), RG_NA(1), RG_EU(2), RG_PRC(3);

        private final int v;

        Region_Conf(int v) {
            this.v = v;
        }

        public int value() {
            return v;
        }
    }

    public enum SL_TagProtocol {
        SL_TAG_PROTOCOL_GEN2
    }

    public enum Mtr_Param {
        MTR_PARAM_TAG_INVPOTL, MTR_PARAM_TAG_FILTER, MTR_PARAM_FREQUENCY_REGION, MTR_PARAM_RF_ANTPOWER,
        MTR_PARAM_POTL_GEN2_SESSION
    }

    public class TAGINFO {
        public byte[] EpcId;
        public int RSSI;
    }

    public class Inv_Potl {
        public int weight;
        public SL_TagProtocol potl;
    }

    public class Inv_Potls_ST {
        public int potlcnt;
        public Inv_Potl[] potls;
    }

    public class AntPower {
        public int antid;
        public short readPower;
        public short writePower;
    }

    public class AntPowerConf {
        public int antcnt;
        public AntPower[] Powers = new AntPower[16];
    }

    public static void setAvailable(boolean value) {
        available = value;
    }

    public static void addTag(String epcHex) {
        synchronized (field) {
            field.add(epcHex);
            Reader r = asyncReader;
            if (r != null) {
                r.pending.add(epcHex);
            }
        }
    }

    public static void clearTags() {
        synchronized (field) {
            field.clear();
        }
    }

    public READER_ERR InitReader_Notype(String port, int antennas) {
        open = available && SerialPort.rfidPowered;
        return open ? READER_ERR.MT_OK_ERR : READER_ERR.MT_IO_ERR;
    }

    public void CloseReader() {
        AsyncStopReading();
        open = false;
    }

    public READER_ERR ParamSet(Mtr_Param param, Object value) {
        if (!open) {
            return READER_ERR.MT_IO_ERR;
        }
        switch (param) {
            case MTR_PARAM_RF_ANTPOWER:
                AntPower p = ((AntPowerConf) value).Powers[0];
                readPower = p.readPower;
                writePower = p.writePower;
                break;
            case MTR_PARAM_POTL_GEN2_SESSION:
                session = ((int[]) value)[0];
                break;
            case MTR_PARAM_FREQUENCY_REGION:
                region = ((Region_Conf[]) value)[0];
                break;
            default:
                // protocols and filters: the stand-in reads every Gen2 tag
                break;
        }
        return READER_ERR.MT_OK_ERR;
    }

    public READER_ERR ParamGet(Mtr_Param param, Object value) {
        if (!open) {
            return READER_ERR.MT_IO_ERR;
        }
        switch (param) {
            case MTR_PARAM_RF_ANTPOWER:
                AntPowerConf conf = (AntPowerConf) value;
                AntPower p = new AntPower();
                p.antid = 1;
                p.readPower = readPower;
                p.writePower = writePower;
                conf.antcnt = 1;
                conf.Powers[0] = p;
                return READER_ERR.MT_OK_ERR;
            case MTR_PARAM_FREQUENCY_REGION:
                ((Region_Conf[]) value)[0] = region;
                return READER_ERR.MT_OK_ERR;
            case MTR_PARAM_POTL_GEN2_SESSION:
                ((int[]) value)[0] = session;
                return READER_ERR.MT_OK_ERR;
            default:
                return READER_ERR.MT_CMD_FAILED_ERR;
        }
    }

    // one timed inventory: the tags in the field are then fetched with GetNextTag
    public READER_ERR TagInventory_Raw(int[] ants, int antCount, short timeout, int[] tagCount) {
        if (!open) {
            tagCount[0] = 0;
            return READER_ERR.MT_IO_ERR;
        }
        synchronized (field) {
            pending.clear();
            pending.addAll(field);
            tagCount[0] = pending.size();
        }
        return READER_ERR.MT_OK_ERR;
    }

    public READER_ERR GetNextTag(TAGINFO info) {
        synchronized (field) {
            String epc = pending.poll();
            if (epc == null) {
                return READER_ERR.MT_NO_TAGS_ERR;
            }
            info.EpcId = hexToBytes(epc);
            info.RSSI = -50;
            return READER_ERR.MT_OK_ERR;
        }
    }

    public READER_ERR AsyncStartReading(int[] ants, int antCount, int option) {
        if (!open) {
            return READER_ERR.MT_IO_ERR;
        }
        synchronized (field) {
            reading = true;
            asyncReader = this;
            pending.clear();
            pending.addAll(field);
        }
        return READER_ERR.MT_OK_ERR;
    }

    public READER_ERR AsyncStopReading() {
        synchronized (field) {
            if (!reading) {
                return open ? READER_ERR.MT_OK_ERR : READER_ERR.MT_IO_ERR;
            }
            reading = false;
            if (asyncReader == this) {
                asyncReader = null;
            }
        }
        return READER_ERR.MT_OK_ERR;
    }

    public READER_ERR AsyncGetTagCount(int[] tagCount) {
        synchronized (field) {
            tagCount[0] = reading ? pending.size() : 0;
        }
        return reading ? READER_ERR.MT_OK_ERR : READER_ERR.MT_CMD_FAILED_ERR;
    }

    public READER_ERR AsyncGetNextTag(TAGINFO info) {
        return GetNextTag(info);
    }

    private static byte[] hexToBytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
