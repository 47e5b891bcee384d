/*
 * Builds an Android NdefRecord from raw bytes for one of six record kinds named by the nested
 * enum. The public factory switches on the kind and hands off to a private builder. On API 16 and
 * above most builders use NdefRecord's static factories; below that they fill in the record fields
 * by hand. Text records are always written in US English and UTF-8.
 */
package com.garrobex.scanners.utils;

import android.content.Context;
import android.nfc.NdefRecord;
import android.os.Build;

import com.garrobex.scanners.ScannerHandler;

import java.nio.charset.Charset;
import java.util.Locale;

public class NDEFRecordCreator {

    /**
     * mimeType is read only for MimeRecord and context only for External; for the text,
     * application and API 16+ URI cases, data becomes a String in the platform default charset.
     */
    public static NdefRecord createNDEFRecord(Context context, NDEFMRecordType type, byte[] data, String mimeType) throws Exception {
        ScannerHandler.gLogger.putt("NDEFRecordCreator createNDEFRecord record type = %s\n", type);
        NdefRecord record;
        switch (type) {
            case External:
                ScannerHandler.gLogger.putt("NDEFRecordCreator createNDEFRecord External\n");
                record = createExternalRecord(context, data);
                break;
            case ApplicationRecord:
                ScannerHandler.gLogger.putt("NDEFRecordCreator createNDEFRecord ApplicationRecord\n");
                record = createApplicationRecord(data);
                break;
            case MimeRecord:
                ScannerHandler.gLogger.putt("NDEFRecordCreator createNDEFRecord MimeRecord\n");
                record = createMimeRecord(data, mimeType);
                break;
            case TextRecord:
                ScannerHandler.gLogger.putt("NDEFRecordCreator createNDEFRecord TextRecord\n");
                record = createTextRecord(new String(data), Locale.US, true);
                break;
            case UriRecord:
                ScannerHandler.gLogger.putt("NDEFRecordCreator createNDEFRecord UriRecord\n");
                record = createURIRecord(data);
                break;
            case EmptyRecord:
                ScannerHandler.gLogger.putt("NDEFRecordCreator createNDEFRecord EmptyRecord\n");
                record = new NdefRecord(NdefRecord.TNF_EMPTY, null, null, null);
                break;
            default:
                ScannerHandler.gLogger.putt("NDEFRecordCreator createNDEFRecord default\n");
                throw new Exception("Creating NDEF Records fails : Not supported NDEF type");
        }

        return record;
    }

    /**
     * Create a text record
     *
     * @param text Text
     * @return Text record
     */
    private static NdefRecord createTextRecord(String text, Locale locale, boolean encodeInUtf8) {
        // Builds the Text payload that getText in NDEFMessageParser reads back: a status byte, the
        // language code bytes, then the text.
        final byte[] langBytes = locale.getLanguage().getBytes(
                Charset.forName("US-ASCII"));
        final Charset utfEncoding = encodeInUtf8 ? Charset.forName("UTF-8") : Charset
                .forName("UTF-16");
        final byte[] textBytes = text.getBytes(utfEncoding);
        final int utfBit = encodeInUtf8 ? 0 : (1 << 7);
        // Bit 7 holds the encoding flag and the low bits hold the language length; for Locale.US
        // in UTF-8 that is 0 + 2, so "Hi" becomes 02 'e' 'n' 'H' 'i'.
        final char status = (char) (utfBit + langBytes.length);
        final byte[] data = new byte[1 + langBytes.length + textBytes.length];

        data[0] = (byte) status;
        System.arraycopy(langBytes, 0, data, 1, langBytes.length);
        System.arraycopy(textBytes, 0, data, 1 + langBytes.length,
                textBytes.length);

        // The record gets an empty id array rather than null.
        final NdefRecord record = new NdefRecord(NdefRecord.TNF_WELL_KNOWN,
                NdefRecord.RTD_TEXT, new byte[0], data);
        return record;
    }


    private static NdefRecord createExternalRecord(Context context, byte[] data) {
        // Both paths use the package name as the domain and "externalType" as the type; the older
        // path writes "domain:externalType" in the platform default charset.
        return Build.VERSION.SDK_INT >= 16 ? NdefRecord.createExternal(context.getPackageName(), "externalType", data) :
                new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE, (context.getPackageName() + ":" + "externalType").getBytes(), new byte[0],
                        data);
    }

    private static NdefRecord createApplicationRecord(byte[] data) {
        // Below API 16 this returns null, so createNDEFRecord also returns null for
        // ApplicationRecord there.
        return Build.VERSION.SDK_INT >= 16 ? NdefRecord.createApplicationRecord(new String(data)) : null;
    }

    private static NdefRecord createURIRecord(byte[] uriData) {
        NdefRecord uriResult;
        if (Build.VERSION.SDK_INT >= 16) {
            uriResult = NdefRecord.createUri(new String(uriData));
        } else {
            byte[] payload = new byte[uriData.length + 1]; //add 1 for the URI Prefix
            payload[0] = 0x01; //prefixes http://www. to the URI
            System.arraycopy(uriData, 0, payload, 1, uriData.length); //appends URI to payload
            uriResult = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_URI, new byte[0], payload);
        }

        return uriResult;
    }

    /**
     * Selects which builder createNDEFRecord calls.
     */
    public enum NDEFMRecordType {
        External, ApplicationRecord, MimeRecord, TextRecord, UriRecord, EmptyRecord;
    }

    private static NdefRecord createMimeRecord(byte[] data, String mimeType) {
        // On the older path mimeType becomes the record type in the platform default charset, and
        // a null mimeType throws NullPointerException there.
        return Build.VERSION.SDK_INT >= 16 ? NdefRecord.createMime(mimeType, data) :
                new NdefRecord(NdefRecord.TNF_MIME_MEDIA, mimeType.getBytes(),
                        new byte[0], data);
    }
}
