/*
 * Drives an LLRP RFID reader through the LLRP Toolkit. start() connects, deletes any ROSpecs
 * already on the reader, then adds, enables and starts a single ROSpec with ID 1 that inventories
 * on all antennas. Tag reports arrive asynchronously in messageReceived and are turned into
 * TagData lists. Those lists and every status change are sent to each registered Handler as a
 * Message: its what comes from addHandler, arg1 holds the status code, arg2 a result and obj the
 * payload. lastStatus records the latest status, and error and tag notifications send it as their
 * arg2.
 */
package com.garrobex.serialdevicemanager.llrp;

import android.os.Handler;
import android.os.Message;

import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.llrp.ltk.generated.enumerations.AISpecStopTriggerType;
import org.llrp.ltk.generated.enumerations.AirProtocols;
import org.llrp.ltk.generated.enumerations.ROReportTriggerType;
import org.llrp.ltk.generated.enumerations.ROSpecStartTriggerType;
import org.llrp.ltk.generated.enumerations.ROSpecState;
import org.llrp.ltk.generated.enumerations.ROSpecStopTriggerType;
import org.llrp.ltk.generated.messages.ADD_ROSPEC;
import org.llrp.ltk.generated.messages.ADD_ROSPEC_RESPONSE;
import org.llrp.ltk.generated.messages.DELETE_ROSPEC;
import org.llrp.ltk.generated.messages.DELETE_ROSPEC_RESPONSE;
import org.llrp.ltk.generated.messages.ENABLE_ROSPEC;
import org.llrp.ltk.generated.messages.ENABLE_ROSPEC_RESPONSE;
import org.llrp.ltk.generated.messages.RO_ACCESS_REPORT;
import org.llrp.ltk.generated.messages.START_ROSPEC;
import org.llrp.ltk.generated.messages.START_ROSPEC_RESPONSE;
import org.llrp.ltk.generated.parameters.AISpec;
import org.llrp.ltk.generated.parameters.AISpecStopTrigger;
import org.llrp.ltk.generated.parameters.AntennaID;
import org.llrp.ltk.generated.parameters.InventoryParameterSpec;
import org.llrp.ltk.generated.parameters.PeakRSSI;
import org.llrp.ltk.generated.parameters.ROBoundarySpec;
import org.llrp.ltk.generated.parameters.ROReportSpec;
import org.llrp.ltk.generated.parameters.ROSpec;
import org.llrp.ltk.generated.parameters.ROSpecStartTrigger;
import org.llrp.ltk.generated.parameters.ROSpecStopTrigger;
import org.llrp.ltk.generated.parameters.TagReportContentSelector;
import org.llrp.ltk.generated.parameters.TagReportData;
import org.llrp.ltk.net.LLRPConnection;
import org.llrp.ltk.net.LLRPConnectionAttemptFailedException;
import org.llrp.ltk.net.LLRPConnector;
import org.llrp.ltk.net.LLRPEndpoint;
import org.llrp.ltk.types.Bit;
import org.llrp.ltk.types.LLRPMessage;
import org.llrp.ltk.types.UnsignedByte;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;
import org.llrp.ltk.types.UnsignedShortArray;

public class JavaLtk implements LLRPEndpoint {
    String readerAddress = "";
    private LLRPConnection connection;
    /**
     * Set to true only after a successful connect; start and stop check it before deleting ROSpecs
     * and disconnecting.
     */
    boolean connected = false;
    /**
     * Holds the status code of the most recent notification; notifyHandlers overwrites it on every
     * call.
     */
    int lastStatus = 0;
    /**
     * Maps each Handler to the what code its messages carry; adding the same Handler again
     * replaces its code.
     */
    private HashMap<Handler, Integer> handlers = new HashMap<>();

    public JavaLtk(String readerAddress) {
        this.readerAddress = readerAddress;
    }

    private void notifyHandlers(int status, int result, Object object) {
        // Updated before sending, so a later errorOccured or tag report sends this status as its
        // arg2.
        lastStatus = status;
        for (Handler handler : handlers.keySet()) {
            // Each handler gets its own pooled Message targeted at it, because one Message
            // instance cannot be sent to two handlers.
            Message message = Message.obtain(handler, handlers.get(handler));
            message.arg1 = status;
            message.arg2 = result;
            message.obj = object;
            handler.sendMessage(message);
        }
    }

    private void notifyStatus(int status, int result, String message) {
        // Text status updates are wrapped with the reader address so a receiver can tell which
        // reader sent them.
        notifyHandlers(status, result, new LlrpTextMessage(readerAddress, message));
    }

    //
    // LLRPEndpoint interface implementation
    //
    @Override
    public void errorOccured(String errorText) {
        // Passes the previous status as the result. For example, if the last status was 6
        // (Configured), the error message carries arg1 12 and arg2 6, and lastStatus then becomes
        // 12.
        notifyStatus(12, lastStatus, String.format("LLRP_ERROR: %s", errorText));
        SdmHandler.gLogger.putt("JavaLtk: errorOccured: %s\n", errorText);
    }

    @Override
    public void messageReceived(LLRPMessage m) {
        // Only RO_ACCESS_REPORT messages are handled; any other message type from the reader is
        // ignored.
        if (m.getTypeNum() == RO_ACCESS_REPORT.TYPENUM) {
            List<TagReportData> tags = ((RO_ACCESS_REPORT) m).getTagReportDataList();
            List<TagData> tagsList = new ArrayList<TagData>();
            if (tags.size() > 0) {
                for (TagReportData tag : tags) {
                    AntennaID antennaID = tag.getAntennaID();
                    // A missing antenna ID is reported as -1, and a missing peak RSSI as 0.
                    int id = antennaID != null ? antennaID.getAntennaID().intValue() : -1;

                    PeakRSSI rssi = tag.getPeakRSSI();
                    int peak_rssi = rssi != null ? rssi.getPeakRSSI().intValue() : 0;

                    // The %S format upper-cases the EPC parameter's text. The next line keeps what
                    // follows the last colon and trims it: for example "Epc: 30ab" becomes "30AB".
                    // With no colon, lastIndexOf returns -1, so the whole string is kept.
                    String epc = String.format("%S", tag.getEPCParameter().toString());
                    epc = epc.substring(epc.lastIndexOf(":") + 1, epc.length()).trim();
                    SdmHandler.gLogger.putt("RSSI:%d Antenna:%d Tag:%s\n", peak_rssi, id, epc);
                    tagsList.add(new TagData(readerAddress, epc, "", id, peak_rssi));
                }
                if (tagsList.size() > 0) {
                    // Uses status 11 for tag data and passes the previous lastStatus as the
                    // result. Right after configuration the first report carries arg2 6; later
                    // reports carry arg2 11.
                    notifyHandlers(11, lastStatus, tagsList);
                }
            }
        }
    }

    /**
     * Status 2 is sent and connected is cleared first, so every failure path below returns false.
     */
    public boolean connect(String address) {
        notifyStatus(2, 0, "Connecting...");
        connected = false;
        // support IPv4 only
        System.setProperty("java.net.preferIPv4Stack", "true");
        System.setProperty("java.net.preferIPv6Addresses", "false");

        String host = address;
        // initialize the LLRP connection
        try {
            connection = new LLRPConnector(this, host);
            // Keep-alive messages from the reader are acknowledged and also forwarded to this
            // endpoint.
            connection.getHandler().setKeepAliveAck(true);
            connection.getHandler().setKeepAliveForward(true);
        } catch (Exception ex) {
            String errTxt = String.format("LLRPConnector error: %s", ex.getMessage().toString());
            SdmHandler.gLogger.putt("JavaLtk: %s\n", errTxt);
            // If building the connector fails, the connect attempt ends here and returns false.
            notifyStatus(1, -1, errTxt);
            // Returns false, because connected was cleared at the start of the method.
            return connected;
        }
        // Connect timeout in milliseconds.
        int maxRunningTimeMSec = 3000;
        try {
            // connect
            SdmHandler.gLogger.putt("JavaLtk: Connecting to the octaneReader. %d\n", maxRunningTimeMSec);
            ((LLRPConnector) connection).connect(maxRunningTimeMSec);
            notifyStatus(3, 0, "Connected");
            connected = true;
        } catch (LLRPConnectionAttemptFailedException ex) {
            // Only LLRPConnectionAttemptFailedException is caught here; connected stays false and
            // status 1 is sent with result -1.
            notifyStatus(1, -1, String.format("Connect: %s", ex.getMessage().toString()));
            ex.printStackTrace();
            SdmHandler.gLogger.putt("JavaLtk: Connecting to the octaneReader: %s\n", ex.getMessage().toString());
        }

        return connected;
    }

    public void disconnect() {
        // Statuses 7 and then 0 are sent whether or not a connection exists; the connector is only
        // touched when connected.
        notifyStatus(7, 0, "Disconnecting...");
        SdmHandler.gLogger.putt("JavaLtk: disconnect\n");
        if (connected)
            ((LLRPConnector) connection).disconnect();
        notifyStatus(0, 0, "Disconnected");
    }

    /**
     * Returns 0 when configured, 1 if connect fails, and 2, 3 or 4 if adding, enabling or starting
     * the ROSpec fails. On codes 2 to 4 the connection stays open and status 6 is never sent.
     */
    public int start() {
        if (connected)
            stop();
        SdmHandler.gLogger.putt("JavaLtk: run\n");
        boolean isConnected = connect(readerAddress);
        int result = 0;
        if (isConnected) {
            notifyStatus(5, 0, "Start configuration...");
            // the result of deleting old ROSpecs does not stop the configuration
            deleteRospec();
            if (!addRospec())
                return 2;
            if (!enableRospec())
                return 3;
            if (!startRospec())
                return 4;
            notifyStatus(6, 0, "Configured");
        } else {
            SdmHandler.gLogger.putt("JavaLtk:connect. returned FALSE\n");
            result = 1;
        }
        return result;
    }

    public void stop() {
        SdmHandler.gLogger.putt("JavaLtk: stop\n");
        // When not connected, this does nothing beyond logging.
        if (connected) {
            deleteRospec();
            disconnect();
        }
    }

    //
    // Handlers map
    public void addHandler(Handler handler, int what) {
        handlers.put(handler, what);
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    //
    // ROSpec functions
    //
    public ROSpec buildRospec() {
        // State 0 adds the ROSpec disabled, so enableRospec must run before startRospec. ID 1 must
        // match the IDs used by the enable and start calls.
        notifyStatus(5, 0, "BUILDING ROSPEC");
        SdmHandler.gLogger.putt("JavaLtk: Building the ROSpec.\n");
        ROSpec roSpec = new ROSpec();
        roSpec.setPriority(new UnsignedByte(0));
        roSpec.setCurrentState(new ROSpecState(0));
        roSpec.setROSpecID(new UnsignedInteger(1));

        // Create a boundary spec required by an ROSpec.
        ROBoundarySpec roBoundarySpec = new ROBoundarySpec();

        // current time when the start trigger is called
        ROSpecStartTrigger start = new ROSpecStartTrigger();
        // Start trigger type 1 is LLRP's immediate start, so the ROSpec begins as soon as
        // START_ROSPEC is accepted.
        start.setROSpecStartTriggerType(new ROSpecStartTriggerType(1));
        roBoundarySpec.setROSpecStartTrigger(start);

        // Create an ROSpecStopTrigger
        ROSpecStopTrigger stop = new ROSpecStopTrigger();
        stop.setDurationTriggerValue(new UnsignedInteger(0));
        // A null stop trigger with duration 0 keeps the ROSpec running until it is stopped or
        // deleted.
        stop.setROSpecStopTriggerType(new ROSpecStopTriggerType(0));
        roBoundarySpec.setROSpecStopTrigger(stop);
        roSpec.setROBoundarySpec(roBoundarySpec);

        // Add an AISpec.
        AISpec aispec = new AISpec();
        // Set the antenna ID to 0 as per spec, indicating to use all of the
        // antennas
        AISpecStopTrigger aiStop = new AISpecStopTrigger();
        aiStop.setAISpecStopTriggerType(new AISpecStopTriggerType(1));
        // A duration stop trigger of 150 ms ends each antenna inventory pass.
        aiStop.setDurationTrigger(new UnsignedInteger(150));
        aispec.setAISpecStopTrigger(aiStop);
        UnsignedShortArray antennaIDs = new UnsignedShortArray();
        // Antenna ID 0 means all antennas in LLRP.
        antennaIDs.add(new UnsignedShort(0));

        // Include an inventory parameter spec with the AISpec.
        InventoryParameterSpec inventoryParam = new InventoryParameterSpec();
        aispec.setAntennaIDs(antennaIDs);
        inventoryParam = new InventoryParameterSpec();
        // Air protocol 1 is EPC Class 1 Gen 2.
        inventoryParam.setProtocolID(new AirProtocols(1));
        inventoryParam.setInventoryParameterSpecID(new UnsignedShort(1234));
        aispec.addToInventoryParameterSpecList(inventoryParam);
        roSpec.addToSpecParameterList(aispec);

        ROReportSpec roReportSpec = new ROReportSpec();
        roReportSpec.setROReportTrigger(new ROReportTriggerType(1));
        // Trigger type 1 with N set to 1 makes the reader send a report for every tag, as well as
        // at the end of each AISpec.
        roReportSpec.setN(new UnsignedShort(1));

        TagReportContentSelector reportContentSelector = new TagReportContentSelector();
        reportContentSelector.setEnableAccessSpecID(new Bit(0));
        // Antenna ID and peak RSSI are enabled because messageReceived reads them; it ignores the
        // other enabled fields.
        reportContentSelector.setEnableAntennaID(new Bit(1));
        reportContentSelector.setEnableChannelIndex(new Bit(0));
        reportContentSelector.setEnableFirstSeenTimestamp(new Bit(0));
        reportContentSelector.setEnableInventoryParameterSpecID(new Bit(0));
        reportContentSelector.setEnableLastSeenTimestamp(new Bit(1));
        reportContentSelector.setEnablePeakRSSI(new Bit(1));
        reportContentSelector.setEnableROSpecID(new Bit(1));
        reportContentSelector.setEnableSpecIndex(new Bit(1));
        reportContentSelector.setEnableTagSeenCount(new Bit(1));

        roReportSpec.setTagReportContentSelector(reportContentSelector);

        // Add the ROReportSpec to the ROSpec.
        roSpec.setROReportSpec(roReportSpec);

        return roSpec;
    }

    public boolean addRospec() {
        ROSpec roSpec = buildRospec();
        SdmHandler.gLogger.putt("JavaLtk: Adding the ROSpec.\n");
        try {
            notifyStatus(5, 0, "ADD_ROSPEC");
            ADD_ROSPEC add = new ADD_ROSPEC();
            add.setROSpec(roSpec);
            // Waits up to 7000 ms for the reply; an LLRP status code of 0 means success, and
            // anything else returns false.
            ADD_ROSPEC_RESPONSE resp = (ADD_ROSPEC_RESPONSE) connection.transact(add, 7000l);
            if (resp.getLLRPStatus().getStatusCode().intValue() == 0) {
                notifyStatus(5, 1, "ADD_ROSPEC: successfully");
                SdmHandler.gLogger.putt("JavaLtk: Successfully added ROSpec.\n");
            } else {
                notifyStatus(5, -1, "ADD_ROSPEC: error");
                SdmHandler.gLogger.putt("JavaLtk: Error adding ROSpec.\n");
                return false;
            }
        } catch (Exception e) {
            notifyStatus(5, -1, "ADD_ROSPEC: failed");
            SdmHandler.gLogger.putt("JavaLtk: Error adding ROSpec.\n");
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean enableRospec() {
        // Each step sends status 5 three ways: result 0 when it begins, 1 on success, -1 on
        // failure.
        notifyStatus(5, 0, "ENABLE_ROSPEC");
        SdmHandler.gLogger.putt("JavaLtk: Enabling the ROSpec.\n");
        ENABLE_ROSPEC enable = new ENABLE_ROSPEC();
        enable.setROSpecID(new UnsignedInteger(1));
        ENABLE_ROSPEC_RESPONSE response = null;
        try {
            // The response content is not examined, so only an exception from transact counts as
            // failure.
            response = (ENABLE_ROSPEC_RESPONSE) connection.transact(enable, 7000l);
            notifyStatus(5, 1, "ENABLE_ROSPEC: successfully");
        } catch (Exception e) {
            notifyStatus(5, -1, "ENABLE_ROSPEC: failed");
            SdmHandler.gLogger.putt("JavaLtk: Error enabling ROSpec.\n");
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean startRospec() {
        notifyStatus(5, 0, "START_ROSPEC");
        SdmHandler.gLogger.putt("JavaLtk: Starting the ROSpec.\n");
        START_ROSPEC roStart = new START_ROSPEC();
        roStart.setROSpecID(new UnsignedInteger(1));
        START_ROSPEC_RESPONSE response = null;
        try {
            // As with enabling, only an exception counts as failure.
            response = (START_ROSPEC_RESPONSE) connection.transact(roStart, 7000l);
            notifyStatus(5, 1, "START_ROSPEC: successfully");
        } catch (Exception e) {
            notifyStatus(5, -1, "START_ROSPEC: failed");
            SdmHandler.gLogger.putt("JavaLtk: Error Starting the ROSpec\n");
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean deleteRospec() {
        SdmHandler.gLogger.putt("JavaLtk: Deleting all ROSpecs.\n");
        DELETE_ROSPEC roSpecDel = new DELETE_ROSPEC();
        // ID 0 targets all ROSpecs; a failure returns false without sending any status to the
        // handlers.
        roSpecDel.setROSpecID(new UnsignedInteger(0));
        DELETE_ROSPEC_RESPONSE delResponse = null;
        try {
            delResponse = (DELETE_ROSPEC_RESPONSE) connection.transact(roSpecDel, 7000l);
        } catch (Exception e) {
            System.out.println("Error deleting ROSpec.");
            SdmHandler.gLogger.putt("JavaLtk: Error deleting ROSpec.\n");
            return false;
        }
        return true;
    }
}
