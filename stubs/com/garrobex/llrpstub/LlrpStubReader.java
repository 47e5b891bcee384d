// Stand-in for a network LLRP RFID reader (the device behind JavaLtk / DordavoReader).
// A small LLRP server on 127.0.0.1 (default port 5084, as LLRPConnector uses): it greets each
// client with a ConnectionAttemptEvent, answers every request with its response message carrying
// LLRPStatus M_Success (ERROR_MESSAGE for a message it does not know), answers KEEPALIVE_ACK with
// nothing, closes on CLOSE_CONNECTION, and sends the tags handed to reportTag() as RO_ACCESS_REPORTs
// (EPC, antenna ID, peak RSSI) to every client whose ROSpec was started.
// Try: java -cp <classpath> com.garrobex.llrpstub.LlrpStubReader [port] [EPC:antenna:rssi ...]
// (the tags given on the command line are reported once a second while a ROSpec runs).
package com.garrobex.llrpstub;

import org.weldalia.ltk.generated.LLRPMessageFactory;
import org.weldalia.ltk.generated.enumerations.ConnectionAttemptStatusType;
import org.weldalia.ltk.generated.enumerations.StatusCode;
import org.weldalia.ltk.generated.messages.CLOSE_CONNECTION;
import org.weldalia.ltk.generated.messages.ERROR_MESSAGE;
import org.weldalia.ltk.generated.messages.KEEPALIVE_ACK;
import org.weldalia.ltk.generated.messages.READER_EVENT_NOTIFICATION;
import org.weldalia.ltk.generated.messages.RO_ACCESS_REPORT;
import org.weldalia.ltk.generated.messages.START_ROSPEC;
import org.weldalia.ltk.generated.messages.STOP_ROSPEC;
import org.weldalia.ltk.generated.messages.DELETE_ROSPEC;
import org.weldalia.ltk.generated.parameters.AntennaID;
import org.weldalia.ltk.generated.parameters.ConnectionAttemptEvent;
import org.weldalia.ltk.generated.parameters.EPCData;
import org.weldalia.ltk.generated.parameters.EPC_96;
import org.weldalia.ltk.generated.parameters.LLRPStatus;
import org.weldalia.ltk.generated.parameters.PeakRSSI;
import org.weldalia.ltk.generated.parameters.ReaderEventNotificationData;
import org.weldalia.ltk.generated.parameters.TagReportData;
import org.weldalia.ltk.generated.parameters.UTCTimestamp;
import org.weldalia.ltk.types.BitArray_HEX;
import org.weldalia.ltk.types.Integer96_HEX;
import org.weldalia.ltk.types.LLRPMessage;
import org.weldalia.ltk.types.SignedByte;
import org.weldalia.ltk.types.UnsignedLong_DATETIME;
import org.weldalia.ltk.types.UnsignedShort;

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
    static LLRPMessage answer(LLRPMessage request) {
        LLRPMessage response;
        try {
            response = (LLRPMessage) Class.forName(LLRPMessage.class.getPackage().getName().replace(".types", ".generated.messages.")
                    + request.getResponseType()).newInstance();
            response.getClass().getMethod("setLLRPStatus", LLRPStatus.class).invoke(response, status(StatusCode.M_Success));
        } catch (Exception e) {
            ERROR_MESSAGE error = new ERROR_MESSAGE();
            error.setLLRPStatus(status(StatusCode.M_UnsupportedMessage));
            response = error;
        }
        response.setMessageID(request.getMessageID());
        return response;
    }

    static LLRPStatus status(int code) {
        LLRPStatus status = new LLRPStatus();
        status.setStatusCode(new StatusCode(code));
        status.setErrorDescription(new org.weldalia.ltk.types.UTF8String_UTF_8(""));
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
