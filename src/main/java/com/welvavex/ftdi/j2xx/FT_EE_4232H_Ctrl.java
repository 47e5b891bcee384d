/*
 * Translates between an FT_EEPROM_4232H object and an EEPROM image whose size and string layout
 * depend on the chip type that detectChip finds. The constructor runs detectChip on word 12.
 * programEeprom builds the image from zeros rather than from stored words. It fills in the AL, AH,
 * BL and BH driver flags and drive settings, the TPR drive value and the chip type in word 12,
 * then commits the image with a checksum in the last word. readEeprom decodes the same words. The
 * user-data methods place their block after the serial number descriptor, ending before the last
 * two words.
 */
package com.welvavex.ftdi.j2xx;

import com.ftdi.j2xx.FT_Device;
import com.ftdi.j2xx.FT_EEPROM;
import com.ftdi.j2xx.FT_EEPROM_4232H;

class FT_EE_4232H_Ctrl extends FT_EE_Ctrl {
    FT_EE_4232H_Ctrl(FT_Device dev) {
        super(dev);
        // programEeprom stores chipType in word 12, so a programmed part is identified by that
        // word, while a blank part is probed by writing a test word.
        detectChip(12);
    }

    @Override
    FT_EEPROM readEeprom() {

        FT_EEPROM_4232H eeData =  new FT_EEPROM_4232H();

        int[] words = new int[eepromSize];

        int iTempOffset;
        int iTempBool;
        int iTempChar;


        int i;
        // A blank EEPROM returns a default-valued object without reading any words.
        if(eepromBlank == true) {
            return eeData;
        }
        try {
            // If detectChip recognised no type, eepromSize is 0 and the array is empty, so the
            // first access to words[0] throws and the method returns null.
            for(i=0; i<eepromSize; i++) {
                words[i] = readWord(i);
            }

            // Read first word: flags high.
            iTempChar = (words[0] & 0x8);

            // Bits 3, 7, 11 and 15 of word 0 set LoadVCP for AL, BL, AH and BH respectively; a
            // clear bit sets the matching LoadD2XX flag instead.
            if((iTempChar >> 3) == 1) {
                eeData.AL_LoadVCP = true;
                eeData.AL_LoadD2XX = false;
            } else {
                eeData.AL_LoadVCP = false;
                eeData.AL_LoadD2XX = true;
            }

            iTempChar = (words[0] & 0x80);

            if((iTempChar >> 7) == 1) {
                eeData.BL_LoadVCP = true;
                eeData.BL_LoadD2XX = false;
            } else {
                eeData.BL_LoadVCP = false;
                eeData.BL_LoadD2XX = true;
            }

            iTempChar = (words[0] & 0x800);

            if((iTempChar >> 11) == 1) {
                eeData.AH_LoadVCP = true;
                eeData.AH_LoadD2XX = false;
            } else {
                eeData.AH_LoadVCP = false;
                eeData.AH_LoadD2XX = true;
            }

            iTempChar = (words[0] & 0x8000);

            if((iTempChar >> 15) == 1) {
                eeData.BH_LoadVCP = true;
                eeData.BH_LoadD2XX = false;
            } else {
                eeData.BH_LoadVCP = false;
                eeData.BH_LoadD2XX = true;
            }

            // IDs
            eeData.VendorId  = (short)words[1];
            eeData.ProductId = (short)words[2];

            decodeUsbAttributes(eeData, words[4]);

            iTempBool = words[5];
            decodeBusFlags(eeData, iTempBool);

            // Bits 12 to 15 of word 5 map to the AL, AH, BL and BH RS485 flags; this code only
            // ever sets them to true and never clears them.
            if((iTempBool & 0x1000) == 0x1000)
                eeData.AL_LoadRI_RS485 = true;
            if((iTempBool & 0x2000) == 0x2000)
                eeData.AH_LoadRI_RS485 = true;
            if((iTempBool & 0x4000) == 0x4000)
                eeData.BL_LoadRI_RS485 = true;
            if((iTempBool & 0x8000) == 0x8000)
                eeData.BH_LoadRI_RS485 = true;

            // Word 6 holds one 4-bit group each for AL (bits 0–3), AH (4–7), BL (8–11) and BH
            // (12–15): two bits of drive current, then slow slew, then Schmitt input. For example,
            // 0x02A5 gives AL current 1 with slow slew, AH current 2 with Schmitt input, BL
            // current 2 and BH all zero.
            iTempBool = words[6];
            switch(iTempBool & 0x0003) {
                case(0):
                    eeData.AL_DriveCurrent = 0;
                    break;
                case(1):
                    eeData.AL_DriveCurrent = 1;
                    break;
                case (2):
                    eeData.AL_DriveCurrent = 2;
                    break;
                case (3):
                    eeData.AL_DriveCurrent = 3;
                    break;
            }

            eeData.AL_SlowSlew   = ((short)(iTempBool & 0x0004) == 0x0004);
            eeData.AL_SchmittInput = ((short)(iTempBool & 0x0008) == 0x0008);

            switch(((short)(iTempBool & 0x0030)) >> 4) {
                case(0):
                    eeData.AH_DriveCurrent = 0;
                    break;
                case(1):
                    eeData.AH_DriveCurrent = 1;
                    break;
                case (2):
                    eeData.AH_DriveCurrent = 2;
                    break;
                case (3):
                    eeData.AH_DriveCurrent = 3;
                    break;
            }

            eeData.AH_SlowSlew   = (((short)(iTempBool & 0x0040)) == 0x0040);
            eeData.AH_SchmittInput = (((short)(iTempBool & 0x0080)) == 0x0080);


            switch (((short)(iTempBool & 0x0300)) >> 8) {
                case(0):
                    eeData.BL_DriveCurrent = 0;
                    break;
                case(1):
                    eeData.BL_DriveCurrent = 1;
                    break;
                case (2):
                    eeData.BL_DriveCurrent = 2;
                    break;
                case (3):
                    eeData.BL_DriveCurrent = 3;
                    break;
            }

            eeData.BL_SlowSlew   = (((short)(iTempBool & 0x0400)) == 0x0400);
            eeData.BL_SchmittInput = (((short)(iTempBool & 0x0800)) == 0x0800);

            switch (((short)(iTempBool & 0x3000)) >> 12) {
                case(0):
                    eeData.BH_DriveCurrent = 0;
                    break;
                case(1):
                    eeData.BH_DriveCurrent = 1;
                    break;
                case (2):
                    eeData.BH_DriveCurrent = 2;
                    break;
                case (3):
                    eeData.BH_DriveCurrent = 3;
                    break;
            }

            eeData.BH_SlowSlew   = (((short)(iTempBool & 0x4000)) == 0x4000);
            // Unlike the lines above, this comparison has no short cast, because (short)0x8000 is
            // negative and would never equal 0x8000.
            eeData.BH_SchmittInput = ((iTempBool & 0x8000) == 0x8000);

            // Read TPR_DRV setting.
            iTempChar = (short)(words[11] & 0x0018) >> 3;
            // The mask and shift keep bits 3 and 4 of word 11, which gives a value from 0 to 3;
            // programEeprom writes the same two bits.
            if(iTempChar < 4)
                eeData.TPRDRV = (short) iTempChar;
            else
                eeData.TPRDRV = 0;

            // Manufacturer, Product, SerialNumber
            iTempOffset = (words[7] & 0xFF);

            // On chip type 70 the descriptor words store the byte address plus 128, so 128 is
            // removed before halving; other types store the plain byte address.
            if (chipType == 70)
            {
                iTempChar = (iTempOffset - 128) / 2;
                eeData.Manufacturer = readStringDescriptor(iTempChar, words);
                iTempOffset = (words[8] & 0xFF);
                iTempChar = (iTempOffset - 128) / 2;
                eeData.Product = readStringDescriptor(iTempChar,words);
                iTempOffset = (words[9] & 0xFF);
                iTempChar = (iTempOffset - 128) / 2;
                eeData.SerialNumber = readStringDescriptor(iTempChar, words);
            }
            else
            {
                eeData.Manufacturer = readStringDescriptor((iTempOffset /2),words);
                iTempOffset = (words[8] & 0xFF);
                eeData.Product = readStringDescriptor((iTempOffset / 2),words);
                iTempOffset = (words[9] & 0xFF);
                eeData.SerialNumber = readStringDescriptor((iTempOffset / 2), words);
            }
        }
        catch (Exception e) {
            return null;
        }
        return eeData;
    }

    /**
     * Returns 0 on success. Returns 1 for an object that is not exactly FT_EEPROM_4232H, a failed
     * write or an exception. Returns 2 when either ID is zero; this is checked before any word is
     * written.
     */
    @Override
    short programEeprom(FT_EEPROM eeData) {
        int[] words = new int[this.eepromSize];
        int iTempOffset;
        int iTempBool;
        int iTempChar;

        if(eeData.getClass() != FT_EEPROM_4232H.class)
            return 1;

        FT_EEPROM_4232H eeData2 = (FT_EEPROM_4232H) eeData;


        try {

            // The image is not read back from the device, so every word this method does not set
            // is written as zero.
            words[0] = 0x0;


            if (eeData2.AL_LoadVCP)
                words[0] |= 0x8;

            if (eeData2.BL_LoadVCP)
                words[0] |= 0x80;

            if (eeData2.AH_LoadVCP)
                words[0] |= 0x800;

            if (eeData2.BH_LoadVCP)
                words[0] |= 0x8000;

            // IDs
            words[1] = eeData2.VendorId;
            words[2] = eeData2.ProductId;

            words[3] = 0x0800;

            words[4] = encodeUsbAttributes(eeData2);


            iTempBool = encodeBusFlags(eeData2);
            words[5] = iTempBool;

            // The short cast makes a set 0x8000 bit negative as an int; writeWord masks it back to
            // 16 bits.
            if (eeData2.AL_LoadRI_RS485)
                words[5] = (short)(words[5] | 0x1000);
            if (eeData2.BL_LoadRI_RS485)
                words[5] = (short)(words[5] | 0x4000);
            if (eeData2.AH_LoadRI_RS485)
                words[5] = (short)(words[5] | 0x2000);
            if (eeData2.BH_LoadRI_RS485)
                words[5] = (short)(words[5] | 0x8000);


            //Fill in Drive current and Drive strength
            words[6] = 0;

            iTempChar = (short)eeData2.AL_DriveCurrent;
            // A drive current of -1 is stored as 0. AH, BL and BH further down are handled the same
            // way.
            if (iTempChar == -1)
                iTempChar = 0;

            words[6] |= iTempChar;       //Drive current channel A low
            if (eeData2.AL_SlowSlew)
                words[6] |= 0x4;
            if (eeData2.AL_SchmittInput)
                words[6] |= 0x8;


            iTempChar = (short)eeData2.AH_DriveCurrent;
            if (iTempChar == -1)
                iTempChar = 0;
            // The AH current is shifted into bits 4 and 5, BL into bits 8 and 9 and BH into bits
            // 12 and 13, matching the groups that readEeprom decodes.
            words[6] |= (short)(iTempChar << 4);     //Drive current channel A high
            if (eeData2.AH_SlowSlew)
                words[6] |= 0x40;
            if (eeData2.AH_SchmittInput)
                words[6] |= 0x80;


            iTempChar = (short)eeData2.BL_DriveCurrent;
            if (iTempChar == -1)
                iTempChar = 0;
            words[6] |= (short)(iTempChar << 8);     //Drive current channel B low
            if (eeData2.BL_SlowSlew)
                words[6] |= 0x400;
            if (eeData2.BL_SchmittInput)
                words[6] |= 0x800;


            iTempChar = (short)eeData2.BH_DriveCurrent;
            if (iTempChar == -1)
                iTempChar = 0;
            words[6] |= (short)(iTempChar << 12);  //Drive current channel B high
            if (eeData2.BH_SlowSlew)
                words[6] |= 0x4000;
            if (eeData2.BH_SchmittInput)
                words[6] |= 0x8000;


            //-------------------------
            // Device , Manufacturer, Product, SerialNumber
            boolean number;
            // Chip type 70 starts the strings at word 13, just after the chip-type word, and marks
            // offsets with +128. Other types start at word 77 (11 + 33 * 2) and use plain byte
            // addresses.
            if (chipType == 70)
            {
                iTempOffset = 13 ;  // Start word address for strings
                number = true;
            }
            else
            {
                iTempOffset = 11 + 33 * 2;  // Start word address for strings
                number = false;
            }

            // The offset returned by each call chains the descriptors one after another, so the
            // serial number comes last, and getUserSize measures from its end.
            iTempOffset = writeStringDescriptor(eeData2.Manufacturer, words, iTempOffset, 7,number);
            iTempOffset = writeStringDescriptor(eeData2.Product, words, iTempOffset, 8,number);

            if (eeData2.SerNumEnable)
                iTempOffset = writeStringDescriptor(eeData2.SerialNumber, words, iTempOffset, 9,number);

            //-------------------------


            //Write TPR use

            switch(eeData2.TPRDRV)      //Fill in TPR_DRV
            {

                // A TPRDRV of 0 to 3 becomes bits 3 and 4 of word 11; any other value writes 0.
                case (0):
                    words[11] = 0x0;
                    break;
                case (1):
                    words[11] = 0x8;
                    break;
                case (2):
                    words[11] = 0x10;
                    break;
                case (3):
                    words[11] = 0x18;
                    break;
                default:
                    words[11] = 0x0;
                    break;

            }

            //Fill in chip type
            words[12] = chipType;


            if ( (words[1] == 0) || (words[2] == 0) )
                return 2;


            // With a count of eepromSize - 1, words 0 to eepromSize - 2 are written and the
            // checksum goes in the last word, for example word 63 on a 64-word part.
            if((writeWordsWithChecksum( words, (eepromSize - 1 ))) == false)
                return 1;
            else
                return 0;
        }
        catch (Exception e) {
            e.printStackTrace();
            // An exception returns 1, the same value as a failed write.
            return 1;
        }
    }

    /**
     * Reads the serial descriptor's word index and word length from word 9, subtracts both from
     * eepromSize - 2, subtracts one more and doubles the result. For chip type 70 with 64 words
     * and word 9 = 0x0ABC (length 10, byte address 188), this gives 62 - 30 - 5 - 1 = 26 words, or
     * 52 bytes.
     */
    @Override
    int getUserSize() {
        int iTempOffset;
        int iCount;

        iCount = eepromSize - 1 - 1;
        // Serial number descriptor word: offset in the low byte, length in the high byte.
        iTempOffset = readWord(9);
        iCount -= (((iTempOffset & 0xFF) - ((chipType == 70) ? 128 : 0)) / 2);
        iCount -= (((iTempOffset & 0xFF00) >> 8) / 2);

        iCount -= 1;
        iCount *= 2;

        return(iCount);
    }

    /**
     * Returns 0 when the data is too long, an ID word is zero or the write fails; otherwise
     * returns the byte count. The current image is read first so the rest is written back
     * unchanged, and unlike the 245R version the latency timer is left alone.
     */
    @Override
    int writeUserData(byte[] UserData) {

        if(UserData.length > getUserSize()) {
            return 0;
        }

        int[] words = new int[eepromSize];
        int i;
        for(i=0; i< words.length; i++) {
            words[i] = readWord(i);
        }

        int userSize =  getUserSize();
        // The start word is eepromSize - userSize/2 - 2; in the 52-byte example that is word 36,
        // two words past the end of the serial descriptor at word 34.
        int iWordOffset = eepromSize - (userSize / 2) - 1 - 1;
        int c = 0;
        while(c < UserData.length) {
            int upper8;
            int lower8;
            // The first byte goes in the low half and the second in the high half; an odd final
            // byte gets a zero high half.
            lower8 = ((c+1 < UserData.length)?(UserData[c+1] & 0xff): 0);
            upper8 = (UserData[c] & 0xff);
            words[iWordOffset] = (lower8 << 8) | upper8;
            c += 2;
            iWordOffset +=1;
        }
        if((words[1] == 0) || (words[2] == 0))
            return 0;

        // The checksum goes in the last word, as in programEeprom.
        if((writeWordsWithChecksum(words, (eepromSize - 1))) == false)
            return 0;
        else
            return UserData.length;
    }

    @Override
    byte[] readUserData(int size) {
        // Returns null for a size of 0 or more than getUserSize; otherwise the words are read
        // straight from the device.
        byte[] buf = new byte[size];
        if((size == 0) || (size > getUserSize()))
            return null;

        // The start word matches writeUserData, and the bytes come back in the order they were
        // written.
        int iWordOffset = eepromSize - getUserSize() / 2 - 1 - 1;
        int idx = 0;
        while(idx < size) {
            int val;
            val = readWord(iWordOffset);
            iWordOffset++;

            // For an odd size, only the low byte of the final word is kept.
            if( idx+1 < buf.length) {
                buf[idx+1] = (byte)((val & 0xff00)>>8);
            }
            buf[idx] = (byte)(val & 0xff);
            idx += 2;
        }
        return buf;
    }
}
