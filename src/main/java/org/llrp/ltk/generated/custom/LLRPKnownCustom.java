/*
 * Answers one yes-or-no question: do a vendor identifier and a parameter subtype, both given as
 * UnsignedInteger, equal the VENDOR_IDENTIFIER and PARAMETER_SUBTYPE constants of one of the 84
 * custom parameter classes imported below? The one static method runs a fixed chain of 84
 * if-statements, one for each class, and returns true at the first class whose two constants both
 * match, or false after the last. The class has no fields and no instance state, so calls need no
 * setup and can come in any order. Each call reads only the static constants of the imported
 * classes, and each imported class is used by exactly one check, so the imports and the checks
 * must be changed together.
 */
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
        // parameter is recognised only after a matching line is added here.
        if(vendorId.equals(DordavoRequestedData.VENDOR_IDENTIFIER)&&subtype.equals(DordavoRequestedData.PARAMETER_SUBTYPE))
            return true;
        // Each line relies on && short-circuiting, so subtype is compared only after vendorId
        // equals that class's VENDOR_IDENTIFIER. A null subtype therefore throws
        // NullPointerException at the first line whose vendor identifier matches vendorId. A null
        // subtype paired with a vendorId that matches no class never reaches that call, and the
        // method returns false without an exception.
        if(vendorId.equals(DordavoSubRegulatoryRegion.VENDOR_IDENTIFIER)&&subtype.equals(DordavoSubRegulatoryRegion.PARAMETER_SUBTYPE))
            return true;
        // If vendorId equals this class's VENDOR_IDENTIFIER but subtype differs from its
        // PARAMETER_SUBTYPE, the condition is false and control moves on to the next line instead
        // of returning. Only a full match on both values ends the search early.
        if(vendorId.equals(DordavoInventorySearchMode.VENDOR_IDENTIFIER)&&subtype.equals(DordavoInventorySearchMode.PARAMETER_SUBTYPE))
            return true;
        // Classes with similar names still need lines of their own. This check accepts only
        // DordavoFixedFrequencyList's subtype. A subtype equal to
        // DordavoReducedPowerFrequencyList's constant can only be accepted by the next line, not
        // by this one.
        if(vendorId.equals(DordavoFixedFrequencyList.VENDOR_IDENTIFIER)&&subtype.equals(DordavoFixedFrequencyList.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoReducedPowerFrequencyList.VENDOR_IDENTIFIER)&&subtype.equals(DordavoReducedPowerFrequencyList.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoLowDutyCycle.VENDOR_IDENTIFIER)&&subtype.equals(DordavoLowDutyCycle.PARAMETER_SUBTYPE))
            return true;
        // The lines are neither sorted nor grouped by name. The version-named classes are spread
        // across the chain: here, at the next check, and again much later for DordavoArrayVersion
        // and DordavoBLEVersion. To find whether a class is covered, you must scan the whole
        // method.
        if(vendorId.equals(DordavoHubVersions.VENDOR_IDENTIFIER)&&subtype.equals(DordavoHubVersions.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoDetailedVersion.VENDOR_IDENTIFIER)&&subtype.equals(DordavoDetailedVersion.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoFrequencyCapabilities.VENDOR_IDENTIFIER)&&subtype.equals(DordavoFrequencyCapabilities.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoGPIDebounceConfiguration.VENDOR_IDENTIFIER)&&subtype.equals(DordavoGPIDebounceConfiguration.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoReaderTemperature.VENDOR_IDENTIFIER)&&subtype.equals(DordavoReaderTemperature.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoLinkMonitorConfiguration.VENDOR_IDENTIFIER)&&subtype.equals(DordavoLinkMonitorConfiguration.PARAMETER_SUBTYPE))
            return true;
        // The cost grows with a class's place in the chain. DordavoReportBufferConfiguration is
        // the 13th check, so a pair that matches it costs 13 vendorId comparisons before this line
        // returns. It also costs one subtype comparison for each earlier line whose vendor
        // identifier matched as well.
        if(vendorId.equals(DordavoReportBufferConfiguration.VENDOR_IDENTIFIER)&&subtype.equals(DordavoReportBufferConfiguration.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoAccessSpecConfiguration.VENDOR_IDENTIFIER)&&subtype.equals(DordavoAccessSpecConfiguration.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoBlockWriteWordCount.VENDOR_IDENTIFIER)&&subtype.equals(DordavoBlockWriteWordCount.PARAMETER_SUBTYPE))
            return true;
        // An operation class and its OpSpecResult class each have their own check. Accepting
        // DordavoBlockPermalock's pair says nothing about DordavoBlockPermalockOpSpecResult's. The
        // same split recurs for GetBlockPermalockStatus, SetQTConfig, GetQTConfig and MarginRead,
        // and every class in each pair must keep its own line.
        if(vendorId.equals(DordavoBlockPermalock.VENDOR_IDENTIFIER)&&subtype.equals(DordavoBlockPermalock.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoBlockPermalockOpSpecResult.VENDOR_IDENTIFIER)&&subtype.equals(DordavoBlockPermalockOpSpecResult.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoGetBlockPermalockStatus.VENDOR_IDENTIFIER)&&subtype.equals(DordavoGetBlockPermalockStatus.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoGetBlockPermalockStatusOpSpecResult.VENDOR_IDENTIFIER)&&subtype.equals(DordavoGetBlockPermalockStatusOpSpecResult.PARAMETER_SUBTYPE))
            return true;
        // The Set and Get variants here and in the next three checks are separate classes. Each is
        // compared against its own PARAMETER_SUBTYPE constant, so removing one line affects only
        // that class's pair.
        if(vendorId.equals(DordavoSetQTConfig.VENDOR_IDENTIFIER)&&subtype.equals(DordavoSetQTConfig.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoSetQTConfigOpSpecResult.VENDOR_IDENTIFIER)&&subtype.equals(DordavoSetQTConfigOpSpecResult.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoGetQTConfig.VENDOR_IDENTIFIER)&&subtype.equals(DordavoGetQTConfig.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoGetQTConfigOpSpecResult.VENDOR_IDENTIFIER)&&subtype.equals(DordavoGetQTConfigOpSpecResult.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoTagReportContentSelector.VENDOR_IDENTIFIER)&&subtype.equals(DordavoTagReportContentSelector.PARAMETER_SUBTYPE))
            return true;
        // The four Enable-prefixed classes starting here and the four classes in the checks right
        // after them, which share their names without the prefix, are matched independently.
        // Deleting the DordavoSerializedTID line would make its pair fall through to false, unless
        // another class carries the same two constants. The DordavoEnableSerializedTID line would
        // not stop this.
        if(vendorId.equals(DordavoEnableSerializedTID.VENDOR_IDENTIFIER)&&subtype.equals(DordavoEnableSerializedTID.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoEnableRFPhaseAngle.VENDOR_IDENTIFIER)&&subtype.equals(DordavoEnableRFPhaseAngle.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoEnablePeakRSSI.VENDOR_IDENTIFIER)&&subtype.equals(DordavoEnablePeakRSSI.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoEnableGPSCoordinates.VENDOR_IDENTIFIER)&&subtype.equals(DordavoEnableGPSCoordinates.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoSerializedTID.VENDOR_IDENTIFIER)&&subtype.equals(DordavoSerializedTID.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoRFPhaseAngle.VENDOR_IDENTIFIER)&&subtype.equals(DordavoRFPhaseAngle.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoPeakRSSI.VENDOR_IDENTIFIER)&&subtype.equals(DordavoPeakRSSI.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoGPSCoordinates.VENDOR_IDENTIFIER)&&subtype.equals(DordavoGPSCoordinates.PARAMETER_SUBTYPE))
            return true;
        // DordavoLoopSpec sits between the GPS-named lines. The chain checks classes in the order
        // written, not by name, and its position matters only for how many comparisons run before
        // a match.
        if(vendorId.equals(DordavoLoopSpec.VENDOR_IDENTIFIER)&&subtype.equals(DordavoLoopSpec.PARAMETER_SUBTYPE))
            return true;
        // The three sentence-related classes, here and in the next two checks, are each checked on
        // their own. A pair equal to DordavoGGASentence's constants is accepted by the GGA line,
        // not by this one.
        if(vendorId.equals(DordavoGPSNMEASentences.VENDOR_IDENTIFIER)&&subtype.equals(DordavoGPSNMEASentences.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoGGASentence.VENDOR_IDENTIFIER)&&subtype.equals(DordavoGGASentence.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoRMCSentence.VENDOR_IDENTIFIER)&&subtype.equals(DordavoRMCSentence.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoOpSpecRetryCount.VENDOR_IDENTIFIER)&&subtype.equals(DordavoOpSpecRetryCount.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoAdvancedGPOConfiguration.VENDOR_IDENTIFIER)&&subtype.equals(DordavoAdvancedGPOConfiguration.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoEnableOptimizedRead.VENDOR_IDENTIFIER)&&subtype.equals(DordavoEnableOptimizedRead.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoAccessSpecOrdering.VENDOR_IDENTIFIER)&&subtype.equals(DordavoAccessSpecOrdering.PARAMETER_SUBTYPE))
            return true;
        // The Enable class and its counterpart without the prefix appear on adjacent lines. They
        // are still two independent comparisons, each able to return true on its own.
        if(vendorId.equals(DordavoEnableRFDopplerFrequency.VENDOR_IDENTIFIER)&&subtype.equals(DordavoEnableRFDopplerFrequency.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoRFDopplerFrequency.VENDOR_IDENTIFIER)&&subtype.equals(DordavoRFDopplerFrequency.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoInventoryConfiguration.VENDOR_IDENTIFIER)&&subtype.equals(DordavoInventoryConfiguration.PARAMETER_SUBTYPE))
            return true;
        // A match on DordavoEnableTxPower does not cover DordavoTxPower or DordavoTransmitPower.
        // All three are separate checks, and DordavoTransmitPower comes much later, as the 74th
        // check.
        if(vendorId.equals(DordavoEnableTxPower.VENDOR_IDENTIFIER)&&subtype.equals(DordavoEnableTxPower.PARAMETER_SUBTYPE))
            return true;
        // DordavoTxPower and DordavoTransmitPower are separate classes, each with its own subtype
        // constant. Both need their own line, or one of the two subtypes would be reported as
        // unknown.
        if(vendorId.equals(DordavoTxPower.VENDOR_IDENTIFIER)&&subtype.equals(DordavoTxPower.PARAMETER_SUBTYPE))
            return true;
        // A pair equal to DordavoArrayVersion's constants returns here after 46 vendorId
        // comparisons, because this is the 46th check.
        if(vendorId.equals(DordavoArrayVersion.VENDOR_IDENTIFIER)&&subtype.equals(DordavoArrayVersion.PARAMETER_SUBTYPE))
            return true;
        // Classes whose names start with Impinjx are listed on their own lines alongside the other
        // Dordavo classes. They are not matched by any prefix rule.
        if(vendorId.equals(ImpinjxArrayCapabilities.VENDOR_IDENTIFIER)&&subtype.equals(ImpinjxArrayCapabilities.PARAMETER_SUBTYPE))
            return true;
        // The checks from here down to DordavoPlacementConfiguration have no shared condition.
        // Each compares both constants of its own class, so a vendorId match alone at any of them
        // never returns true.
        if(vendorId.equals(DordavoTiltConfiguration.VENDOR_IDENTIFIER)&&subtype.equals(DordavoTiltConfiguration.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoBeaconConfiguration.VENDOR_IDENTIFIER)&&subtype.equals(DordavoBeaconConfiguration.PARAMETER_SUBTYPE))
            return true;
        // The antenna-named classes are split between this run of four checks and a later run near
        // the end: DordavoAntennaCapabilities, DordavoAntennaPolarizationCapability and
        // DordavoDisabledAntennas. Both runs must stay, since nothing matches classes by name
        // prefix.
        if(vendorId.equals(DordavoAntennaConfiguration.VENDOR_IDENTIFIER)&&subtype.equals(DordavoAntennaConfiguration.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoAntennaEventHysteresis.VENDOR_IDENTIFIER)&&subtype.equals(DordavoAntennaEventHysteresis.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoAntennaEventConfiguration.VENDOR_IDENTIFIER)&&subtype.equals(DordavoAntennaEventConfiguration.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoAntennaAttemptEvent.VENDOR_IDENTIFIER)&&subtype.equals(DordavoAntennaAttemptEvent.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoHubConfiguration.VENDOR_IDENTIFIER)&&subtype.equals(DordavoHubConfiguration.PARAMETER_SUBTYPE))
            return true;
        // DordavoDiagnosticReport and DordavoDirectionDiagnosticData are different classes checked
        // far apart. A subtype that matches one is not accepted by the other's line.
        if(vendorId.equals(DordavoDiagnosticReport.VENDOR_IDENTIFIER)&&subtype.equals(DordavoDiagnosticReport.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoPlacementConfiguration.VENDOR_IDENTIFIER)&&subtype.equals(DordavoPlacementConfiguration.PARAMETER_SUBTYPE))
            return true;
        // DordavoLISpec heads a run of location-named checks, and DordavoDISpec heads a later run
        // of direction-named ones. Each class in those runs is compared on its own, so a match on
        // a spec class does not make the related classes match.
        if(vendorId.equals(DordavoLISpec.VENDOR_IDENTIFIER)&&subtype.equals(DordavoLISpec.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoLocationConfig.VENDOR_IDENTIFIER)&&subtype.equals(DordavoLocationConfig.PARAMETER_SUBTYPE))
            return true;
        // DordavoC1G2LocationConfig and DordavoLocationConfig on the line above are separate
        // classes with separate checks. The same split appears later for
        // DordavoC1G2DirectionConfig and DordavoDirectionConfig.
        if(vendorId.equals(DordavoC1G2LocationConfig.VENDOR_IDENTIFIER)&&subtype.equals(DordavoC1G2LocationConfig.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoLocationReporting.VENDOR_IDENTIFIER)&&subtype.equals(DordavoLocationReporting.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoLocationConfidence.VENDOR_IDENTIFIER)&&subtype.equals(DordavoLocationConfidence.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoLocationReportData.VENDOR_IDENTIFIER)&&subtype.equals(DordavoLocationReportData.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoDISpec.VENDOR_IDENTIFIER)&&subtype.equals(DordavoDISpec.PARAMETER_SUBTYPE))
            return true;
        // The direction-named checks start here and run through DordavoDirectionDiagnosticData.
        // DordavoExtendedTagInformation sits inside that run, which shows again that position
        // follows no naming rule.
        if(vendorId.equals(DordavoDirectionSectors.VENDOR_IDENTIFIER)&&subtype.equals(DordavoDirectionSectors.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoDirectionConfig.VENDOR_IDENTIFIER)&&subtype.equals(DordavoDirectionConfig.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoDirectionUserTagPopulationLimit.VENDOR_IDENTIFIER)&&subtype.equals(DordavoDirectionUserTagPopulationLimit.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoC1G2DirectionConfig.VENDOR_IDENTIFIER)&&subtype.equals(DordavoC1G2DirectionConfig.PARAMETER_SUBTYPE))
            return true;
        // The result is only a boolean. If two listed classes carried the same vendor identifier
        // and subtype, this method could not tell them apart, and a caller that gets true still
        // does not learn which class matched.
        if(vendorId.equals(DordavoExtendedTagInformation.VENDOR_IDENTIFIER)&&subtype.equals(DordavoExtendedTagInformation.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoDirectionReporting.VENDOR_IDENTIFIER)&&subtype.equals(DordavoDirectionReporting.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoDirectionReportData.VENDOR_IDENTIFIER)&&subtype.equals(DordavoDirectionReportData.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoDirectionDiagnosticData.VENDOR_IDENTIFIER)&&subtype.equals(DordavoDirectionDiagnosticData.PARAMETER_SUBTYPE))
            return true;
        // This is the second of the two Impinjx-named checks. Like the first, which is the 47th
        // check, it sits among the other lines and has no separate handling.
        if(vendorId.equals(ImpinjxArrayDirectionCapabilities.VENDOR_IDENTIFIER)&&subtype.equals(ImpinjxArrayDirectionCapabilities.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoIntelligentAntennaManagement.VENDOR_IDENTIFIER)&&subtype.equals(DordavoIntelligentAntennaManagement.PARAMETER_SUBTYPE))
            return true;
        // This is the 74th check, and it holds the DordavoTransmitPower subtype apart from the
        // DordavoTxPower one checked much earlier. A pair matching only this class costs 74
        // vendorId comparisons before returning true.
        if(vendorId.equals(DordavoTransmitPower.VENDOR_IDENTIFIER)&&subtype.equals(DordavoTransmitPower.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoPolarizationControl.VENDOR_IDENTIFIER)&&subtype.equals(DordavoPolarizationControl.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoAntennaCapabilities.VENDOR_IDENTIFIER)&&subtype.equals(DordavoAntennaCapabilities.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoAntennaPolarizationCapability.VENDOR_IDENTIFIER)&&subtype.equals(DordavoAntennaPolarizationCapability.PARAMETER_SUBTYPE))
            return true;
        // DordavoDisabledAntennas ends the second antenna-named run. Moving it or any other line
        // elsewhere in the chain changes only how many comparisons run before it, never the
        // returned value.
        if(vendorId.equals(DordavoDisabledAntennas.VENDOR_IDENTIFIER)&&subtype.equals(DordavoDisabledAntennas.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoTIDParity.VENDOR_IDENTIFIER)&&subtype.equals(DordavoTIDParity.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoMarginRead.VENDOR_IDENTIFIER)&&subtype.equals(DordavoMarginRead.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoMarginReadOpSpecResult.VENDOR_IDENTIFIER)&&subtype.equals(DordavoMarginReadOpSpecResult.PARAMETER_SUBTYPE))
            return true;
        // DordavoBLEVersion is the last version-named class in the chain. Its pair reaches this
        // line only after every earlier check has failed.
        if(vendorId.equals(DordavoBLEVersion.VENDOR_IDENTIFIER)&&subtype.equals(DordavoBLEVersion.PARAMETER_SUBTYPE))
            return true;
        if(vendorId.equals(DordavoLocationAlgorithmControl.VENDOR_IDENTIFIER)&&subtype.equals(DordavoLocationAlgorithmControl.PARAMETER_SUBTYPE))
            return true;
        // This is the 84th and last check. A pair that matches only DordavoRFPowerSweep's
        // constants is found after all 84 vendorId comparisons, the same number an unknown pair
        // goes through before reaching false.
        if(vendorId.equals(DordavoRFPowerSweep.VENDOR_IDENTIFIER)&&subtype.equals(DordavoRFPowerSweep.PARAMETER_SUBTYPE))
            return true;
        // This line runs only after all 84 checks fail, including when vendorId matches some
        // classes but subtype matches none of them. New checks must go above it, because Java
        // rejects a statement after a return in the same block as unreachable.
        return false;
    }
}
