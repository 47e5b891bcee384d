/*
 * Provides base EEPROM access for a device. readWord and writeWord each move one 16-bit word per
 * USB control transfer on the device's connection, and writeWordsWithChecksum commits a whole
 * image followed by a checksum word. Subclasses override programEeprom, readEeprom and the
 * user-data methods, whose defaults here return 1, null or 0. Shared helpers encode and decode the
 * USB attribute word, the bus-flag bits and string descriptors, so the chip classes use one
 * layout. detectChip sets chipType, eepromSize and eepromBlank, which the subclasses read.
 */
package com.welvavex.ftdi.j2xx;

import android.util.Log;

import com.ftdi.j2xx.FT_Device;
import com.ftdi.j2xx.FT_EEPROM;

class FT_EE_Ctrl {
    private FT_Device device;
    /**
     * These three fields are set only by detectChip and stay 0, 0 and false until it runs.
     */
    int chipType;
    int eepromSize;
    boolean eepromBlank;

    final static class EepromType {
    }


    FT_EE_Ctrl(FT_Device dev) {
        device = dev;
    }

    /**
     * Offsets of 1024 or more return -1 without a transfer. Otherwise the two received bytes form
     * the word low byte first, so bytes 0x34 and 0x12 give 0x1234.
     */
    int readWord(int offset) {
        byte[] buf = new byte[2];
        if(offset >= 1024) return -1;

        device.getConnection().controlTransfer(-64, 144, 0, offset, buf, 2, 0);
        return ((buf[1] & 0xff) << 8) | (buf[0] & 0xff);
    }

    /**
     * The data goes in the value field and the address in the index field of a transfer with no
     * data stage. Returns true only when the transfer returns 0, and returns false for addresses
     * of 1024 or more without sending anything.
     */
    boolean writeWord(int address, int data) {
        int val = data & 0xffff;
        int index = address & 0xffff;

        if(address >= 1024) {
            return false;
        }
        int ret;
        ret =  device.getConnection().controlTransfer(64, 145, val, index, null, 0, 0);

        if(ret == 0)
            return true;
        else
            return false;
    }

    int eraseEeprom() {
	return device.getConnection().controlTransfer(64, 146, 0, 0, null, 0, 0);
    }

    short programEeprom(FT_EEPROM eeData) {
        return 1;
    }

    /**
     * Writes words 0 to count-1, then writes the checksum at address count. It returns false as
     * soon as a write fails.
     */
    boolean writeWordsWithChecksum(int[] words, int count) {
        int i;
        // The checksum starts at 0xAAAA; for each word it is XORed with that word and rotated left
        // by one bit within 16 bits, so a first word of 0 turns it into 0x5555. Each word is
        // written before its checksum step, so a failed write stops the loop with no checksum
        // written.
        int iCheckSum = 0xAAAA;
        int bitbuf = 0;
        for(i=0; i < count; i++) {
            if(!writeWord(i, words[i]))
                return false;
            bitbuf = (iCheckSum ^ words[i]);
            bitbuf &= 0xffff;
            iCheckSum = ((bitbuf << 1) & 0xffff) | ((bitbuf >> 15) & 0xffff);
            iCheckSum &= 0xffff;
            Log.d("FT_EE_Ctrl", "Entered WriteWord Checksum : " + iCheckSum);
        }

        return writeWord(count,iCheckSum);
    }

    FT_EEPROM readEeprom() {
        return null;
    }

    int getUserSize() {
        return 0;
    }

    int writeUserData(byte[] buf) {
        return 0;
    }

    byte[] readUserData(int size) {
        return null;
    }

    /**
     * Bit 0x80 is always set, 0x20 marks RemoteWakeup and 0x40 marks SelfPowered. The high byte is
     * MaxPower halved, so a MaxPower of 100 with both flags off gives 0x3280, and an odd MaxPower
     * loses its last unit.
     */
    int encodeUsbAttributes(Object obj) {
        int val;
        FT_EEPROM ee_data = (FT_EEPROM)obj;

        if(ee_data.RemoteWakeup)
            val = 0xa0;
        else
            val = 0x80;

        if(ee_data.SelfPowered)
            val |= 0x40;

        val |= ((ee_data.MaxPower / 2) << 8 );
        return val;
    }

    void decodeUsbAttributes(FT_EEPROM ee_data, int val) {
        // Doubling the high byte restores MaxPower, and SelfPowered is true only when both 0x40
        // and 0x80 are set.
        ee_data.MaxPower = (short)(((val >> 8) & 0xff) * 2);
        byte temp = (byte) val;
        ee_data.SelfPowered = (0x40 == (temp & 0x40)) && (0x80 == (temp & 0x80));
        ee_data.RemoteWakeup = (0x20 == (temp & 0x20));
    }

    /**
     * Sets 0x04 for PullDownEnable and 0x08 for SerNumEnable; every other bit is zero.
     */
    int encodeBusFlags(Object obj) {
        FT_EEPROM ee_data = (FT_EEPROM)obj;
        int val = 0;
        if (ee_data.PullDownEnable)
            val |= 0x04;
        if (ee_data.SerNumEnable)
            val |= 0x08;
        else
            val &= ~0x08;
        return val;
    }

    void decodeBusFlags(Object obj, int val) {
        FT_EEPROM ee_data = (FT_EEPROM)obj;

        ee_data.PullDownEnable = (val & 0x04) > 0;
        ee_data.SerNumEnable = (val & 0x08) > 0;
    }

    /**
     * Writes a descriptor of length × 2 + 2 bytes at word iOffset: a header word of 0x300 | byte
     * count, then one word per character. For "AB" at word 12 with index 7 and number true,
     * words[7] = 0x0698, words[12] = 0x0306, and 15 is returned as the next free word.
     */
    int writeStringDescriptor(String iStr, int[] words, int iOffset, int iIndex, boolean number) {
        int iCount;
        iCount = iStr.length();
        iCount *= 2;
        iCount += 2;    //2 bytes for desc

        // Descriptor length in the high byte, byte address in the low byte
        words[iIndex] = (iCount << 8) | (iOffset * 2);
        if(number == true)
        {
            words[iIndex] += 128;
        }


        char[] buffer = iStr.toCharArray();
        words[iOffset] = iCount | 0x300;
        iOffset++;
        iCount -= 2;
        int iMax = iCount / 2;
        iCount = 0;
        // One word per character; an empty string writes no character words.
        while(iCount < iMax) {
            words[iOffset] = buffer[iCount];
            iCount++;
            iOffset++;
        }

        return iOffset;
    }

    /**
     * iOffset is the header's word index; a header of 0x0306 gives two characters, taken from the
     * next two words.
     */
    String readStringDescriptor(int iOffset, int[] words) {
        int iCount;
        String sValue = "";

        // Length of the string in the EEPROM, without the descriptor header
        iCount = ((words[iOffset] & 0xFF) / 2) - 1;
        iOffset++;
        int i;
        for(i = 0; i < iCount; i++) {
            sValue += ((char)words[iOffset]);
            iOffset = iOffset + 1;
        }

        return sValue;
    }

    /**
     * Reads the word at eeSize & 0xFF, and any value other than 0xFFFF is treated as a chip type.
     * Types 70, 82 and 86 give 64, 1024 and 128 words, and type 102 sets eepromSize to 128 but
     * returns 256. An unrecognised value returns 0 and changes no field.
     */
    int detectChip(int eeSize) {
        int[] types = new int[3];
        boolean writeWord;
        int readValue;

        readValue = readWord(eeSize & 0xFF);
        if (readValue != 0xFFFF)
        {
            // EEPROM already programmed: the word holds the chip type
            switch (readValue)
            {
                case 70:
                    chipType = 70;
                    eepromSize = 64;
                    eepromBlank = false;
                    return 64;
                case 82:
                    chipType = 82;
                    eepromSize = 1024;
                    eepromBlank = false;
                    return 1024;
                case 86:
                    chipType = 86;
                    eepromSize = 128;
                    eepromBlank = false;
                    return 128;
                case 102:
                    chipType = 102;
                    eepromSize = 128;
                    eepromBlank = false;
                    return 256;
                default:
                    return 0;
            }
        }

        // Blank EEPROM: write a test word and probe where it can be read back
        writeWord = writeWord(192, 192);

        types[0] = readWord(192);
        types[1] = readWord(64);
        types[2] = readWord(0);

        // If the test write fails, chipType becomes 255 and eepromSize 0.
        if (writeWord == false) {
            chipType = 255;
            eepromSize = 0;
            return 0;
        }
        else    //Write OK
        {
            eepromBlank = true;

            // Word 0 is probed first, then word 64, then word 192. Since 192 is 3 × 64 and 192 −
            // 128 is 64, these are where the test word lands if addresses wrap at 64 or 128 words.
            // Each match erases the EEPROM so the test word is not left behind.
            if ((readWord(0) & 0xFF) == 192)
            {
                eraseEeprom();
                chipType = 70;
                eepromSize = 64;
                return 64;
            }

            if ((readWord(64) & 0xFF) == 192)
            {
                eraseEeprom();
                chipType = 86;
                eepromSize = 128;
                return 128;
            }

            if ((readWord(192) & 0xFF) == 192)
            {
                eraseEeprom();
                chipType = 102;
                eepromSize = 128;
                return 256;
            }

            // When no probe matches, the EEPROM is still erased. chipType and eepromSize keep
            // their previous values, while eepromBlank stays true.
            eraseEeprom();
            return 0;
        }
    }
}
