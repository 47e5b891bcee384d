/*
 * Connects one RFID reader described by LlrpParams and picks one of two back ends by params.type:
 * the LLRP type goes through a JavaLtk instance tied to the Android Handler, and every other type
 * goes through an Octane SDK DordavoReader. On the SDK path, connect creates the reader, applies
 * settings in configureOctane, registers report and event listeners, reads the tilt sensor and
 * starts reading. reconfigure later stops that same reader, reapplies settings from cloned
 * parameters and starts it again. Per-antenna RSSI thresholds and enable flags are written into
 * arrays on the shared params object. Methods report int codes: 0 for success, 3 for an antenna
 * number out of range, 5 for an SDK failure, and -1 when the LLRP start throws.
 */
package com.garrobex.serialdevicemanager.llrp;

import android.os.Handler;

import com.dordavo.octane.DirectionConfig;
import com.dordavo.octane.DirectionFieldOfView;
import com.dordavo.octane.DirectionMode;
import com.dordavo.octane.DordavoReader;
import com.dordavo.octane.LocationConfig;
import com.dordavo.octane.OctaneSdkException;
import com.dordavo.octane.PlacementConfig;
import com.dordavo.octane.ReaderMode;
import com.dordavo.octane.ReportMode;
import com.dordavo.octane.SearchMode;
import com.dordavo.octane.Settings;
import com.dordavo.octane.SpatialMode;
import com.dordavo.octane.Status;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.llrp.octane.AntennaChangeListenerImplementation;
import com.garrobex.serialdevicemanager.llrp.octane.BufferOverflowListenerImplementation;
import com.garrobex.serialdevicemanager.llrp.octane.BufferWarningListenerImplementation;
import com.garrobex.serialdevicemanager.llrp.octane.ConnectionAttemptListenerImplementation;
import com.garrobex.serialdevicemanager.llrp.octane.ConnectionLostListenerImplementation;
import com.garrobex.serialdevicemanager.llrp.octane.DirectionReportListenerImplementation;
import com.garrobex.serialdevicemanager.llrp.octane.LocationReportListenerImplementation;
import com.garrobex.serialdevicemanager.llrp.octane.ReaderStartListenerImplementation;
import com.garrobex.serialdevicemanager.llrp.octane.ReaderStopListenerImplementation;
import com.garrobex.serialdevicemanager.llrp.octane.TagReportListenerImplementation;

public class LLRPReader {

    /**
     * Assigned only by connect when the type is LLRP; disconnect checks it for null before
     * stopping it.
     */
    JavaLtk javaLtk;
    /**
     * Null until connectOctane runs for a non-LLRP type; reconfigure, configureOctane and
     * disconnectOctane all work on this same instance.
     */
    DordavoReader reader;

    LlrpParams params = null;

    //+++++++++++++++++++++++++++++++++++++++++++++++
    // Параметры для обработчика событий
    //+++++++++++++++++++++++++++++++++++++++++++++++
    public Handler handler;

    /**
     * Both fields are stored before the null check, so a null params still yields a built object
     * with only a log entry; connect and disconnect read params.type and so need a non-null
     * params.
     */
    public LLRPReader(Handler handler, LlrpParams params) {
        this.params = params;
        this.handler = handler;

        if (params == null) {
            SdmHandler.gLogger.putt("LLRPReader:create:LlrpParams== null!\n");
            return;
        }

        SdmHandler.gLogger.putt("LLRPhelper:Constructor: addr:%s  Type:%s\n", this.params.address, this.params.type.name());
    }
    /**
     * Needs a reader from an earlier connectOctane. The new values are cloned into the shared
     * params, so later edits to newParams by the caller do not reach them.
     */
    public int reconfigure(LlrpOctaneParams newParams){
        params.octaneParams = newParams.clone();

        try {
            reader.stop();
        } catch (OctaneSdkException e) {
            e.printStackTrace();
        }
        // Failures of stop and start are only printed, so the returned code comes from
        // configureOctane alone: 0 once settings are applied, 5 otherwise.
        int rc = configureOctane(params.octaneParams);
        try {
            reader.start();
        } catch (OctaneSdkException e) {
            e.printStackTrace();
        }
        return rc;
    }
    @Override
    public String toString() {
        // Falls back to an empty string when the constructor got a null params.
        if (params != null) {
            return params.address;
        } else {
            return "";
        }
    }

    public int connect() {
        int rc;

        // Any type other than LLRP goes through the Octane path, so XARRAY and XSPAN both use
        // DordavoReader. params must be non-null here, because the constructor keeps a null params.
        if (params.type == LLRP_TYPE.LLRP) {
            javaLtk = new JavaLtk(params.address);
            // The handler is added before start so it is registered when the connection begins;
            // disconnect removes it again after stop.
            javaLtk.addHandler(handler, 157);
            try {
                rc = javaLtk.start();
            }catch (Exception e){
                e.printStackTrace();
                // Any exception from start becomes -1, which differs from the 5 the Octane path
                // returns on failure.
                rc = -1;
            }
        } else{
            rc = connectOctane(params.address, params.octaneParams);
        }
        return rc;
    }

    /**
     * Mirrors connect's type choice: the LLRP branch guards against a JavaLtk that was never
     * created, and the Octane branch does its own null check.
     */
    public void disconnect() {
        if (params.type == LLRP_TYPE.LLRP) {
            if (javaLtk != null) {
                javaLtk.stop();
                javaLtk.removeHandler(handler);
            }
        } else {
            disconnectOctane();
        }
    }

    // Если уровень RSSI меньше заданного, считывание метки не произойдет
    public int setThresholdRssi(int numAnt, int valueRSSI) {
        SdmHandler.gLogger.putt("LLRPhelper:ThresholdRSSI: numAnt:%d ValueRSSI:%d\n", numAnt, valueRSSI);

        // Antennas are numbered 1..32 and stored at index numAnt - 1; others return 3 and leave
        // the arrays untouched.
        if ((numAnt > 0) && (numAnt <= 32)) {
            // Example: numAnt 1 writes index 0 and returns 0; numAnt 33 or 0 returns 3.
            params.rssiThresholds[numAnt - 1] = valueRSSI;
            return 0;
        }
        return 3;
    }

    public int enableAntenna(int antenna, boolean mode) {
        SdmHandler.gLogger.putt("LLRPhelper:enableAntenna: antenna:%d enable:%B\n", antenna, mode);

        // Same range rule as the RSSI threshold: antenna 32 writes index 31, antenna 0 returns 3
        // and changes nothing.
        if ((antenna > 0) && (antenna <= 32)) {
            params.antennaEnabled[antenna - 1] = mode;
            return 0;
        }
        return 3;
    }

    //==============================================================
    // Работа с Dordavo Octane
    //==============================================================

    private int connectOctane(String hostname,LlrpOctaneParams octaneParams) {
        int rc;
        // Only the local variable gets the defaults; the field params.octaneParams is not written
        // here.
        if(octaneParams == null)
            octaneParams = new LlrpOctaneParams();
        try {
            reader = new DordavoReader();
            SdmHandler.gLogger.putt("connectOctane.Connecting to %s\n", hostname);
            LLRPhelper.SendMessLLRPstr(hostname, 2, 0, "Connecting...");
            // If connect throws, the catch below returns 5 after the "Connecting..." message has
            // already gone out, and no "Connected" message follows.
            reader.connect(hostname);

            // A mismatch is only logged and the connection goes on; configureOctane repeats the
            // same check.
            if (checkReaderType(reader, params.type) == false) {
                SdmHandler.gLogger.putt("connectOctane.Wrong Reader type\n");
            }

            // Report mode, reader mode, search mode and antennas are set in configureOctane, on the
            // same settings object it applies.
            // Setup selected spatial mode
            rc = configureOctane(octaneParams);
            // A non-zero code returns before any listener is set and before start, so the reader
            // stays connected but is not reading.
            if(rc != 0)
                return rc;


            // At most one spatial listener is set, matching the spatial mode chosen in
            // configureOctane; the tag report listener below is set for every Octane type.
            if (params.type == LLRP_TYPE.XARRAY) {
                // Setup Location listeners
                reader.setLocationReportListener(new LocationReportListenerImplementation());
            }
            else if (params.type == LLRP_TYPE.XSPAN) {
                // Setup Direction listeners
                reader.setDirectionReportListener(new DirectionReportListenerImplementation());
            }
            // Setup Tag reporting listeners
            reader.setTagReportListener(new TagReportListenerImplementation());

            // Setup listeners for events from the reader
            reader.setConnectionAttemptListener(new ConnectionAttemptListenerImplementation());
            reader.setAntennaChangeListener(new AntennaChangeListenerImplementation());
            reader.setConnectionLostListener(new ConnectionLostListenerImplementation());
            reader.setReaderStopListener(new ReaderStopListenerImplementation());
            reader.setReaderStartListener(new ReaderStartListenerImplementation());
            reader.setBufferWarningListener(new BufferWarningListenerImplementation());
            reader.setBufferOverflowListener(new BufferOverflowListenerImplementation());

            // Runs before start; any status failure is handled inside and does not stop the
            // connection.
            queryTiltSensor(reader);

            // Start reading
            reader.start();

            // Both messages are sent only after start returns without an exception.
            LLRPhelper.SendMessLLRPstr(hostname, 3, 0, "Connected");
            LLRPhelper.SendMessLLRPstr(hostname, 6, 0, "Configured");

            return 0;
        } catch (OctaneSdkException ex2) {
            // Any SDK failure from connect, listener setup or start ends here with code 5.
            System.out.println(ex2.getMessage());
            SdmHandler.gLogger.putt("connectOctane.OctaneSdkException: %s\n", ex2.getMessage());
            return 5;
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            ex.printStackTrace(System.out);
            SdmHandler.gLogger.putt("connectOctane.Exception: %s", ex.getMessage());
            return 5;
        }
    }
    //==============================================================
    //              Configuration Methods
    //==============================================================
    int configureOctane(LlrpOctaneParams octaneParams) {
        // Stays 5 unless every step, including applySettings, finishes without throwing.
        int rc = 5;
        try {
            // Check that reader settings are alright for the given reader type
            if (checkReaderType(reader, this.params.type) == false) {
                SdmHandler.gLogger.putt("connectOctane.Wrong Reader type\n");
            }


            Settings settings = reader.getSettings();

            // Report every tag individually
            settings.getReportConfig().setReportMode(ReportMode.Individual);

            settings.setReaderMode(ReaderMode.MaxThroughput);

            settings.setSearchMode(SearchMode.DualTarget);

            // Enable all antennas
            settings.getAntennaConfigGroup().enableAll();

            // Setup selected spatial mode
            if (this.params.type == LLRP_TYPE.XARRAY) {
                // setupLocation and setupDirection catch their own exceptions, so only exceptions
                // thrown outside them make this method return 5.
                setupLocation(settings, octaneParams);
            }
            else if (this.params.type == LLRP_TYPE.XSPAN) {
                setupDirection(settings, octaneParams);
            }

            // Apply the new configuration settings
            reader.applySettings(settings);

            // A type other than XARRAY or XSPAN still gets the common settings applied and returns
            // 0.
            rc = 0;
        }
        catch (OctaneSdkException ex2){
            System.out.println(ex2.getMessage());
            SdmHandler.gLogger.putt("connectOctane.OctaneSdkException: %s\n", ex2.getMessage());
        }
        catch (Exception ex) {
            System.out.println(ex.getMessage());
            ex.printStackTrace(System.out);
            SdmHandler.gLogger.putt("connectOctane.Exception: %s\n", ex.getMessage());
        }
        return rc;
    }
    //==============================================================
    //              Helper Methods
    //==============================================================

    // Verify that reader type(Xarray or Xspan) is of the selected
    // type: XSpan or XArray
    boolean checkReaderType(DordavoReader reader, LLRP_TYPE readerType) {

        SdmHandler.gLogger.putt("checkTypeOfReader [%s]: isXArray()= %B   isXSpan=%B  selected type: %s\n",
                reader.getHostname(), reader.isXArray(), reader.isXSpan(), readerType.name() );

        // Example: type XSPAN on a reader where isXArray is true and isXSpan is false gives false.
        // The LLRP type always gives false, because it matches neither branch.
        return (readerType == LLRP_TYPE.XARRAY && reader.isXArray()) ||
                (readerType == LLRP_TYPE.XSPAN && reader.isXSpan());
    }

    //==============================================================
    //              Configuration Methods
    //==============================================================

    boolean setupLocation(Settings settings, LlrpOctaneParams octaneParams) {
        boolean success = false;
        try {
            //
            // Turn on Spatial Location
            //
            settings.getSpatialConfig().setSpatialMode(SpatialMode.Location);

            //
            // Setup Location Configuration
            //
            PlacementConfig pConfig = settings.getSpatialConfig().getPlacementConfig();
            // The int parameters are narrowed to short; for example, 40000 cm would become 40000 −
            // 65536 = −25536.
            pConfig.setHeightCm((short) octaneParams.iHeightCm) ;
            pConfig.setFacilityXLocationCm(octaneParams.iFacilityXLocationCm);
            pConfig.setFacilityYLocationCm(octaneParams.iFacilityYLocationCm);
            pConfig.setOrientationDegrees((short) octaneParams.iOrientationDegrees);

            LocationConfig lConfig = settings.getSpatialConfig().getLocationConfig();
            lConfig.setComputeWindowSeconds((short) octaneParams.iComputeWindowSeconds);
            lConfig.setTagAgeIntervalSeconds((short) octaneParams.iTagAgeIntervalSeconds);
            lConfig.setUpdateIntervalSeconds((short) octaneParams.iUpdateIntervalSeconds);
            // Entry, update and exit reports are all turned on, which is what the location
            // listener set in connectOctane receives.
            lConfig.setIsExitReportEnabled(true);
            lConfig.setIsUpdateReportEnabled(true);
            lConfig.setIsEntryReportEnabled(true);

            // The session is set only in location mode; the direction setup leaves it at whatever
            // the reader settings already hold.
            settings.setSession(2);

            // Overrides the MaxThroughput mode set in configureOctane, because this runs later on
            // the same settings object.
            settings.setReaderMode(ReaderMode.AutoSetDenseReader);

            success = true;
        }
        catch (Exception ex) {
            System.out.println(ex.getMessage());
            ex.printStackTrace(System.out);
            SdmHandler.gLogger.putt("setupLocationOctane.Exception: %s", ex.getMessage());
        }
        return success;
    }

    boolean setupDirection(Settings settings, LlrpOctaneParams octaneParams) {
        boolean success = false;
        try {
            //
            // Turn on Spatial Direction mode
            //
            settings.getSpatialConfig().setSpatialMode(SpatialMode.Direction);

            //
            // Setup Direction Configuration
            //
            DirectionConfig dirConfig = settings.getSpatialConfig().getDirectionConfig();
            // Unlike location mode, direction mode does not change the reader mode, so it keeps
            // the MaxThroughput that configureOctane set.
            dirConfig.setMode(DirectionMode.HighPerformance);

            // Four sectors are added with fixed numbers; none of them comes from octaneParams.
            dirConfig.addSector((short)2);
            dirConfig.addSector((short)4);
            dirConfig.addSector((short)6);
            dirConfig.addSector((short)8);
            dirConfig.setReportTimestamp(true);
            dirConfig.setReportAntenna(true);
            // Timestamps and antenna are included in direction reports, RSSI is not.
            dirConfig.setReportRssi(false);
            dirConfig.setFieldOfView(DirectionFieldOfView.WIDE);
            // Only the update and tag-age intervals come from octaneParams; the location fields
            // such as height and facility position are not used in this mode.
            dirConfig.setUpdateIntervalSeconds((short)octaneParams.iUpdateIntervalSeconds);
            dirConfig.setTagAgeIntervalSeconds((short)octaneParams.iTagAgeIntervalSeconds);

            success = true;
        }
        catch (Exception ex) {
            System.out.println(ex.getMessage());
            ex.printStackTrace(System.out);
            SdmHandler.gLogger.putt("setupLocationOctane.Exception: %s", ex.getMessage());
        }
        return success;
    }

    //==============================================================
    //              Reader Interface Methods
    //==============================================================

    // query the tilt sensor
    void queryTiltSensor(DordavoReader reader) {
        System.out.println("Querying Tilt sensor");
        SdmHandler.gLogger.putt("queryingTiltSensor[%s]. Querying Tilt sensor\n", reader.getHostname());

        Status status = null;
        // A status failure is printed and leaves status null, which sends control to the "No Tilt
        // Status Available" branch instead of throwing.
        try { status = reader.getStatus(); } catch (OctaneSdkException e) { e.printStackTrace(); }

        // Both the status and its tilt value can be null, and both are checked before the x and y
        // values are read.
        if ((status != null) && (status.getTiltSensorValue() != null)) {
            System.out.println("Tilt: x-" + status.getTiltSensorValue().getTiltX() +
                    " y-" + status.getTiltSensorValue().getTiltY());

            SdmHandler.gLogger.putt("queryingTiltSensor[%s]. Tilt: x=%d; y=%d\n",
                    reader.getHostname(), status.getTiltSensorValue().getTiltX(),  status.getTiltSensorValue().getTiltY());
        } else {
            System.out.println("No Tilt Status Available");
            SdmHandler.gLogger.putt("queryingTiltSensor[%s]. No Tilt Status Available\n", reader.getHostname());
        }
    }

    void disconnectOctane() {
        // Does nothing when no SDK reader was ever created. The field is not cleared afterward, so
        // a second call works on the same instance again.
        if (reader != null) {
                try {
                    SdmHandler.gLogger.putt("disconnectReaderOctane.  octaneReader.stop()\n");
                    // Reading is stopped before disconnect; if stop throws, disconnect is skipped
                    // and control goes to a catch.
                    reader.stop();
                    System.out.println("Disconnecting");
                    LLRPhelper.SendMessLLRPstr(reader.getHostname(), 7, 0, "Disconnecting...");
                    SdmHandler.gLogger.putt("disconnectReaderOctane.  octaneReader.disconnect()\n");
                    reader.disconnect();
                    System.out.println("Disconnected");
                    LLRPhelper.SendMessLLRPstr(reader.getHostname(), 0, 0, "Disconnected");
                    // The early return keeps the failure message below from going out after a
                    // successful disconnect.
                    return;
                } catch (OctaneSdkException ex2) {
                    System.out.println(ex2.getMessage());
                    SdmHandler.gLogger.putt("disconnectReaderOctane.Exception: %s", ex2.getMessage());
                } catch (Exception ex) {
                    System.out.println(ex.getMessage());
                    ex.printStackTrace(System.out);
                    SdmHandler.gLogger.putt("disconnectReaderOctane.Exception: %s", ex.getMessage());
                }
                // Reached only after an exception in stop or disconnect, and it reports the
                // failure for the same hostname.
                LLRPhelper.SendMessLLRPstr(reader.getHostname(), 0, 0, "Disconnected Failed");
        }
    }
}
