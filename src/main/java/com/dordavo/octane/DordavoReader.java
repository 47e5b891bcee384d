/*
 * Drives one LLRP reader session. It connects, enables the Dordavo extensions and loads the
 * reader's capabilities into featureSet. It then turns a Settings object into a SET_READER_CONFIG
 * and an ADD_ROSPEC, which it sends in a fixed reset, delete, configure, add and enable order;
 * start and stop later enable, start or disable that one fixed ROSpec ID. Requests are synchronous
 * transact calls that share an incrementing message counter and responseTimeout. Incoming messages
 * are queued from the I/O thread to the MessageHandler thread, which turns them into tag,
 * operation, spatial, event and keepalive callbacks.
 */
package com.dordavo.octane;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeoutException;

import org.apache.mina.core.RuntimeIoException;
import org.llrp.ltk.exceptions.InvalidLLRPMessageException;
import org.llrp.ltk.generated.custom.enumerations.DordavoAdvancedGPOMode;
import org.llrp.ltk.generated.custom.enumerations.DordavoDirectionDiagnosticReportLevel;
import org.llrp.ltk.generated.custom.enumerations.DordavoFixedFrequencyMode;
import org.llrp.ltk.generated.custom.enumerations.DordavoGPSCoordinatesMode;
import org.llrp.ltk.generated.custom.enumerations.DordavoInventorySearchType;
import org.llrp.ltk.generated.custom.enumerations.DordavoLinkMonitorMode;
import org.llrp.ltk.generated.custom.enumerations.DordavoLowDutyCycleMode;
import org.llrp.ltk.generated.custom.enumerations.DordavoOptimizedReadMode;
import org.llrp.ltk.generated.custom.enumerations.DordavoPeakRSSIMode;
import org.llrp.ltk.generated.custom.enumerations.DordavoRFDopplerFrequencyMode;
import org.llrp.ltk.generated.custom.enumerations.DordavoRFPhaseAngleMode;
import org.llrp.ltk.generated.custom.enumerations.DordavoReducedPowerMode;
import org.llrp.ltk.generated.custom.enumerations.DordavoRequestedDataType;
import org.llrp.ltk.generated.custom.enumerations.DordavoSerializedTIDMode;
import org.llrp.ltk.generated.custom.messages.DORDAVO_ENABLE_EXTENSIONS;
import org.llrp.ltk.generated.custom.messages.DORDAVO_ENABLE_EXTENSIONS_RESPONSE;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.generated.custom.parameters.DordavoAdvancedGPOConfiguration;
import org.llrp.ltk.generated.custom.parameters.DordavoBlockPermalockOpSpecResult;
import org.llrp.ltk.generated.custom.parameters.DordavoC1G2DirectionConfig;
import org.llrp.ltk.generated.custom.parameters.DordavoC1G2LocationConfig;
import org.llrp.ltk.generated.custom.parameters.DordavoDISpec;
import org.llrp.ltk.generated.custom.parameters.DordavoDiagnosticReport;
import org.llrp.ltk.generated.custom.parameters.DordavoDirectionConfig;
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
import org.llrp.ltk.generated.custom.parameters.DordavoExtendedTagInformation;
import org.llrp.ltk.generated.custom.parameters.DordavoFixedFrequencyList;
import org.llrp.ltk.generated.custom.parameters.DordavoGPIDebounceConfiguration;
import org.llrp.ltk.generated.custom.parameters.DordavoGPSCoordinates;
import org.llrp.ltk.generated.custom.parameters.DordavoGetQTConfigOpSpecResult;
import org.llrp.ltk.generated.custom.parameters.DordavoHubConfiguration;
import org.llrp.ltk.generated.custom.parameters.DordavoInventorySearchMode;
import org.llrp.ltk.generated.custom.parameters.DordavoLISpec;
import org.llrp.ltk.generated.custom.parameters.DordavoLinkMonitorConfiguration;
import org.llrp.ltk.generated.custom.parameters.DordavoLocationAlgorithmControl;
import org.llrp.ltk.generated.custom.parameters.DordavoLocationConfig;
import org.llrp.ltk.generated.custom.parameters.DordavoLocationReporting;
import org.llrp.ltk.generated.custom.parameters.DordavoLowDutyCycle;
import org.llrp.ltk.generated.custom.parameters.DordavoMarginReadOpSpecResult;
import org.llrp.ltk.generated.custom.parameters.DordavoPeakRSSI;
import org.llrp.ltk.generated.custom.parameters.DordavoPlacementConfiguration;
import org.llrp.ltk.generated.custom.parameters.DordavoPolarizationControl;
import org.llrp.ltk.generated.custom.parameters.DordavoRFDopplerFrequency;
import org.llrp.ltk.generated.custom.parameters.DordavoRFPhaseAngle;
import org.llrp.ltk.generated.custom.parameters.DordavoReaderTemperature;
import org.llrp.ltk.generated.custom.parameters.DordavoReducedPowerFrequencyList;
import org.llrp.ltk.generated.custom.parameters.DordavoRequestedData;
import org.llrp.ltk.generated.custom.parameters.DordavoSerializedTID;
import org.llrp.ltk.generated.custom.parameters.DordavoSetQTConfigOpSpecResult;
import org.llrp.ltk.generated.custom.parameters.DordavoTagReportContentSelector;
import org.llrp.ltk.generated.custom.parameters.DordavoTiltConfiguration;
import org.llrp.ltk.generated.custom.parameters.DordavoTransmitPower;
import org.llrp.ltk.generated.enumerations.AISpecStopTriggerType;
import org.llrp.ltk.generated.enumerations.AirProtocols;
import org.llrp.ltk.generated.enumerations.C1G2StateUnawareAction;
import org.llrp.ltk.generated.enumerations.C1G2TruncateAction;
import org.llrp.ltk.generated.enumerations.GPIPortState;
import org.llrp.ltk.generated.enumerations.GetReaderCapabilitiesRequestedData;
import org.llrp.ltk.generated.enumerations.GetReaderConfigRequestedData;
import org.llrp.ltk.generated.enumerations.KeepaliveTriggerType;
import org.llrp.ltk.generated.enumerations.NotificationEventType;
import org.llrp.ltk.generated.enumerations.ROReportTriggerType;
import org.llrp.ltk.generated.enumerations.ROSpecStartTriggerType;
import org.llrp.ltk.generated.enumerations.ROSpecState;
import org.llrp.ltk.generated.enumerations.ROSpecStopTriggerType;
import org.llrp.ltk.generated.enumerations.StatusCode;
import org.llrp.ltk.generated.interfaces.AccessCommandOpSpecResult;
import org.llrp.ltk.generated.interfaces.AirProtocolTagData;
import org.llrp.ltk.generated.interfaces.SpecParameter;
import org.llrp.ltk.generated.messages.ADD_ROSPEC;
import org.llrp.ltk.generated.messages.ADD_ROSPEC_RESPONSE;
import org.llrp.ltk.generated.messages.DELETE_ACCESSSPEC;
import org.llrp.ltk.generated.messages.DELETE_ROSPEC;
import org.llrp.ltk.generated.messages.DISABLE_ROSPEC;
import org.llrp.ltk.generated.messages.ENABLE_ROSPEC;
import org.llrp.ltk.generated.messages.ENABLE_ROSPEC_RESPONSE;
import org.llrp.ltk.generated.messages.ERROR_MESSAGE;
import org.llrp.ltk.generated.messages.GET_READER_CAPABILITIES;
import org.llrp.ltk.generated.messages.GET_READER_CAPABILITIES_RESPONSE;
import org.llrp.ltk.generated.messages.GET_READER_CONFIG;
import org.llrp.ltk.generated.messages.GET_READER_CONFIG_RESPONSE;
import org.llrp.ltk.generated.messages.GET_ROSPECS;
import org.llrp.ltk.generated.messages.GET_ROSPECS_RESPONSE;
import org.llrp.ltk.generated.messages.KEEPALIVE;
import org.llrp.ltk.generated.messages.KEEPALIVE_ACK;
import org.llrp.ltk.generated.messages.READER_EVENT_NOTIFICATION;
import org.llrp.ltk.generated.messages.RO_ACCESS_REPORT;
import org.llrp.ltk.generated.messages.SET_READER_CONFIG;
import org.llrp.ltk.generated.messages.SET_READER_CONFIG_RESPONSE;
import org.llrp.ltk.generated.messages.START_ROSPEC;
import org.llrp.ltk.generated.messages.START_ROSPEC_RESPONSE;
import org.llrp.ltk.generated.parameters.AISpec;
import org.llrp.ltk.generated.parameters.AISpecStopTrigger;
import org.llrp.ltk.generated.parameters.AntennaConfiguration;
import org.llrp.ltk.generated.parameters.AntennaProperties;
import org.llrp.ltk.generated.parameters.C1G2BlockWriteOpSpecResult;
import org.llrp.ltk.generated.parameters.C1G2EPCMemorySelector;
import org.llrp.ltk.generated.parameters.C1G2Filter;
import org.llrp.ltk.generated.parameters.C1G2InventoryCommand;
import org.llrp.ltk.generated.parameters.C1G2KillOpSpecResult;
import org.llrp.ltk.generated.parameters.C1G2LockOpSpecResult;
import org.llrp.ltk.generated.parameters.C1G2RFControl;
import org.llrp.ltk.generated.parameters.C1G2Read;
import org.llrp.ltk.generated.parameters.C1G2ReadOpSpecResult;
import org.llrp.ltk.generated.parameters.C1G2SingulationControl;
import org.llrp.ltk.generated.parameters.C1G2TagInventoryMask;
import org.llrp.ltk.generated.parameters.C1G2TagInventoryStateUnawareFilterAction;
import org.llrp.ltk.generated.parameters.C1G2WriteOpSpecResult;
import org.llrp.ltk.generated.parameters.C1G2_CRC;
import org.llrp.ltk.generated.parameters.C1G2_PC;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.generated.parameters.EPCData;
import org.llrp.ltk.generated.parameters.EPC_96;
import org.llrp.ltk.generated.parameters.EventNotificationState;
import org.llrp.ltk.generated.parameters.EventsAndReports;
import org.llrp.ltk.generated.parameters.GPIPortCurrentState;
import org.llrp.ltk.generated.parameters.GPITriggerValue;
import org.llrp.ltk.generated.parameters.GeneralDeviceCapabilities;
import org.llrp.ltk.generated.parameters.InventoryParameterSpec;
import org.llrp.ltk.generated.parameters.KeepaliveSpec;
import org.llrp.ltk.generated.parameters.LLRPStatus;
import org.llrp.ltk.generated.parameters.PeriodicTriggerValue;
import org.llrp.ltk.generated.parameters.RFReceiver;
import org.llrp.ltk.generated.parameters.RFTransmitter;
import org.llrp.ltk.generated.parameters.ROBoundarySpec;
import org.llrp.ltk.generated.parameters.ROReportSpec;
import org.llrp.ltk.generated.parameters.ROSpec;
import org.llrp.ltk.generated.parameters.ROSpecEvent;
import org.llrp.ltk.generated.parameters.ROSpecStartTrigger;
import org.llrp.ltk.generated.parameters.ROSpecStopTrigger;
import org.llrp.ltk.generated.parameters.ReaderEventNotificationSpec;
import org.llrp.ltk.generated.parameters.TagReportContentSelector;
import org.llrp.ltk.generated.parameters.TagReportData;
import org.llrp.ltk.generated.parameters.UTCTimestamp;
import org.llrp.ltk.net.LLRPConnection;
import org.llrp.ltk.net.LLRPConnectionAttemptFailedException;
import org.llrp.ltk.net.LLRPConnector;
import org.llrp.ltk.net.LLRPEndpoint;
import org.llrp.ltk.net.LLRPIoHandlerAdapterImpl;
import org.llrp.ltk.types.Bit;
import org.llrp.ltk.types.BitArray_HEX;
import org.llrp.ltk.types.LLRPMessage;
import org.llrp.ltk.types.LLRPParameter;
import org.llrp.ltk.types.SignedInteger;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.TwoBitField;
import org.llrp.ltk.types.UnsignedByte;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedIntegerArray;
import org.llrp.ltk.types.UnsignedLong_DATETIME;
import org.llrp.ltk.types.UnsignedShort;
import org.llrp.ltk.types.UnsignedShortArray;

/**
 * Manages an Dordavo RFID Reader
 */
public class DordavoReader implements KeepaliveTimeoutListener, LLRPEndpoint {
    /**
     * Antenna ID 0, which LLRP reads as every antenna. applyAntennaConfig uses it so that one
     * AntennaConfiguration entry carries the fixed frequency list for all ports at once, instead
     * of one entry per port.
     */
    private static final UnsignedShort allAntennas = new UnsignedShort(0);

    /**
     * Null until a connect succeeds, and set back to null by a failed connect or by disconnect.
     * isConnected, start, stop and configure test this field to decide whether the reader can be
     * used. A non-null connection object is reused by the next connect call rather than rebuilt.
     */
    LLRPConnection connection;

    /**
     * Every listener is optional. Each dispatch site tests its listener for null and skips the
     * callback when none is set, so that kind of notification is dropped. All callbacks run on the
     * MessageHandler thread, not on the caller's thread.
     */
    TagReportListener tagReportListener;
    TagOpCompleteListener tagOpCompleteListener;
    LocationReportListener locationReportListener;
    DirectionReportListener directionReportListener;
    DiagnosticsReportListener diagnosticsReportListener;
    GpiChangeListener gpiChangeListener;
    AntennaChangeListener antennaChangeListener;
    KeepaliveListener keepaliveListener;
    ConnectionLostListener connectionLostListener;
    ReaderStartListener readerStartListener;
    ReaderStopListener readerStopListener;
    BufferWarningListener bufferWarningListener;
    BufferOverflowListener bufferOverflowListener;
    ConnectionAttemptListener connectionAttemptListener;
    ConnectionCloseListener connectionCloseListener;
    /**
     * Starts as an empty FeatureSet. checkSupportedModel replaces it during connect with the
     * capabilities the reader reports. The spatial and polarization checks, getSettings and the
     * frequency, power and sensitivity lookups all read it, so anything built before connecting
     * sees only the default object.
     */
    FeatureSet featureSet = new FeatureSet();
    /**
     * Source of LLRP message IDs, used through nextMessageId. The builder methods take an ID when
     * a message is built, not when it is sent, so IDs advance even for messages that are never
     * transmitted.
     */
    int messageCounter = 0;
    /**
     * Watches for a silent reader. buildSetReaderConfig sets its timeout and starts or stops it,
     * handleKeepalive restarts it on each KEEPALIVE, and when it expires it calls
     * onKeepaliveTimeout on this instance.
     */
    KeepaliveTimer keepaliveTimer = new KeepaliveTimer();

    /**
     * Consumer thread for incoming messages. startMessageHandler creates it, and replaces it once
     * the previous one has exited after an interrupt.
     */
    MessageHandler messageHandler;

    /**
     * Instantiates a new instance of the class
     */
    public DordavoReader() {
        // Leaves the hostname and password empty and uses 5000 ms as the timeout; connect supplies
        // the real hostname later.
        this("", "", 5000);
    }

    /**
     * Instantiates a new instance of the class
     *
     * @param hostname The hostname or IP address of the reader to connect to
     * @param password The password of the reader to connect to
     */
    public DordavoReader(String hostname, String password, int responseTimeout) {
        // Registers this reader so that keepalive expiry comes back through onKeepaliveTimeout.
        keepaliveTimer.setListener(this);
        messageHandler = null;

        this.hostname = hostname;
        this.password = password;
        this.responseTimeout = responseTimeout;
        // The connection attempt reuses the response timeout, so one constructor argument bounds
        // both the socket connect and each request/response exchange.
        this.connectionTimeout = responseTimeout;
    }

    /**
     * connect overwrites this once the socket opens, so getHostname and toString report the last
     * host actually connected to, not only the constructor value.
     */
    String hostname;
    String password;
    int responseTimeout;
    int connectionTimeout;

    /**
     * Returns a value indicating if this reader supports polarization control
     */
    public boolean supportsPolarization() {
        // The model comes from the capabilities fetched at connect. When this is true,
        // applyAntennaConfig adds a polarization parameter to the reader config.
        return (featureSet != null && featureSet.getReaderModel().supportsPolarization());
    }

    /**
     * Returns a value indicating if this reader is a xSpan type
     */
    public boolean isXSpan() {
        // Compares the model from connect time with the XSpan constant; isXArray relies on this
        // test.
        return (featureSet != null && featureSet.getReaderModel() == ReaderModel.XSpan);
    }

    /**
     * Returns a value indicating if this reader is a xArray type (spatial but not xSpan)
     */
    public boolean isXArray() {
        // True only when the model supports spatial features and is not the XSpan model.
        return supportsSpatial() && !isXSpan();
    }

    /**
     * Returns a value indicating if this reader supports spatial features
     */
    public boolean supportsSpatial() {
        // Through buildSpec and buildSetReaderConfig, this test decides whether location or
        // direction parameters are sent instead of a plain AISpec.
        return (featureSet != null && featureSet.getReaderModel().supportsSpatial());
    }

    /**
     * Sets the listener for tag report notifications
     */
    public void setTagReportListener(TagReportListener listener) {
        tagReportListener = listener;
    }

    /**
     * Sets the listener for location report notifications
     */
    public void setLocationReportListener(LocationReportListener listener) {
        locationReportListener = listener;
    }

    /**
     * Sets the listener for direction report notifications
     */
    public void setDirectionReportListener(DirectionReportListener listener) {
        directionReportListener = listener;
    }

    /**
     * Sets the listener for antenna change notifications
     */
    public void setAntennaChangeListener(AntennaChangeListener listener) {
        antennaChangeListener = listener;
    }

    /**
     * Sets the listener for lost connection notifications
     */
    public void setConnectionLostListener(ConnectionLostListener listener) {
        connectionLostListener = listener;
    }

    /**
     * Sets the listener for reader start notifications
     */
    public void setReaderStartListener(ReaderStartListener listener) {
        readerStartListener = listener;
    }

    /**
     * Sets the listener for reader stop notifications
     */
    public void setReaderStopListener(ReaderStopListener listener) {
        readerStopListener = listener;
    }

    /**
     * Sets the listener for report buffer warning notifications
     */
    public void setBufferWarningListener(BufferWarningListener listener) {
        bufferWarningListener = listener;
    }

    /**
     * Sets the listener for report buffer overflow notifications
     */
    public void setBufferOverflowListener(BufferOverflowListener listener) {
        bufferOverflowListener = listener;
    }

    public void setConnectionAttemptListener(ConnectionAttemptListener listener) {
        connectionAttemptListener = listener;
    }

    /**
     * Keepalive timed out
     */
    @Override
    public void onKeepaliveTimeout() {
        // Only notifies the listener. The connection object and the message handler are left
        // untouched, so isConnected still reports true, and the listener must decide whether to
        // disconnect or reconnect.
        if (connectionLostListener != null) {
            connectionLostListener.onConnectionLost(this);
        }
    }

    /**
     * Handles a keepalive message
     *
     * @param keepalive The KEEPALIVE message
     */
    void handleKeepalive(KEEPALIVE keepalive) {
        // Reset the keepalive timer
        keepaliveTimer.stop();
        // Stopping then starting restarts the countdown, so the timeout measures the gap since the
        // latest keepalive rather than the time since the reader was configured.
        keepaliveTimer.start();

        // Build a response message
        KEEPALIVE_ACK response = new KEEPALIVE_ACK();
        // The ACK echoes the KEEPALIVE's message ID so the reader can pair the two. connect turns
        // off the I/O handler's keep-alive acknowledgement option, and this is where the
        // acknowledgement is sent instead.
        response.setMessageID(keepalive.getMessageID());
        connection.send(response);

        // Notify keepalive listeners
        if (keepaliveListener != null) {
            // Called after the ACK has been handed to the connection, on the MessageHandler
            // thread.
            keepaliveListener.onKeepalive(this, new KeepaliveEvent());
        }
    }

    /**
     * Gets the hostname of this reader
     */
    public String getHostname() {
        return hostname;
    }

    /**
     * Gets a String containing the IP address or hostname of this reader
     *
     * @return A String containing the IP address or hostname
     */
    @Override
    public String toString() {
        return hostname;
    }

    /**
     * Initiates a connection to a reader
     *
     * @param hostname The hostname or IP address of the reader to connect to
     * @throws OctaneSdkException
     */
    public void connect(String hostname) throws OctaneSdkException {
        // Uses port 5084, the standard LLRP port, with persistent set to false.
        connect(hostname, 5084);
    }

    /**
     * Initiates a connection to a reader
     *
     * @param hostname The hostname or IP address of the reader to connect to
     * @param port     The port of the reader to connect to
     * @throws OctaneSdkException
     */
    public void connect(String hostname, int port) throws OctaneSdkException {
        connect(hostname, port, false);
    }

    /**
     * Initiates a connection to a reader
     *
     * @param hostname   The hostname or IP address of the reader to connect to
     * @param port       The port of the reader to connect to
     * @param persistent If true, attempts to persistently connect
     * @throws OctaneSdkException
     */
    public void connect(String hostname, int port, boolean persistent) throws OctaneSdkException {
        // A new I/O handler is built on each call, even when the connection object is reused. The
        // two keepalive options turn off the handler's own acknowledgement and forward KEEPALIVE
        // messages to messageReceived, so handleKeepalive sees each one and can answer it.
        LLRPIoHandlerAdapterImpl ioHandler = new LLRPIoHandlerAdapterImpl();
        ioHandler.setKeepAliveAck(false);
        ioHandler.setKeepAliveForward(true);

        // The connector is created only when none exists yet. This reader is passed as the
        // endpoint, so incoming messages reach messageReceived and errors reach errorOccured.
        if (connection == null) {
            connection = new LLRPConnector(this, hostname, ioHandler);
        }
        ioHandler.setConnection(connection);
        ((LLRPConnector) connection).setPort(port);
        // The handler thread starts before the socket opens, so messages sent right after
        // connecting are queued for it.
        startMessageHandler();

        // Both failure kinds are handled the same way. The connection is dropped so isConnected
        // turns false, the handler thread that was just started is interrupted so it exits, and
        // one OctaneSdkException carries the host and the cause's message.
        try {
            ((LLRPConnector) connection).connect(connectionTimeout);
        } catch (LLRPConnectionAttemptFailedException ex) {
            connection = null;
            messageHandler.interrupt();
            throw new OctaneSdkException("Error connecting to the reader (" + hostname + ") : " + ex.getMessage());
        } catch (RuntimeIoException ex) {
            connection = null;
            messageHandler.interrupt();
            throw new OctaneSdkException("Error connecting to the reader (" + hostname + ") : " + ex.getMessage());
        }

        // Recorded only after the socket has opened, so a failed attempt leaves the previous
        // hostname in place.
        this.hostname = hostname;
        // The extensions are enabled first, then the capabilities are fetched and the model is
        // checked. A failure in either step disconnects before the exception is rethrown, so the
        // caller never gets back a connected reader whose featureSet was not loaded.
        try {
            enableDordavoExtensions();
            checkSupportedModel();
        } catch (OctaneSdkException ex) {
            disconnect();
            throw ex;
        }
    }

    void startMessageHandler() {
        // A handler that is still alive is reused, so repeated connect calls do not stack threads.
        // A handler that was interrupted and has exited is replaced with a new one.
        if (messageHandler == null || !messageHandler.isAlive()) {
            messageHandler = new MessageHandler(this);
            messageHandler.start();
        }
    }

    void checkSupportedModel() throws OctaneSdkException {
        // Replaces the shared featureSet. From here on, every index lookup and every spatial or
        // polarization decision uses this reader's tables.
        featureSet = queryFeatureSet();

        // The Speedway R1000 is not supported
        if (featureSet.getModelNumber() == 1000000) {
            // connect's catch block calls disconnect again after this throw. That second call
            // finds connection already null and returns without doing anything.
            disconnect();
            throw new OctaneSdkException("The Octane SDK does not support the Speedway R1000 reader.");
        }
    }

    public boolean isConnected() {
        // Reflects only whether a connection object is held. A keepalive timeout alone does not
        // clear it; only disconnect or a failed connect does.
        return (connection != null);
    }

    UnsignedInteger nextMessageId() {
        // Post-increment: with messageCounter at 7 this returns ID 7 and leaves the counter at 8.
        // The first request after construction carries ID 0.
        return new UnsignedInteger(messageCounter++);
    }


    /**
     * Synchronously requests the feature set supported by the reader
     *
     * @return A new FeatureSet instance populated with the reader's supported features.
     * @throws OctaneSdkException
     */
    public FeatureSet queryFeatureSet() throws OctaneSdkException {
        // Costs one GET_READER_CAPABILITIES round trip; the FeatureSet constructor parses the
        // reply.
        GET_READER_CAPABILITIES_RESPONSE llrpResponse = getReaderCapabilities();
        return new FeatureSet(llrpResponse);
    }
    
    /**
     * Synchronously requests the reader for its capabilities.
     */
    GET_READER_CAPABILITIES_RESPONSE getReaderCapabilities() throws OctaneSdkException {
        GET_READER_CAPABILITIES message = new GET_READER_CAPABILITIES();
        // Requested data 0 asks for all capability sections in LLRP, which FeatureSet needs for
        // its model, port counts and tables.
        message.setRequestedData(new GetReaderCapabilitiesRequestedData(0));
        message.setMessageID(nextMessageId());

        try {
            // The cast assumes the reply type. Any other reply type raises ClassCastException,
            // which the catch below turns into an OctaneSdkException.
            GET_READER_CAPABILITIES_RESPONSE llrpResponse = (GET_READER_CAPABILITIES_RESPONSE) connection.transact(message, responseTimeout);

            if (llrpResponse.getLLRPStatus().getStatusCode().equals(new StatusCode("M_Success"))) {
                GeneralDeviceCapabilities deviceCapabilities = llrpResponse.getGeneralDeviceCapabilities();
                // When GeneralDeviceCapabilities is missing, the manufacturer test is skipped.
                // Otherwise any manufacturer code other than 25882 is rejected, and the code is
                // put in the message.
                if (deviceCapabilities != null && !deviceCapabilities.getDeviceManufacturerName().equals(new UnsignedInteger(25882))) {
                    throw new OctaneSdkException("OctaneSdk must use Dordavo model Reader, not " + deviceCapabilities.getDeviceManufacturerName().toString());
                }
            } else {
                throw new OctaneSdkException("OctaneSdk exception. [status]=[" + llrpResponse.getLLRPStatus().getStatusCode().toString() + "]");
            }

            return llrpResponse;
        } catch (Exception ex) {
            // This catch also wraps the exceptions thrown inside the try. The manufacturer and
            // status errors therefore reach the caller as new exceptions whose text is prefixed
            // with "OctaneSdk exception: ", and timeouts arrive in the same form.
            throw new OctaneSdkException("OctaneSdk exception: " + ex.getMessage());
        }
    }

    void enableDordavoExtensions() throws OctaneSdkException {
        try {
            // Sent during connect and again in configure after the factory reset, with a fresh
            // message ID each time.
            DORDAVO_ENABLE_EXTENSIONS message = new DORDAVO_ENABLE_EXTENSIONS();
            message.setMessageID(nextMessageId());

            // The toolkit hands every custom message back as a CUSTOM_MESSAGE: the response is read from its bits.
            DORDAVO_ENABLE_EXTENSIONS_RESPONSE llrpResponse = new DORDAVO_ENABLE_EXTENSIONS_RESPONSE(new LLRPBitList(connection.transact(message, responseTimeout).encodeBinary()));

            // A decoded reply whose status is not success is rejected. The outer catch then
            // rewraps this exception too, adding a second prefix.
            if (!llrpResponse.getLLRPStatus().getStatusCode().equals(new StatusCode("M_Success"))) {
                throw new OctaneSdkException("OctaneSdk exception: received invalid " + "Dordavo extension response from reader");
            }
        } catch (TimeoutException ex) {
            throw new OctaneSdkException("OctaneSdk timeout exception: " + ex.getMessage());
        } catch (Exception ex) {
            throw new OctaneSdkException("OctaneSdk exception: " + ex.getMessage());
        }
    }

    void startRospec() throws OctaneSdkException {
        LLRPMessage response = null;
        START_ROSPEC message = new START_ROSPEC();
        // 14150 is the one ROSpec ID used in this class: buildRospec assigns it, and enableRospec,
        // disableRospec and this method all address it. Changing it in one place needs the same
        // change in the others.
        UnsignedInteger rospecId = new UnsignedInteger(14150);

        message.setMessageID(nextMessageId());
        message.setROSpecID(rospecId);

        try {
            response = connection.transact(message, responseTimeout);
        } catch (TimeoutException ex) {
            throw new OctaneSdkException("OctaneSdk timeout exception: " + ex.getMessage());
        }

        // checkResponse rejects only a missing reply. The status code is tested separately below,
        // and on failure the whole reply is rendered as XML for the exception text.
        checkResponse("START_ROSPEC", response, null);

        START_ROSPEC_RESPONSE llrpResponse = (START_ROSPEC_RESPONSE) response;
        if (!llrpResponse.getLLRPStatus().getStatusCode().equals(new StatusCode("M_Success"))) {
            try {
                String err = response.toXMLString();
                throw new OctaneSdkException("OctaneSdk exception: " + err);
            } catch (InvalidLLRPMessageException ex) {
                throw new OctaneSdkException("OctaneSdk exception: " + ex.getMessage());
            }
        }
    }

    /**
     * Disconnects from the reader.
     */
    public void disconnect() {
        // Does nothing when already disconnected, so a second call, such as the one on connect's
        // error path, returns without work.
        if (connection != null) {
            // Stopping the timer before the socket closes keeps a later expiry from firing
            // onKeepaliveTimeout for a connection that was closed on purpose.
            keepaliveTimer.stop();
            ((LLRPConnector) connection).disconnect();
            connection = null;

            // The handler is not started yet when the connection fails during setup
            if (messageHandler != null) {
                messageHandler.interrupt();
                try {
                    // Waits at most 5000 ms for the handler to finish its current message and
                    // leave its loop. An interrupt of the calling thread during this wait is
                    // printed, not propagated.
                    messageHandler.join(5000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Stops a Reader
     *
     * @throws OctaneSdkException Thrown if an error occurs when stopping the reader.
     */
    public void stop() throws OctaneSdkException {
        // A reader that is not connected is ignored here without an error, unlike start. Stopping
        // means disabling ROSpec 14150, which also stops it if it is running.
        if (connection != null) {
            disableRospec();
        }
    }

    /**
     * Starts a Reader instance
     *
     * @throws OctaneSdkException Thrown if an error occurs when starting the reader.
     */
    public void start() throws OctaneSdkException {
        if (connection == null) {
            throw new OctaneSdkException("You must connect to the reader before starting it.");
        }
        // LLRP starts only an enabled ROSpec, so ENABLE_ROSPEC goes first. configure normally
        // enabled it already, and the enable is sent again regardless.
        enableRospec();
        startRospec();
    }

    /**
     * Configures the reader
     *
     * @param config An instance of SET_READER_CONFIG containing the specification for the config.
     * @param rospec An instance of ADD_ROSPEC containing the specification for the reading parameters.
     * @throws OctaneSdkException Thrown if an error occurs when setting the reader parameters.
     */
    public void configure(SET_READER_CONFIG config, ADD_ROSPEC rospec) throws OctaneSdkException {
        if (connection == null) {
            throw new OctaneSdkException("You must connect to the reader before configuring it.");
        }

        // The steps depend on their order. The reader is reset, every ROSpec and AccessSpec is
        // deleted, the extensions are re-enabled, and then the new config and ROSpec are sent and
        // enabled. The ROSpec is left enabled but not started: it runs when its start trigger
        // fires or when start() is called.
        resetToFactoryDefaults();
        deleteRospecs();
        deleteAccessSpecs();
        enableDordavoExtensions();
        setReaderConfig(config);
        addRospec(rospec);
        enableRospec();
    }

    /**
     * Configures the reader
     *
     * @param settings The reader settings
     * @throws OctaneSdkException
     */
    public void applySettings(Settings settings) throws OctaneSdkException {
        // Both messages are built before configure sends anything, so a settings error such as an
        // unknown frequency or power is raised before the factory reset. Building the config may
        // already have started or stopped the keepalive timer by then.
        configure(buildSetReaderConfig(settings), buildRospec(settings));
    }

    void resetToFactoryDefaults() throws OctaneSdkException {
        LLRPMessage response = null;
        SET_READER_CONFIG request = new SET_READER_CONFIG();
        request.setMessageID(nextMessageId());
        // Only the reset flag is set, so this message resets the reader and carries no other
        // configuration.
        request.setResetToFactoryDefault(new Bit(true));

        try {
            response = connection.transact(request, responseTimeout);
        } catch (TimeoutException ex) {
            throw new OctaneSdkException("OctaneSdk timeout exception: " + ex.getMessage());
        }

        checkResponse("Reset to factory defaults", response, null);
        SET_READER_CONFIG_RESPONSE setReaderConfigStatus = (SET_READER_CONFIG_RESPONSE) response;

        if (!setReaderConfigStatus.getLLRPStatus().getStatusCode().equals(new StatusCode("M_Success"))) {
            // A reply with any status other than success fails the whole configure sequence before
            // any ROSpec is deleted.
            throw new OctaneSdkException("Reset to factory defaults" + " failures");
        }
    }

    void deleteRospecs() throws OctaneSdkException {
        LLRPMessage response = null;
        DELETE_ROSPEC message = new DELETE_ROSPEC();
        message.setMessageID(nextMessageId());
        // ROSpec ID 0 addresses all ROSpecs in LLRP, so every spec on the reader is removed, not
        // only 14150. Only the presence of a reply is checked; its status is not inspected.
        message.setROSpecID(new UnsignedInteger(0));

        try {
            response = connection.transact(message, responseTimeout);
        } catch (TimeoutException ex) {
            throw new OctaneSdkException("OctaneSdk timeout exception: " + ex.getMessage());
        }

        checkResponse("DELETE_ROSPEC", response, null);
    }

    void deleteAccessSpecs() throws OctaneSdkException {
        LLRPMessage response = null;
        DELETE_ACCESSSPEC message = new DELETE_ACCESSSPEC();
        message.setMessageID(nextMessageId());
        // AccessSpec ID 0 likewise addresses every AccessSpec. As with the ROSpec delete, only the
        // presence of a reply is checked.
        message.setAccessSpecID(new UnsignedInteger(0));

        try {
            response = connection.transact(message, responseTimeout);
        } catch (TimeoutException ex) {
            throw new OctaneSdkException("OctaneSdk timeout exception: " + ex.getMessage());
        }

        checkResponse("DELETE_ACCESSSPEC", response, null);
    }

    /**
     * The message ID was assigned when buildRospec created this message, so it is sent unchanged
     * here.
     */
    void addRospec(ADD_ROSPEC message) throws OctaneSdkException {
        LLRPMessage response = null;

        try {
            response = connection.transact(message, responseTimeout);
        } catch (TimeoutException ex) {
            // throwTimeout always throws. checkResponse below still covers a transact call that
            // returns null without a timeout.
            throwTimeout("ADD_ROSPEC");
        }
        checkResponse("ADD_ROSPEC", response, null);

        ADD_ROSPEC_RESPONSE addRospecResponse = (ADD_ROSPEC_RESPONSE) response;

        if (!addRospecResponse.getLLRPStatus().getStatusCode().equals(new StatusCode("M_Success"))) {
            try {
                String err = response.toXMLString();
                throw new OctaneSdkException("OctaneSdk exception: " + err);
            } catch (InvalidLLRPMessageException ex) {
                throw new OctaneSdkException("OctaneSdk exception: " + ex.getMessage());
            }
        }
    }

    /**
     * Builds an ADD_ROSPEC message
     *
     * @param settings The reader settings
     * @return An instance of ADD_ROSPEC
     * @throws OctaneSdkException
     */
    public ADD_ROSPEC buildRospec(Settings settings) throws OctaneSdkException {
        // Builds the complete ROSpec from the settings: boundary triggers, the AI or spatial spec,
        // and report settings, including Dordavo report extensions. Nothing is sent here;
        // addRospec sends the result, and this method takes a message ID as it builds.
        ADD_ROSPEC addRospec = new ADD_ROSPEC();
        ROSpec rospec = new ROSpec();
        ROSpecState roSpecState = new ROSpecState();
        // State 0 adds the ROSpec in the disabled state; enableRospec enables it later.
        roSpecState.set(0);

        rospec.setCurrentState(roSpecState);
        rospec.setPriority(new UnsignedByte(0));
        // Must match the ID used by enableRospec, startRospec and disableRospec.
        rospec.setROSpecID(new UnsignedInteger(14150));

        addRospec.setMessageID(nextMessageId());

        ROBoundarySpec roBoundarySpec = new ROBoundarySpec();
        ROSpecStartTrigger rospecStartTrigger = new ROSpecStartTrigger();

        // Each AutoStartMode maps to an LLRP start trigger type: GpiTrigger to 3, Periodic to 2
        // and Immediate to 1. Any other mode uses 0 with no trigger value.
        if (settings.getAutoStartConfig().getMode() == AutoStartMode.GpiTrigger) {
            GPITriggerValue gpiTrig = new GPITriggerValue();
            gpiTrig.setGPIPortNum(new UnsignedShort(settings.getAutoStartConfig().getGpiPortNumber()));
            gpiTrig.setGPIEvent(new Bit(settings.getAutoStartConfig().getGpiLevel()));
            // The GPI start trigger always uses timeout 0. The GPI stop trigger below takes its
            // timeout from the settings instead.
            gpiTrig.setTimeout(new UnsignedInteger(0));

            rospecStartTrigger.setGPITriggerValue(gpiTrig);
            rospecStartTrigger.setROSpecStartTriggerType(new ROSpecStartTriggerType(3));
        } else if (settings.getAutoStartConfig().getMode() == AutoStartMode.Periodic) {
            PeriodicTriggerValue periodicTrig = new PeriodicTriggerValue();
            periodicTrig.setOffset(new UnsignedInteger(settings.getAutoStartConfig().getStartDelayMs()));
            periodicTrig.setPeriod(new UnsignedInteger(settings.getAutoStartConfig().getPeriodMs()));

            // A UTC timestamp of 0 means none, and then only the offset and period are sent.
            // Example: startDelayMs 1000 and periodMs 60000 give an offset of 1000 and a period of
            // 60000.
            if (settings.getAutoStartConfig().getUtcTimestamp() != 0) {
                UTCTimestamp utc = new UTCTimestamp();
                utc.setMicroseconds(new UnsignedLong_DATETIME(settings.getAutoStartConfig().getUtcTimestamp()));
                periodicTrig.setUTCTimestamp(utc);
            }

            rospecStartTrigger.setPeriodicTriggerValue(periodicTrig);
            rospecStartTrigger.setROSpecStartTriggerType(new ROSpecStartTriggerType(2));
        } else if (settings.getAutoStartConfig().getMode() == AutoStartMode.Immediate) {
            rospecStartTrigger.setROSpecStartTriggerType(new ROSpecStartTriggerType(1));
        } else {
            rospecStartTrigger.setROSpecStartTriggerType(new ROSpecStartTriggerType(0));
        }

        ROSpecStopTrigger rospecStopTrigger = new ROSpecStopTrigger();
        // Duration mode uses stop type 1 with the configured milliseconds. GpiTrigger uses type 2
        // with the port, level and timeout from the settings. Any other mode uses type 0. The
        // duration is set to 0 in both non-duration branches.
        if (settings.getAutoStopConfig().getMode() == AutoStopMode.Duration) {
            rospecStopTrigger.setDurationTriggerValue(new UnsignedInteger(settings.getAutoStopConfig().getDurationMs()));
            rospecStopTrigger.setROSpecStopTriggerType(new ROSpecStopTriggerType(1));
        } else if (settings.getAutoStopConfig().getMode() == AutoStopMode.GpiTrigger) {
            GPITriggerValue gpiTrig = new GPITriggerValue();
            gpiTrig.setGPIPortNum(new UnsignedShort(settings.getAutoStopConfig().getGpiPortNumber()));
            gpiTrig.setGPIEvent(new Bit(settings.getAutoStopConfig().getGpiLevel()));
            gpiTrig.setTimeout(new UnsignedInteger(settings.getAutoStopConfig().getTimeoutMs()));

            rospecStopTrigger.setGPITriggerValue(gpiTrig);
            rospecStopTrigger.setDurationTriggerValue(new UnsignedInteger(0));
            rospecStopTrigger.setROSpecStopTriggerType(new ROSpecStopTriggerType(2));
        } else {
            rospecStopTrigger.setROSpecStopTriggerType(new ROSpecStopTriggerType(0));
            rospecStopTrigger.setDurationTriggerValue(new UnsignedInteger(0));
        }

        // The spec added here is an AISpec, or a location or direction spec on spatial readers;
        // buildSpec chooses using the featureSet.
        rospec.addToSpecParameterList(buildSpec(settings));

        ROReportSpec roReportSpec = new ROReportSpec();
        // Individual and BatchAfterStop share trigger type 2 and differ only in N: N=1 reports
        // after each tag, and N=0 defers the report to the end of the ROSpec. WaitForQuery uses
        // type 0. Any other mode leaves the report trigger and N unset.
        if (settings.getReportConfig().getReportMode() == ReportMode.Individual) {
            roReportSpec.setROReportTrigger(new ROReportTriggerType(2));
            roReportSpec.setN(new UnsignedShort(1));
        } else if (settings.getReportConfig().getReportMode() == ReportMode.BatchAfterStop) {
            roReportSpec.setROReportTrigger(new ROReportTriggerType(2));
            roReportSpec.setN(new UnsignedShort(0));
        } else if (settings.getReportConfig().getReportMode() == ReportMode.WaitForQuery) {
            roReportSpec.setROReportTrigger(new ROReportTriggerType(0));
            roReportSpec.setN(new UnsignedShort(0));
        }

        TagReportContentSelector tagReportContentSelector = new TagReportContentSelector();
        // The AccessSpecID is always included; buildTagOpResults uses it as the sequence ID of
        // each operation result.
        tagReportContentSelector.setEnableAccessSpecID(new Bit(true));

        tagReportContentSelector.setEnableAntennaID(new Bit(settings.getReportConfig().getIncludeAntennaPortNumber()));
        tagReportContentSelector.setEnableChannelIndex(new Bit(settings.getReportConfig().getIncludeChannel()));
        tagReportContentSelector.setEnableFirstSeenTimestamp(new Bit(settings.getReportConfig().getIncludeFirstSeenTime()));

        // The EPC memory selector is added only when CRC or PC bits are wanted. Each flag is still
        // set on its own, so asking for the CRC alone sends PC bits off.
        if (settings.getReportConfig().getIncludeCrc() || settings.getReportConfig().getIncludePcBits()) {
            C1G2EPCMemorySelector epcMemorySelector = new C1G2EPCMemorySelector();
            epcMemorySelector.setEnableCRC(new Bit(settings.getReportConfig().getIncludeCrc()));
            epcMemorySelector.setEnablePCBits(new Bit(settings.getReportConfig().getIncludePcBits()));
            tagReportContentSelector.addToAirProtocolEPCMemorySelectorList(epcMemorySelector);
        }

        tagReportContentSelector.setEnableInventoryParameterSpecID(new Bit(false));

        tagReportContentSelector.setEnableLastSeenTimestamp(new Bit(settings.getReportConfig().getIncludeLastSeenTime()));

        // The standard peak RSSI field stays off. Peak RSSI comes through the Dordavo selector
        // below when requested, and buildTag divides that value by 100.
        tagReportContentSelector.setEnablePeakRSSI(new Bit(false));

        tagReportContentSelector.setEnableROSpecID(new Bit(false));

        tagReportContentSelector.setEnableSpecIndex(new Bit(false));

        tagReportContentSelector.setEnableTagSeenCount(new Bit(settings.getReportConfig().getIncludeSeenCount()));

        roReportSpec.setTagReportContentSelector(tagReportContentSelector);

        DordavoTagReportContentSelector dordavoTagReportContentSelector = new DordavoTagReportContentSelector();

        // Serialized Tid
        if (settings.getReportConfig().getIncludeFastId()) {
            // Each Dordavo report option is created only when requested and uses mode value 1.
            // Options that are not requested stay null, which the check before addToCustomList
            // relies on.
            DordavoEnableSerializedTID enableSerializedTID = new DordavoEnableSerializedTID();
            enableSerializedTID.setSerializedTIDMode(new DordavoSerializedTIDMode(1));
            dordavoTagReportContentSelector.setDordavoEnableSerializedTID(enableSerializedTID);
        }

        // Rf Doppler Frequency
        if (settings.getReportConfig().getIncludeDopplerFrequency()) {
            DordavoEnableRFDopplerFrequency enableRFDopplerFrequency = new DordavoEnableRFDopplerFrequency();
            enableRFDopplerFrequency.setRFDopplerFrequencyMode(new DordavoRFDopplerFrequencyMode(1));
            dordavoTagReportContentSelector.setDordavoEnableRFDopplerFrequency(enableRFDopplerFrequency);
        }

        // Rf Phase Angle
        if (settings.getReportConfig().getIncludePhaseAngle()) {
            DordavoEnableRFPhaseAngle enableRFPhaseAngle = new DordavoEnableRFPhaseAngle();
            enableRFPhaseAngle.setRFPhaseAngleMode(new DordavoRFPhaseAngleMode(1));
            dordavoTagReportContentSelector.setDordavoEnableRFPhaseAngle(enableRFPhaseAngle);
        }

        // Peak Rssi
        if (settings.getReportConfig().getIncludePeakRssi()) {
            DordavoEnablePeakRSSI enablePeakRSSIre = new DordavoEnablePeakRSSI();
            enablePeakRSSIre.setPeakRSSIMode(new DordavoPeakRSSIMode(1));
            dordavoTagReportContentSelector.setDordavoEnablePeakRSSI(enablePeakRSSIre);
        }

        // Optimized Read
        if (settings.getReportConfig().getTagReadOps() != null) {
            // More than two read operations are rejected before any is built. A null list skips
            // optimized read, and an empty list adds no parameter.
            if (settings.getReportConfig().getTagReadOps().size() > 2) {
                throw new OctaneSdkException("A maximum of two optimized read operations may be specified.");
            }

            if (settings.getReportConfig().getTagReadOps().size() > 0) {
                int operationIndex = 0;
                List<TagReadOp> operations = settings.getReportConfig().getTagReadOps();
                // operationIndex keeps the array slot in step with the loop. With two operations,
                // the array ends with two C1G2Read entries, each also added to the optimized read
                // list in order.
                C1G2Read dordavoOperations[] = new C1G2Read[operations.size()];
                DordavoEnableOptimizedRead dordavoEnableOptRead = new DordavoEnableOptimizedRead();

                dordavoEnableOptRead.setOptimizedReadMode(new DordavoOptimizedReadMode(1));

                for (TagReadOp op : operations) {
                    dordavoOperations[operationIndex] = new C1G2Read();

                    // The access password comes from the operation's data value and the memory
                    // bank code goes through buildInventoryFlagField. The operation's
                    // sequenceNumber becomes its OpSpecID, which read results report back as their
                    // OpSpecId.
                    dordavoOperations[operationIndex].setAccessPassword(new UnsignedInteger(op.getData().toLongValue()));
                    dordavoOperations[operationIndex].setMB(buildInventoryFlagField(op.getMemoryBank().getCode()));
                    dordavoOperations[operationIndex].setOpSpecID(new UnsignedShort(op.sequenceNumber));
                    dordavoOperations[operationIndex].setWordPointer(new UnsignedShort(op.getWordPointer()));
                    dordavoOperations[operationIndex].setWordCount(new UnsignedShort(op.getWordCount()));
                    dordavoEnableOptRead.addToC1G2ReadList(dordavoOperations[operationIndex]);

                    operationIndex += 1;
                }

                dordavoTagReportContentSelector.setDordavoEnableOptimizedRead(dordavoEnableOptRead);
            }
        }

        // GPS Coordinates
        if (settings.getReportConfig().getIncludeGpsCoordinates()) {
            DordavoEnableGPSCoordinates gpsCoordinates = new DordavoEnableGPSCoordinates();
            gpsCoordinates.setGPSCoordinatesMode(new DordavoGPSCoordinatesMode(1));
            dordavoTagReportContentSelector.setDordavoEnableGPSCoordinates(gpsCoordinates);
        }

        // The Dordavo selector is added only if at least one Dordavo option was set. This way an
        // empty custom parameter is never sent.
        if (dordavoTagReportContentSelector.getDordavoEnablePeakRSSI() != null
                || dordavoTagReportContentSelector.getDordavoEnableGPSCoordinates() != null
                || dordavoTagReportContentSelector.getDordavoEnableRFPhaseAngle() != null
                || dordavoTagReportContentSelector.getDordavoEnableOptimizedRead() != null
                || dordavoTagReportContentSelector.getDordavoEnableRFDopplerFrequency() != null
                || dordavoTagReportContentSelector.getDordavoEnableSerializedTID() != null) {
            roReportSpec.addToCustomList(dordavoTagReportContentSelector);
        }

        // Both triggers are attached only now, after the spec and report settings have been built,
        // so a builder exception leaves no partially filled ADD_ROSPEC for the caller.
        roBoundarySpec.setROSpecStartTrigger(rospecStartTrigger);
        roBoundarySpec.setROSpecStopTrigger(rospecStopTrigger);
        rospec.setROBoundarySpec(roBoundarySpec);
        rospec.setROReportSpec(roReportSpec);
        addRospec.setROSpec(rospec);

        return addRospec;
    }

    SpecParameter buildSpec(Settings settings) throws OctaneSdkException {
        // Readers without spatial support always get a plain AISpec, whatever spatial mode the
        // settings hold.
        if (supportsSpatial()) {
            return buildSpatialSpec(settings);
        } else {
            return buildAiSpec(settings);
        }
    }

    SpecParameter buildSpatialSpec(Settings settings) throws OctaneSdkException {
        // Spatial modes other than Location and Direction fall through to the plain AISpec.
        switch (settings.getSpatialConfig().getSpatialMode()) {
            case Location:
                return buildLocationSpec(settings);

            case Direction:
                return buildDirectionSpec(settings);
        }

        return buildAiSpec(settings);
    }

    void enableRospec() throws OctaneSdkException {
        LLRPMessage response = null;
        ENABLE_ROSPEC message = new ENABLE_ROSPEC();
        // Targets the same fixed ROSpec ID that buildRospec assigned.
        message.setROSpecID(new UnsignedInteger(14150));
        message.setMessageID(nextMessageId());

        try {
            response = connection.transact(message, responseTimeout);
        } catch (TimeoutException ex) {
            throwTimeout("ENABLE_ROSPEC");
        }

        // A missing reply is reported as a timeout. A reply whose status is not success is turned
        // into an exception carrying the reply's XML.
        checkResponse("ENABLE_ROSPEC", response, null);

        ENABLE_ROSPEC_RESPONSE llrpResponse = (ENABLE_ROSPEC_RESPONSE) response;

        if (!llrpResponse.getLLRPStatus().getStatusCode().equals(new StatusCode("M_Success"))) {
            try {
                String err = response.toXMLString();
                throw new OctaneSdkException("OctaneSdk exception: " + err);
            } catch (InvalidLLRPMessageException ex) {
                throw new OctaneSdkException("OctaneSdk exception: " + ex.getMessage());
            }
        }
    }

    void disableRospec() throws OctaneSdkException {
        LLRPMessage response = null;
        DISABLE_ROSPEC message = new DISABLE_ROSPEC();
        // Disabling the fixed ROSpec is what stop() relies on to halt inventory.
        message.setROSpecID(new UnsignedInteger(14150));
        message.setMessageID(nextMessageId());

        try {
            response = connection.transact(message, responseTimeout);
        } catch (TimeoutException ex) {
            throwTimeout("DISABLE_ROSPEC");
        }

        // Only the presence of a reply is required here; the status code is not inspected, unlike
        // in enableRospec.
        checkResponse("DISABLE_ROSPEC", response, null);
    }

    /**
     * Helper method to handle an LLRP response
     *
     * @param context The context
     * @param msg     The message response
     * @param error   The error message used when the response is missing
     * @throws OctaneSdkException
     */
    void checkResponse(String context, LLRPMessage msg, ERROR_MESSAGE error) throws OctaneSdkException {
        // A non-null message passes whatever its content, so callers check status themselves.
        // Every caller in this class passes a null error, so a missing reply is reported as a
        // timeout for that context.
        if (msg == null) {
            if (error == null) {
                throwTimeout(context);
            } else {
                throwParseError(context, error);
            }
        }
    }

    /**
     * Helper method to handle an LLRP STATUS
     *
     * @param status  An LLRPStatus instance
     * @param error   Unused
     * @param context The context
     * @throws OctaneSdkException
     */
    void checkStatus(LLRPStatus status, ERROR_MESSAGE error, String context) throws OctaneSdkException {
        // Status code 0 is success. Any other code raises an exception naming the request, the
        // status code and the reader's error description. The error argument is not read.
        if (status.getStatusCode().intValue() != 0) {
            String message = "Error while sending message " + context;
            message += " : " + status.getStatusCode();
            message += " : " + status.getErrorDescription().toString();
            throw new OctaneSdkException(message);
        }
    }

    /**
     * Helper method to throw a timeout exception
     *
     * @param context The context
     * @throws OctaneSdkException Thrown for every call to this method
     */
    void throwTimeout(String context) throws OctaneSdkException {
        // Declared as void but always throws, so callers use it where a throw statement would
        // otherwise go.
        String message = "A timeout occurred while sending the message : " + context;
        throw new OctaneSdkException(message);
    }

    /**
     * Helper method to throw a parse error message
     *
     * @param context The context
     * @param error   The error
     * @throws OctaneSdkException Thrown for every call to this method
     */
    void throwParseError(String context, ERROR_MESSAGE error) throws OctaneSdkException {
        String message = "A error occurred while parsing the message reply : " + context;

        // Reads the status from the ERROR_MESSAGE, so error must be non-null; checkResponse calls
        // this only in that case.
        message += " : " + error.getLLRPStatus().getStatusCode();
        message += " : " + error.getLLRPStatus().getErrorDescription().toString();

        throw new OctaneSdkException(message);
    }

    /**
     * Gets the accepted Settings for the currently connected reader
     * <p>
     * The reader must be connected prior to calling this method.
     */
    public Settings getSettings() {
        // Sizes the antenna, GPI and GPO groups from the capabilities read at connect. Before any
        // connect it uses the empty default FeatureSet.
        return new Settings(featureSet.getAntennaCount(), featureSet.getGpiCount(), featureSet.getGpoCount());
    }

    /**
     * Helper method to get the reader config
     *
     * @return Returns the GET_READER_CONFIG_RESPONSE from the reader
     * @throws OctaneSdkException
     */
    GET_READER_CONFIG_RESPONSE getReaderConfig() throws OctaneSdkException {
        // Requested data 0 asks for all standard configuration sections.
        GetReaderConfigRequestedData requestedData = new GetReaderConfigRequestedData(0);
        // Requests the default config plus the Dordavo data type used for status.
        DordavoRequestedDataType dordavoRequestedData = new DordavoRequestedDataType(2000);

        return getReaderConfig(requestedData, dordavoRequestedData);
    }

    void setReaderConfig(SET_READER_CONFIG message) throws OctaneSdkException {
        LLRPMessage response = null;

        try {
            response = connection.transact(message, responseTimeout);
        } catch (TimeoutException ex) {
            throwTimeout("SET_READER_CONFIG");
        }

        // A missing reply becomes a timeout. Any status other than success becomes a generic
        // failure, without the reader's description.
        checkResponse("SET_READER_CONFIG", response, null);
        SET_READER_CONFIG_RESPONSE setReaderConfigStatus = (SET_READER_CONFIG_RESPONSE) response;

        if (!setReaderConfigStatus.getLLRPStatus().getStatusCode().equals(new StatusCode("M_Success"))) {
            throw new OctaneSdkException("SET_READER_CONFIG failures");
        }
    }


    /* 
     * Builds a SET_READER_CONFIG message
     */
    public SET_READER_CONFIG buildSetReaderConfig(Settings settings) throws OctaneSdkException {
        // The message ID is taken at build time, so a message that is built but not sent still
        // uses up an ID.
        SET_READER_CONFIG message = new SET_READER_CONFIG();
        message.setMessageID(nextMessageId());

        // The reset flag is false because configure performs the reset with its own message just
        // before this one is sent.
        message.setResetToFactoryDefault(new Bit(false));

        // A fixed, minimal report spec: only the AccessSpecID is enabled, with trigger 2 and N=1.
        // The content chosen from the report settings is carried by the ROSpec that buildRospec
        // creates.
        ROReportSpec roReportSpec = new ROReportSpec();
        TagReportContentSelector tagReportContentSelector = new TagReportContentSelector();
        tagReportContentSelector.setEnableAccessSpecID(new Bit(true));
        tagReportContentSelector.setEnableAntennaID(new Bit(false));
        tagReportContentSelector.setEnableChannelIndex(new Bit(false));
        tagReportContentSelector.setEnableFirstSeenTimestamp(new Bit(false));
        tagReportContentSelector.setEnableInventoryParameterSpecID(new Bit(false));
        tagReportContentSelector.setEnableLastSeenTimestamp(new Bit(false));
        tagReportContentSelector.setEnablePeakRSSI(new Bit(false));
        tagReportContentSelector.setEnableROSpecID(new Bit(false));
        tagReportContentSelector.setEnableSpecIndex(new Bit(false));
        tagReportContentSelector.setEnableTagSeenCount(new Bit(false));
        roReportSpec.setTagReportContentSelector(tagReportContentSelector);
        roReportSpec.setROReportTrigger(new ROReportTriggerType(2));
        roReportSpec.setN(new UnsignedShort(1));

        // Adds the reader-wide fixed frequency list and the polarization setting before the
        // keepalive, event and GPIO parts.
        applyAntennaConfig(message, settings);

        message.setROReportSpec(roReportSpec);

        KeepaliveSpec keepaliveSpec;

        // When keepalives are enabled, the reader is asked for periodic keepalives (trigger type
        // 1) at the configured period. Otherwise no KeepaliveSpec is sent and the local timer is
        // stopped.
        if (settings.getKeepaliveConfig().getEnabled()) {
            keepaliveSpec = new KeepaliveSpec();
            keepaliveSpec.setKeepaliveTriggerType(new KeepaliveTriggerType(1));
            keepaliveSpec.setPeriodicTriggerValue(new UnsignedInteger(settings.getKeepaliveConfig().getPeriodInMs()));
            message.setKeepaliveSpec(keepaliveSpec);
            // The local timeout is one and a half periods, so a keepalive that arrives a little
            // late does not count as lost. Example: periodInMs 10000 gives 15000 ms. The timer
            // starts here, when the message is built, not when the reader accepts it.
            keepaliveTimer.setTimeout((long) (settings.getKeepaliveConfig().getPeriodInMs() * 1.5));
            keepaliveTimer.start();

            // Link monitoring is sent only when keepalives are on; its link-down threshold comes
            // from the keepalive settings.
            if (settings.getKeepaliveConfig().getIsLinkMonitorModeEnabled()) {
                DordavoLinkMonitorConfiguration linkMonitorConfiguration = new DordavoLinkMonitorConfiguration();
                linkMonitorConfiguration.setLinkMonitorMode(new DordavoLinkMonitorMode(1));
                linkMonitorConfiguration.setLinkDownThreshold(new UnsignedShort(settings.getKeepaliveConfig().getLinkDownThreshold()));
                message.addToCustomList(linkMonitorConfiguration);
            }
        } else {
            keepaliveTimer.stop();
        }

        // Starts from an empty list, which the GPI loop below fills with one entry per configured
        // GPI.
        message.setGPIPortCurrentStateList(new ArrayList());

        // Five notification types are switched on, each in its own EventNotificationState entry.
        // Event types not listed are not requested.
        ReaderEventNotificationSpec eventNotificationSpec = new ReaderEventNotificationSpec();

        EventNotificationState eventState;

        eventState = new EventNotificationState();
        eventState.setEventType(new NotificationEventType(1));
        eventState.setNotificationState(new Bit(true));
        eventNotificationSpec.addToEventNotificationStateList(eventState);

        eventState = new EventNotificationState();
        eventState.setEventType(new NotificationEventType(8));
        eventState.setNotificationState(new Bit(true));
        eventNotificationSpec.addToEventNotificationStateList(eventState);

        eventState = new EventNotificationState();
        eventState.setEventType(new NotificationEventType(3));
        eventState.setNotificationState(new Bit(true));
        eventNotificationSpec.addToEventNotificationStateList(eventState);

        eventState = new EventNotificationState();
        eventState.setEventType(new NotificationEventType(2));
        eventState.setNotificationState(new Bit(true));
        eventNotificationSpec.addToEventNotificationStateList(eventState);

        eventState = new EventNotificationState();
        eventState.setEventType(new NotificationEventType(4));
        eventState.setNotificationState(new Bit(true));
        eventNotificationSpec.addToEventNotificationStateList(eventState);

        message.setReaderEventNotificationSpec(eventNotificationSpec);

        DordavoAdvancedGPOConfiguration dordavoGpoConf;

        // A GPO parameter is sent only when the port's mode code is non-zero, so a port left in
        // mode 0 produces nothing in the message.
        for (GpoConfig gpiConf : settings.getGpoConfigGroup()) {
            dordavoGpoConf = new DordavoAdvancedGPOConfiguration();
            dordavoGpoConf.setGPOPortNum(new UnsignedShort(gpiConf.getPortNumber()));
            dordavoGpoConf.setGPOMode(new DordavoAdvancedGPOMode(gpiConf.getMode().getCode()));
            dordavoGpoConf.setGPOPulseDurationMSec(new UnsignedInteger(gpiConf.getPulseDurationMs()));

            if (dordavoGpoConf.getGPOMode().intValue() != 0) {
                message.addToCustomList(dordavoGpoConf);
            }
        }

        DordavoGPIDebounceConfiguration dordavoGpiDebounce;
        int portIndex = 0;

        // Each configured GPI gets a port state entry. An enabled port is marked as configured
        // with state 0, and a disabled port only gets Config false.
        for (GpiConfig gpiConf : settings.getGpiConfigGroup()) {
            GPIPortCurrentState gpiState = new GPIPortCurrentState();
            gpiState.setGPIPortNum(new UnsignedShort(gpiConf.getPort()));

            if (gpiConf.getEnabled()) {
                gpiState.setConfig(new Bit(true));
                gpiState.setState(new GPIPortState(0));

                // Debounce is sent only for enabled ports with a positive time. Its port number is
                // the entry's position in the group plus one, not getPort: the third entry is sent
                // as port 3.
                if (gpiConf.getDebounceMs() > 0) {
                    dordavoGpiDebounce = new DordavoGPIDebounceConfiguration();
                    dordavoGpiDebounce.setGPIDebounceTimerMSec(new UnsignedInteger(gpiConf.getDebounceMs()));
                    dordavoGpiDebounce.setGPIPortNum(new UnsignedShort(portIndex + 1));
                    message.addToCustomList(dordavoGpiDebounce);
                }
            } else {
                gpiState.setConfig(new Bit(false));
            }

            message.addToGPIPortCurrentStateList(gpiState);
            portIndex += 1;
        }

        EventsAndReports eventsAndReports = new EventsAndReports();

        // HoldEventsAndReportsUponReconnect follows the settings' enabled flag directly.
        if (settings.getEnabledFlag()) {
            eventsAndReports.setHoldEventsAndReportsUponReconnect(new Bit(true));
        } else {
            eventsAndReports.setHoldEventsAndReportsUponReconnect(new Bit(false));
        }

        message.setEventsAndReports(eventsAndReports);

        // Spatial Settings (to be built conditionally)
        if (supportsSpatial()) {
            // Spatial readers always get placement data: facility X/Y in centimetres, orientation
            // in degrees and height. Location or direction reporting flags are added only for the
            // matching spatial mode.
            DordavoPlacementConfiguration placementConfiguration = new DordavoPlacementConfiguration();
            placementConfiguration.setFacilityXLocationCm(new SignedInteger(settings.getSpatialConfig().getPlacementConfig().getFacilityXLocationCm()));
            placementConfiguration.setFacilityYLocationCm(new SignedInteger(settings.getSpatialConfig().getPlacementConfig().getFacilityYLocationCm()));
            placementConfiguration.setOrientationDegrees(new SignedShort(settings.getSpatialConfig().getPlacementConfig().getOrientationDegrees()));
            placementConfiguration.setHeightCm(new UnsignedShort(settings.getSpatialConfig().getPlacementConfig().getHeightCm()));
            message.addToCustomList(placementConfiguration);

            if (settings.getSpatialConfig().getSpatialMode() == SpatialMode.Location) {
                DordavoLocationReporting locationReporting = new DordavoLocationReporting();
                locationReporting.setEnableEntryReport(new Bit(settings.getSpatialConfig().getLocationConfig().getIsEntryReportEnabled()));
                locationReporting.setEnableExitReport(new Bit(settings.getSpatialConfig().getLocationConfig().getIsExitReportEnabled()));
                locationReporting.setEnableUpdateReport(new Bit(settings.getSpatialConfig().getLocationConfig().getIsUpdateReportEnabled()));
                locationReporting.setEnableDiagnosticReport(new Bit(settings.getSpatialConfig().getLocationConfig().getIsDiagnosticReportEnabled()));
                message.addToCustomList(locationReporting);
            } else if (settings.getSpatialConfig().getSpatialMode() == SpatialMode.Direction) {
                DordavoDirectionReporting directionReporting = new DordavoDirectionReporting();
                directionReporting.setEnableEntryReport(new Bit(settings.getSpatialConfig().getDirectionConfig().getIsEntryReportEnabled()));
                directionReporting.setEnableExitReport(new Bit(settings.getSpatialConfig().getDirectionConfig().getIsExitReportEnabled()));
                directionReporting.setEnableUpdateReport(new Bit(settings.getSpatialConfig().getDirectionConfig().getIsUpdateReportEnabled()));
                directionReporting.setEnableDiagnosticReport(new Bit(settings.getSpatialConfig().getDirectionConfig().getIsDiagnosticReportEnabled()));
                // The direction diagnostic report level is fixed at 0 whatever the settings hold.
                directionReporting.setDiagnosticReportLevel(new DordavoDirectionDiagnosticReportLevel(0));
                message.addToCustomList(directionReporting);
            }
        }

        return message;
    }

    private void applyAntennaConfig(SET_READER_CONFIG message, Settings settings) throws OctaneSdkException {
        // Frequencies
        DordavoFixedFrequencyList fixedFrequencyList = buildFixedFrequencyList(settings);
        // An empty frequency list leaves the antenna configuration list untouched. Otherwise one
        // entry for antenna 0 carries the fixed frequencies in a state-unaware inventory command.
        if (fixedFrequencyList.getChannelList().size() > 0) {
            C1G2InventoryCommand inventoryCommand = new C1G2InventoryCommand();
            inventoryCommand.getCustomList().add(fixedFrequencyList);
            inventoryCommand.setTagInventoryStateAware(new Bit(false));

            AntennaConfiguration antConf = new AntennaConfiguration();
            antConf.setAntennaID(allAntennas);
            antConf.getAirProtocolInventoryCommandSettingsList().add(inventoryCommand);

            List<AntennaConfiguration> antennaConfig = new ArrayList<AntennaConfiguration>();
            antennaConfig.add(antConf);

            message.setAntennaConfigurationList(antennaConfig);
        }

        // Polarization
        if (supportsPolarization()) {
            // Polarization control is sent only to models that support it, using the flag from the
            // antenna configuration group.
            DordavoPolarizationControl dordavoPolarizationControl = new DordavoPolarizationControl();
            dordavoPolarizationControl.setPolarizationControlEnabled(new Bit(settings.getAntennaConfigGroup().getPolarizationEnabled()));
            message.addToCustomList(dordavoPolarizationControl);
        }
    }

    /**
     * Helper method to get the reader configuration
     *
     * @param requestedData The requested data
     * @param dordavoReqData The requested Dordavo-specific data
     * @return Returns the GET_READER_CONFIG_RESPONSE from the reader
     * @throws OctaneSdkException
     */
    GET_READER_CONFIG_RESPONSE getReaderConfig(GetReaderConfigRequestedData requestedData,
                                               DordavoRequestedDataType dordavoReqData)
            throws OctaneSdkException {
        LLRPMessage response = null;
        GET_READER_CONFIG message = new GET_READER_CONFIG();
        message.setMessageID(nextMessageId());
        message.setRequestedData(requestedData);
        // Antenna, GPI and GPO number 0 ask for every antenna and port rather than a single one.
        message.setAntennaID(new UnsignedShort(0));
        message.setGPIPortNum(new UnsignedShort(0));
        message.setGPOPortNum(new UnsignedShort(0));

        // The Dordavo requested data type is added as a custom parameter, so the reply can include
        // vendor data such as temperature, tilt and hub entries.
        DordavoRequestedData dordavoRequestedData = new DordavoRequestedData();
        dordavoRequestedData.setRequestedData(dordavoReqData);
        message.addToCustomList(dordavoRequestedData);

        try {
            response = connection.transact(message, responseTimeout);
        } catch (TimeoutException ex) {
            throwTimeout("GET_READER_CONFIG");
        }

        checkResponse("GET_READER_CONFIG", response, null);
        GET_READER_CONFIG_RESPONSE grcResponse = (GET_READER_CONFIG_RESPONSE) response;
        // Unlike setReaderConfig, a failure here carries the reader's status code and error
        // description.
        checkStatus(grcResponse.getLLRPStatus(), null, "GET_READER_CONFIG");

        return grcResponse;
    }

    /**
     * Gets a report on the current status of the reader
     *
     * @return A new instance of Status
     * @throws OctaneSdkException
     */
    public Status getStatus() throws OctaneSdkException {
        // Costs two round trips: GET_READER_CONFIG for antenna, GPI and custom data, then
        // GET_ROSPECS for the singulation flag. Either call can throw after part of the Status has
        // been filled.
        Status status = new Status();

        GET_READER_CONFIG_RESPONSE llrpResponse = getReaderConfig();

        // Antennas
        AntennaStatusGroup antennaStatusGroup = new AntennaStatusGroup();

        for (AntennaProperties antennaProperty : llrpResponse.getAntennaPropertiesList()) {
            AntennaStatus antennaStatus = new AntennaStatus();
            // One AntennaStatus is made per AntennaProperties entry, in the order the reader
            // returns them.
            antennaStatus.setConnected(antennaProperty.getAntennaConnected().toBoolean());
            antennaStatus.setAntennaPort(antennaProperty.getAntennaID().toShort());
            antennaStatusGroup.add(antennaStatus);
        }

        status.setAntennaStatusGroup(antennaStatusGroup);

        // GPIs
        if (llrpResponse.getGPIPortCurrentStateList() != null) {
            GpiStatusGroup gpiStatusGroup = new GpiStatusGroup();
            for (GPIPortCurrentState gpiPortCurrentState : llrpResponse.getGPIPortCurrentStateList()) {
                GpiStatus gpiStatus = new GpiStatus();
                gpiStatus.setPort(gpiPortCurrentState.getGPIPortNum().toShort());
                // Only state 1 counts as high; any other state value reads as false.
                if (gpiPortCurrentState.getState().toInteger().intValue() == 1) {
                    gpiStatus.setState(true);
                } else {
                    gpiStatus.setState(false);
                }
                gpiStatusGroup.add(gpiStatus);
            }

            status.setGpiStatusGroup(gpiStatusGroup);
        }

        status.setConnected(isConnected());

        // If the reply holds several temperature entries, the last one wins. The tilt loop below
        // behaves the same way.
        for (Custom custom : llrpResponse.getCustomList()) {
            if (custom instanceof DordavoReaderTemperature) {
                DordavoReaderTemperature readerTemperature = (DordavoReaderTemperature) custom;
                status.setTemperature(readerTemperature.getTemperature().toShort());
            }
        }

        // Tilt sensor readings
        for (Custom custom : llrpResponse.getCustomList()) {
            if (custom instanceof DordavoTiltConfiguration) {
                DordavoTiltConfiguration tiltConfiguration = (DordavoTiltConfiguration) custom;
                TiltSensorValue tiltSensorValue = new TiltSensorValue();
                tiltSensorValue.setTiltX(tiltConfiguration.getXAxis().toInteger().intValue());
                tiltSensorValue.setTiltY(tiltConfiguration.getYAxis().toInteger().intValue());
                status.setTiltSensorValue(tiltSensorValue);

            }
        }

        // Hub status
        AntennaHubStatusGroup antennaHubStatusGroup = new AntennaHubStatusGroup();

        // Every hub configuration entry becomes one AntennaHubStatus, with its fault code mapped
        // through HubFaultStatus.fromCode.
        for (Custom custom : llrpResponse.getCustomList()) {
            if (custom instanceof DordavoHubConfiguration) {
                DordavoHubConfiguration hubConfiguration = (DordavoHubConfiguration) custom;
                AntennaHubStatus antennaHubStatus = new AntennaHubStatus();
                antennaHubStatus.setHubNumber(hubConfiguration.getHubID().toShort());
                antennaHubStatus.setFaultStatus(HubFaultStatus.fromCode(hubConfiguration.getFault().toInteger().intValue()));
                antennaHubStatusGroup.add(antennaHubStatus);
            }
        }

        status.setAntennaHubStatusGroup(antennaHubStatusGroup);

        // Checks if ROSpec state is inventorying or not
        status.setSingulating(false);
        // Only the first ROSpec is examined. State 2 marks it as running, and an empty list leaves
        // singulating false.
        List<ROSpec> rOSpecList = getRospecs().getROSpecList();
        if (rOSpecList.size() > 0) {
            if (rOSpecList.get(0).getCurrentState().equals(new ROSpecState(2))) {
                status.setSingulating(true);
            }
        }

        return status;
    }

    C1G2Filter[] buildFilters(FilterSettings filterSettings) throws OctaneSdkException {
        C1G2Filter[] filters;

        // Returns two filters for the AND and OR modes, one for the single-filter modes, and null
        // for None. Callers attach a filter list only when the result is not null.
        if (filterSettings.getMode() == TagFilterMode.Filter1AndFilter2 ||
                filterSettings.getMode() == TagFilterMode.Filter1OrFilter2) {
            filters = new C1G2Filter[2];
            filters[0] = new C1G2Filter();
            filters[1] = new C1G2Filter();


            C1G2TagInventoryMask mask1 = new C1G2TagInventoryMask();
            mask1.setMB(buildInventoryFlagField(filterSettings.getPrimaryFilter().getMemoryBank().getCode()));
            mask1.setPointer(new UnsignedShort((int) filterSettings.getPrimaryFilter().getBitPointer()));
            mask1.setTagMask(new BitArray_HEX(filterSettings.getPrimaryFilter().getMask()));

            // Both filters use truncate action 1. Each mask is cut to its BitCount afterwards,
            // when that count is positive.
            filters[0].setT(new C1G2TruncateAction(1));
            filters[0].setC1G2TagInventoryMask(mask1);

            C1G2TagInventoryMask mask2 = new C1G2TagInventoryMask();
            mask2.setMB(buildInventoryFlagField(filterSettings.getSecondaryFilter().getMemoryBank().getCode()));
            mask2.setPointer(new UnsignedShort((int) filterSettings.getSecondaryFilter().getBitPointer()));
            mask2.setTagMask(new BitArray_HEX(filterSettings.getSecondaryFilter().getMask()));

            filters[1].setT(new C1G2TruncateAction(1));
            filters[1].setC1G2TagInventoryMask(mask2);

            if (filterSettings.getPrimaryFilter().getBitCount() > 0) {
                filters[0].getC1G2TagInventoryMask().setTagMask(truncateMask(filters[0].getC1G2TagInventoryMask().getTagMask(), filterSettings.getPrimaryFilter().getBitCount()));
            }
            if (filterSettings.getSecondaryFilter().getBitCount() > 0) {
                filters[1].getC1G2TagInventoryMask().setTagMask(truncateMask(filters[1].getC1G2TagInventoryMask().getTagMask(), filterSettings.getSecondaryFilter().getBitCount()));
            }

            // In both combined modes the primary filter's action is 0 for Match and 4 otherwise.
            // Only the secondary filter's action depends on whether the mode is AND or OR.
            C1G2TagInventoryStateUnawareFilterAction action1 = new C1G2TagInventoryStateUnawareFilterAction();
            if (filterSettings.getPrimaryFilter().getFilterOp() == TagFilterOp.Match) {
                C1G2StateUnawareAction stateUnawareAction1 = new C1G2StateUnawareAction();
                stateUnawareAction1.set(0);
                action1.setAction(stateUnawareAction1);
                filters[0].setC1G2TagInventoryStateUnawareFilterAction(action1);
            } else {
                C1G2StateUnawareAction stateUnawareAction = new C1G2StateUnawareAction();
                stateUnawareAction.set(4);
                action1.setAction(stateUnawareAction);
                filters[0].setC1G2TagInventoryStateUnawareFilterAction(action1);
            }

            C1G2TagInventoryStateUnawareFilterAction action2 = new C1G2TagInventoryStateUnawareFilterAction();
            // AND mode: a secondary Match gives action 2, otherwise 3. OR mode below: a secondary
            // Match gives 1, otherwise 5.
            if (filterSettings.getMode() == TagFilterMode.Filter1AndFilter2) {
                if (filterSettings.getSecondaryFilter().getFilterOp() == TagFilterOp.Match) {
                    C1G2StateUnawareAction stateUnawareAction2 = new C1G2StateUnawareAction();
                    stateUnawareAction2.set(2);
                    action2.setAction(stateUnawareAction2);
                    filters[1].setC1G2TagInventoryStateUnawareFilterAction(action2);
                } else {
                    C1G2StateUnawareAction stateUnawareAction = new C1G2StateUnawareAction();
                    stateUnawareAction.set(3);
                    action2.setAction(stateUnawareAction);
                    filters[1].setC1G2TagInventoryStateUnawareFilterAction(action2);
                }
            }
            else if (filterSettings.getMode() == TagFilterMode.Filter1OrFilter2) {
                if (filterSettings.getSecondaryFilter().getFilterOp() == TagFilterOp.Match) {
                    C1G2StateUnawareAction stateUnawareAction1A = new C1G2StateUnawareAction();
                    stateUnawareAction1A.set(1);
                    action2.setAction(stateUnawareAction1A);
                    filters[1].setC1G2TagInventoryStateUnawareFilterAction(action2);
                } else {
                    C1G2StateUnawareAction stateUnawareAction = new C1G2StateUnawareAction();
                    stateUnawareAction.set(5);
                    action2.setAction(stateUnawareAction);
                    filters[1].setC1G2TagInventoryStateUnawareFilterAction(action2);
                }
            }

        } else if (filterSettings.getMode() != TagFilterMode.None) {
            filters = new C1G2Filter[1];
            filters[0] = new C1G2Filter();

            C1G2TagInventoryMask tagInventoryMask = new C1G2TagInventoryMask();
            C1G2TagInventoryStateUnawareFilterAction stateUnawareFilterAction = new C1G2TagInventoryStateUnawareFilterAction();

            filters[0].setC1G2TagInventoryMask(tagInventoryMask);
            filters[0].setC1G2TagInventoryStateUnawareFilterAction(stateUnawareFilterAction);


            TagFilter tagFilter;
            // Any single-filter mode other than OnlyFilter1 uses the secondary filter.
            if (filterSettings.getMode() == TagFilterMode.OnlyFilter1) {
                tagFilter = filterSettings.getPrimaryFilter();
            } else {
                tagFilter = filterSettings.getSecondaryFilter();
            }

            // The memory bank code goes through the same two-bit mapping as the other masks; the
            // pointer is the bit offset cast to an int.
            tagInventoryMask.setMB(buildInventoryFlagField(tagFilter.getMemoryBank().getCode()));
            tagInventoryMask.setPointer(new UnsignedShort((int) tagFilter.getBitPointer()));
            tagInventoryMask.setTagMask(new BitArray_HEX(tagFilter.getMask()));
            filters[0].setC1G2TagInventoryMask(tagInventoryMask);

            filters[0].setT(new C1G2TruncateAction(1));

            // A BitCount of 0 keeps the whole mask as given.
            if (tagFilter.getBitCount() > 0) {
                filters[0].getC1G2TagInventoryMask().setTagMask(truncateMask(filters[0].getC1G2TagInventoryMask().getTagMask(), tagFilter.getBitCount()));
            }

            // As for the primary filter in the combined modes, Match uses action 0 and any other
            // operation uses action 4.
            if (tagFilter.getFilterOp() == TagFilterOp.Match) {
                C1G2StateUnawareAction stateUnawareAction1 = new C1G2StateUnawareAction();
                stateUnawareAction1.set(0);
                stateUnawareFilterAction.setAction(stateUnawareAction1);
                filters[0].setC1G2TagInventoryStateUnawareFilterAction(stateUnawareFilterAction);
            } else {
                C1G2StateUnawareAction stateUnawareAction = new C1G2StateUnawareAction();
                stateUnawareAction.set(4);
                stateUnawareFilterAction.setAction(stateUnawareAction);
                filters[0].setC1G2TagInventoryStateUnawareFilterAction(stateUnawareFilterAction);
            }
        } else
            filters = null;

        return filters;
    }

    /**
     * Truncates the mask
     *
     * @param mask      The mask bits
     * @param truncMask The number of bits to keep
     * @throws OctaneSdkException
     */
    BitArray_HEX truncateMask(BitArray_HEX mask, int truncMask) throws OctaneSdkException {
        // Verify that the length does not exceed the size of the mask in the tag
        if (truncMask > mask.size()) {
            // Example: a 32-bit mask with BitCount 40 fails here. This check runs before the
            // byte-alignment check.
            String error = "Error setting the tag mask. The value specified for BitCount is greater than the data provided.";
            throw new OctaneSdkException(error);
        }

        // Mask length must be divisible by 8
        if ((mask.size() % 8) != 0) {
            String error = "Error setting the tag mask. The tag mask bit length must be divisible by 8. ";
            error += "From the LLRP Spec: Integer numbers SHALL be encoded in network byte order with the ";
            error += "most significant byte of the integer being sent first (big-Endian). Bit arrays are ";
            error += "aligned to the most significant bit. Bit arrays are padded to an octet boundary. ";
            error += "Pad bits SHALL be ignored by the Reader and Client.";
            throw new OctaneSdkException(error);
        }

        // The checks above run first, so a 12-bit mask is rejected even when BitCount is 8.
        // Otherwise the first truncMask bits are copied into a new array of that length. Example:
        // a 16-bit mask with BitCount 12 keeps bits 0 to 11, and a BitCount equal to the mask size
        // returns the mask unchanged.
        if (truncMask < mask.size()) {
            BitArray_HEX maskNew = new BitArray_HEX(truncMask);
            for (int maskIndex = 0; maskIndex < truncMask; maskIndex++) {
                Bit b = mask.get(maskIndex);
                if (b.toBoolean()) {
                    maskNew.set(maskIndex);
                }
            }
            mask = maskNew;
        }
        return mask;
    }

    /**
     * Builds an AI spec
     *
     * @param settings The Reader settings
     * @return An instance of AISpec suitable for use in an ADD_ROSPEC message.
     * @throws OctaneSdkException
     */
    AISpec buildAiSpec(Settings settings) throws OctaneSdkException {
        AISpec aiSpec = new AISpec();

        UnsignedShortArray antennaIds = new UnsignedShortArray();

        short antennaCount = 0;

        // AntennaIds must be set for AISpec
        for (AntennaConfig ac : settings.getAntennaConfigGroup()) {

            // Disabled ports are left out. antennaCount later decides whether an
            // InventoryParameterSpec is added at all.
            if (!ac.isEnabled()) {
                continue;
            }

            antennaIds.add(new UnsignedShort(ac.getPort()));
            antennaCount++;
        }

        aiSpec.setAntennaIDs(antennaIds);

        AISpecStopTrigger aiStopTrigger = new AISpecStopTrigger();

        // Stop type 0 with duration 0 gives the AISpec no stop condition of its own; the ROSpec's
        // stop trigger built in buildRospec bounds the run.
        AISpecStopTriggerType aiStopTriggerType = new AISpecStopTriggerType();
        aiStopTriggerType.set(0);
        aiStopTrigger.setAISpecStopTriggerType(aiStopTriggerType);
        aiStopTrigger.setDurationTrigger(new UnsignedInteger(0));
        aiSpec.setAISpecStopTrigger(aiStopTrigger);

        C1G2InventoryCommand inventoryCommand = new C1G2InventoryCommand();

        inventoryCommand.setTagInventoryStateAware(new Bit(false));

        C1G2RFControl rfControl = new C1G2RFControl();

        // Each call builds new filter objects from the filter settings, so the spatial builders
        // and this method do not share filter instances.
        C1G2Filter[] filters = buildFilters(settings.getFilterSettings());

        if (filters != null)
            inventoryCommand.setC1G2FilterList(Arrays.asList(filters));

        // The reader mode's code becomes the RF mode index, and Tari is sent as 0.
        rfControl.setModeIndex(new UnsignedShort(settings.getReaderMode().getCode()));
        rfControl.setTari(new UnsignedShort(0));
        inventoryCommand.setC1G2RFControl(rfControl);

        C1G2SingulationControl singulationControl = new C1G2SingulationControl();

        // The session number is packed by buildSessionField. Tag transit time is fixed at 0.
        singulationControl.setSession(buildSessionField(settings.getSession()));
        singulationControl.setTagPopulation(new UnsignedShort(settings.getTagPopulation()));
        singulationControl.setTagTransitTime(new UnsignedInteger(0));
        inventoryCommand.setC1G2SingulationControl(singulationControl);

        // Low duty cycle
        if(settings.getLowDutyCycleSettings().getIsEnabled()) {
            // Low duty cycle is added only when enabled, with its empty-field timeout and field
            // ping interval in milliseconds.
            DordavoLowDutyCycle lowDutyCycle = new DordavoLowDutyCycle();
            lowDutyCycle.setLowDutyCycleMode(new DordavoLowDutyCycleMode(1));
            lowDutyCycle.setEmptyFieldTimeout(new UnsignedShort(settings.getLowDutyCycleSettings().getEmptyFieldTimeoutInMs()));
            lowDutyCycle.setFieldPingInterval(new UnsignedShort(settings.getLowDutyCycleSettings().getFieldPingIntervalInMs()));
            inventoryCommand.addToCustomList(lowDutyCycle);
        }

        // The search mode parameter is added before the TagFocus/session check, but that check
        // throws before anything is sent, so an invalid pair never reaches the reader.
        DordavoInventorySearchMode dordavoInventorySearchMode = new DordavoInventorySearchMode();
        dordavoInventorySearchMode.setInventorySearchMode(new DordavoInventorySearchType(settings.getSearchMode().getValue()));
        inventoryCommand.addToCustomList(dordavoInventorySearchMode);

        // Throw error if setting TagFocus and not session 1
        if (settings.getSearchMode() == SearchMode.TagFocus &&
                settings.getSession() != 1) {
            throw new OctaneSdkException("SearchMode.TagFocus can only be used when Session = 1");
        }

        // Frequencies
        DordavoFixedFrequencyList fixedFrequencyList = buildFixedFrequencyList(settings);
        if (fixedFrequencyList.getChannelList().size() > 0) {
            inventoryCommand.addToCustomList(fixedFrequencyList);
        }

        // Reduced Power Frequencies
        DordavoReducedPowerFrequencyList rpFrequencyList = buildReducedPowerFrequencyList(settings);
        // Reduced power frequencies are added only when the secondary list is non-empty.
        if (rpFrequencyList.getChannelList().size() > 0) {
            inventoryCommand.addToCustomList(rpFrequencyList);
        }

        // With no enabled antennas, the AISpec carries an empty antenna ID list and no
        // InventoryParameterSpec.
        if (antennaCount > 0) {
            InventoryParameterSpec ips[] = new InventoryParameterSpec[1];
            ips[0] = new InventoryParameterSpec();
            // 123 is a fixed InventoryParameterSpec ID, which buildRospec keeps out of tag
            // reports. Protocol 1 is EPCglobal Class 1 Gen 2.
            ips[0].setInventoryParameterSpecID(new UnsignedShort(123));
            ips[0].setProtocolID(new AirProtocols(1));
            ips[0].setAntennaConfigurationList(new ArrayList(antennaCount));

            for (AntennaConfig ac : settings.getAntennaConfigGroup()) {

                if (!ac.isEnabled()) {
                    continue;
                }

                short receiverId;
                // Maximum sensitivity uses receiver index 1. Any other value must exactly match a
                // dBm entry of the sensitivity table; no match returns 0, which is rejected with
                // the port number.
                if (ac.getIsMaxRxSensitivity()) {
                    receiverId = 1;
                } else {
                    receiverId = lookupRxSensitivityIndex(ac.getRxPower());

                    if (receiverId == 0) {
                        throw new OctaneSdkException("Invalid Rx Sensitivity setting for antenna port " + ac.getPort());
                    }
                }

                short transmitId;
                // Maximum power uses the number of entries in the power table as the index; a
                // table of 81 entries gives index 81. Other values need an exact dBm match, and 0
                // means no match.
                if (ac.getIsMaxTxPower()) {
                    transmitId = (short) featureSet.getTxPowerTable().size();
                } else {
                    transmitId = lookupTxPowerIndex(ac.getTxPower());

                    if (transmitId == 0) {
                        throw new OctaneSdkException("Invalid Tx Power setting for antenna port" + ac.getPort());
                    }
                }

                AntennaConfiguration antConf = new AntennaConfiguration();
                antConf.setAntennaID(new UnsignedShort(ac.getPort()));
                // The same C1G2InventoryCommand object is added to each enabled antenna's
                // configuration, so filters, session and custom parameters are identical across
                // ports.
                antConf.addToAirProtocolInventoryCommandSettingsList(inventoryCommand);

                RFTransmitter rfTransmitter = new RFTransmitter();
                rfTransmitter.setTransmitPower(new UnsignedShort(transmitId));
                // Hop table 1 and channel index 1 are fixed for every antenna; the fixed frequency
                // list carries the channel choice.
                rfTransmitter.setHopTableID(new UnsignedShort(1));
                rfTransmitter.setChannelIndex(new UnsignedShort(1));

                antConf.setRFTransmitter(rfTransmitter);

                RFReceiver rFReceiver = new RFReceiver();
                rFReceiver.setReceiverSensitivity(new UnsignedShort(receiverId));

                antConf.setRFReceiver(rFReceiver);

                ips[0].addToAntennaConfigurationList(antConf);
            }

            aiSpec.addToInventoryParameterSpecList(ips[0]);
        }

        return aiSpec;
    }

    private DordavoFixedFrequencyList buildFixedFrequencyList(Settings settings) throws OctaneSdkException {
        DordavoFixedFrequencyList fixedFrequencyList = new DordavoFixedFrequencyList();
        // Mode 2 is set even when no frequencies are given. Callers send the list only when it is
        // non-empty.
        fixedFrequencyList.setFixedFrequencyMode(new DordavoFixedFrequencyMode(2));
        UnsignedShortArray us = new UnsignedShortArray();
        // Each primary frequency must appear exactly in the reader's frequency list. One unknown
        // value aborts the whole build, and the value is named in the message.
        for (Double freq : settings.getPrimaryValues()) {
            short index = lookupFrequencyIndex(freq);

            if (index == 0) {
                throw new OctaneSdkException("The specified transmit frequency is invalid : " + freq);
            }

            us.add(new UnsignedShort(index));
        }
        fixedFrequencyList.setChannelList(us);
        return fixedFrequencyList;
    }


    private DordavoReducedPowerFrequencyList buildReducedPowerFrequencyList(Settings settings) throws OctaneSdkException {
        DordavoReducedPowerFrequencyList rpFrequencyList = new DordavoReducedPowerFrequencyList();
        // Built like the fixed list, but from the secondary values and with mode 1; an empty
        // secondary list is not sent.
        rpFrequencyList.setReducedPowerMode(new DordavoReducedPowerMode(1));
        UnsignedShortArray us = new UnsignedShortArray();
        for (Double freq : settings.getSecondaryValues()) {
            short index = lookupFrequencyIndex(freq);

            if (index == 0) {
                throw new OctaneSdkException("The specified transmit frequency is invalid : " + freq);
            }

            us.add(new UnsignedShort(index));
        }
        rpFrequencyList.setChannelList(us);
        return rpFrequencyList;
    }

    TwoBitField buildInventoryFlagField(int flag) {
        TwoBitField tbField = new TwoBitField();

        // Bit 0 of flag goes to TwoBitField index 1 and bit 1 goes to index 0, so the field is
        // written high bit first. Example: code 2 sets index 0 and clears index 1, and code 3 sets
        // both.
        if ((flag & 1) > 0) {
            tbField.set(Integer.valueOf(1));
        } else {
            tbField.clear(Integer.valueOf(1));
        }

        if ((flag & 2) > 0) {
            tbField.set(Integer.valueOf(0));
        } else {
            tbField.clear(Integer.valueOf(0));
        }

        return tbField;
    }

    TwoBitField buildSessionField(int session) {
        TwoBitField tbField = new TwoBitField();
        Bit[] bits = new Bit[2];
        // Sessions 1 to 3 become their two-bit binary form, with bits[0] as the high bit: 1 gives
        // 0,1, 2 gives 1,0 and 3 gives 1,1. Session 0 and any out-of-range value take the default
        // branch and give 0,0.
        switch (session) {
            default:
                bits[0] = new Bit(0);
                bits[1] = new Bit(0);
                tbField = new TwoBitField(bits);
                break;

            case 1:
                bits[0] = new Bit(0);
                bits[1] = new Bit(1);
                tbField = new TwoBitField(bits);
                break;

            case 2:
                bits[0] = new Bit(1);
                bits[1] = new Bit(0);
                tbField = new TwoBitField(bits);
                break;


            case 3:
                bits[0] = new Bit(1);
                bits[1] = new Bit(1);
                tbField = new TwoBitField(bits);
                break;

        }

        return tbField;
    }

    DordavoLISpec buildLocationSpec(Settings settings) throws OctaneSdkException {
        final DordavoC1G2LocationConfig dordavoC1G2LocationConfig = new DordavoC1G2LocationConfig();
        final DordavoLocationConfig dordavoLocationConfig = new DordavoLocationConfig();

        // A null settings yields empty location and C1G2 configs. A null location config skips the
        // timing, antenna, algorithm and power fields but still applies the filters, mode and
        // session.
        if (settings != null) {
            final LocationConfig locationConfig = settings.getSpatialConfig().getLocationConfig();

            if(locationConfig != null){

                // Compute window, tag age and update interval are passed as seconds, each in an
                // unsigned 16-bit field.
                dordavoLocationConfig.setComputeWindow(new UnsignedShort(locationConfig.getComputeWindowSeconds()));
                dordavoLocationConfig.setTagAgeInterval(new UnsignedShort(locationConfig.getTagAgeIntervalSeconds()));
                dordavoLocationConfig.setUpdateInterval(new UnsignedShort(locationConfig.getUpdateIntervalSeconds()));

                // Disabled Antennas
                if(!locationConfig.getDisabledAntennaList().isEmpty()){
                    DordavoDisabledAntennas dordavoDisabledAntennas = new DordavoDisabledAntennas();
                    UnsignedShortArray unsignedShortArray = new UnsignedShortArray();
                    for (Short antenna : locationConfig.getDisabledAntennaList()){
                        unsignedShortArray.add(new UnsignedShort(antenna));
                    }
                    dordavoDisabledAntennas.setAntennaIDs(unsignedShortArray);
                    dordavoLocationConfig.setDordavoDisabledAntennas(dordavoDisabledAntennas);
                }

                // Location Algorithm Control
                if(!locationConfig.getLocationAlgorithmControl().isEmpty()){
                    DordavoLocationAlgorithmControl dordavoLocationAlgorithmControl = new DordavoLocationAlgorithmControl();
                    UnsignedIntegerArray unsignedIntegerArray = new UnsignedIntegerArray();
                    for (Integer control : locationConfig.getLocationAlgorithmControl()){
                        unsignedIntegerArray.add(new UnsignedInteger(control));
                    }
                    dordavoLocationAlgorithmControl.setControlData(unsignedIntegerArray);
                    dordavoLocationConfig.setDordavoLocationAlgorithmControl(dordavoLocationAlgorithmControl);
                }

                // Tx Power
                final DordavoTransmitPower transmitPower = buildTransmitPower(locationConfig.getTxPowerInDbm());

                if (!locationConfig.getIsMaxTxPower()) {
                    if (transmitPower.getTransmitPower().intValue() == 0) {
                        throw new OctaneSdkException("Invalid Tx Power setting");
                    }

                    dordavoC1G2LocationConfig.setDordavoTransmitPower(transmitPower);
                }
            }

            C1G2Filter[] filters = buildFilters(settings.getFilterSettings());
            if (filters != null) {
                dordavoC1G2LocationConfig.setC1G2FilterList(Arrays.asList(filters));
            }

            // The reader mode and session are applied the same way as in the AISpec, so switching
            // a reader to location mode keeps them.
            dordavoC1G2LocationConfig.setModeIndex(new UnsignedShort(settings.getReaderMode().getCode()));
            dordavoC1G2LocationConfig.setSession(buildSessionField(settings.getSession()));
        }

        final DordavoLISpec dordavoLISpec = new DordavoLISpec();
        dordavoLISpec.setDordavoLocationConfig(dordavoLocationConfig);
        dordavoLISpec.setDordavoC1G2LocationConfig(dordavoC1G2LocationConfig);

        return dordavoLISpec;
    }

    DordavoDISpec buildDirectionSpec(Settings settings) throws OctaneSdkException {
        // The direction spec is assembled from three parts; each builder returns an empty
        // parameter when the direction settings are missing.
        DordavoDISpec dordavoDISpec = new DordavoDISpec();

        final DordavoDirectionConfig dordavoDirectionConfig = buildDirectionConfig(settings);
        dordavoDISpec.setDordavoDirectionConfig(dordavoDirectionConfig);

        final DordavoC1G2DirectionConfig dordavoC1G2DirectionConfig = buildC1G2DirectionConfig(settings);
        dordavoDISpec.setDordavoC1G2DirectionConfig(dordavoC1G2DirectionConfig);

        final DordavoDirectionSectors dordavoDirectionSectors = buildDirectionSectors(settings);
        dordavoDISpec.setDordavoDirectionSectors(dordavoDirectionSectors);

        return dordavoDISpec;
    }

    private DordavoDirectionConfig buildDirectionConfig(Settings settings) {
        DordavoDirectionConfig dc = new DordavoDirectionConfig();
        // A null at any level of settings, spatial config or direction config yields an empty
        // DordavoDirectionConfig. The two sibling builders below use the same guard.
        if (settings != null &&
                settings.getSpatialConfig() != null &&
                settings.getSpatialConfig().getDirectionConfig() != null) {

            final DirectionConfig dcfg = settings.getSpatialConfig().getDirectionConfig();

            dc.setFieldOfView(dcfg.getFieldOfView().getLlrpValue());
            dc.setTagAgeInterval(new UnsignedShort(dcfg.getTagAgeIntervalSeconds()));
            dc.setUpdateInterval(new UnsignedShort(dcfg.getUpdateIntervalSeconds()));

            // The user tag population limit is always wrapped in its own parameter when direction
            // settings exist.
            DordavoDirectionUserTagPopulationLimit upl = new DordavoDirectionUserTagPopulationLimit();
            upl.setUserTagPopulationLimit(new UnsignedShort(dcfg.getUserTagPopulationLimit()));
            dc.setDordavoDirectionUserTagPopulationLimit(upl);
        }

        return dc;
    }

    private DordavoC1G2DirectionConfig buildC1G2DirectionConfig(Settings settings) throws OctaneSdkException {
        final DordavoC1G2DirectionConfig dordavoC1G2DirectionConfig = new DordavoC1G2DirectionConfig();

        if (settings != null &&
                settings.getSpatialConfig() != null &&
                settings.getSpatialConfig().getDirectionConfig() != null) {

            final DirectionConfig dcfg = settings.getSpatialConfig().getDirectionConfig();

            // Filters are built from the shared filter settings, as for the AISpec and location
            // spec.
            C1G2Filter[] filters = buildFilters(settings.getFilterSettings());
            if (filters != null) {
                dordavoC1G2DirectionConfig.setC1G2FilterList(Arrays.asList(filters));
            }
            dordavoC1G2DirectionConfig.setRFMode(dcfg.getMode().getLlrpRfMode());

            // Tx Power
            final DordavoTransmitPower transmitPower = buildTransmitPower(dcfg.getTxPowerInDbm());

            // As in the location spec, transmit power is sent only when maximum power is not
            // requested, and an unmatched dBm value (index 0) is rejected.
            if (!dcfg.getIsMaxTxPower()) {
                if (transmitPower.getTransmitPower().intValue() == 0) {
                    throw new OctaneSdkException("Invalid Tx Power setting");
                }

                dordavoC1G2DirectionConfig.setDordavoTransmitPower(transmitPower);
            }
        }

        return dordavoC1G2DirectionConfig;
    }

    private DordavoDirectionSectors buildDirectionSectors(Settings settings) {
        final DordavoDirectionSectors dordavoDirectionSectors = new DordavoDirectionSectors();
        if (settings != null &&
                settings.getSpatialConfig() != null &&
                settings.getSpatialConfig().getDirectionConfig() != null) {
            final DirectionConfig dc = settings.getSpatialConfig().getDirectionConfig();

            UnsignedShortArray sectors = new UnsignedShortArray();
            // Sector IDs are copied in list order; an empty sector list sends an empty array.
            for (Short s : dc.getSectors()) {
                sectors.add(new UnsignedShort(s));
            }

            dordavoDirectionSectors.setEnabledSectorIDs(sectors);
        }

        return dordavoDirectionSectors;
    }


    private DordavoTransmitPower buildTransmitPower(double powerStr) {
        // Index 0 is stored in the parameter when the dBm value has no exact match; both callers
        // test for it.
        final short powerIndex = lookupTxPowerIndex(powerStr);
        final DordavoTransmitPower transmitPower = new DordavoTransmitPower();
        transmitPower.setTransmitPower(new UnsignedShort(powerIndex));

        return transmitPower;
    }

    /**
     * Helper method to get the rospecs
     *
     * @return Returns the GET_ROSPECS_RESPONSE from the reader
     * @throws OctaneSdkException
     */
    GET_ROSPECS_RESPONSE getRospecs() throws OctaneSdkException {
        GET_ROSPECS message = new GET_ROSPECS();
        message.setMessageID(nextMessageId());

        LLRPMessage response = null;

        try {
            response = connection.transact(message, responseTimeout);
        } catch (TimeoutException ex) {
            throw new OctaneSdkException("OctaneSdk timeout exception: " + ex.getMessage());
        }

        checkResponse("GET_ROSPECS", response, null);
        GET_ROSPECS_RESPONSE llrpResponse = (GET_ROSPECS_RESPONSE) response;
        // A status other than success raises an exception with the reader's description. getStatus
        // depends on this to read the ROSpec state.
        checkStatus(llrpResponse.getLLRPStatus(), null, "GET_ROSPECS");

        return llrpResponse;
    }

    short lookupRxSensitivityIndex(double value) {

        // Matching is exact double equality, so 30.25 matches only a table entry of exactly 30.25.
        // No match returns 0, which is not a valid index.
        for (RxSensitivityTableEntry rx : featureSet.getRxSensitivityTable()) {
            if (value == rx.dbm)
                return rx.index.toShort();
        }

        return 0;
    }

    short lookupTxPowerIndex(double value) {
        for (TxPowerTableEntry tx : featureSet.getTxPowerTable()) {
            if (value == tx.dbm)
                return tx.index.toShort();
        }

        return 0;
    }

    short lookupFrequencyIndex(double value) {
        short index = 0;
        int i;

        // The frequency list is sorted in a copy, so the shared featureSet list keeps its order.
        // Indexes are 1-based positions in the sorted copy.
        List<Double> freqs = new ArrayList<Double>(featureSet.frequencies);
        Collections.sort(freqs);

        for (i = 0; i < freqs.size(); i++) {
            // The Double is unboxed and compared by value. Example: 915.25, 902.75 and 903.25 sort
            // to 902.75, 903.25, 915.25, so 903.25 gives index 2 and an unknown value gives 0.
            if (freqs.get(i) == value) {
                index = (short) (i + 1);
                break;
            }
        }

        return index;
    }

    @Override
    public void errorOccured(String s) {
    }

    void handleMessage(LLRPMessage message) {
        // Runs on the MessageHandler thread. Exceptions from report and event processing are
        // printed and swallowed so the handler keeps running; message types other than these three
        // are ignored.
        if (message.getTypeNum() == RO_ACCESS_REPORT.TYPENUM) {
            RO_ACCESS_REPORT roAccessReport = (RO_ACCESS_REPORT) message;

            try {
                processTagReport(roAccessReport);
            } catch (OctaneSdkException ex) {
                ex.printStackTrace();
            }
        } else if (message.getTypeNum() == READER_EVENT_NOTIFICATION.TYPENUM) {
            READER_EVENT_NOTIFICATION notification = (READER_EVENT_NOTIFICATION) message;

            try {
                handleEventNotification(notification);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if (message.getTypeNum() == KEEPALIVE.TYPENUM) {
            KEEPALIVE keepalive = (KEEPALIVE) message;
            handleKeepalive(keepalive);
        }
    }

    @Override
    public void messageReceived(LLRPMessage message) {
        // Called on the connection's I/O thread and only queues the message, so listener callbacks
        // run on the handler thread and a slow listener does not hold up reading from the socket.
        messageHandler.enqueue(message);
    }

    void processCustomReports(RO_ACCESS_REPORT report) throws OctaneSdkException {
        // processTagReport calls this outside its tag check, so custom data is processed even for
        // reports that carry no tag data.
        if (report.getCustomList() != null && report.getCustomList().size() > 0) {
            for (Custom customReport : report.getCustomList()) {
                if (customReport instanceof DordavoExtendedTagInformation) {
                    DordavoExtendedTagInformation extendedTagInformation =
                            (DordavoExtendedTagInformation) customReport;

                    // Location data takes precedence: an entry carrying both location and
                    // direction data produces only a location report.
                    if (extendedTagInformation.getDordavoLocationReportData() != null) {
                        final LocationReport locationReport = new LocationReport();

                        // Only the first EPCData entry is read, and its hex string becomes the
                        // report's EPC.
                        final EPCData epcData = extendedTagInformation.getEPCDataList().get(0);
                        final TagData tagData = TagData.fromHexString(epcData.getEPC().toString());
                        locationReport.setEpc(tagData);
                        locationReport.getConfidenceFactors().setReadCount(extendedTagInformation.getDordavoLocationReportData().getDordavoLocationConfidence().getReadCount().toShort());
                        // Confidence values are appended in the reader's order to the report's
                        // confidence data, after the read count is set.
                        for (int i = 0; i < extendedTagInformation.getDordavoLocationReportData().getDordavoLocationConfidence().getConfidenceData().size(); i++) {
                            locationReport.getConfidenceFactors().getData().add(extendedTagInformation.getDordavoLocationReportData().getDordavoLocationConfidence().getConfidenceData().get(i).toInteger());
                        }
                        locationReport.setLocationXCm(extendedTagInformation.getDordavoLocationReportData().getLocXCentimeters().intValue());
                        locationReport.setLocationYCm(extendedTagInformation.getDordavoLocationReportData().getLocYCentimeters().intValue());
                        locationReport.setReportType(LocationReportType.fromCode(extendedTagInformation.getDordavoLocationReportData().getType().intValue()));
                        // The reader's UTC timestamp is wrapped as a DordavoTimestamp from its
                        // BigInteger value, the same way as for standard tag timestamps.
                        final DordavoTimestamp dordavoTimestamp =
                                new DordavoTimestamp(extendedTagInformation.getDordavoLocationReportData().getLastSeenTimestampUTC().toBigInteger());
                        locationReport.setTimestamp(dordavoTimestamp);

                        if (locationReportListener != null) {
                            locationReportListener.onLocationReported(this, locationReport);
                        }
                    } else if (extendedTagInformation.getDordavoDirectionReportData() != null) {
                        final DirectionReport directionReport = new DirectionReport();

                        final EPCData epcData = extendedTagInformation.getEPCDataList().get(0);
                        final TagData tagData = TagData.fromHexString(epcData.getEPC().toString());
                        directionReport.setTag(tagData);
                        // Sector IDs are narrowed to short; report type and population status are
                        // mapped through their fromCode methods.
                        directionReport.setFirstSeenSector(extendedTagInformation.getDordavoDirectionReportData().getFirstSeenSectorID().toInteger().shortValue());
                        directionReport.setLastReadSector(extendedTagInformation.getDordavoDirectionReportData().getLastSeenSectorID().toInteger().shortValue());
                        final DordavoTimestamp firstSeen =
                                new DordavoTimestamp(extendedTagInformation.getDordavoDirectionReportData().getFirstSeenTimestampUTC().toBigInteger());
                        directionReport.setFirstSeenTime(firstSeen);
                        final DordavoTimestamp lastSeen =
                                new DordavoTimestamp(extendedTagInformation.getDordavoDirectionReportData().getLastSeenTimestampUTC().toBigInteger());
                        directionReport.setLastReadTime(lastSeen);
                        directionReport.setTagPopulationStatus(DirectionTagPopulationStatus.fromCode(
                                extendedTagInformation.getDordavoDirectionReportData().getTagPopulationStatus().intValue()));
                        directionReport.setReportType(
                                DirectionReportType.fromCode(extendedTagInformation.getDordavoDirectionReportData().getType().intValue()));

                        if (directionReportListener != null) {
                            directionReportListener.onDirectionReport(this, directionReport);
                        }
                    }
                } else if (customReport instanceof DordavoDiagnosticReport) {
                    final DordavoDiagnosticReport dordavoDiagnosticReport = (DordavoDiagnosticReport) customReport;
                    final DiagnosticReport diagnosticReport = new DiagnosticReport();

                    // Each metric is appended as a long in the order received, and the listener
                    // gets one DiagnosticReport per diagnostic parameter.
                    for (int i = 0; i < dordavoDiagnosticReport.getMetric().size(); i++) {
                        diagnosticReport.addMetric(dordavoDiagnosticReport.getMetric().get(i).toLong());
                    }

                    if (diagnosticsReportListener != null) {
                        diagnosticsReportListener.onDiagnosticsReported(this, diagnosticReport);
                    }
                }
            }
        }
    }

    void buildTagOpResults(TagOpReport tagOpReport, TagReportData tagReportData, Tag tag) throws OctaneSdkException {
        if (tagReportData.getAccessCommandOpSpecResultList() != null) {
            for (AccessCommandOpSpecResult tagOpResult : tagReportData.getAccessCommandOpSpecResultList()) {
                // Every result in one TagReportData shares the AccessSpecID as its sequence ID,
                // while the OpSpecID identifies the operation within it. Result types not listed
                // below are skipped.
                int opSpec = tagReportData.getAccessSpecID().getAccessSpecID().intValue();
                if (tagOpResult instanceof C1G2ReadOpSpecResult) {
                    C1G2ReadOpSpecResult result = (C1G2ReadOpSpecResult) tagOpResult;

                    TagReadOpResult tagReadOpResult = new TagReadOpResult();
                    tagReadOpResult.setStatus(ReadResultStatus.fromCode(result.getResult().intValue()));
                    tagReadOpResult.setOpSpecId((short) result.getOpSpecID().intValue());
                    tagReadOpResult.setSequenceId(opSpec);

                    // Read data is attached only for result code 0, so failed reads carry just
                    // their status.
                    if (result.getResult().intValue() == 0) {
                        tagReadOpResult.setData(TagData.fromHexString(result.getReadData().toString()));
                    }

                    tagReadOpResult.setTag(tag);
                    tagOpReport.addResult(tagReadOpResult);
                } else if (tagOpResult instanceof C1G2WriteOpSpecResult) {
                    C1G2WriteOpSpecResult result = (C1G2WriteOpSpecResult) tagOpResult;

                    TagWriteOpResult tagWriteOpResult = new TagWriteOpResult();
                    tagWriteOpResult.setStatus(WriteResultStatus.fromCode(result.getResult().intValue()));
                    tagWriteOpResult.setOpSpecId((short) result.getOpSpecID().intValue());
                    tagWriteOpResult.setSequenceId(opSpec);
                    tagWriteOpResult.setNumWordsWritten(result.getNumWordsWritten().toShort());
                    tagWriteOpResult.setTag(tag);
                    // Plain and block writes map to the same result class and differ only in this
                    // flag.
                    tagWriteOpResult.setIsBlockWrite(false);
                    tagOpReport.addResult(tagWriteOpResult);
                } else if (tagOpResult instanceof C1G2BlockWriteOpSpecResult) {
                    C1G2BlockWriteOpSpecResult result = (C1G2BlockWriteOpSpecResult) tagOpResult;

                    TagWriteOpResult tagWriteOpResult = new TagWriteOpResult();
                    tagWriteOpResult.setStatus(WriteResultStatus.fromCode(result.getResult().intValue()));
                    tagWriteOpResult.setOpSpecId((short) result.getOpSpecID().intValue());
                    tagWriteOpResult.setSequenceId(opSpec);
                    tagWriteOpResult.setNumWordsWritten(result.getNumWordsWritten().toShort());
                    tagWriteOpResult.setTag(tag);
                    tagWriteOpResult.setIsBlockWrite(true);
                    tagOpReport.addResult(tagWriteOpResult);
                } else if (tagOpResult instanceof C1G2LockOpSpecResult) {
                    C1G2LockOpSpecResult result = (C1G2LockOpSpecResult) tagOpResult;

                    TagLockOpResult tagLockOpResult = new TagLockOpResult();
                    tagLockOpResult.setOpSpecId((short) result.getOpSpecID().intValue());
                    tagLockOpResult.setSequenceId(opSpec);
                    tagLockOpResult.setTag(tag);
                    tagLockOpResult.setStatus(LockResultStatus.fromCode(result.getResult().intValue()));
                    tagOpReport.addResult(tagLockOpResult);
                } else if (tagOpResult instanceof DordavoSetQTConfigOpSpecResult) {
                    DordavoSetQTConfigOpSpecResult result = (DordavoSetQTConfigOpSpecResult) tagOpResult;
                    TagQtSetOpResult tagQtSetOpResult = new TagQtSetOpResult();
                    tagQtSetOpResult.setOpSpecId(result.getOpSpecID().toShort());
                    tagQtSetOpResult.setSequenceId(opSpec);
                    tagQtSetOpResult.setTag(tag);
                    tagQtSetOpResult.setStatus(QtSetConfigResultStatus.fromCode(result.getResult().intValue()));
                    tagOpReport.addResult(tagQtSetOpResult);
                } else if (tagOpResult instanceof DordavoGetQTConfigOpSpecResult) {
                    DordavoGetQTConfigOpSpecResult result = (DordavoGetQTConfigOpSpecResult) tagOpResult;
                    TagQtGetOpResult tagQtGetOpResult = new TagQtGetOpResult();
                    tagQtGetOpResult.setOpSpecId((short) result.getOpSpecID().intValue());
                    tagQtGetOpResult.setSequenceId(opSpec);
                    tagQtGetOpResult.setTag(tag);
                    tagQtGetOpResult.setStatus(QtGetConfigResultStatus.fromCode(result.getResult().intValue()));
                    // QT get results also carry the access range and data profile, each mapped
                    // through its fromCode method.
                    tagQtGetOpResult.setAccessRange(QtAccessRange.fromCode(result.getAccessRange().intValue()));
                    tagQtGetOpResult.setDataProfile(QtDataProfile.fromCode(result.getDataProfile().intValue()));
                    tagOpReport.addResult(tagQtGetOpResult);
                } else if (tagOpResult instanceof C1G2KillOpSpecResult) {
                    C1G2KillOpSpecResult result = (C1G2KillOpSpecResult) tagOpResult;
                    TagKillOpResult tagKillOpResult = new TagKillOpResult();
                    tagKillOpResult.setOpSpecId((short) result.getOpSpecID().intValue());
                    tagKillOpResult.setSequenceId(opSpec);
                    tagKillOpResult.setTag(tag);
                    tagKillOpResult.setStatus(KillResultStatus.fromCode(result.getResult().intValue()));
                    tagOpReport.addResult(tagKillOpResult);
                } else if (tagOpResult instanceof DordavoBlockPermalockOpSpecResult) {
                    DordavoBlockPermalockOpSpecResult result = (DordavoBlockPermalockOpSpecResult) tagOpResult;
                    TagBlockPermalockOpResult tagBpOpResult = new TagBlockPermalockOpResult();
                    tagBpOpResult.setOpSpecId(result.getOpSpecID().toShort());
                    tagBpOpResult.setSequenceId(opSpec);
                    tagBpOpResult.setPermalockResult(BlockPermalockResult.fromCode(result.getResult().intValue()));
                    tagBpOpResult.setTag(tag);
                    tagOpReport.addResult(tagBpOpResult);
                } else if (tagOpResult instanceof DordavoMarginReadOpSpecResult) {
                    DordavoMarginReadOpSpecResult result = (DordavoMarginReadOpSpecResult) tagOpResult;
                    TagMarginReadOpResult tagMrOpResult = new TagMarginReadOpResult();
                    tagMrOpResult.setOpSpecId(result.getOpSpecID().toShort());
                    tagMrOpResult.setSequenceId(opSpec);
                    tagMrOpResult.setResult(MarginReadResult.fromCode(result.getResult().intValue()));
                    tagMrOpResult.setTag(tag);
                    tagOpReport.addResult(tagMrOpResult);
                }
            }
        }
    }

    Tag buildTag(TagReportData tagReportData) throws OctaneSdkException {
        Tag tag = new Tag();
        // Returns null when there is no EPC parameter. processTagReport then skips the entry,
        // including its operation results.
        if (tagReportData.getEPCParameter() != null) {

            Object llrpTag = tagReportData.getEPCParameter();
            LLRPParameter tagParam = (LLRPParameter) llrpTag;

            // Only the EPC_96 and EPCData parameter names set an EPC. Any other name leaves the
            // tag without one, but the tag is still returned.
            if (tagParam.getName().equals("EPC_96")) {
                EPC_96 epc96 = (EPC_96) tagParam;
                TagData tagData = TagData.fromHexString(epc96.getEPC().toString());
                tag.setEpc(tagData);
            } else if (tagParam.getName().equals("EPCData")) {
                EPCData epcData = (EPCData) tagParam;
                TagData tagData = TagData.fromHexString(epcData.getEPC().toString());
                tag.setEpc(tagData);
            }

            // If both the standard and the Dordavo peak RSSI arrive, the Dordavo value, processed
            // later in the custom loop, overwrites this one.
            if (tagReportData.getPeakRSSI() != null) {
                tag.setPeakRssi(tagReportData.getPeakRSSI().getPeakRSSI().intValue());
                tag.setPeakRssiPresent(true);
            }

            if (tagReportData.getChannelIndex() != null) {
                final int channelIndexValue = tagReportData.getChannelIndex().getChannelIndex().intValue();
                // The channel index is 1-based into featureSet's frequency list, so channel 3
                // reads element 2.
                tag.setFrequency(featureSet.getFrequencies().get(channelIndexValue - 1).doubleValue());
                tag.setChannelPresent(true);
            }

            if (tagReportData.getFirstSeenTimestampUTC() != null) {
                // Timestamps are the reader's microsecond values wrapped in DordavoTimestamp, and
                // each sets its matching present flag.
                tag.setFirstSeenTimestamp(new DordavoTimestamp(tagReportData.getFirstSeenTimestampUTC().getMicroseconds().toBigInteger()));
                tag.setFirstSeenTimePresent(true);
            }

            if (tagReportData.getLastSeenTimestampUTC() != null) {
                tag.setLastSeenTimestamp(new DordavoTimestamp(tagReportData.getLastSeenTimestampUTC().getMicroseconds().toBigInteger()));
                tag.setLastSeenTimePresent(true);
            }

            if (tagReportData.getAntennaID() != null) {
                tag.setAntennaPort(tagReportData.getAntennaID().getAntennaID().toShort());
                tag.setAntennaPortNumberPresent(true);
            }

            final List<AirProtocolTagData> airProtocolTagDataList = tagReportData.getAirProtocolTagDataList();
            // CRC and PC bits are taken from the air protocol data when present. They arrive only
            // when buildRospec enabled the EPC memory selector.
            for (AirProtocolTagData airProtocolTagData : airProtocolTagDataList) {
                if (airProtocolTagData instanceof C1G2_CRC) {
                    C1G2_CRC c1g2Crc = (C1G2_CRC) airProtocolTagData;
                    final UnsignedShort crc = c1g2Crc.getCRC();
                    tag.setCrc(crc.intValue());
                    tag.setCrcPresent(true);
                }

                if (airProtocolTagData instanceof C1G2_PC) {
                    C1G2_PC c1g2Pc = (C1G2_PC) airProtocolTagData;
                    final UnsignedShort pc = c1g2Pc.getPC_Bits();
                    tag.setPcBits(pc.intValue());
                    tag.setPcBitsPresent(true);
                }
            }


            for (Custom customData : tagReportData.getCustomList()) {

                if (customData instanceof DordavoSerializedTID) {
                    DordavoSerializedTID dordavoSerializedTID = (DordavoSerializedTID) customData;
                    // The serialized TID fills the TID and the tag model details, which are
                    // derived from the TID's compact hex form.
                    tag.setTid(TagData.fromHexString(dordavoSerializedTID.getTID().toString()));
                    tag.setFastIdPresent(true);
                    TagModelDetails tmd = new TagModelDetails(tag.getTid().toCompactHexString());
                    tag.setTagModelDetails(tmd);
                } else if (customData instanceof DordavoRFDopplerFrequency) {
                    DordavoRFDopplerFrequency dordavoRFDopplerFrequency = (DordavoRFDopplerFrequency) customData;
                    double dopFrequency = dordavoRFDopplerFrequency.getDopplerFrequency().toShort();
                    // The raw value is divided by 16, so a raw 80 becomes 5.0.
                    tag.setRfDopplerFrequency(dopFrequency / 16);
                    tag.setDopplerFrequencyPresent(true);
                } else if (customData instanceof DordavoRFPhaseAngle) {
                    DordavoRFPhaseAngle dordavoRFPhaseAngle = (DordavoRFPhaseAngle) customData;
                    // 2 * PI / 4096 radians per unit
                    double phaseAngle = dordavoRFPhaseAngle.getPhaseAngle().toShort();
                    // Example: a raw 1024 gives about 1.5708.
                    tag.setPhaseAngle(phaseAngle * 0.0015339807878856412);
                    tag.setPhaseAnglePresent(true);
                } else if (customData instanceof DordavoPeakRSSI) {
                    DordavoPeakRSSI dordavoPeakRssi = (DordavoPeakRSSI) customData;
                    // The raw value is divided by 100, so a raw -6550 becomes -65.5.
                    tag.setPeakRssi(dordavoPeakRssi.getRSSI().toShort() / 100.0);
                    tag.setPeakRssiPresent(true);
                } else if (customData instanceof DordavoGPSCoordinates) {
                    DordavoGPSCoordinates dordavoGpsCoordinates = (DordavoGPSCoordinates) customData;

                    GpsCoordinates gps = new GpsCoordinates();

                    int x = dordavoGpsCoordinates.getLatitude().toInteger().intValue();
                    // x * 1 stays an int, and dividing by the double 1e6 gives a floating-point
                    // result: a raw 45123456 becomes 45.123456. Longitude below is scaled the same
                    // way.
                    double lat = x * 1 / 1e6;

                    gps.setLatitude(lat);

                    int y = dordavoGpsCoordinates.getLongitude().toInteger().intValue();
                    double lon = y * 1 / 1e6;

                    gps.setLongitude(lon);

                    tag.setGpsCoordinates(gps);
                    tag.setGpsCoordinatesPresent(true);
                }
            }
        } else {
            tag = null;
        }

        return tag;
    }

    void processTagReport(RO_ACCESS_REPORT report) throws OctaneSdkException {
        // Gathers every tag in the RO_ACCESS_REPORT into one TagReport and one TagOpReport, so
        // each listener is called at most once per message and only when there is content for it.
        if (report.getTagReportDataList() != null && report.getTagReportDataList().size() > 0) {
            TagReport tagReport = new TagReport();
            TagOpReport tagOpReport = new TagOpReport();

            for (TagReportData tagReportData : report.getTagReportDataList()) {
                Tag tag = buildTag(tagReportData);
                if (tag != null) {
                    tagReport.addTag(tag);
                    buildTagOpResults(tagOpReport, tagReportData, tag);
                }
            }

            // A report whose entries all lacked an EPC parameter produces no tag callback.
            if (tagReport.getTags().size() > 0) {
                if (tagReportListener != null) {
                    tagReportListener.onTagReported(this, tagReport);
                }
            }

            if (tagOpReport.getResults().size() > 0) {
                if (tagOpCompleteListener != null) {
                    tagOpCompleteListener.onTagOpComplete(this, tagOpReport);
                }
            }
        }

        // Runs after the tag callbacks, so location, direction and diagnostic callbacks follow the
        // tag callbacks from the same message.
        processCustomReports(report);
    }

    void handleEventNotification(READER_EVENT_NOTIFICATION readerEvent) {
        // GPI Events
        if (readerEvent.getReaderEventNotificationData().getGPIEvent() != null) {
            // A notification can carry several event kinds. Each one present is checked in turn,
            // so one message can raise several callbacks, in the order of the blocks below.
            GpiEvent gpieEvent = new GpiEvent();
            gpieEvent.setPort((short) readerEvent.getReaderEventNotificationData().getGPIEvent().getGPIPortNumber().intValue());
            gpieEvent.setState(readerEvent.getReaderEventNotificationData().getGPIEvent().getGPIEvent().toBoolean());
            if (gpiChangeListener != null) {
                gpiChangeListener.onGpiChanged(this, gpieEvent);
            }
        }

        // Antenna Events
        if (readerEvent.getReaderEventNotificationData().getAntennaEvent() != null) {
            AntennaEvent antennaEvent = new AntennaEvent();
            // The antenna port is narrowed to short and the event type is mapped through
            // AntennaEventType.fromCode.
            antennaEvent.setAntennaPort((short) readerEvent.getReaderEventNotificationData().getAntennaEvent().getAntennaID().intValue());
            antennaEvent.setEventType(AntennaEventType.fromCode(readerEvent.getReaderEventNotificationData().getAntennaEvent().getEventType().intValue()));
            if (antennaChangeListener != null) {
                antennaChangeListener.onAntennaChange(this, antennaEvent);
            }
        }

        // Report Buffer Warnings
        if (readerEvent.getReaderEventNotificationData().getReportBufferLevelWarningEvent() != null) {
            BufferWarningEvent warningEvent = new BufferWarningEvent();
            warningEvent.setPercentFull(readerEvent.getReaderEventNotificationData().getReportBufferLevelWarningEvent().getReportBufferPercentageFull().intValue());
            if (bufferWarningListener != null) {
                bufferWarningListener.onBufferWarning(this, warningEvent);
            }
        }

        // Report Buffer Overflow
        if (readerEvent.getReaderEventNotificationData().getReportBufferOverflowErrorEvent() != null) {
            // The overflow event carries no data from the reader; only its presence triggers the
            // callback.
            BufferOverflowEvent overflowEvent = new BufferOverflowEvent();
            if (bufferOverflowListener != null) {
                bufferOverflowListener.onBufferOverflow(this, overflowEvent);
            }
        }

        // ROSPEC Started / Stopped
        if (readerEvent.getReaderEventNotificationData().getROSpecEvent() != null) {
            ROSpecEvent roEvent = readerEvent.getReaderEventNotificationData().getROSpecEvent();

            // Event type 0 is the start of the ROSpec and 1 its end. Other ROSpec event types
            // produce no callback.
            if (roEvent.getEventType().intValue() == 0) {
                if (readerStartListener != null) {
                    readerStartListener.onReaderStart(this, new ReaderStartEvent());
                }
            }

            if (roEvent.getEventType().intValue() == 1) {
                if (readerStopListener != null) {
                    readerStopListener.onReaderStop(this, new ReaderStopEvent());
                }
            }
        }

        // Report connection
        if (readerEvent.getReaderEventNotificationData().getConnectionAttemptEvent() != null) {
            // Only status 4 triggers the callback; other connection attempt statuses are ignored.
            if(readerEvent.getReaderEventNotificationData().getConnectionAttemptEvent().getStatus().intValue() == 4) {
                if (connectionAttemptListener != null) {
                    connectionAttemptListener.onConnectionAttempt(this, new ConnectionAttemptEvent());
                }
            }
        }

        // Connection closed
        if (readerEvent.getReaderEventNotificationData().getConnectionCloseEvent() != null) {
            // Only the listener is notified. The connection field is not cleared, so isConnected
            // keeps returning true until disconnect is called.
            if(connectionCloseListener != null) {
                connectionCloseListener.onConnectionClose(this, new ConnectionCloseEvent());
            }
        }
    }

    /**
     * Single consumer thread: messages are handled one at a time, in arrival order, from an
     * unbounded queue.
     */
    protected class MessageHandler extends Thread {
        final BlockingQueue<LLRPMessage> messageQueue = new LinkedBlockingQueue<>();
        DordavoReader reader;

        MessageHandler(DordavoReader reader) {
            super();
            setName("AsyncMessageHandler");
            // As a daemon thread, it does not keep the JVM running if disconnect is never called.
            setDaemon(true);
            this.reader = reader;
        }

        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    // take blocks until a message arrives. An interrupt during the wait raises
                    // InterruptedException, which is caught below.
                    LLRPMessage message = messageQueue.take();
                    reader.handleMessage(message);
                } catch (InterruptedException e) {
                    // Setting the interrupt flag again ends the while loop. disconnect and a
                    // failed connect stop the thread this way.
                    Thread.currentThread().interrupt();
                } catch (Exception exception) {
                    // Other exceptions go to the default uncaught handler, if one is installed,
                    // and the loop keeps running, so one failing message does not stop delivery.
                    UncaughtExceptionHandler handler = getDefaultUncaughtExceptionHandler();
                    if (handler != null)
                        handler.uncaughtException(this, exception);
                }
            }
        }

        public void enqueue(LLRPMessage message) {
            // add on an unbounded LinkedBlockingQueue does not block, so the I/O thread is not
            // held up by a backlog.
            messageQueue.add(message);
        }
    }
}
