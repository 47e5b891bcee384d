package com.garrobex.cih;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.garrobex.mobileattendance.Constants;
import com.garrobex.mobileattendance.CustomBodyMultipartRequest;
import com.garrobex.mobileattendance.CustomBodyStringRequest;
import com.garrobex.mobileattendance.ISLFile;
import com.garrobex.mobileattendance.MainActivity;
import com.garrobex.mobileattendance.RosterEngine;
import com.garrobex.mobileattendance.XMLFileListParser;
import com.garrobex.mobileattendance.XMLRPCParser;
import com.garrobex.mobileattendance.XMLSessionWithRosterParser;
import com.garrobex.mobileattendance.timetrack.Attendee;
import com.garrobex.utils.Base64Coder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Sends the app's CIH calls through one Volley queue and reports each result to the listener with
 * the command code of Constants.CIH_CMD_*. Keeps the files list of the roster download chain and
 * the cloud sessions list.
 * Implemented as singleton.
 */
public class CihEngine {

    static CihEngine instance = null;

    static public final CihEngine getInstance() {
        if (instance == null)
            instance = new CihEngine();
        return instance;
    }

    private RequestQueue m_RequestQueue = null;
    private List<ISLFile> m_IslFiles = new ArrayList<ISLFile>();
    private List<HashMap<String, String>> m_SessionsList = new ArrayList<HashMap<String, String>>();

    // Every call is a POST to one URL, so the queue keeps no cache.
    public void prepareRequestQueue(Context context) {
        // This must run before any doCih call, since m_RequestQueue is null until then.
        m_RequestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        m_RequestQueue.start();
    }

    // XML-RPC call with string and int params
    private static String getXmlRpcBody(String strMethod, Object... params) {
        StringBuilder strXml = new StringBuilder("<?xml version=\"1.0\"?>\n");
        strXml.append("<methodCall>\n");
        strXml.append("<methodName>").append(strMethod).append("</methodName>\n");
        strXml.append("<params>\n");
        for (Object param : params) {
            // An Integer becomes <int> and anything else becomes <string> via toString, so ("m",
            // "1.0", 5) sends a string 1.0 and an int 5.
            String strType = (param instanceof Integer) ? "int" : "string";
            strXml.append("<param><value><").append(strType).append(">").append(param)
                    .append("</").append(strType).append("></value></param>\n");
        }
        strXml.append("</params>\n");
        strXml.append("</methodCall>\n");
        return strXml.toString();
    }

    // Status of a one-value reply: the first param, or the first item of an array
    private static String getReplyStatus(String strMessage) {
        XMLRPCParser xmlParser = XMLRPCParser.parse(strMessage);
        // No params gives an empty status, which the ack counts as failure.
        if (xmlParser.getParamsNum() == 0)
            return "";
        // For an array reply the status is its first element.
        if (xmlParser.getParamType(0).equalsIgnoreCase(XMLRPCParser.TAG_ARRAY))
            return xmlParser.getParamArrayValue(0, 0);
        return (String) xmlParser.getParamValue(0);
    }

    private void sendXmlRpc(final int iCmd, String strXml, final CihResponseListener listener,
                            Response.Listener<String> responseListener) {
        MainActivity.gLogger.putt("send XML request to CIH, command %d\n", iCmd);
        // Every call posts to the same XML-RPC URL, and the method name in the body picks the
        // call.
        m_RequestQueue.add(new CustomBodyStringRequest(Constants.getCIH_XML_RPC(), strXml, responseListener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MainActivity.gLogger.putt("error from CIH: %s\n", error.getLocalizedMessage());
                        // Network errors reach the listener only through onErrorResponse, with the
                        // same command code.
                        listener.onErrorResponse(iCmd, error.getLocalizedMessage());
                    }
                }));
    }

    /**
     * Files list (2): fileName, fileSize, md5, changes, modificationDate and active of each roster
     * file on CIH. "No files." is an empty list; "Error: ..." a failure.
     */
    public void doCihGetFilesList(final CihResponseListener listener, String strLogin, String strPassword, String strVersion) {
        String strXml = getXmlRpcBody("iscanlist.getFilesList", strVersion,
                Base64Coder.encodeString(strLogin), Base64Coder.encodeString(strPassword));
        sendXmlRpc(Constants.CIH_CMD_GET_FILES_LIST, strXml, listener, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MainActivity.gLogger.putt("XML response from CIH:\n%s\n", response);
                XMLFileListParser parser = new XMLFileListParser();
                // The previous list is replaced even when the reply is an error.
                m_IslFiles = parser.parse(new StringBuffer(response));
                String strCode = parser.getLastCodeString();
                // A null code means the parser found no status, which counts as success and is
                // reported as "OK".
                boolean bResult = strCode == null || !strCode.startsWith("Error");
                listener.onResponse(Constants.CIH_CMD_GET_FILES_LIST, bResult, strCode == null ? "OK" : strCode);
            }
        });
    }

    /**
     * Keeps only the listed files that are missing or changed on this device, and returns them.
     */
    public List<ISLFile> getIslFiles() {
        List<ISLFile> newFiles = new ArrayList<ISLFile>();
        for (ISLFile islFile : m_IslFiles) {
            if (RosterEngine.isFileNew(islFile))
                newFiles.add(islFile);
        }
        // The filtered list replaces m_IslFiles, so getFirstIslFile and removeIslFile then walk
        // only the new files.
        m_IslFiles = newFiles;
        return m_IslFiles;
    }

    public ISLFile getFirstIslFile() {
        return m_IslFiles.isEmpty() ? null : m_IslFiles.get(0);
    }

    // The current file is the first one; after removeIslFile the next file is first.
    public ISLFile getNextIslFile() {
        return getFirstIslFile();
    }

    public void removeIslFile() {
        // An empty list is left as is.
        if (!m_IslFiles.isEmpty())
            m_IslFiles.remove(0);
    }

    /**
     * Get file (3): the reply is the file itself, saved in Constants.ROSTER_PATH, or an XML-RPC
     * error.
     */
    public void doCihGetFile(final CihResponseListener listener, String strLogin, String strPassword, final ISLFile islFile) {
        final String strXml = getXmlRpcBody("iscanlist.getFile", "1.0",
                Base64Coder.encodeString(strLogin), Base64Coder.encodeString(strPassword),
                Base64Coder.encodeString(islFile.getFilename()), islFile.getChanges());
        MainActivity.gLogger.putt("send XML request to CIH, command %d\n", Constants.CIH_CMD_GET_FILE);
        Request<byte[]> request = new Request<byte[]>(Request.Method.POST, Constants.getCIH_XML_RPC(),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MainActivity.gLogger.putt("error from CIH: %s\n", error.getLocalizedMessage());
                        listener.onErrorResponse(Constants.CIH_CMD_GET_FILE, error.getLocalizedMessage());
                    }
                }) {
            @Override
            protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
                // The reply is kept as raw bytes because a file reply is not text.
                return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(byte[] data) {
                // Only a reply starting with "<?xml" is read as a status. Anything else, even if
                // shorter than 5 bytes or empty, is saved as the file.
                String strHead = new String(data, 0, Math.min(data.length, 5));
                if (strHead.equals("<?xml")) {
                    String strCihMessage = getReplyStatus(new String(data));
                    MainActivity.gLogger.putt("get file %s from CIH: %s\n", islFile.getFilename(), strCihMessage);
                    // An XML reply to this call always counts as failure, with the CIH message as
                    // the text.
                    listener.onResponse(Constants.CIH_CMD_GET_FILE, false, strCihMessage);
                    return;
                }
                try {
                    // The mkdirs result is not checked, so a missing folder shows up as the
                    // IOException below.
                    new File(Constants.ROSTER_PATH).mkdirs();
                    // An existing file of the same name is overwritten.
                    FileOutputStream out = new FileOutputStream(new File(Constants.ROSTER_PATH, islFile.getFilename()));
                    out.write(data);
                    out.close();
                } catch (IOException e) {
                    MainActivity.gLogger.putt("Unable to save file %s: %s\n", islFile.getFilename(), e.toString());
                    listener.onResponse(Constants.CIH_CMD_GET_FILE, false, e.toString());
                    return;
                }
                listener.onResponse(Constants.CIH_CMD_GET_FILE, true, "OK");
            }

            @Override
            public byte[] getBody() {
                // getBytes() uses the platform default charset.
                return strXml.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "text/xml";
            }
        };
        request.setShouldCache(false);
        m_RequestQueue.add(request);
    }

    /**
     * Ack (4): tells CIH the file was received; success is "OK".
     */
    public void doCihSendAck(final CihResponseListener listener, String strLogin, String strPassword, ISLFile islFile) {
        String strXml = getXmlRpcBody("iscanlist.getFileAck", "1.0",
                Base64Coder.encodeString(strLogin), Base64Coder.encodeString(strPassword),
                Base64Coder.encodeString(islFile.getFilename()), islFile.getMD5());
        sendXmlRpc(Constants.CIH_CMD_GET_FILE_ACK, strXml, listener, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MainActivity.gLogger.putt("XML response from CIH:\n%s\n", response);
                String strCihMessage = getReplyStatus(response);
                // Only "OK", in any case, counts as success.
                listener.onResponse(Constants.CIH_CMD_GET_FILE_ACK, strCihMessage.equalsIgnoreCase("OK"), strCihMessage);
            }
        });
    }

    /**
     * Sessions list (6): pairs of session name and roster, kept for getSessionsList.
     */
    public void doCihGetSessionsList(final CihResponseListener listener, String strLogin, String strPassword) {
        String strXml = getXmlRpcBody("iscanlist.getAttendeeSessions", "1.0",
                Base64Coder.encodeString(strLogin), Base64Coder.encodeString(strPassword));
        sendXmlRpc(Constants.CIH_CMD_GET_ATTENDEE_SESSIONS, strXml, listener, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MainActivity.gLogger.putt("XML response from CIH:\n%s\n", response);
                XMLSessionWithRosterParser parser = new XMLSessionWithRosterParser();
                // The sessions list is replaced on every reply, error or not.
                m_SessionsList = parser.parse(new StringBuffer(response));
                String strCode = parser.getLastCodeString();
                boolean bResult = !strCode.startsWith("Error");
                listener.onResponse(Constants.CIH_CMD_GET_ATTENDEE_SESSIONS, bResult, bResult ? "OK" : strCode);
            }
        });
    }

    public List<HashMap<String, String>> getSessionsList() {
        return m_SessionsList;
    }

    public void doCihUploadGrid(CihResponseListener listener, String strLogin, String strPassword, String strZipPath,
                                String strGridName, int iSequenceNumber, String strVersion) {
        CihUploadTicketGridDBRequest request = new CihUploadTicketGridDBRequest(strLogin, strPassword, strZipPath,
                strGridName, listener, iSequenceNumber);
        // Only the multipart request the request object built is queued.
        m_RequestQueue.add(request.m_MultipartRequest);
    }

    // Attendee DB upload (iscanlist.uploadDatabase), version "2.1" marks a custom database
    public void doCihUploadDB(CihResponseListener listener, String strLogin, String strPassword, String strDbPath,
                              String strDbName, int iSequenceNumber, String strVersion) {
        CihUploadSessionRequest request = new CihUploadSessionRequest(strLogin, strPassword, strDbPath, strDbName,
                "", listener, strVersion);
        // The sequence number travels as an HTTP header, not in the body.
        CustomBodyMultipartRequest.putHttpHeader(Constants.CIH_ISL_SEQUENCE_NUMBER, String.valueOf(iSequenceNumber));
        m_RequestQueue.add(request.m_MultipartRequest);
    }

    public void doCihUploadSession(CihResponseListener listener, String strLogin, String strPassword, String strDbPath,
                                   String strRoster, String strSessionName, String strVersion) {
        // This is the same request class as the DB upload, but with roster and session name and no
        // sequence number header.
        CihUploadSessionRequest request = new CihUploadSessionRequest(strLogin, strPassword, strDbPath, strRoster,
                strSessionName, listener, strVersion);
        m_RequestQueue.add(request.m_MultipartRequest);
    }

    /**
     * Log upload (8): a zip sent as iscanlist.uploadLog.
     */
    public void doCihUploadLog(CihResponseListener listener, String strLogin, String strPassword, String strZipPath) {
        CihUploadFileRequest request = new CihUploadFileRequest(strLogin, strPassword, strZipPath, listener) {
            @Override
            protected void setHttpHeaders() {
                CustomBodyMultipartRequest.putHttpHeader(Constants.CIH_CONTENT, Constants.CIH_CONTENT_TYPE);
                CustomBodyMultipartRequest.putHttpHeader(Constants.CIH_METHOD_NAME, Constants.CIH_METHOD_UPLOAD_LOG);
                CustomBodyMultipartRequest.putHttpHeader(Constants.CIH_ISL_LOGIN, Base64Coder.encodeString(m_strLogin));
                CustomBodyMultipartRequest.putHttpHeader(Constants.CIH_ISL_PASSWORD, Base64Coder.encodeString(m_strPassword));
                // The file size is the zip's length in bytes.
                CustomBodyMultipartRequest.putHttpHeader(Constants.CIH_ISL_FILESAIZE, String.valueOf(m_File.length()));
            }
        };
        // This is the command code reported back for this upload.
        request.m_iCmd = Constants.CIH_CMD_UPLOAD_LOG;
        m_RequestQueue.add(request.m_MultipartRequest);
    }

    /**
     * Persist data (14): one time-track attendee sent as iscanlist.persistData.
     */
    public void doCihUploadPersistentData(CihPersistentDataResponseListener listener, String strLogin, String strPassword,
                                          String strUniqueCol, Attendee attendee) {
        // The reply goes to the persistent-data listener, not to a CihResponseListener.
        CihUploadPersistentDataRequest request = new CihUploadPersistentDataRequest(strLogin, strPassword, strUniqueCol,
                attendee, listener);
        m_RequestQueue.add(request.m_StringRequest);
    }
}
