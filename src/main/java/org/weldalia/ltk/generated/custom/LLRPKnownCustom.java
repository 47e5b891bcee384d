package org.weldalia.ltk.generated.custom;

import org.weldalia.ltk.generated.custom.parameters.DordavoAccessSpecConfiguration;
import org.weldalia.ltk.generated.custom.parameters.DordavoAccessSpecOrdering;
import org.weldalia.ltk.generated.custom.parameters.DordavoAdvancedGPOConfiguration;
import org.weldalia.ltk.generated.custom.parameters.DordavoAntennaAttemptEvent;
import org.weldalia.ltk.generated.custom.parameters.DordavoAntennaCapabilities;
import org.weldalia.ltk.generated.custom.parameters.DordavoAntennaConfiguration;
import org.weldalia.ltk.generated.custom.parameters.DordavoAntennaEventConfiguration;
import org.weldalia.ltk.generated.custom.parameters.DordavoAntennaEventHysteresis;
import org.weldalia.ltk.generated.custom.parameters.DordavoAntennaPolarizationCapability;
import org.weldalia.ltk.generated.custom.parameters.DordavoArrayVersion;
import org.weldalia.ltk.generated.custom.parameters.DordavoBLEVersion;
import org.weldalia.ltk.generated.custom.parameters.DordavoBeaconConfiguration;
import org.weldalia.ltk.generated.custom.parameters.DordavoBlockPermalock;
import org.weldalia.ltk.generated.custom.parameters.DordavoBlockPermalockOpSpecResult;
import org.weldalia.ltk.generated.custom.parameters.DordavoBlockWriteWordCount;
import org.weldalia.ltk.generated.custom.parameters.DordavoC1G2DirectionConfig;
import org.weldalia.ltk.generated.custom.parameters.DordavoC1G2LocationConfig;
import org.weldalia.ltk.generated.custom.parameters.DordavoDISpec;
import org.weldalia.ltk.generated.custom.parameters.DordavoDetailedVersion;
import org.weldalia.ltk.generated.custom.parameters.DordavoDiagnosticReport;
import org.weldalia.ltk.generated.custom.parameters.DordavoDirectionConfig;
import org.weldalia.ltk.generated.custom.parameters.DordavoDirectionDiagnosticData;
import org.weldalia.ltk.generated.custom.parameters.DordavoDirectionReportData;
import org.weldalia.ltk.generated.custom.parameters.DordavoDirectionReporting;
import org.weldalia.ltk.generated.custom.parameters.DordavoDirectionSectors;
import org.weldalia.ltk.generated.custom.parameters.DordavoDirectionUserTagPopulationLimit;
import org.weldalia.ltk.generated.custom.parameters.DordavoDisabledAntennas;
import org.weldalia.ltk.generated.custom.parameters.DordavoEnableGPSCoordinates;
import org.weldalia.ltk.generated.custom.parameters.DordavoEnableOptimizedRead;
import org.weldalia.ltk.generated.custom.parameters.DordavoEnablePeakRSSI;
import org.weldalia.ltk.generated.custom.parameters.DordavoEnableRFDopplerFrequency;
import org.weldalia.ltk.generated.custom.parameters.DordavoEnableRFPhaseAngle;
import org.weldalia.ltk.generated.custom.parameters.DordavoEnableSerializedTID;
import org.weldalia.ltk.generated.custom.parameters.DordavoEnableTxPower;
import org.weldalia.ltk.generated.custom.parameters.DordavoExtendedTagInformation;
import org.weldalia.ltk.generated.custom.parameters.DordavoFixedFrequencyList;
import org.weldalia.ltk.generated.custom.parameters.DordavoFrequencyCapabilities;
import org.weldalia.ltk.generated.custom.parameters.DordavoGGASentence;
import org.weldalia.ltk.generated.custom.parameters.DordavoGPIDebounceConfiguration;
import org.weldalia.ltk.generated.custom.parameters.DordavoGPSCoordinates;
import org.weldalia.ltk.generated.custom.parameters.DordavoGPSNMEASentences;
import org.weldalia.ltk.generated.custom.parameters.DordavoGetBlockPermalockStatus;
import org.weldalia.ltk.generated.custom.parameters.DordavoGetBlockPermalockStatusOpSpecResult;
import org.weldalia.ltk.generated.custom.parameters.DordavoGetQTConfig;
import org.weldalia.ltk.generated.custom.parameters.DordavoGetQTConfigOpSpecResult;
import org.weldalia.ltk.generated.custom.parameters.DordavoHubConfiguration;
import org.weldalia.ltk.generated.custom.parameters.DordavoHubVersions;
import org.weldalia.ltk.generated.custom.parameters.DordavoIntelligentAntennaManagement;
import org.weldalia.ltk.generated.custom.parameters.DordavoInventoryConfiguration;
import org.weldalia.ltk.generated.custom.parameters.DordavoInventorySearchMode;
import org.weldalia.ltk.generated.custom.parameters.DordavoLISpec;
import org.weldalia.ltk.generated.custom.parameters.DordavoLinkMonitorConfiguration;
import org.weldalia.ltk.generated.custom.parameters.DordavoLocationAlgorithmControl;
import org.weldalia.ltk.generated.custom.parameters.DordavoLocationConfidence;
import org.weldalia.ltk.generated.custom.parameters.DordavoLocationConfig;
import org.weldalia.ltk.generated.custom.parameters.DordavoLocationReportData;
import org.weldalia.ltk.generated.custom.parameters.DordavoLocationReporting;
import org.weldalia.ltk.generated.custom.parameters.DordavoLoopSpec;
import org.weldalia.ltk.generated.custom.parameters.DordavoLowDutyCycle;
import org.weldalia.ltk.generated.custom.parameters.DordavoMarginRead;
import org.weldalia.ltk.generated.custom.parameters.DordavoMarginReadOpSpecResult;
import org.weldalia.ltk.generated.custom.parameters.DordavoOpSpecRetryCount;
import org.weldalia.ltk.generated.custom.parameters.DordavoPeakRSSI;
import org.weldalia.ltk.generated.custom.parameters.DordavoPlacementConfiguration;
import org.weldalia.ltk.generated.custom.parameters.DordavoPolarizationControl;
import org.weldalia.ltk.generated.custom.parameters.DordavoRFDopplerFrequency;
import org.weldalia.ltk.generated.custom.parameters.DordavoRFPhaseAngle;
import org.weldalia.ltk.generated.custom.parameters.DordavoRFPowerSweep;
import org.weldalia.ltk.generated.custom.parameters.DordavoRMCSentence;
import org.weldalia.ltk.generated.custom.parameters.DordavoReaderTemperature;
import org.weldalia.ltk.generated.custom.parameters.DordavoReducedPowerFrequencyList;
import org.weldalia.ltk.generated.custom.parameters.DordavoReportBufferConfiguration;
import org.weldalia.ltk.generated.custom.parameters.DordavoRequestedData;
import org.weldalia.ltk.generated.custom.parameters.DordavoSerializedTID;
import org.weldalia.ltk.generated.custom.parameters.DordavoSetQTConfig;
import org.weldalia.ltk.generated.custom.parameters.DordavoSetQTConfigOpSpecResult;
import org.weldalia.ltk.generated.custom.parameters.DordavoSubRegulatoryRegion;
import org.weldalia.ltk.generated.custom.parameters.DordavoTIDParity;
import org.weldalia.ltk.generated.custom.parameters.DordavoTagReportContentSelector;
import org.weldalia.ltk.generated.custom.parameters.DordavoTiltConfiguration;
import org.weldalia.ltk.generated.custom.parameters.DordavoTransmitPower;
import org.weldalia.ltk.generated.custom.parameters.DordavoTxPower;
import org.weldalia.ltk.generated.custom.parameters.ImpinjxArrayCapabilities;
import org.weldalia.ltk.generated.custom.parameters.ImpinjxArrayDirectionCapabilities;
import org.weldalia.ltk.types.UnsignedInteger;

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
        if(vendorId.equals(DordavoRequestedData.dordavoVendorId)&&subtype.equals(DordavoRequestedData.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoSubRegulatoryRegion.dordavoVendorId)&&subtype.equals(DordavoSubRegulatoryRegion.parameterSubtype))
            return true;
        // This class exposes its constants as vendorIdentifierValue and inventorySearchModeSubtype
        // instead of dordavoVendorId and parameterSubtype. The pair is still vendor first, subtype
        // second.
        if(vendorId.equals(DordavoInventorySearchMode.vendorIdentifierValue)&&subtype.equals(DordavoInventorySearchMode.inventorySearchModeSubtype))
            return true;
        // The vendor constant here is named vendorIdentifier. When copying a line for another
        // class, check which vendor field that class actually declares.
        if(vendorId.equals(DordavoFixedFrequencyList.vendorIdentifier)&&subtype.equals(DordavoFixedFrequencyList.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoReducedPowerFrequencyList.dordavoVendorId)&&subtype.equals(DordavoReducedPowerFrequencyList.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoLowDutyCycle.dordavoVendorId)&&subtype.equals(DordavoLowDutyCycle.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoHubVersions.vendorIdentifierValue)&&subtype.equals(DordavoHubVersions.hubVersionsSubtype))
            return true;
        if(vendorId.equals(DordavoDetailedVersion.dordavoVendorId)&&subtype.equals(DordavoDetailedVersion.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoFrequencyCapabilities.vendorIdentifier)&&subtype.equals(DordavoFrequencyCapabilities.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoGPIDebounceConfiguration.dordavoVendorId)&&subtype.equals(DordavoGPIDebounceConfiguration.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoReaderTemperature.dordavoVendorId)&&subtype.equals(DordavoReaderTemperature.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoLinkMonitorConfiguration.vendorIdentifier)&&subtype.equals(DordavoLinkMonitorConfiguration.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoReportBufferConfiguration.dordavoVendorId)&&subtype.equals(DordavoReportBufferConfiguration.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoAccessSpecConfiguration.dordavoVendorId)&&subtype.equals(DordavoAccessSpecConfiguration.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoBlockWriteWordCount.dordavoVendorId)&&subtype.equals(DordavoBlockWriteWordCount.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoBlockPermalock.dordavoVendorId)&&subtype.equals(DordavoBlockPermalock.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoBlockPermalockOpSpecResult.dordavoVendorId)&&subtype.equals(DordavoBlockPermalockOpSpecResult.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoGetBlockPermalockStatus.dordavoVendorId)&&subtype.equals(DordavoGetBlockPermalockStatus.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoGetBlockPermalockStatusOpSpecResult.vendorIdentifier)&&subtype.equals(DordavoGetBlockPermalockStatusOpSpecResult.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoSetQTConfig.dordavoVendorId)&&subtype.equals(DordavoSetQTConfig.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoSetQTConfigOpSpecResult.dordavoVendorId)&&subtype.equals(DordavoSetQTConfigOpSpecResult.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoGetQTConfig.vendorIdentifier)&&subtype.equals(DordavoGetQTConfig.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoGetQTConfigOpSpecResult.vendorIdentifier)&&subtype.equals(DordavoGetQTConfigOpSpecResult.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoTagReportContentSelector.dordavoVendorId)&&subtype.equals(DordavoTagReportContentSelector.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoEnableSerializedTID.dordavoVendorId)&&subtype.equals(DordavoEnableSerializedTID.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoEnableRFPhaseAngle.dordavoVendorId)&&subtype.equals(DordavoEnableRFPhaseAngle.parameterSubtype))
            return true;
        // This class names its subtype constant subtypeCode, as do DordavoEnableGPSCoordinates,
        // DordavoEnableOptimizedRead, DordavoDirectionUserTagPopulationLimit and
        // DordavoDisabledAntennas further down.
        if(vendorId.equals(DordavoEnablePeakRSSI.dordavoVendorId)&&subtype.equals(DordavoEnablePeakRSSI.subtypeCode))
            return true;
        if(vendorId.equals(DordavoEnableGPSCoordinates.dordavoVendorId)&&subtype.equals(DordavoEnableGPSCoordinates.subtypeCode))
            return true;
        if(vendorId.equals(DordavoSerializedTID.dordavoVendorId)&&subtype.equals(DordavoSerializedTID.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoRFPhaseAngle.dordavoVendorId)&&subtype.equals(DordavoRFPhaseAngle.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoPeakRSSI.dordavoVendorId)&&subtype.equals(DordavoPeakRSSI.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoGPSCoordinates.dordavoVendorId)&&subtype.equals(DordavoGPSCoordinates.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoLoopSpec.dordavoVendorId)&&subtype.equals(DordavoLoopSpec.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoGPSNMEASentences.dordavoVendorId)&&subtype.equals(DordavoGPSNMEASentences.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoGGASentence.vendorIdentifier)&&subtype.equals(DordavoGGASentence.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoRMCSentence.dordavoVendorId)&&subtype.equals(DordavoRMCSentence.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoOpSpecRetryCount.dordavoVendorId)&&subtype.equals(DordavoOpSpecRetryCount.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoAdvancedGPOConfiguration.dordavoVendorId)&&subtype.equals(DordavoAdvancedGPOConfiguration.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoEnableOptimizedRead.dordavoVendorId)&&subtype.equals(DordavoEnableOptimizedRead.subtypeCode))
            return true;
        if(vendorId.equals(DordavoAccessSpecOrdering.dordavoVendorId)&&subtype.equals(DordavoAccessSpecOrdering.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoEnableRFDopplerFrequency.dordavoVendorId)&&subtype.equals(DordavoEnableRFDopplerFrequency.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoRFDopplerFrequency.dordavoVendorId)&&subtype.equals(DordavoRFDopplerFrequency.parameterSubtype))
            return true;
        // The constant names here are also specific to the class. What the caller relies on is the
        // pair of values, not how the fields are named.
        if(vendorId.equals(DordavoInventoryConfiguration.vendorIdentifierValue)&&subtype.equals(DordavoInventoryConfiguration.inventoryConfigurationSubtype))
            return true;
        if(vendorId.equals(DordavoEnableTxPower.dordavoVendorId)&&subtype.equals(DordavoEnableTxPower.parameterSubtype))
            return true;
        // DordavoTxPower and DordavoTransmitPower are separate classes, each with its own subtype
        // constant. Both need their own line, or one of the two subtypes would be reported as
        // unknown.
        if(vendorId.equals(DordavoTxPower.dordavoVendorId)&&subtype.equals(DordavoTxPower.txPowerSubtype))
            return true;
        if(vendorId.equals(DordavoArrayVersion.dordavoVendorId)&&subtype.equals(DordavoArrayVersion.parameterSubtype))
            return true;
        // Classes whose names start with Impinjx are listed on their own lines alongside the other
        // Dordavo classes. They are not matched by any prefix rule.
        if(vendorId.equals(ImpinjxArrayCapabilities.dordavoVendorId)&&subtype.equals(ImpinjxArrayCapabilities.arrayCapabilitiesSubtype))
            return true;
        if(vendorId.equals(DordavoTiltConfiguration.dordavoVendorId)&&subtype.equals(DordavoTiltConfiguration.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoBeaconConfiguration.dordavoVendorId)&&subtype.equals(DordavoBeaconConfiguration.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoAntennaConfiguration.dordavoVendorId)&&subtype.equals(DordavoAntennaConfiguration.antennaConfigurationSubtype))
            return true;
        if(vendorId.equals(DordavoAntennaEventHysteresis.dordavoVendorId)&&subtype.equals(DordavoAntennaEventHysteresis.eventHysteresisSubtype))
            return true;
        if(vendorId.equals(DordavoAntennaEventConfiguration.dordavoVendorId)&&subtype.equals(DordavoAntennaEventConfiguration.eventConfigurationSubtype))
            return true;
        if(vendorId.equals(DordavoAntennaAttemptEvent.dordavoVendorId)&&subtype.equals(DordavoAntennaAttemptEvent.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoHubConfiguration.vendorIdentifier)&&subtype.equals(DordavoHubConfiguration.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoDiagnosticReport.dordavoVendorId)&&subtype.equals(DordavoDiagnosticReport.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoPlacementConfiguration.dordavoVendorId)&&subtype.equals(DordavoPlacementConfiguration.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoLISpec.vendorIdentifier)&&subtype.equals(DordavoLISpec.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoLocationConfig.dordavoVendorId)&&subtype.equals(DordavoLocationConfig.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoC1G2LocationConfig.dordavoVendorId)&&subtype.equals(DordavoC1G2LocationConfig.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoLocationReporting.dordavoVendorId)&&subtype.equals(DordavoLocationReporting.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoLocationConfidence.vendorIdentifier)&&subtype.equals(DordavoLocationConfidence.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoLocationReportData.dordavoVendorId)&&subtype.equals(DordavoLocationReportData.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoDISpec.dordavoVendorId)&&subtype.equals(DordavoDISpec.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoDirectionSectors.dordavoVendorId)&&subtype.equals(DordavoDirectionSectors.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoDirectionConfig.dordavoVendorId)&&subtype.equals(DordavoDirectionConfig.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoDirectionUserTagPopulationLimit.dordavoVendorId)&&subtype.equals(DordavoDirectionUserTagPopulationLimit.subtypeCode))
            return true;
        if(vendorId.equals(DordavoC1G2DirectionConfig.dordavoVendorId)&&subtype.equals(DordavoC1G2DirectionConfig.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoExtendedTagInformation.vendorIdentifier)&&subtype.equals(DordavoExtendedTagInformation.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoDirectionReporting.dordavoVendorId)&&subtype.equals(DordavoDirectionReporting.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoDirectionReportData.dordavoVendorId)&&subtype.equals(DordavoDirectionReportData.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoDirectionDiagnosticData.dordavoVendorId)&&subtype.equals(DordavoDirectionDiagnosticData.parameterSubtype))
            return true;
        if(vendorId.equals(ImpinjxArrayDirectionCapabilities.dordavoVendorId)&&subtype.equals(ImpinjxArrayDirectionCapabilities.arrayDirectionSubtype))
            return true;
        if(vendorId.equals(DordavoIntelligentAntennaManagement.vendorIdentifierValue)&&subtype.equals(DordavoIntelligentAntennaManagement.antennaManagementSubtype))
            return true;
        if(vendorId.equals(DordavoTransmitPower.dordavoVendorId)&&subtype.equals(DordavoTransmitPower.transmitPowerSubtype))
            return true;
        if(vendorId.equals(DordavoPolarizationControl.dordavoVendorId)&&subtype.equals(DordavoPolarizationControl.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoAntennaCapabilities.dordavoVendorId)&&subtype.equals(DordavoAntennaCapabilities.antennaCapabilitiesSubtype))
            return true;
        if(vendorId.equals(DordavoAntennaPolarizationCapability.dordavoVendorId)&&subtype.equals(DordavoAntennaPolarizationCapability.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoDisabledAntennas.dordavoVendorId)&&subtype.equals(DordavoDisabledAntennas.subtypeCode))
            return true;
        if(vendorId.equals(DordavoTIDParity.dordavoVendorId)&&subtype.equals(DordavoTIDParity.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoMarginRead.dordavoVendorId)&&subtype.equals(DordavoMarginRead.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoMarginReadOpSpecResult.dordavoVendorId)&&subtype.equals(DordavoMarginReadOpSpecResult.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoBLEVersion.dordavoVendorId)&&subtype.equals(DordavoBLEVersion.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoLocationAlgorithmControl.vendorIdentifier)&&subtype.equals(DordavoLocationAlgorithmControl.parameterSubtype))
            return true;
        if(vendorId.equals(DordavoRFPowerSweep.dordavoVendorId)&&subtype.equals(DordavoRFPowerSweep.parameterSubtype))
            return true;
        // This is reached only when none of the listed pairs matched. The caller then has to
        // handle the parameter as an unrecognised custom parameter.
        return false;
    }
}
