// Stand-in for the reader vendor's LLRP extension parameter DordavoDirectionReporting (not in the tree). Its fields
// are carried as the raw data of the Custom parameter it extends. The vendor's subtype number is
// not known here: 4018 is this stand-in's own, used alike by the app and the stand-in reader.
package org.llrp.ltk.generated.custom.parameters;

import org.llrp.ltk.generated.custom.enumerations.DordavoDirectionDiagnosticReportLevel;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.Bit;
import org.llrp.ltk.types.BytesToEnd_HEX;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.UnsignedByte;
import org.llrp.ltk.types.UnsignedInteger;

public class DordavoDirectionReporting extends Custom {
    // parameter subtype
    public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(4018);
    // vendor identifier
    public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);
    protected Bit enableUpdateReport;
    protected Bit enableEntryReport;
    protected Bit enableExitReport;
    protected Bit enableDiagnosticReport;
    protected DordavoDirectionDiagnosticReportLevel diagnosticReportLevel;

    public DordavoDirectionReporting() {
        this.vendorIdentifier = VENDOR_IDENTIFIER;
        this.parameterSubtype = PARAMETER_SUBTYPE;
    }

    public DordavoDirectionReporting(LLRPBitList bits) {
        decodeBinary(bits);
    }

    public DordavoDirectionReporting(Custom custom) {
        decodeBinary(custom.encodeBinary());
    }

    public void setEnableUpdateReport(Bit enableUpdateReport) {
        this.enableUpdateReport = enableUpdateReport;
    }

    public void setEnableEntryReport(Bit enableEntryReport) {
        this.enableEntryReport = enableEntryReport;
    }

    public void setEnableExitReport(Bit enableExitReport) {
        this.enableExitReport = enableExitReport;
    }

    public void setEnableDiagnosticReport(Bit enableDiagnosticReport) {
        this.enableDiagnosticReport = enableDiagnosticReport;
    }

    public void setDiagnosticReportLevel(DordavoDirectionDiagnosticReportLevel diagnosticReportLevel) {
        this.diagnosticReportLevel = diagnosticReportLevel;
    }

    // The fields are carried, in the order above, as the data of the Custom parameter.
    @Override
    public LLRPBitList encodeBinarySpecific() {
        LLRPBitList bits = new LLRPBitList();
        bits.append(enableUpdateReport.encodeBinary());
        bits.append(enableEntryReport.encodeBinary());
        bits.append(enableExitReport.encodeBinary());
        bits.append(enableDiagnosticReport.encodeBinary());
        while (bits.length() % 8 != 0) {
            bits.add(false);
        }
        bits.append(diagnosticReportLevel.encodeBinary());
        data = new BytesToEnd_HEX(bits);
        return super.encodeBinarySpecific();
    }

    @Override
    protected void decodeBinarySpecific(LLRPBitList binary) {
        super.decodeBinarySpecific(binary);
        LLRPBitList bits = data.encodeBinary();
        int offset = 0;
        enableUpdateReport = new Bit(bits.subList(offset, Bit.length()));
        offset += Bit.length();
        enableEntryReport = new Bit(bits.subList(offset, Bit.length()));
        offset += Bit.length();
        enableExitReport = new Bit(bits.subList(offset, Bit.length()));
        offset += Bit.length();
        enableDiagnosticReport = new Bit(bits.subList(offset, Bit.length()));
        offset += Bit.length();
        offset = (offset + 7) / 8 * 8;
        diagnosticReportLevel = new DordavoDirectionDiagnosticReportLevel(bits.subList(offset, UnsignedByte.length()));
        offset += UnsignedByte.length();
    }
}
