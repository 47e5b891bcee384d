/*
 * Maps the fields of an FT_EEPROM_245R object to and from an 80-word EEPROM image, and manages a
 * user data block that sits after the string descriptors. programEeprom reads all 80 words first
 * so that any bit or word it does not set keeps its stored value. It then overwrites the option,
 * ID, attribute, CBus and string words and commits the image with a checksum. readEeprom decodes
 * the same layout, and the user-data methods size and place their block using descriptor words 7
 * to 9 read from the device. The latency timer is changed only around each checksum write and is
 * restored afterwards.
 */
package com.welvavex.ftdi.j2xx;

import com.ftdi.j2xx.FT_Device;
import com.ftdi.j2xx.FT_EEPROM;
import com.ftdi.j2xx.FT_EEPROM_245R;

class FT_EE_245R_Ctrl extends FT_EE_Ctrl {
    /**
     * Static, so every instance uses the device from the most recent constructor call for its
     * latency-timer calls.
     */
    private static FT_Device device;

    FT_EE_245R_Ctrl(FT_Device dev) {
        super(dev);
        device = dev;
    }

    /**
     * Returns 0 on success. Returns 1 if the object's class is not exactly FT_EEPROM_245R
     * (subclasses are rejected too), if the write fails or if an exception is thrown. Returns 2 if
     * the vendor or product ID is zero.
     */
    @Override
    short programEeprom(FT_EEPROM ee_data)
    {
        int i;
        FT_EEPROM_245R eeData;
        int iTempBool;
        int words[] = new int[80];

        //
        // make sure it is an FT245R
        //
        if(ee_data.getClass() != FT_EEPROM_245R.class)
            return 1;

        eeData = (FT_EEPROM_245R)ee_data;

        try {
            for(i=0; i<words.length; i++)
            {
                words[i] = readWord( i);
            }

            // Keeps the high byte of word 0 and rebuilds the low byte from three flags: 0x4 for
            // HighIO, 0x8 for LoadVCP and 0x2 for ExternalOscillator.
            words[0] = words[0] & 0xFF00;
            if (eeData.HighIO)
                words[0] |= 0x4;

            if (eeData.LoadVCP)
                words[0] |= 0x8;

            if (eeData.ExternalOscillator)
                words[0] |= 0x2;
            else
                words[0] &= 0xFFFD;

            // VendorId and ProductId are shorts, so a value of 0x8000 or more sign-extends to a
            // negative int; writeWord masks it back to 16 bits.
            words[1] = eeData.VendorId;
            words[2] = eeData.ProductId;
            words[3] = 0x0600;

            words[4] = encodeUsbAttributes(ee_data);

            // encodeBusFlags supplies the low bits (0x04 and 0x08), and the eight inversion flags
            // take bits 8 to 15, from TXD at 0x100 up to RI at 0x8000.
            iTempBool = encodeBusFlags(ee_data);
            if (eeData.InvertTXD)
                iTempBool |= 0x100;
            if (eeData.InvertRXD)
                iTempBool |= 0x200;
            if (eeData.InvertRTS)
                iTempBool |= 0x400;
            if (eeData.InvertCTS)
                iTempBool |= 0x800;
            if (eeData.InvertDTR)
                iTempBool |= 0x1000;
            if (eeData.InvertDSR)
                iTempBool |= 0x2000;
            if (eeData.InvertDCD)
                iTempBool |= 0x4000;
            if (eeData.InvertRI )
                iTempBool |= 0x8000;

            words[5] = iTempBool;

            // Packs CBus0 to CBus3 as four 4-bit fields with CBus0 lowest; for example 3, 1, 0 and
            // 10 give 0xA013, and readEeprom unpacks them with 0x0F masks.
            words[10] = ((eeData.CBus0 & 0xFF) |
                    ((eeData.CBus1 & 0xFF) << 4) |
                    ((eeData.CBus2 & 0xFF) << 8) |
                    ((eeData.CBus3 & 0xFF) << 12));

            words[11] = eeData.CBus4;
            //-------------------------
            // Device , Manufacturer, Product, SerialNumber
            iTempBool = 12;    // Start word address for strings

            // Each call writes a descriptor at the returned offset and stores its length and its
            // byte address plus 128 in word 7, 8 or 9. When SerNumEnable is off, word 9 keeps its
            // stored value.
            iTempBool = writeStringDescriptor(eeData.Manufacturer,words,iTempBool, 7, true);
            iTempBool = writeStringDescriptor(eeData.Product,words,iTempBool, 8, true);

            if (eeData.SerNumEnable)
                iTempBool = writeStringDescriptor(eeData.SerialNumber, words, iTempBool, 9, true);

            // Checked after the image is built but before any word is written, so a zero ID leaves
            // the EEPROM untouched.
            if ((words[1] == 0) || (words[2] == 0))
                return 2;

            int timeout = device.getLatencyTimer();
            device.setLatencyTimer(0x77);

            // A count of 80 writes words 0 to 79 and puts the checksum at word 80.
            boolean wret = writeWordsWithChecksum(words, 80);
            device.setLatencyTimer(timeout);
            return (short) ((wret)?0:1);

        } catch(Exception e) {
            e.printStackTrace();
            // An exception returns 1, the same value as a failed write.
            return 1;
        }
    }

    @Override
    FT_EEPROM readEeprom() {
        FT_EEPROM_245R eeData =  new FT_EEPROM_245R();

        int[] words = new int[80];

        int iTempOffset;
        int iTempBool;
        int iTempChar;

        int i;
        try {
            for(i = 0; i < words.length; i++)
            {
                words[i] =  readWord(i);
            }

            // Read first word: flags high.
            eeData.HighIO                = ((words[0] & 0x4) == 0x4);
            eeData.LoadVCP               = ((words[0] & 0x8) == 0x8);
            eeData.ExternalOscillator    = ((words[0] & 0x2) == 0x2);

            // IDs
            eeData.VendorId  = (short)words[1];
            eeData.ProductId = (short)words[2];

            decodeUsbAttributes(eeData, words[4]);

            iTempBool = words[5];
            decodeBusFlags(eeData, iTempBool);

            eeData.InvertTXD = ((iTempBool & 0x100) == 0x100);
            eeData.InvertRXD = ((iTempBool & 0x200) == 0x200);
            eeData.InvertRTS = ((iTempBool & 0x400) == 0x400);
            eeData.InvertCTS = ((iTempBool & 0x800) == 0x800);
            eeData.InvertDTR = ((iTempBool & 0x1000) == 0x1000);
            eeData.InvertDSR = ((iTempBool & 0x2000) == 0x2000);
            eeData.InvertDCD = ((iTempBool & 0x4000) == 0x4000);
            eeData.InvertRI  = ((iTempBool & 0x8000) == 0x8000);

            iTempChar = words[10];
            // Each CBus value is one nibble of word 10, and CBus4 comes from the low byte of word
            // 11.
            eeData.CBus0 = (byte)(iTempChar & 0x0F);
            eeData.CBus1 = (byte)((iTempChar & 0xF0) >> 4);
            eeData.CBus2 = (byte)((iTempChar & 0xF00) >> 8);
            eeData.CBus3 = (byte)((iTempChar & 0xF000) >> 12);
            eeData.CBus4 = (byte)(words[11] & 0xFF);

            // Manufacturer, Product, SerialNumber
            iTempOffset = (words[7] & 0xFF);
            // The low byte of word 7 is the descriptor's byte address plus 128, so subtracting 128
            // and halving gives its word index; a low byte of 152 points to word 12.
            eeData.Manufacturer = readStringDescriptor(((iTempOffset - 128) / 2),words);

            iTempOffset = (words[8] & 0xFF);
            eeData.Product = readStringDescriptor(((iTempOffset - 128) / 2),words);

            iTempOffset = (words[9] & 0xFF);
            eeData.SerialNumber = readStringDescriptor(((iTempOffset - 128) / 2),words);
        }
        catch(Exception e) {
            // Any exception, including an out-of-range descriptor index, returns null instead of a
            // partly filled object.
            return null;
        }
        return eeData;
    }

    /**
     * Subtracts the 12 fixed words and each descriptor's word count (its length byte halved,
     * header included) from 79, then doubles the result. With descriptor lengths of 10, 14 and 18
     * bytes this gives 79 - (5+12) - (7+1) - (9+1) = 44 words, or 88 bytes. Words 7 to 9 are read
     * from the device on every call.
     */
    @Override
    int getUserSize() {
        int iTempOffset;
        int iCount;

        iCount = 79;
        // Manufacturer length, following the fixed area.
        iTempOffset = ((readWord(7) & 0xFF00) >> 8) / 2;
        iCount -= iTempOffset + 12;

        // Product length.
        iTempOffset = ((readWord(8) & 0xFF00) >> 8) / 2;
        iCount -= iTempOffset + 1;

        // Serial Number length.
        iTempOffset = ((readWord(9) & 0xFF00) >> 8) / 2;
        iCount -= iTempOffset + 1;

        iCount *= 2;

        return(iCount);

    }

    /**
     * Returns 0 if buf is longer than getUserSize, if either ID word is zero or if the write
     * fails; otherwise returns buf.length. The whole image is read first so that the rest is
     * written back unchanged.
     */
    @Override
    int writeUserData(byte[] buf) {
        if(buf.length > getUserSize())
            return 0;

        int[] words = new int[80];
        int i;

        for(i=0; i<words.length; i++) {
            words[i] = readWord(i);
        }

        int userSize =  getUserSize();
        // The block starts at word 79 - userSize/2 - 1, which is word 34 for 88 bytes.
        int iWordOffset = (short)((79 - (userSize / 2)  - 1) & 0xffff);
        int c = 0;
        while(c < buf.length) {
            int upper8;
            int lower8;
            // Two bytes go into each word with the first byte low, so {0x12, 0x34} becomes 0x3412;
            // an odd final byte gets a zero high byte.
            lower8 = (c+1 < buf.length) ? (buf[c+1] & 0xff) : 0;
            upper8 = (buf[c] & 0xff);
            words[iWordOffset] = (lower8 << 8) | upper8;
            c += 2;
            iWordOffset +=1;
        }
        if((words[1] == 0) || (words[2] == 0))
            return 0;

        int timeout = device.getLatencyTimer();
        device.setLatencyTimer(0x77);
        // Writes words 0 to 78 and puts the checksum at word 79.
        boolean wret = writeWordsWithChecksum(words, 79);
        device.setLatencyTimer(timeout);

        if(wret == false)
            return 0;
        else
            return buf.length;
    }

    /**
     * Returns null for a size of 0 or more than getUserSize; otherwise reads from the device
     * starting at the same word that writeUserData uses.
     */
    @Override
    byte[] readUserData(int size) {
        byte[] buf = new byte[size];
        if((size == 0) || (size > getUserSize()))
            return null;

        int iWordOffset = (short)(79 - getUserSize() / 2 - 1);
        int idx = 0;
        while(idx < size) {
            int val;
            val = readWord(iWordOffset);
            iWordOffset++;

            // For an odd size, the high byte of the last word is dropped.
            if( idx+1 < buf.length) {
                buf[idx+1] = (byte)((val & 0xff00)>>8);
            }
            // Puts the low byte first, the same order writeUserData uses.
            buf[idx] = (byte)(val & 0xff);
            idx += 2;
        }
        return buf;
    }
}
