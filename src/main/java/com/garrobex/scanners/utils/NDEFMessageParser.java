package com.garrobex.scanners.utils;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import com.garrobex.scanners.ScannerHandler;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;

public class NDEFMessageParser {

    /**
     * Returns the decoded text of the first record only, or null when the bytes are not a valid
     * NDEF message or hold no records.
     */
    public static String parseNDEFMessage(byte[] data) {

        String NDEFRecord = null;
        try {
            NdefMessage message = new NdefMessage(data);
            NdefRecord[] record = message.getRecords();
            if (record != null && record.length > 0) {
                if (record.length > 0) {
                    NdefRecord record1 = record[0];
                    ScannerHandler.gLogger.putt("NDEFMessageParser ID %s\n", new String(record1.getId()));
                    ScannerHandler.gLogger.putt("NDEFMessageParser Payload %s\n", new String(record1.getPayload()));
                    ScannerHandler.gLogger.putt("NDEFMessageParser Tnf %s\n", String.valueOf(record1.getTnf()));
                    ScannerHandler.gLogger.putt("NDEFMessageParser Type %s\n", new String(record1.getType()));
                    // Only record[0] is decoded; any later records are ignored.
                    NDEFRecord = getRecordData(record1);
                    ScannerHandler.gLogger.putt("NDEFMessageParser data %s\n", NDEFRecord);
                }
            } else {
                ScannerHandler.gLogger.putt("NDEFMessageParser records not detected\n");
            }
        } catch (FormatException e) {
            ScannerHandler.gLogger.putt("NDEFMessageParser unable to parse NDEF message: %s\n", e.toString());
            ScannerHandler.gLogger.putt("NDEFMessageParser No NDEF messages\n");
            e.printStackTrace();
        }
        return NDEFRecord;
    }


    /**
     * Maps a record to display text by its TNF; most branches add a trailing newline, while
     * external and MIME payloads are returned without one.
     */
    private static String getRecordData(NdefRecord record) {
        if (record == null) {
            return null;
        }

        String data = "";
        // The TNF specifies the data format contained in the record
        if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN) {
            // The record field (type field) specifies what type of data comes after the id field
            if (Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
                // Actually it is a byte array of string at play load part!
                data = getText(record.getPayload()) + "\n";
            } else if (Arrays.equals(record.getType(), NdefRecord.RTD_URI)) {
                // Actually it is a byte array of URI at play load part!
                data = getURI(record.getPayload()) + "\n";
            } else {
                // The type name is taken only for the log line below.
                String type = new String(record.getType());
                // probably common data in unencoded human readable UTF8  format
                // might actually be something else
                data = new String(record.getPayload()) + "\n";
                ScannerHandler.gLogger.putt("NDEFMessageParser Found KNOWN DATA: %s, length: %d\n", type, record.getPayload().length);
            }
        } else if (record.getTnf() == NdefRecord.TNF_ABSOLUTE_URI) {
            // The whole payload is decoded as UTF-8, with no prefix byte.
            data = getAbsoluteURI(record.getPayload()) + "\n";
        } else if (record.getTnf() == NdefRecord.TNF_EMPTY) {
            data += "NDEF RECORD : RECORD IS EMPTY\n";
        } else if (record.getTnf() == NdefRecord.TNF_EXTERNAL_TYPE) {
            try {
                // ISO-8859-1 maps each byte to one char, so any payload decodes without loss of
                // length.
                data += new String(record.getPayload(), "ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                ScannerHandler.gLogger.putt("NDEFMessageParser getRecordData UnsupportedEncodingException %s\n", e.toString());
            }
        } else if (record.getTnf() == NdefRecord.TNF_MIME_MEDIA) {
            try {
                data += new String(record.getPayload(), "ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                ScannerHandler.gLogger.putt("NDEFMessageParser getRecordData UnsupportedEncodingException %s\n", e.toString());
            }
        } else if (record.getTnf() == NdefRecord.TNF_UNCHANGED) {
            data += "NDEF RECORD : UNCHANGED TYPE\n";
        } else if (record.getTnf() == NdefRecord.TNF_UNKNOWN) {
            data += "NDEF RECORD : UNKNOWN TYPE\n";
        } else {
            data += "NDEF RECORD : UNKNOWN TNF DATA\n";
        }
        return data;
    }


    /**
     * Returns null for a null payload, and also when decoding throws, for example an empty payload
     * or a language-code length past the end.
     */
    private static String getText(byte[] payload) {
        if (payload == null) {
            return null;
        }
        String data = null;
        try {
            /*
             * payload[0] contains the "Status Byte Encodings" field, per the
             * NFC Forum "Text Record Type Definition" section 3.2.1.
             *
             * bit7 is the Text Encoding Field.
             *
             * if (Bit_7 == 0): The text is encoded in UTF-8 if (Bit_7 == 1): The
             * text is encoded in UTF16
             *
             * Bit_6 is reserved for future use and must be set to zero.
             *
             * Bits 5 to 0 are the length of the IANA language code.
             */
            String textEncoding = ((payload[0] & 0x80) == 0) ? "UTF-8" : "UTF-16";

            // Get the Language Code
            int languageCodeLength = payload[0] & 0x3F;

            // Starting at position 1 directly following payload[languageCodeLength - 1]
            // and up to payload[1 + languageCodeLength - 1] gives us languageCode byte[].

            // Hence payload.length - 1 - languageCodeLength gives us size for text byte [].
            data = new String(payload, languageCodeLength + 1, payload.length - languageCodeLength - 1, textEncoding);
        } catch (Exception e) {
            // A failed decode is only printed, so the caller gets null.
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Assumes at least one payload byte; an empty payload throws ArrayIndexOutOfBoundsException. A
     * code missing from the prefix table gives null, which concatenates as the text "null".
     */
    private static String getURI(byte[] payload) {
        // regardless of the prefix (if any), we return it as a string
        String prefix = convertUriPrefix(payload[0]);
        return prefix + new String(payload, 1, payload.length - 1, Charset.forName("UTF-8"));
    }

    private static String getAbsoluteURI(byte[] payload) {
        // an absolute URI payload has no prefix byte, so we return it as a string
        return new String(payload, Charset.forName("UTF-8"));
    }


    /**
     * Maps URI identifier codes 0x00 to 0x23 to their prefixes; any other code returns null.
     */
    private static String convertUriPrefix(byte b) {
        if (b == 0x00)
            return "";
        if (b == 0x01)
            return "http://www.";
        if (b == 0x02)
            return "https://www.";
        if (b == 0x03)
            return "http://";
        if (b == 0x04)
            return "https://";
        if (b == 0x05)
            return "tel:";
        if (b == 0x06)
            return "mailto:";
        if (b == 0x07)
            return "ftp://anonymous:anonymous@";
        if (b == 0x08)
            return "ftp://ftp.";
        if (b == 0x09)
            return "ftps://";
        if (b == 0x0A)
            return "sftp://";
        if (b == 0x0B)
            return "smb://";
        if (b == 0x0C)
            return "nfs://";
        if (b == 0x0D)
            return "ftp://";
        if (b == 0x0E)
            return "dav://";
        if (b == 0x0F)
            return "news:";
        if (b == 0x10)
            return "telnet://";
        if (b == 0x11)
            return "imap:";
        if (b == 0x12)
            return "rtsp://";
        if (b == 0x13)
            return "urn:";
        if (b == 0x14)
            return "pop:";
        if (b == 0x15)
            return "sip:";
        if (b == 0x16)
            return "sips:";
        if (b == 0x17)
            return "tftp:";
        if (b == 0x18)
            return "btspp://";
        if (b == 0x19)
            return "btl2cap://";
        if (b == 0x1A)
            return "btgoep://";
        if (b == 0x1B)
            return "tcpobex://";
        if (b == 0x1C)
            return "irdaobex://";
        if (b == 0x1D)
            return "file://";
        if (b == 0x1E)
            return "urn:epc:id:";
        if (b == 0x1F)
            return "urn:epc:tag:";
        if (b == 0x20)
            return "urn:epc:pat:";
        if (b == 0x21)
            return "urn:epc:raw:";
        if (b == 0x22)
            return "urn:epc:";
        if (b == 0x23)
            return "urn:nfc:";
        return null;
    }

}
