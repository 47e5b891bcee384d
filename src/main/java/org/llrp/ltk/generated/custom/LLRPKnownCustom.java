package org.llrp.ltk.generated.custom;

import org.llrp.ltk.generated.custom.parameters.DordavoAccessSpecConfiguration;
import org.llrp.ltk.generated.custom.parameters.DordavoAccessSpecOrdering;
import org.llrp.ltk.generated.custom.parameters.DordavoAdvancedGPOConfiguration;
import org.llrp.ltk.generated.custom.parameters.DordavoAntennaAttemptEvent;
import org.llrp.ltk.generated.custom.parameters.DordavoAntennaCapabilities;
import org.llrp.ltk.generated.custom.parameters.DordavoAntennaConfiguration;
import org.llrp.ltk.generated.custom.parameters.DordavoAntennaEventConfiguration;
import org.llrp.ltk.generated.custom.parameters.DordavoAntennaEventHysteresis;
import org.llrp.ltk.generated.custom.parameters.DordavoAntennaPolarizationCapability;
import org.llrp.ltk.generated.custom.parameters.DordavoArrayVersion;
import org.llrp.ltk.generated.custom.parameters.DordavoBLEVersion;
import org.llrp.ltk.generated.custom.parameters.DordavoBeaconConfiguration;
import org.llrp.ltk.generated.custom.parameters.DordavoBlockPermalock;
import org.llrp.ltk.generated.custom.parameters.DordavoBlockPermalockOpSpecResult;
import org.llrp.ltk.generated.custom.parameters.DordavoBlockWriteWordCount;
import org.llrp.ltk.generated.custom.parameters.DordavoC1G2DirectionConfig;
import org.llrp.ltk.generated.custom.parameters.DordavoC1G2LocationConfig;
import org.llrp.ltk.generated.custom.parameters.DordavoDISpec;
import org.llrp.ltk.generated.custom.parameters.DordavoDetailedVersion;
import org.llrp.ltk.generated.custom.parameters.DordavoDiagnosticReport;
import org.llrp.ltk.generated.custom.parameters.DordavoDirectionConfig;
import org.llrp.ltk.generated.custom.parameters.DordavoDirectionDiagnosticData;
import org.llrp.ltk.generated.custom.parameters.DordavoDirectionReportData;
import org.llrp.ltk.generated.custom.parameters.DordavoDirectionReporting;
import org.llrp.ltk.generated.custom.parameters.DordavoDirectionSectors;
import org.llrp.ltk.generated.custom.parameters.DordavoDirectionUserTagPopulationLimit;
import org.llrp.ltk.generated.custom.parameters.DordavoDisabledAntennas;
import org.llrp.ltk.generated.custom.parameters.DordavoEnableGPSCoordinates;
import org.llrp.ltk.generated.custom.parameters.DordavoEnableOptimizedRead;
import org.llrp.ltk.generated.custom.parameters.DordavoEnablePeakRSSI;
import org.llrp.ltk.generated.custom.parameters.DordavoEnableRFDopplerFrequency;
import org.llrp.ltk.generated.custom.parameters.DordavoEnableRFPhaseAngle;
import org.llrp.ltk.generated.custom.parameters.DordavoEnableSerializedTID;
import org.llrp.ltk.generated.custom.parameters.DordavoEnableTxPower;
import org.llrp.ltk.generated.custom.parameters.DordavoExtendedTagInformation;
import org.llrp.ltk.generated.custom.parameters.DordavoFixedFrequencyList;
import org.llrp.ltk.generated.custom.parameters.DordavoFrequencyCapabilities;
import org.llrp.ltk.generated.custom.parameters.DordavoGGASentence;
import org.llrp.ltk.generated.custom.parameters.DordavoGPIDebounceConfiguration;
import org.llrp.ltk.generated.custom.parameters.DordavoGPSCoordinates;
import org.llrp.ltk.generated.custom.parameters.DordavoGPSNMEASentences;
import org.llrp.ltk.generated.custom.parameters.DordavoGetBlockPermalockStatus;
import org.llrp.ltk.generated.custom.parameters.DordavoGetBlockPermalockStatusOpSpecResult;
import org.llrp.ltk.generated.custom.parameters.DordavoGetQTConfig;
import org.llrp.ltk.generated.custom.parameters.DordavoGetQTConfigOpSpecResult;
import org.llrp.ltk.generated.custom.parameters.DordavoHubConfiguration;
import org.llrp.ltk.generated.custom.parameters.DordavoHubVersions;
import org.llrp.ltk.generated.custom.parameters.DordavoIntelligentAntennaManagement;
import org.llrp.ltk.generated.custom.parameters.DordavoInventoryConfiguration;
import org.llrp.ltk.generated.custom.parameters.DordavoInventorySearchMode;
import org.llrp.ltk.generated.custom.parameters.DordavoLISpec;
import org.llrp.ltk.generated.custom.parameters.DordavoLinkMonitorConfiguration;
import org.llrp.ltk.generated.custom.parameters.DordavoLocationAlgorithmControl;
import org.llrp.ltk.generated.custom.parameters.DordavoLocationConfidence;
import org.llrp.ltk.generated.custom.parameters.DordavoLocationConfig;
import org.llrp.ltk.generated.custom.parameters.DordavoLocationReportData;
import org.llrp.ltk.generated.custom.parameters.DordavoLocationReporting;
import org.llrp.ltk.generated.custom.parameters.DordavoLoopSpec;
import org.llrp.ltk.generated.custom.parameters.DordavoLowDutyCycle;
import org.llrp.ltk.generated.custom.parameters.DordavoMarginRead;
import org.llrp.ltk.generated.custom.parameters.DordavoMarginReadOpSpecResult;
import org.llrp.ltk.generated.custom.parameters.DordavoOpSpecRetryCount;
import org.llrp.ltk.generated.custom.parameters.DordavoPeakRSSI;
import org.llrp.ltk.generated.custom.parameters.DordavoPlacementConfiguration;
import org.llrp.ltk.generated.custom.parameters.DordavoPolarizationControl;
import org.llrp.ltk.generated.custom.parameters.DordavoRFDopplerFrequency;
import org.llrp.ltk.generated.custom.parameters.DordavoRFPhaseAngle;
import org.llrp.ltk.generated.custom.parameters.DordavoRFPowerSweep;
import org.llrp.ltk.generated.custom.parameters.DordavoRMCSentence;
import org.llrp.ltk.generated.custom.parameters.DordavoReaderTemperature;
import org.llrp.ltk.generated.custom.parameters.DordavoReducedPowerFrequencyList;
import org.llrp.ltk.generated.custom.parameters.DordavoReportBufferConfiguration;
import org.llrp.ltk.generated.custom.parameters.DordavoRequestedData;
import org.llrp.ltk.generated.custom.parameters.DordavoSerializedTID;
import org.llrp.ltk.generated.custom.parameters.DordavoSetQTConfig;
import org.llrp.ltk.generated.custom.parameters.DordavoSetQTConfigOpSpecResult;
import org.llrp.ltk.generated.custom.parameters.DordavoSubRegulatoryRegion;
import org.llrp.ltk.generated.custom.parameters.DordavoTIDParity;
import org.llrp.ltk.generated.custom.parameters.DordavoTagReportContentSelector;
import org.llrp.ltk.generated.custom.parameters.DordavoTiltConfiguration;
import org.llrp.ltk.generated.custom.parameters.DordavoTransmitPower;
import org.llrp.ltk.generated.custom.parameters.DordavoTxPower;
import org.llrp.ltk.generated.custom.parameters.ImpinjxArrayCapabilities;
import org.llrp.ltk.generated.custom.parameters.ImpinjxArrayDirectionCapabilities;
import org.llrp.ltk.types.UnsignedInteger;

/**
 * contains information about which parameters we know (Dordavo parameters)
 */
public class LLRPKnownCustom {
    /**
     * Reports whether a vendor identifier and parameter subtype pair matches one of the Dordavo
     * custom parameter classes listed here. Both values must match the same class; a vendor
     * identifier that matches one class and a subtype that matches a different class does not
     * count. Returns false when no class matches, so an unknown pair gets the same answer as a
     * pair that was never registered. The checks run in a fixed order and the first match returns,
     * so the order only affects speed, never the result. Neither argument is checked for null; a
     * null vendorId fails on the first equals call, while a null subtype reaches equals on a class
     * constant and so depends on how UnsignedInteger.equals treats null.
     */
    public static boolean isKnownDordavoParameterPair(UnsignedInteger vendorId, UnsignedInteger subtype) {
        // Each check compares against static constants of a parameter class, so a new custom
        // parameter is recognised only after a matching line is added here. The constant names
        // differ from class to class, so each line has to use the names its own class declares.
        if(vendorId.equals(DordavoRequestedData.b)&&subtype.equals(DordavoRequestedData.a))
            return true;
        if(vendorId.equals(DordavoSubRegulatoryRegion.b)&&subtype.equals(DordavoSubRegulatoryRegion.a))
            return true;
        // This class exposes its constants as vendorIdentifierValue and inventorySearchModeSubtype
        // instead of dordavoVendorId and parameterSubtype. The pair is still vendor first, subtype
        // second.
        if(vendorId.equals(DordavoInventorySearchMode.b)&&subtype.equals(DordavoInventorySearchMode.a))
            return true;
        // The vendor constant here is named vendorIdentifier. When copying a line for another
        // class, check which vendor field that class actually declares.
        if(vendorId.equals(DordavoFixedFrequencyList.b)&&subtype.equals(DordavoFixedFrequencyList.a))
            return true;
        if(vendorId.equals(DordavoReducedPowerFrequencyList.b)&&subtype.equals(DordavoReducedPowerFrequencyList.a))
            return true;
        if(vendorId.equals(DordavoLowDutyCycle.b)&&subtype.equals(DordavoLowDutyCycle.a))
            return true;
        if(vendorId.equals(DordavoHubVersions.b)&&subtype.equals(DordavoHubVersions.a))
            return true;
        if(vendorId.equals(DordavoDetailedVersion.b)&&subtype.equals(DordavoDetailedVersion.a))
            return true;
        if(vendorId.equals(DordavoFrequencyCapabilities.b)&&subtype.equals(DordavoFrequencyCapabilities.a))
            return true;
        if(vendorId.equals(DordavoGPIDebounceConfiguration.b)&&subtype.equals(DordavoGPIDebounceConfiguration.a))
            return true;
        if(vendorId.equals(DordavoReaderTemperature.b)&&subtype.equals(DordavoReaderTemperature.a))
            return true;
        if(vendorId.equals(DordavoLinkMonitorConfiguration.b)&&subtype.equals(DordavoLinkMonitorConfiguration.a))
            return true;
        if(vendorId.equals(DordavoReportBufferConfiguration.b)&&subtype.equals(DordavoReportBufferConfiguration.a))
            return true;
        if(vendorId.equals(DordavoAccessSpecConfiguration.b)&&subtype.equals(DordavoAccessSpecConfiguration.a))
            return true;
        if(vendorId.equals(DordavoBlockWriteWordCount.b)&&subtype.equals(DordavoBlockWriteWordCount.a))
            return true;
        if(vendorId.equals(DordavoBlockPermalock.b)&&subtype.equals(DordavoBlockPermalock.a))
            return true;
        if(vendorId.equals(DordavoBlockPermalockOpSpecResult.b)&&subtype.equals(DordavoBlockPermalockOpSpecResult.a))
            return true;
        if(vendorId.equals(DordavoGetBlockPermalockStatus.b)&&subtype.equals(DordavoGetBlockPermalockStatus.a))
            return true;
        if(vendorId.equals(DordavoGetBlockPermalockStatusOpSpecResult.b)&&subtype.equals(DordavoGetBlockPermalockStatusOpSpecResult.a))
            return true;
        if(vendorId.equals(DordavoSetQTConfig.b)&&subtype.equals(DordavoSetQTConfig.a))
            return true;
        if(vendorId.equals(DordavoSetQTConfigOpSpecResult.b)&&subtype.equals(DordavoSetQTConfigOpSpecResult.a))
            return true;
        if(vendorId.equals(DordavoGetQTConfig.b)&&subtype.equals(DordavoGetQTConfig.a))
            return true;
        if(vendorId.equals(DordavoGetQTConfigOpSpecResult.b)&&subtype.equals(DordavoGetQTConfigOpSpecResult.a))
            return true;
        if(vendorId.equals(DordavoTagReportContentSelector.b)&&subtype.equals(DordavoTagReportContentSelector.a))
            return true;
        if(vendorId.equals(DordavoEnableSerializedTID.b)&&subtype.equals(DordavoEnableSerializedTID.a))
            return true;
        if(vendorId.equals(DordavoEnableRFPhaseAngle.b)&&subtype.equals(DordavoEnableRFPhaseAngle.a))
            return true;
        // This class names its subtype constant subtypeCode, as do DordavoEnableGPSCoordinates,
        // DordavoEnableOptimizedRead, DordavoDirectionUserTagPopulationLimit and
        // DordavoDisabledAntennas further down.
        if(vendorId.equals(DordavoEnablePeakRSSI.b)&&subtype.equals(DordavoEnablePeakRSSI.a))
            return true;
        if(vendorId.equals(DordavoEnableGPSCoordinates.b)&&subtype.equals(DordavoEnableGPSCoordinates.a))
            return true;
        if(vendorId.equals(DordavoSerializedTID.b)&&subtype.equals(DordavoSerializedTID.a))
            return true;
        if(vendorId.equals(DordavoRFPhaseAngle.b)&&subtype.equals(DordavoRFPhaseAngle.a))
            return true;
        if(vendorId.equals(DordavoPeakRSSI.b)&&subtype.equals(DordavoPeakRSSI.a))
            return true;
        if(vendorId.equals(DordavoGPSCoordinates.b)&&subtype.equals(DordavoGPSCoordinates.a))
            return true;
        if(vendorId.equals(DordavoLoopSpec.b)&&subtype.equals(DordavoLoopSpec.a))
            return true;
        if(vendorId.equals(DordavoGPSNMEASentences.b)&&subtype.equals(DordavoGPSNMEASentences.a))
            return true;
        if(vendorId.equals(DordavoGGASentence.b)&&subtype.equals(DordavoGGASentence.a))
            return true;
        if(vendorId.equals(DordavoRMCSentence.b)&&subtype.equals(DordavoRMCSentence.a))
            return true;
        if(vendorId.equals(DordavoOpSpecRetryCount.b)&&subtype.equals(DordavoOpSpecRetryCount.a))
            return true;
        if(vendorId.equals(DordavoAdvancedGPOConfiguration.b)&&subtype.equals(DordavoAdvancedGPOConfiguration.a))
            return true;
        if(vendorId.equals(DordavoEnableOptimizedRead.b)&&subtype.equals(DordavoEnableOptimizedRead.a))
            return true;
        if(vendorId.equals(DordavoAccessSpecOrdering.b)&&subtype.equals(DordavoAccessSpecOrdering.a))
            return true;
        if(vendorId.equals(DordavoEnableRFDopplerFrequency.b)&&subtype.equals(DordavoEnableRFDopplerFrequency.a))
            return true;
        if(vendorId.equals(DordavoRFDopplerFrequency.b)&&subtype.equals(DordavoRFDopplerFrequency.a))
            return true;
        // The constant names here are also specific to the class. What the caller relies on is the
        // pair of values, not how the fields are named.
        if(vendorId.equals(DordavoInventoryConfiguration.b)&&subtype.equals(DordavoInventoryConfiguration.a))
            return true;
        if(vendorId.equals(DordavoEnableTxPower.b)&&subtype.equals(DordavoEnableTxPower.a))
            return true;
        // DordavoTxPower and DordavoTransmitPower are separate classes, each with its own subtype
        // constant. Both need their own line, or one of the two subtypes would be reported as
        // unknown.
        if(vendorId.equals(DordavoTxPower.b)&&subtype.equals(DordavoTxPower.a))
            return true;
        if(vendorId.equals(DordavoArrayVersion.b)&&subtype.equals(DordavoArrayVersion.a))
            return true;
        // Classes whose names start with Impinjx are listed on their own lines alongside the other
        // Dordavo classes. They are not matched by any prefix rule.
        if(vendorId.equals(ImpinjxArrayCapabilities.b)&&subtype.equals(ImpinjxArrayCapabilities.a))
            return true;
        if(vendorId.equals(DordavoTiltConfiguration.b)&&subtype.equals(DordavoTiltConfiguration.a))
            return true;
        if(vendorId.equals(DordavoBeaconConfiguration.b)&&subtype.equals(DordavoBeaconConfiguration.a))
            return true;
        if(vendorId.equals(DordavoAntennaConfiguration.b)&&subtype.equals(DordavoAntennaConfiguration.a))
            return true;
        if(vendorId.equals(DordavoAntennaEventHysteresis.b)&&subtype.equals(DordavoAntennaEventHysteresis.a))
            return true;
        if(vendorId.equals(DordavoAntennaEventConfiguration.b)&&subtype.equals(DordavoAntennaEventConfiguration.a))
            return true;
        if(vendorId.equals(DordavoAntennaAttemptEvent.b)&&subtype.equals(DordavoAntennaAttemptEvent.a))
            return true;
        if(vendorId.equals(DordavoHubConfiguration.b)&&subtype.equals(DordavoHubConfiguration.a))
            return true;
        if(vendorId.equals(DordavoDiagnosticReport.b)&&subtype.equals(DordavoDiagnosticReport.a))
            return true;
        if(vendorId.equals(DordavoPlacementConfiguration.b)&&subtype.equals(DordavoPlacementConfiguration.a))
            return true;
        if(vendorId.equals(DordavoLISpec.b)&&subtype.equals(DordavoLISpec.a))
            return true;
        if(vendorId.equals(DordavoLocationConfig.b)&&subtype.equals(DordavoLocationConfig.a))
            return true;
        if(vendorId.equals(DordavoC1G2LocationConfig.b)&&subtype.equals(DordavoC1G2LocationConfig.a))
            return true;
        if(vendorId.equals(DordavoLocationReporting.b)&&subtype.equals(DordavoLocationReporting.a))
            return true;
        if(vendorId.equals(DordavoLocationConfidence.b)&&subtype.equals(DordavoLocationConfidence.a))
            return true;
        if(vendorId.equals(DordavoLocationReportData.b)&&subtype.equals(DordavoLocationReportData.a))
            return true;
        if(vendorId.equals(DordavoDISpec.b)&&subtype.equals(DordavoDISpec.a))
            return true;
        if(vendorId.equals(DordavoDirectionSectors.b)&&subtype.equals(DordavoDirectionSectors.a))
            return true;
        if(vendorId.equals(DordavoDirectionConfig.b)&&subtype.equals(DordavoDirectionConfig.a))
            return true;
        if(vendorId.equals(DordavoDirectionUserTagPopulationLimit.b)&&subtype.equals(DordavoDirectionUserTagPopulationLimit.a))
            return true;
        if(vendorId.equals(DordavoC1G2DirectionConfig.b)&&subtype.equals(DordavoC1G2DirectionConfig.a))
            return true;
        if(vendorId.equals(DordavoExtendedTagInformation.b)&&subtype.equals(DordavoExtendedTagInformation.a))
            return true;
        if(vendorId.equals(DordavoDirectionReporting.b)&&subtype.equals(DordavoDirectionReporting.a))
            return true;
        if(vendorId.equals(DordavoDirectionReportData.b)&&subtype.equals(DordavoDirectionReportData.a))
            return true;
        if(vendorId.equals(DordavoDirectionDiagnosticData.b)&&subtype.equals(DordavoDirectionDiagnosticData.a))
            return true;
        if(vendorId.equals(ImpinjxArrayDirectionCapabilities.b)&&subtype.equals(ImpinjxArrayDirectionCapabilities.a))
            return true;
        if(vendorId.equals(DordavoIntelligentAntennaManagement.b)&&subtype.equals(DordavoIntelligentAntennaManagement.a))
            return true;
        if(vendorId.equals(DordavoTransmitPower.b)&&subtype.equals(DordavoTransmitPower.a))
            return true;
        if(vendorId.equals(DordavoPolarizationControl.b)&&subtype.equals(DordavoPolarizationControl.a))
            return true;
        if(vendorId.equals(DordavoAntennaCapabilities.b)&&subtype.equals(DordavoAntennaCapabilities.a))
            return true;
        if(vendorId.equals(DordavoAntennaPolarizationCapability.b)&&subtype.equals(DordavoAntennaPolarizationCapability.a))
            return true;
        if(vendorId.equals(DordavoDisabledAntennas.b)&&subtype.equals(DordavoDisabledAntennas.a))
            return true;
        if(vendorId.equals(DordavoTIDParity.b)&&subtype.equals(DordavoTIDParity.a))
            return true;
        if(vendorId.equals(DordavoMarginRead.b)&&subtype.equals(DordavoMarginRead.a))
            return true;
        if(vendorId.equals(DordavoMarginReadOpSpecResult.b)&&subtype.equals(DordavoMarginReadOpSpecResult.a))
            return true;
        if(vendorId.equals(DordavoBLEVersion.b)&&subtype.equals(DordavoBLEVersion.a))
            return true;
        if(vendorId.equals(DordavoLocationAlgorithmControl.b)&&subtype.equals(DordavoLocationAlgorithmControl.a))
            return true;
        if(vendorId.equals(DordavoRFPowerSweep.b)&&subtype.equals(DordavoRFPowerSweep.a))
            return true;
        // This is reached only when none of the listed pairs matched. The caller then has to
        // handle the parameter as an unrecognised custom parameter.
        return false;
    }
}
