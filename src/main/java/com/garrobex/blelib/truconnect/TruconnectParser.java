package com.garrobex.blelib.truconnect;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Collects one TruConnect remote-command response: a header "R" + 1-digit error code + 5-digit
 * payload length + CR LF, then the payload (which ends with CR LF).
 */
public class TruconnectParser {
    /**
     * The header is 'R', one error digit, five length digits, then CR LF: 1 + 1 + 5 + 2 = 9 bytes.
     */
    private static final int HEADER_LENGTH = 9;
    private final ByteArrayBuffer mBuffer = new ByteArrayBuffer(0);
    private int mErrorCode = -1;
    private String mPayload = null;

    public void reset() {
        mBuffer.clear();
        mErrorCode = -1;
        mPayload = null;
    }

    /** Adds received bytes; returns true once a whole response (or a malformed header) is in. */
    public boolean append(byte[] data) {
        // Bytes keep piling up until reset(), and a null array throws.
        mBuffer.append(data, 0, data.length);
        if (mBuffer.length() < HEADER_LENGTH) return false;
        String header = new String(mBuffer.buffer(), 0, HEADER_LENGTH);
        // A malformed header ends the response with error -1 so the caller stops waiting.
        if (header.charAt(0) != 'R' || !header.endsWith("\r\n")
                || !header.substring(1, 7).matches("[0-9]{6}")) {
            mErrorCode = -1;
            mPayload = null;
            return true;
        }
        // Only the length digits are parsed, so "R000012\r\n" gives error 0 and a payload length
        // of 12.
        int length = Integer.parseInt(header.substring(2, 7));
        if (mBuffer.length() < HEADER_LENGTH + length) return false;
        mErrorCode = header.charAt(1) - '0';
        // trim drops the payload's closing CR LF, and bytes past the length are ignored.
        mPayload = new String(mBuffer.buffer(), HEADER_LENGTH, length).trim();
        return true;
    }

    /** 0 on success, the module's error digit otherwise, -1 for a malformed header. */
    public int getErrorCode() {
        return mErrorCode;
    }

    public String getPayload() {
        return mPayload;
    }
}
