/*
 * Stand-in for the cloud-in-hand (CIH) service that the app (com.garrobex.cih.CihEngine) and the
 * SDM (com.garrobex.serialdevicemanager.cih) call on https://<CIH_DOMAIN>/upload_scanlist.php.
 * It serves HTTPS on 127.0.0.1 with a self-signed key made at first start (JDK keytool), checks one
 * login/password, works on the files in its own folder and answers in the XML-RPC forms the app's
 * parsers read:
 *   files/                     rosters offered by iscanlist.getFilesList / iscanlist.getFile
 *   acks.txt                   files acknowledged by iscanlist.getFileAck
 *   sessions.txt               session and roster of each uploaded session (iscanlist.getAttendeeSessions)
 *   uploads/<method>/...       bodies of the Isl-Methodname uploads, each with a .headers file
 *   persist/<class>.txt        records sent by iscanlist.persistData
 *   partners/<source>.json     the answer of iscanlist.getPartnerScanners for that partner
 * Start: java com.garrobex.cloudstub.CihStubServer <port> <folder> <login> <password>
 */
package com.garrobex.cloudstub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;

public class CihStubServer implements HttpHandler {

    public static final String PATH = "/upload_scanlist.php";
    public static final String ERROR_INVALID_LOGIN = "Error: Invalid username or password";
    private static final char[] KEYSTORE_PASSWORD = "cihstub".toCharArray();

    private final File root;
    private final String login;
    private final String password;
    private HttpsServer server;

    public CihStubServer(File root, String login, String password) {
        this.root = root;
        this.login = login;
        this.password = password;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("usage: CihStubServer <port> <folder> <login> <password>");
            System.exit(2);
        }
        CihStubServer stub = new CihStubServer(new File(args[1]), args[2], args[3]);
        int port = stub.start(Integer.parseInt(args[0]));
        System.out.println("CIH stand-in on https://127.0.0.1:" + port + PATH + " (folder " + args[1] + ")");
    }

    /** Starts on 127.0.0.1:port (0 picks a free port) and returns the port. */
    public int start(int port) throws Exception {
        new File(root, "files").mkdirs();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(loadKeyStore(root), KEYSTORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext(PATH, this);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Host and port for the app's "cih_domain" setting. */
    public String getDomain() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** Makes HTTPS connections of this JVM trust the stand-in's key (and only it). */
    public static void installClientTrust(File root) throws Exception {
        HttpsURLConnection.setDefaultSSLSocketFactory(clientSocketFactory(root));
    }

    public static SSLSocketFactory clientSocketFactory(File root) throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(loadKeyStore(root));
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        return context.getSocketFactory();
    }

    // The key is made once per folder with the JDK's keytool, for localhost and 127.0.0.1.
    private static synchronized KeyStore loadKeyStore(File root) throws Exception {
        File file = new File(root, "stub-keystore.p12");
        if (!file.exists()) {
            root.mkdirs();
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "cihstub", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                    "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", file.getPath(), "-storepass", new String(KEYSTORE_PASSWORD))
                    .redirectErrorStream(true).start();
            byte[] output = process.getInputStream().readAllBytes();
            if (process.waitFor() != 0)
                throw new IOException("keytool failed: " + new String(output));
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        return keyStore;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String method = exchange.getRequestHeaders().getFirst("Isl-Methodname");
            if (method != null) {
                handleUpload(exchange, method, body);
            } else {
                handleXmlRpc(exchange, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            replyXml(exchange, stringParams("Error: " + e));
        } finally {
            exchange.close();
        }
    }

    // ---------------------------------------------------------------- XML-RPC calls

    private void handleXmlRpc(HttpExchange exchange, byte[] body) throws Exception {
        Element call = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(body)).getDocumentElement();
        String method = call.getElementsByTagName("methodName").item(0).getTextContent().trim();
        List<Object> params = new ArrayList<>();
        for (Element param : children((Element) call.getElementsByTagName("params").item(0), "param")) {
            params.add(value(children(param, "value").get(0)));
        }
        System.out.println("CIH stand-in: " + method + " " + params);

        if (method.equals("iscanlist.getPartnerScanners")) {
            File json = new File(new File(root, "partners"), new File((String) params.get(1)).getName() + ".json");
            if (!json.exists()) {
                replyXml(exchange, stringParams("Error: Unknown partner " + params.get(1)));
            } else {
                replyXml(exchange, stringArray(Arrays.asList("OK", read(json))));
            }
            return;
        }
        if (!isLogin(decode((String) params.get(1)), decode((String) params.get(2)))) {
            replyXml(exchange, stringParams(ERROR_INVALID_LOGIN));
            return;
        }
        switch (method) {
            case "iscanlist.getFilesList":
                replyXml(exchange, filesList());
                break;
            case "iscanlist.getFile": {
                File file = new File(new File(root, "files"), new File(decode((String) params.get(3))).getName());
                if (!file.isFile()) {
                    replyXml(exchange, stringParams("Error: No such file " + file.getName()));
                } else {
                    // The whole file is sent whatever the changes flag asks.
                    reply(exchange, "application/octet-stream", Files.readAllBytes(file.toPath()));
                }
                break;
            }
            case "iscanlist.getFileAck":
                append(new File(root, "acks.txt"), decode((String) params.get(1)) + "\t"
                        + decode((String) params.get(3)) + "\t" + params.get(4) + "\n");
                replyXml(exchange, stringParams("OK"));
                break;
            case "iscanlist.getAttendeeSessions": {
                List<String> pairs = new ArrayList<>();
                for (Map.Entry<String, String> session : readSessions().entrySet()) {
                    pairs.add(session.getKey());
                    pairs.add(session.getValue());
                }
                replyXml(exchange, stringArray(pairs));
                break;
            }
            case "iscanlist.persistData": {
                StringBuilder record = new StringBuilder(decode((String) params.get(4)));
                for (Object item : (List<?>) params.get(5)) {
                    Map<?, ?> struct = (Map<?, ?>) item;
                    record.append("\t").append(decode((String) struct.get("header")))
                            .append("=").append(decode((String) struct.get("value")));
                }
                File folder = new File(root, "persist");
                folder.mkdirs();
                append(new File(folder, new File(decode((String) params.get(3))).getName() + ".txt"), record + "\n");
                replyXml(exchange, stringArray(Arrays.asList("Success")));
                break;
            }
            default:
                replyXml(exchange, stringParams("Error: Unknown method " + method));
        }
    }

    private String filesList() throws Exception {
        File[] files = new File(root, "files").listFiles(File::isFile);
        if (files == null || files.length == 0)
            return stringParams("No files.");
        Arrays.sort(files);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder xml = new StringBuilder("<params><param><value><array><data>");
        // The app's parser reads the members in this order.
        for (File file : files) {
            xml.append("<value><struct>")
                    .append(member("fileName", "string", escape(file.getName())))
                    .append(member("fileSize", "int", String.valueOf(file.length())))
                    .append(member("md5", "string", md5(file)))
                    .append(member("changes", "int", "0"))
                    .append(member("modificationDate", "string", sdf.format(new Date(file.lastModified()))))
                    .append(member("active", "int", "1"))
                    .append("</struct></value>\n");
        }
        return xml.append("</data></array></value></param></params>").toString();
    }

    // ---------------------------------------------------------------- uploads

    private void handleUpload(HttpExchange exchange, String method, byte[] body) throws Exception {
        Headers headers = exchange.getRequestHeaders();
        System.out.println("CIH stand-in: upload " + method + " " + body.length + " bytes");
        if (!isLogin(decode(headers.getFirst("Isl-Login")), decode(headers.getFirst("Isl-Password")))) {
            replyXml(exchange, stringParams(ERROR_INVALID_LOGIN));
            return;
        }
        String size = headers.getFirst("Isl-Filesize");
        if (size == null || Long.parseLong(size) != body.length) {
            replyXml(exchange, stringParams("Error: Isl-Filesize " + size + " but " + body.length + " bytes received"));
            return;
        }
        File folder = new File(new File(root, "uploads"), method);
        String name;
        if (method.equals("iscanlist.uploadLog")) {
            name = "log_" + System.currentTimeMillis() + ".zip";
        } else {
            name = new File(decode(headers.getFirst("Isl-Filename"))).getName();
            String session = headers.getFirst("Cih-Attendee-Session-Name");
            if (method.equals("iscanlist.uploadDatabase") && session != null && !session.isEmpty()) {
                folder = new File(folder, new File(session).getName());
                Map<String, String> sessions = readSessions();
                sessions.put(session, name);
                StringBuilder text = new StringBuilder();
                for (Map.Entry<String, String> entry : sessions.entrySet())
                    text.append(entry.getKey()).append("\t").append(entry.getValue()).append("\n");
                Files.write(new File(root, "sessions.txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        folder.mkdirs();
        File file = new File(folder, name);
        Files.write(file.toPath(), body);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if (header.getKey().startsWith("Isl-") || header.getKey().startsWith("Cih-") || header.getKey().equals("Content-type"))
                text.append(header.getKey()).append(": ").append(header.getValue().get(0)).append("\n");
        }
        Files.write(new File(folder, name + ".headers").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));

        if (method.equals("iscanlist.uploadGridDatabase")) {
            // The grid request reads the status from item 1.
            replyXml(exchange, stringArray(Arrays.asList(name, "Success")));
        } else {
            // The other uploads read param 1 when there are two params.
            replyXml(exchange, stringParams(name, "OK"));
        }
    }

    // ---------------------------------------------------------------- helpers

    private boolean isLogin(String strLogin, String strPassword) {
        return login.equals(strLogin) && password.equals(strPassword);
    }

    private Map<String, String> readSessions() throws IOException {
        Map<String, String> sessions = new LinkedHashMap<>();
        File file = new File(root, "sessions.txt");
        if (file.exists()) {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String[] parts = line.split("\t", 2);
                if (parts.length == 2)
                    sessions.put(parts[0], parts[1]);
            }
        }
        return sessions;
    }

    private static String decode(String b64) {
        if (b64 == null)
            return null;
        return new String(Base64.getMimeDecoder().decode(b64), StandardCharsets.UTF_8);
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void append(File file, String text) throws IOException {
        try (FileWriter writer = new FileWriter(file, StandardCharsets.UTF_8, true)) {
            writer.write(text);
        }
    }

    private static String md5(File file) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest)
            hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> list = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && ((Element) node).getTagName().equals(tag))
                list.add((Element) node);
        }
        return list;
    }

    // An XML-RPC <value>: string or int text, an array as a list, a struct as a map.
    private static Object value(Element value) {
        for (Node node = value.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (!(node instanceof Element))
                continue;
            Element typed = (Element) node;
            if (typed.getTagName().equals("array")) {
                List<Object> items = new ArrayList<>();
                for (Element item : children(children(typed, "data").get(0), "value"))
                    items.add(value(item));
                return items;
            }
            if (typed.getTagName().equals("struct")) {
                Map<String, Object> members = new LinkedHashMap<>();
                for (Element member : children(typed, "member"))
                    members.put(children(member, "name").get(0).getTextContent(), value(children(member, "value").get(0)));
                return members;
            }
            return typed.getTextContent();
        }
        return value.getTextContent();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String member(String name, String type, String text) {
        return "<member><name>" + name + "</name><value><" + type + ">" + text + "</" + type + "></value></member>";
    }

    // Values are written as <value><string> with nothing between, as the app's parsers search for.
    private static String stringParams(String... values) {
        StringBuilder xml = new StringBuilder("<params>\n");
        for (String text : values)
            xml.append("<param><value><string>").append(escape(text)).append("</string></value></param>\n");
        return xml.append("</params>").toString();
    }

    // No text may stand between <value><array><data> and the first item: the app's parser would
    // take it as an item.
    private static String stringArray(List<String> values) {
        StringBuilder xml = new StringBuilder("<params><param><value><array><data>");
        for (String text : values)
            xml.append("<value><string>").append(escape(text)).append("</string></value>\n");
        return xml.append("</data></array></value></param></params>").toString();
    }

    private static void replyXml(HttpExchange exchange, String params) throws IOException {
        String xml = "<?xml version=\"1.0\"?>\n<methodResponse>\n" + params + "\n</methodResponse>\n";
        reply(exchange, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
