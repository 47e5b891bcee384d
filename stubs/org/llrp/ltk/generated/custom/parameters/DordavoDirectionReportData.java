// Stand-in for the reader vendor's LLRP extension parameter DordavoDirectionReportData (not in the tree). Its fields
// are carried as the raw data of the Custom parameter it extends. The vendor's subtype number is
// not known here: 4017 is this stand-in's own, used alike by the app and the stand-in reader.
package org.llrp.ltk.generated.custom.parameters;

import org.llrp.ltk.generated.custom.enumerations.DordavoDirectionReportType;
import org.llrp.ltk.generated.custom.enumerations.DordavoDirectionTagPopulationStatus;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.BytesToEnd_HEX;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.UnsignedByte;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedLong_DATETIME;
import org.llrp.ltk.types.UnsignedShort;

public class DordavoDirectionReportData extends Custom {
    // parameter subtype
    public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(4017);
    // vendor identifier
    public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);
    protected DordavoDirectionReportType type;
    protected DordavoDirectionTagPopulationStatus tagPopulationStatus;
    protected UnsignedShort firstSeenSectorID;
    protected UnsignedLong_DATETIME firstSeenTimestampUTC;
    protected UnsignedShort lastSeenSectorID;
    protected UnsignedLong_DATETIME lastSeenTimestampUTC;

    public DordavoDirectionReportData() {
        this.vendorIdentifier = VENDOR_IDENTIFIER;
        this.parameterSubtype = PARAMETER_SUBTYPE;
    }

    public DordavoDirectionReportData(LLRPBitList bits) {
        decodeBinary(bits);
    }

    public DordavoDirectionReportData(Custom custom) {
        decodeBinary(custom.encodeBinary());
    }

    public DordavoDirectionReportType getType() {
        return type;
    }

    public DordavoDirectionTagPopulationStatus getTagPopulationStatus() {
        return tagPopulationStatus;
    }

    public UnsignedShort getFirstSeenSectorID() {
        return firstSeenSectorID;
    }

    public UnsignedLong_DATETIME getFirstSeenTimestampUTC() {
        return firstSeenTimestampUTC;
    }

    public UnsignedShort getLastSeenSectorID() {
        return lastSeenSectorID;
    }

    public UnsignedLong_DATETIME getLastSeenTimestampUTC() {
        return lastSeenTimestampUTC;
    }

    // The fields are carried, in the order above, as the data of the Custom parameter.
    @Override
    public LLRPBitList encodeBinarySpecific() {
        LLRPBitList bits = new LLRPBitList();
        bits.append(type.encodeBinary());
        bits.append(tagPopulationStatus.encodeBinary());
        bits.append(firstSeenSectorID.encodeBinary());
        bits.append(firstSeenTimestampUTC.encodeBinary());
        bits.append(lastSeenSectorID.encodeBinary());
        bits.append(lastSeenTimestampUTC.encodeBinary());
        data = new BytesToEnd_HEX(bits);
        return super.encodeBinarySpecific();
    }

    @Override
    protected void decodeBinarySpecific(LLRPBitList binary) {
        super.decodeBinarySpecific(binary);
        LLRPBitList bits = data.encodeBinary();
        int offset = 0;
        type = new DordavoDirectionReportType(bits.subList(offset, UnsignedByte.length()));
        offset += UnsignedByte.length();
        tagPopulationStatus = new DordavoDirectionTagPopulationStatus(bits.subList(offset, UnsignedByte.length()));
        offset += UnsignedByte.length();
        firstSeenSectorID = new UnsignedShort(bits.subList(offset, UnsignedShort.length()));
        offset += UnsignedShort.length();
        firstSeenTimestampUTC = new UnsignedLong_DATETIME(bits.subList(offset, UnsignedLong_DATETIME.length()));
        offset += UnsignedLong_DATETIME.length();
        lastSeenSectorID = new UnsignedShort(bits.subList(offset, UnsignedShort.length()));
        offset += UnsignedShort.length();
        lastSeenTimestampUTC = new UnsignedLong_DATETIME(bits.subList(offset, UnsignedLong_DATETIME.length()));
        offset += UnsignedLong_DATETIME.length();
    }
}
