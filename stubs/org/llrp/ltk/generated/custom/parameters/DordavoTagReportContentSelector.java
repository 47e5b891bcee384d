// Stand-in for the reader vendor's LLRP extension parameter DordavoTagReportContentSelector (not in the tree). Its fields
// are carried as the raw data of the Custom parameter it extends. The vendor's subtype number is
// not known here: 4052 is this stand-in's own, used alike by the app and the stand-in reader.
package org.llrp.ltk.generated.custom.parameters;

import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.BytesToEnd_HEX;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

public class DordavoTagReportContentSelector extends Custom {
    // parameter subtype
    public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(4052);
    // vendor identifier
    public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);
    protected DordavoEnableSerializedTID dordavoEnableSerializedTID;
    protected DordavoEnableRFDopplerFrequency dordavoEnableRFDopplerFrequency;
    protected DordavoEnableRFPhaseAngle dordavoEnableRFPhaseAngle;
    protected DordavoEnablePeakRSSI dordavoEnablePeakRSSI;
    protected DordavoEnableGPSCoordinates dordavoEnableGPSCoordinates;
    protected DordavoEnableOptimizedRead dordavoEnableOptimizedRead;

    public DordavoTagReportContentSelector() {
        this.vendorIdentifier = VENDOR_IDENTIFIER;
        this.parameterSubtype = PARAMETER_SUBTYPE;
    }

    public DordavoTagReportContentSelector(LLRPBitList bits) {
        decodeBinary(bits);
    }

    public DordavoTagReportContentSelector(Custom custom) {
        decodeBinary(custom.encodeBinary());
    }

    public void setDordavoEnableSerializedTID(DordavoEnableSerializedTID dordavoEnableSerializedTID) {
        this.dordavoEnableSerializedTID = dordavoEnableSerializedTID;
    }

    public void setDordavoEnableRFDopplerFrequency(DordavoEnableRFDopplerFrequency dordavoEnableRFDopplerFrequency) {
        this.dordavoEnableRFDopplerFrequency = dordavoEnableRFDopplerFrequency;
    }

    public void setDordavoEnableRFPhaseAngle(DordavoEnableRFPhaseAngle dordavoEnableRFPhaseAngle) {
        this.dordavoEnableRFPhaseAngle = dordavoEnableRFPhaseAngle;
    }

    public void setDordavoEnablePeakRSSI(DordavoEnablePeakRSSI dordavoEnablePeakRSSI) {
        this.dordavoEnablePeakRSSI = dordavoEnablePeakRSSI;
    }

    public void setDordavoEnableGPSCoordinates(DordavoEnableGPSCoordinates dordavoEnableGPSCoordinates) {
        this.dordavoEnableGPSCoordinates = dordavoEnableGPSCoordinates;
    }

    public void setDordavoEnableOptimizedRead(DordavoEnableOptimizedRead dordavoEnableOptimizedRead) {
        this.dordavoEnableOptimizedRead = dordavoEnableOptimizedRead;
    }

    public DordavoEnableSerializedTID getDordavoEnableSerializedTID() {
        return dordavoEnableSerializedTID;
    }

    public DordavoEnableRFDopplerFrequency getDordavoEnableRFDopplerFrequency() {
        return dordavoEnableRFDopplerFrequency;
    }

    public DordavoEnableRFPhaseAngle getDordavoEnableRFPhaseAngle() {
        return dordavoEnableRFPhaseAngle;
    }

    public DordavoEnablePeakRSSI getDordavoEnablePeakRSSI() {
        return dordavoEnablePeakRSSI;
    }

    public DordavoEnableGPSCoordinates getDordavoEnableGPSCoordinates() {
        return dordavoEnableGPSCoordinates;
    }

    public DordavoEnableOptimizedRead getDordavoEnableOptimizedRead() {
        return dordavoEnableOptimizedRead;
    }

    // The fields are carried, in the order above, as the data of the Custom parameter.
    @Override
    public LLRPBitList encodeBinarySpecific() {
        LLRPBitList bits = new LLRPBitList();
        if (dordavoEnableSerializedTID != null) {
            bits.append(dordavoEnableSerializedTID.encodeBinary());
        }
        if (dordavoEnableRFDopplerFrequency != null) {
            bits.append(dordavoEnableRFDopplerFrequency.encodeBinary());
        }
        if (dordavoEnableRFPhaseAngle != null) {
            bits.append(dordavoEnableRFPhaseAngle.encodeBinary());
        }
        if (dordavoEnablePeakRSSI != null) {
            bits.append(dordavoEnablePeakRSSI.encodeBinary());
        }
        if (dordavoEnableGPSCoordinates != null) {
            bits.append(dordavoEnableGPSCoordinates.encodeBinary());
        }
        if (dordavoEnableOptimizedRead != null) {
            bits.append(dordavoEnableOptimizedRead.encodeBinary());
        }
        data = new BytesToEnd_HEX(bits);
        return super.encodeBinarySpecific();
    }

    @Override
    protected void decodeBinarySpecific(LLRPBitList binary) {
        super.decodeBinarySpecific(binary);
        LLRPBitList bits = data.encodeBinary();
        int offset = 0;
        // nested parameters follow, each a whole TLV
        while (offset < bits.length()) {
            int length = new UnsignedShort(bits.subList(offset + 16, 16)).intValue() * 8;
            LLRPBitList p = bits.subList(offset, length);
            if (new UnsignedInteger(p.subList(64, 32)).equals(DordavoEnableSerializedTID.PARAMETER_SUBTYPE)) {
                dordavoEnableSerializedTID = new DordavoEnableSerializedTID(p);
            } else if (new UnsignedInteger(p.subList(64, 32)).equals(DordavoEnableRFDopplerFrequency.PARAMETER_SUBTYPE)) {
                dordavoEnableRFDopplerFrequency = new DordavoEnableRFDopplerFrequency(p);
            } else if (new UnsignedInteger(p.subList(64, 32)).equals(DordavoEnableRFPhaseAngle.PARAMETER_SUBTYPE)) {
                dordavoEnableRFPhaseAngle = new DordavoEnableRFPhaseAngle(p);
            } else if (new UnsignedInteger(p.subList(64, 32)).equals(DordavoEnablePeakRSSI.PARAMETER_SUBTYPE)) {
                dordavoEnablePeakRSSI = new DordavoEnablePeakRSSI(p);
            } else if (new UnsignedInteger(p.subList(64, 32)).equals(DordavoEnableGPSCoordinates.PARAMETER_SUBTYPE)) {
                dordavoEnableGPSCoordinates = new DordavoEnableGPSCoordinates(p);
            } else if (new UnsignedInteger(p.subList(64, 32)).equals(DordavoEnableOptimizedRead.PARAMETER_SUBTYPE)) {
                dordavoEnableOptimizedRead = new DordavoEnableOptimizedRead(p);
            }
            offset += length;
        }
    }
}
