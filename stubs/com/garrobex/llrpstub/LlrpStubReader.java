// Stand-in for a network LLRP RFID reader (the device behind JavaLtk / DordavoReader).
// A small LLRP server on 127.0.0.1 (default port 5084, as LLRPConnector uses): it greets each
// client with a ConnectionAttemptEvent, answers every request with its response message carrying
// LLRPStatus M_Success (ERROR_MESSAGE for a message it does not know), answers KEEPALIVE_ACK with
// nothing, closes on CLOSE_CONNECTION, and sends the tags handed to reportTag() as RO_ACCESS_REPORTs
// (EPC, antenna ID, peak RSSI) to every client whose ROSpec was started. For the Octane SDK
// (DordavoReader) it answers DORDAVO_ENABLE_EXTENSIONS, and describes itself in its capabilities
// as a Dordavo xArray with 4 antennas (in GET_READER_CONFIG too).
// Try: java -cp <classpath> com.garrobex.llrpstub.LlrpStubReader [port] [EPC:antenna:rssi ...]
// (the tags given on the command line are reported once a second while a ROSpec runs).
package com.garrobex.llrpstub;

import com.dordavo.octane.ReaderModel;

import org.llrp.ltk.generated.LLRPMessageFactory;
import org.llrp.ltk.generated.custom.messages.DORDAVO_ENABLE_EXTENSIONS;
import org.llrp.ltk.generated.custom.messages.DORDAVO_ENABLE_EXTENSIONS_RESPONSE;
import org.llrp.ltk.generated.enumerations.AirProtocolsArray;
import org.llrp.ltk.generated.enumerations.C1G2DRValue;
import org.llrp.ltk.generated.enumerations.C1G2ForwardLinkModulation;
import org.llrp.ltk.generated.enumerations.C1G2MValue;
import org.llrp.ltk.generated.enumerations.C1G2SpectralMaskIndicator;
import org.llrp.ltk.generated.enumerations.CommunicationsStandard;
import org.llrp.ltk.generated.messages.CUSTOM_MESSAGE;
import org.llrp.ltk.generated.messages.GET_READER_CAPABILITIES_RESPONSE;
import org.llrp.ltk.generated.messages.GET_READER_CONFIG_RESPONSE;
import org.llrp.ltk.generated.parameters.AntennaProperties;
import org.llrp.ltk.generated.parameters.C1G2UHFRFModeTable;
import org.llrp.ltk.generated.parameters.C1G2UHFRFModeTableEntry;
import org.llrp.ltk.generated.parameters.FrequencyHopTable;
import org.llrp.ltk.generated.parameters.FrequencyInformation;
import org.llrp.ltk.generated.parameters.GPIOCapabilities;
import org.llrp.ltk.generated.parameters.GeneralDeviceCapabilities;
import org.llrp.ltk.generated.parameters.PerAntennaAirProtocol;
import org.llrp.ltk.generated.parameters.ReceiveSensitivityTableEntry;
import org.llrp.ltk.generated.parameters.RegulatoryCapabilities;
import org.llrp.ltk.generated.parameters.TransmitPowerLevelTableEntry;
import org.llrp.ltk.generated.parameters.UHFBandCapabilities;
import org.llrp.ltk.types.Bit;
import org.llrp.ltk.types.BytesToEnd_HEX;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UTF8String_UTF_8;
import org.llrp.ltk.types.UnsignedByte;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedIntegerArray;
import org.llrp.ltk.generated.enumerations.ConnectionAttemptStatusType;
import org.llrp.ltk.generated.enumerations.StatusCode;
import org.llrp.ltk.generated.messages.CLOSE_CONNECTION;
import org.llrp.ltk.generated.messages.ERROR_MESSAGE;
import org.llrp.ltk.generated.messages.KEEPALIVE_ACK;
import org.llrp.ltk.generated.messages.READER_EVENT_NOTIFICATION;
import org.llrp.ltk.generated.messages.RO_ACCESS_REPORT;
import org.llrp.ltk.generated.messages.START_ROSPEC;
import org.llrp.ltk.generated.messages.STOP_ROSPEC;
import org.llrp.ltk.generated.messages.DELETE_ROSPEC;
import org.llrp.ltk.generated.parameters.AntennaID;
import org.llrp.ltk.generated.parameters.ConnectionAttemptEvent;
import org.llrp.ltk.generated.parameters.EPCData;
import org.llrp.ltk.generated.parameters.EPC_96;
import org.llrp.ltk.generated.parameters.LLRPStatus;
import org.llrp.ltk.generated.parameters.PeakRSSI;
import org.llrp.ltk.generated.parameters.ReaderEventNotificationData;
import org.llrp.ltk.generated.parameters.TagReportData;
import org.llrp.ltk.generated.parameters.UTCTimestamp;
import org.llrp.ltk.types.BitArray_HEX;
import org.llrp.ltk.types.Integer96_HEX;
import org.llrp.ltk.types.LLRPMessage;
import org.llrp.ltk.types.SignedByte;
import org.llrp.ltk.types.UnsignedLong_DATETIME;
import org.llrp.ltk.types.UnsignedShort;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LlrpStubReader {
    public static final int DEFAULT_PORT = 5084;

    private final ServerSocket mServer;
    private final List<Client> mClients = new CopyOnWriteArrayList<>();
    // Names of the messages received, in order, for tests to check.
    public final List<String> received = new CopyOnWriteArrayList<>();
    private volatile boolean mRunning = true;

    public LlrpStubReader(int port) throws IOException {
        mServer = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "LlrpStubReader-accept");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return mServer.getLocalPort();
    }

    /** Number of clients whose ROSpec runs now. */
    public int startedClients() {
        int n = 0;
        for (Client c : mClients)
            if (c.started) n++;
        return n;
    }

    /**
     * Sends one tag as an RO_ACCESS_REPORT to every client whose ROSpec runs; returns how many
     * clients it went to. An EPC of 24 hex digits goes as EPC_96, any other as EPCData.
     */
    public int reportTag(String epcHex, int antenna, int peakRssi) {
        // Tags go out only when reportTag is called, at once to every started client, whatever
        // report triggers the client's ROSpec sets. A real reader follows the ROSpec's report
        // spec.
        int sent = 0;
        for (Client c : mClients) {
            if (c.started && c.send(buildReport(epcHex, antenna, peakRssi)))
                sent++;
        }
        return sent;
    }

    public void close() {
        mRunning = false;
        try {
            mServer.close();
        } catch (IOException e) {
            // closing anyway
        }
        for (Client c : mClients)
            c.close();
    }

    static RO_ACCESS_REPORT buildReport(String epcHex, int antenna, int peakRssi) {
        TagReportData data = new TagReportData();
        if (epcHex.length() == 24) {
            EPC_96 epc = new EPC_96();
            epc.setEPC(new Integer96_HEX(epcHex));
            data.setEPCParameter(epc);
        } else {
            EPCData epc = new EPCData();
            epc.setEPC(new BitArray_HEX(epcHex));
            data.setEPCParameter(epc);
        }
        AntennaID ant = new AntennaID();
        ant.setAntennaID(new UnsignedShort(antenna));
        data.setAntennaID(ant);
        PeakRSSI rssi = new PeakRSSI();
        rssi.setPeakRSSI(new SignedByte(peakRssi));
        data.setPeakRSSI(rssi);
        RO_ACCESS_REPORT report = new RO_ACCESS_REPORT();
        report.addToTagReportDataList(data);
        return report;
    }

    private void acceptLoop() {
        while (mRunning) {
            try {
                Socket s = mServer.accept();
                final Client c = new Client(s);
                mClients.add(c);
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        c.run();
                    }
                }, "LlrpStubReader-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private class Client {
        final Socket socket;
        volatile boolean started = false;

        Client(Socket socket) {
            this.socket = socket;
        }

        synchronized boolean send(LLRPMessage m) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(m.encodeBinary());
                out.flush();
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        void close() {
            started = false;
            mClients.remove(this);
            try {
                socket.close();
            } catch (IOException e) {
                // closing anyway
            }
        }

        void run() {
            // A reader greets a new client with a successful ConnectionAttemptEvent.
            READER_EVENT_NOTIFICATION hello = new READER_EVENT_NOTIFICATION();
            ReaderEventNotificationData data = new ReaderEventNotificationData();
            UTCTimestamp ts = new UTCTimestamp();
            ts.setMicroseconds(new UnsignedLong_DATETIME(System.currentTimeMillis() * 1000L));
            data.setTimestamp(ts);
            ConnectionAttemptEvent event = new ConnectionAttemptEvent();
            event.setStatus(new ConnectionAttemptStatusType(ConnectionAttemptStatusType.Success));
            data.setConnectionAttemptEvent(event);
            hello.setReaderEventNotificationData(data);
            send(hello);
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (mRunning) {
                    // LLRP header: 2 bytes version/type, 4 bytes total length, 4 bytes message ID.
                    byte[] head = new byte[10];
                    in.readFully(head);
                    int length = ((head[2] & 0xff) << 24) | ((head[3] & 0xff) << 16) | ((head[4] & 0xff) << 8) | (head[5] & 0xff);
                    byte[] all = new byte[length];
                    System.arraycopy(head, 0, all, 0, 10);
                    in.readFully(all, 10, length - 10);
                    LLRPMessage m = LLRPMessageFactory.createLLRPMessage(all);
                    received.add(m.getName());
                    if (m instanceof KEEPALIVE_ACK)
                        continue;
                    // Any START_ROSPEC marks the client started, whatever ROSpec ID it names and
                    // whether that ROSpec was added or enabled. A real LLRP reader answers an
                    // unknown ROSpec ID with an error status.
                    if (m instanceof START_ROSPEC)
                        started = true;
                    if (m instanceof STOP_ROSPEC || m instanceof DELETE_ROSPEC)
                        started = false;
                    send(answer(m));
                    if (m instanceof CLOSE_CONNECTION)
                        break;
                }
            } catch (Exception e) {
                // the client went away or sent something that is not LLRP
            }
            close();
        }
    }

    /** The response message the request names, with M_Success and the request's message ID. */
    static LLRPMessage answer(LLRPMessage request) throws Exception {
        LLRPMessage response;
        if (request instanceof CUSTOM_MESSAGE && DORDAVO_ENABLE_EXTENSIONS.MESSAGE_SUBTYPE.equals(((CUSTOM_MESSAGE) request).getMessageSubtype())) {
            // The extensions reply carries its LLRPStatus as the custom message's data.
            CUSTOM_MESSAGE reply = new CUSTOM_MESSAGE();
            reply.setVendorIdentifier(DORDAVO_ENABLE_EXTENSIONS_RESPONSE.VENDOR_IDENTIFIER);
            reply.setMessageSubtype(DORDAVO_ENABLE_EXTENSIONS_RESPONSE.MESSAGE_SUBTYPE);
            reply.setData(new BytesToEnd_HEX(status(StatusCode.M_Success).encodeBinary()));
            reply.setMessageID(request.getMessageID());
            return reply;
        }
        try {
            response = (LLRPMessage) Class.forName(LLRPMessage.class.getPackage().getName().replace(".types", ".generated.messages.")
                    + request.getResponseType()).newInstance();
            // Every known request gets M_Success without its parameters being checked, where a
            // real reader returns an error status for invalid ones.
            response.getClass().getMethod("setLLRPStatus", LLRPStatus.class).invoke(response, status(StatusCode.M_Success));
        } catch (Exception e) {
            ERROR_MESSAGE error = new ERROR_MESSAGE();
            error.setLLRPStatus(status(StatusCode.M_UnsupportedMessage));
            response = error;
        }
        if (response instanceof GET_READER_CAPABILITIES_RESPONSE) {
            ((GET_READER_CAPABILITIES_RESPONSE) response).setGeneralDeviceCapabilities(device());
            ((GET_READER_CAPABILITIES_RESPONSE) response).setRegulatoryCapabilities(regulatory());
        }
        if (response instanceof GET_READER_CONFIG_RESPONSE) {
            for (int i = 1; i <= ANTENNAS; i++) {
                AntennaProperties antenna = new AntennaProperties();
                antenna.setAntennaConnected(new Bit(1));
                antenna.setAntennaID(new UnsignedShort(i));
                antenna.setAntennaGain(new SignedShort(0));
                ((GET_READER_CONFIG_RESPONSE) response).addToAntennaPropertiesList(antenna);
            }
        }
        response.setMessageID(request.getMessageID());
        return response;
    }

    static final int ANTENNAS = 4;

    /** A Dordavo xArray (manufacturer 25882) with 4 antennas, 2 GPIs and 2 GPOs. */
    static GeneralDeviceCapabilities device() {
        GeneralDeviceCapabilities device = new GeneralDeviceCapabilities();
        device.setMaxNumberOfAntennaSupported(new UnsignedShort(ANTENNAS));
        device.setCanSetAntennaProperties(new Bit(0));
        device.setHasUTCClockCapability(new Bit(1));
        device.setDeviceManufacturerName(new UnsignedInteger(25882));
        device.setModelName(new UnsignedInteger(ReaderModel.XArray.ordinal()));
        device.setReaderFirmwareVersion(new UTF8String_UTF_8("stand-in"));
        ReceiveSensitivityTableEntry rx = new ReceiveSensitivityTableEntry();
        rx.setIndex(new UnsignedShort(1));
        rx.setReceiveSensitivityValue(new SignedShort(0));
        device.addToReceiveSensitivityTableEntryList(rx);
        GPIOCapabilities gpio = new GPIOCapabilities();
        gpio.setNumGPIs(new UnsignedShort(2));
        gpio.setNumGPOs(new UnsignedShort(2));
        device.setGPIOCapabilities(gpio);
        for (int i = 1; i <= ANTENNAS; i++) {
            PerAntennaAirProtocol protocol = new PerAntennaAirProtocol();
            protocol.setAntennaID(new UnsignedShort(i));
            AirProtocolsArray gen2 = new AirProtocolsArray();
            gen2.add(new UnsignedByte(AirProtocolsArray.EPCGlobalClass1Gen2));
            protocol.setProtocolID(gen2);
            device.addToPerAntennaAirProtocolList(protocol);
        }
        return device;
    }

    /** FCC part 15, transmit power 10 and 30 dBm, hopping over 902.75 and 903.25 MHz. */
    static RegulatoryCapabilities regulatory() {
        UHFBandCapabilities band = new UHFBandCapabilities();
        for (int i = 1; i <= 2; i++) {
            TransmitPowerLevelTableEntry tx = new TransmitPowerLevelTableEntry();
            tx.setIndex(new UnsignedShort(i));
            tx.setTransmitPowerValue(new SignedShort(i == 1 ? 1000 : 3000));
            band.addToTransmitPowerLevelTableEntryList(tx);
        }
        FrequencyHopTable hops = new FrequencyHopTable();
        hops.setHopTableID(new UnsignedByte(1));
        UnsignedIntegerArray frequencies = new UnsignedIntegerArray();
        frequencies.add(new UnsignedInteger(902750));
        frequencies.add(new UnsignedInteger(903250));
        hops.setFrequency(frequencies);
        FrequencyInformation info = new FrequencyInformation();
        info.setHopping(new Bit(1));
        info.addToFrequencyHopTableList(hops);
        band.setFrequencyInformation(info);
        C1G2UHFRFModeTableEntry mode = new C1G2UHFRFModeTableEntry();
        mode.setModeIdentifier(new UnsignedInteger(0));
        mode.setDRValue(new C1G2DRValue(C1G2DRValue.DRV_64_3));
        mode.setEPCHAGTCConformance(new Bit(0));
        mode.setMValue(new C1G2MValue(C1G2MValue.MV_FM0));
        mode.setForwardLinkModulation(new C1G2ForwardLinkModulation(C1G2ForwardLinkModulation.PR_ASK));
        mode.setSpectralMaskIndicator(new C1G2SpectralMaskIndicator(C1G2SpectralMaskIndicator.MI));
        mode.setBDRValue(new UnsignedInteger(640000));
        mode.setPIEValue(new UnsignedInteger(1500));
        mode.setMinTariValue(new UnsignedInteger(6250));
        mode.setMaxTariValue(new UnsignedInteger(6250));
        mode.setStepTariValue(new UnsignedInteger(0));
        C1G2UHFRFModeTable modes = new C1G2UHFRFModeTable();
        modes.addToC1G2UHFRFModeTableEntryList(mode);
        band.addToAirProtocolUHFRFModeTableList(modes);
        RegulatoryCapabilities regulatory = new RegulatoryCapabilities();
        regulatory.setCountryCode(new UnsignedShort(840));
        regulatory.setCommunicationsStandard(new CommunicationsStandard(1));
        regulatory.setUHFBandCapabilities(band);
        return regulatory;
    }

    static LLRPStatus status(int code) {
        LLRPStatus status = new LLRPStatus();
        status.setStatusCode(new StatusCode(code));
        status.setErrorDescription(new org.llrp.ltk.types.UTF8String_UTF_8(""));
        return status;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        LlrpStubReader reader = new LlrpStubReader(port);
        List<String[]> tags = new ArrayList<>();
        for (int i = 1; i < args.length; i++)
            tags.add(args[i].split(":"));
        System.out.println("LLRP stand-in reader on 127.0.0.1:" + reader.getPort());
        while (true) {
            Thread.sleep(1000);
            for (String[] t : tags)
                reader.reportTag(t[0], Integer.parseInt(t[1]), Integer.parseInt(t[2]));
        }
    }
}
