package com.garrobex.scanners;

import com.garrobex.loggerlib.Logger;

import org.apache.http.util.ByteArrayBuffer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An idChamp RS4 NFC reader: its CK51x7 chip frames, fed to the scanner the name selects. */
@RunWith(RobolectricTestRunner.class)
public class RS4ReaderTest implements ScannerCallbacks {

    /**
     * Whole reader frames as space-separated hex, exactly as receive feeds them in.
     */
    static final String PRESENT = "7E 00 50 03 27 A0 7E";
    static final String ATR_MIFARE_1K = "7E 00 80 14 00 00 00 00 01 00 00 00 3B 8F 80 01 80 4F 0C A0 00 00 03 06 03 00 01 00 00 00 00 6A 8F 7B 7E";
    static final String UID = "7E 00 80 06 00 00 00 00 02 00 00 00 04 A1 B2 C3 90 00 59 CF 7E";
    static final String FAILED = "7E 00 80 02 00 00 00 00 02 00 00 00 63 00 8D 62 7E";
    static final String REMOVED = "7E 00 50 02 36 29 7E";
    static final String OK = "7E 00 80 02 00 00 00 00 00 00 00 00 90 00 D3 54 7E";
    // Mifare 1K formatted for NDEF: MAD1 in sector 0, blocks 1-3
    static final String MAD_BLOCK_1 = "7E 00 80 12 00 00 00 00 00 00 00 00 14 01 03 E1 03 E1 03 E1 03 E1 03 E1 03 E1 03 E1 90 00 5F EE 7E";
    static final String MAD_BLOCK_2 = "7E 00 80 12 00 00 00 00 00 00 00 00 03 E1 03 E1 03 E1 03 E1 03 E1 03 E1 03 E1 03 E1 90 00 26 B8 7E";
    static final String MAD_TRAILER = "7E 00 80 12 00 00 00 00 00 00 00 00 00 00 00 00 00 00 78 77 88 C1 00 00 00 00 00 00 90 00 38 4A 7E";
    // block 4: NDEF TLV 03 0C holding a URI record, prefix code 03 ("http://") + "abc.com"
    static final String NDEF_URI_BLOCK = "7E 00 80 12 00 00 00 00 00 00 00 00 03 0C D1 01 08 55 03 61 62 63 2E 63 6F 6D FE 00 90 00 7B 9B 7E";
    static final String ZERO_BLOCK = "7E 00 80 12 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 90 00 01 14 7E";
    static final String NDEF_TRAILER = "7E 00 80 12 00 00 00 00 00 00 00 00 00 00 00 00 00 00 7F 07 88 40 00 00 00 00 00 00 90 00 6D 32 7E";

    final List<Object[]> messages = new ArrayList<>();
    /**
     * The name picks the scanner kind, checked as type 23 in the first test. This test is the
     * callback target, so every message lands in the list.
     */
    final ScannerHandler reader = new ScannerHandler("00:11:22:33:44:66", "RS4-0001", "", this,
            1, new Logger(), RuntimeEnvironment.getApplication());

    @Override
    public void SendMessage(String address, int msgKey, int arg2, Object obj) {
        // Keeps the key and the payload; the address and arg2 are not checked.
        messages.add(new Object[]{msgKey, obj});
    }

    @Override
    public void MgapPushVariable(String address, String name, String value) {
    }

    @After
    public void tearDown() {
        // Frees the handler's resources after each test.
        reader.releaseResource();
    }

    void receive(String strHex) {
        // Hex pairs become bytes: "FF" parses to 255, and the cast makes it (byte) −1. The bytes
        // are then attached and parsed as one read from the reader.
        String[] parts = strHex.split(" ");
        byte[] data = new byte[parts.length];
        for (int i = 0; i < parts.length; i++)
            data[i] = (byte) Integer.parseInt(parts[i], 16);
        ByteArrayBuffer buffer = new ByteArrayBuffer(0);
        buffer.append(data, 0, data.length);
        reader.attach(buffer);
        reader.parse();
    }

    /** The payloads of the messages of one kind the reader sent: commands (103) in hex, else text. */
    List<String> take(int msgKey) {
        List<String> list = new ArrayList<>();
        for (Object[] m : messages)
            if ((Integer) m[0] == msgKey)
                list.add(msgKey == 103 ? hex((byte[]) m[1])
                        : m[1] instanceof byte[] ? new String((byte[]) m[1]) : String.valueOf(m[1]));
        return list;
    }

    /**
     * Upper-case hex, two digits per byte. %02X on (byte) −1 gives "FF".
     */
    static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data)
            sb.append(String.format("%02X", b));
        return sb.toString();
    }

    @Test
    public void cardIsReadToItsSerialNumber() {
        assertEquals(23, reader.getScannerType());

        receive(PRESENT);
        assertEquals("[Card inserted!]", take(14).toString());
        // power-on request to the card slot
        assertTrue(take(103).get(0).startsWith("7E0062"));
        // Clears the messages, so the next take sees only what the next frame caused.
        messages.clear();

        receive(ATR_MIFARE_1K);
        // GET DATA (UID) APDU FF CA 00 00 00 in a transfer block
        assertTrue(take(103).get(0).contains("FFCA000000"));
        messages.clear();

        receive(UID);
        assertEquals("[Mifare Classic 1K card detected.]", take(14).toString());
        assertEquals("[04A1B2C3]", take(115).toString());
        messages.clear();

        receive(REMOVED);
        assertEquals("[Card Removed!]", take(14).toString());
    }

    @Test
    public void corruptFrameIsDroppedAndFailedReadPostsNothing() {
        receive(PRESENT);
        receive(ATR_MIFARE_1K);
        messages.clear();

        // One UID byte changes and nothing else in the frame does. The frame must be dropped
        // without any message.
        receive(UID.replace("A1 B2", "A1 B3"));
        assertTrue(messages.isEmpty());

        // A failed read posts its text but no card id.
        receive(FAILED);
        assertEquals("[Get card ID is failed]", take(14).toString());
        assertTrue(take(115).isEmpty());
    }

    @Test
    public void mifareUserDataIsPostedAsItsNdefUriOrAsItsFirst64Bytes() {
        // Several frames in one buffer must be parsed in turn, in this order.
        String madAndBlock4 = String.join(" ", OK, OK, MAD_BLOCK_1, MAD_BLOCK_2, MAD_TRAILER, OK, OK, NDEF_URI_BLOCK);
        // NDEF format posts the URI found in the tag's NDEF data instead of raw bytes.
        reader.setUserDataPostingFormat("NDEF");
        receive(PRESENT);
        receive(ATR_MIFARE_1K);
        receive(UID);
        receive(madAndBlock4);
        // The URI is posted with a trailing newline.
        assertEquals("[http://abc.com\n]", take(115).toString());
        receive(REMOVED);
        messages.clear();

        // blocks 4, 5, 6 and 8; the sector trailer (block 7) is not user data
        reader.setUserDataPostingFormat("HEX");
        receive(PRESENT);
        receive(ATR_MIFARE_1K);
        receive(UID);
        receive(madAndBlock4);
        // These frames follow the first batch and complete the user blocks for the HEX read.
        receive(String.join(" ", ZERO_BLOCK, ZERO_BLOCK, NDEF_TRAILER, OK, OK, ZERO_BLOCK));
        // HEX format posts the UID, a comma, then 64 bytes. That is block 4's 16 bytes, 32 hex
        // digits, plus 48 zero bytes from the blocks after it.
        assertEquals("[04A1B2C3,030CD1010855036162632E636F6DFE00" + "00".repeat(48) + "]", take(115).toString());
    }
}
