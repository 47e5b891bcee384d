// Stand-in for the Juno T41 RFID SDK (com.welvavex.mcs.rfid.v1.aei): an AEI (rail equipment) tag.
// decodeTagData reads the hex tag data: bits 0-4 equipment group, bits 24-43 the car number;
// groups 19 and 14 (railcars) give a Railcar.
package com.welvavex.mcs.rfid.v1.aei;

import com.welvavex.mcs.rfid.v1.RfidException;

import java.math.BigInteger;

public class AeiTag {
    protected final BigInteger bits;
    protected final int length;

    AeiTag(BigInteger bits, int length) {
        this.bits = bits;
        this.length = length;
    }

    public static AeiTag decodeTagData(String data) throws RfidException {
        if (data == null || data.length() < 11) {
            throw new RfidException("not AEI tag data: " + data);
        }
        BigInteger bits;
        try {
            bits = new BigInteger(data, 16);
        } catch (NumberFormatException e) {
            throw new RfidException("not AEI tag data: " + data);
        }
        AeiTag tag = new AeiTag(bits, data.length() * 4);
        int group = tag.getEquipmentGroup();
        if (group == 19 || group == 14) {
            return new Railcar(bits, data.length() * 4);
        }
        return tag;
    }

    // value of bits [from, from+count) counted from the most significant bit
    protected int field(int from, int count) {
        return bits.shiftRight(length - from - count).intValue() & ((1 << count) - 1);
    }

    public int getEquipmentGroup() {
        return field(0, 5);
    }
}
