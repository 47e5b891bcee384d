/*
 * Normalises a scale's weight line before handing it to the base Scanner parser. parsePacket finds
 * the frame header and cuts out the weight text up to the CR. It converts pounds to kilograms,
 * right-aligns the weight in a 7-character field, and rewrites bPacket with the result before
 * calling super.parsePacket.
 */
package com.garrobex.scanners;

import org.apache.http.util.ByteArrayBuffer;

/*
Frames start with US, ST or OL; the first 7 characters form the header,
the weight follows up to the terminating CR.
*/

public class Primescales101Scanner extends Scanner {
    String m_strResponse = "";

    /**
     * Scanner type 12, start byte 0 and action byte 0x0D, the CR that ends each weight line.
     */
    Primescales101Scanner(String name, String address, ScannerCallbacks cb, int id) {
        super(name, address, cb, id);
        m_iScannerType = 12;
        m_iStartByte = 0;
        m_iActionByte = 0x0D;
        ScannerHandler.gLogger.putt("Primescales101 scanner object created\n");
    }

    @Override
    public void startConfig() {
        ScannerHandler.gLogger.putt("LaserchampScanner.startConfig\n");
        super.startConfig();
        // No commands are sent; finishMode runs right after the base setup.
        finishMode();
    }

    @Override
    protected boolean parsePacket(ByteArrayBuffer bPacket) {
        ScannerHandler.gLogger.putt("Primescales - parsePacket\n");
        boolean res = false;
        final byte CMD_ID_1 = (byte)0x55;
        final byte CMD_ID_2 = (byte)0x53;
        final String headerSt = new String(new byte[]{CMD_ID_2, (byte)0x54});
        final String headerOl = new String(new byte[]{(byte)0x4f, (byte)0x4c});

        final byte CMD_TERM_0 = (byte)0x0d;

        final String stResponseEnd = new String(new byte[]{CMD_TERM_0});

        final String stResponseStart = new String(new byte[]{CMD_ID_1, CMD_ID_2});

        String stReceivedData = new String(bPacket.toByteArray());
        // Headers are tried in the order US, ST, OL, so a US header anywhere in the packet wins
        // over an earlier ST or OL. If none is found, false is returned and bPacket is left
        // unchanged.
        int iBegin = stReceivedData.indexOf(stResponseStart);

        if (iBegin == -1) {
            ScannerHandler.gLogger.putt("Primescales - US begin not found\n");
            iBegin = stReceivedData.indexOf(headerSt);
            if (iBegin == -1) {
                ScannerHandler.gLogger.putt("Primescales - ST begin not found\n");
                iBegin = stReceivedData.indexOf(headerOl);
                if (iBegin == -1) {
                    ScannerHandler.gLogger.putt("Primescales - OL begin not found\n");
                    return res;
                }
            }
        }

        // iBegin now points just past the 7-character header, which is kept in stStart.
        iBegin += 7;
        String stStart = stReceivedData.substring(iBegin - 7, iBegin);
        int iEnd = stReceivedData.indexOf(stResponseEnd, iBegin - 7);

        if (iEnd == -1) {
            ScannerHandler.gLogger.putt("primescales end not found\n");
            return res;
        }

        String stData = stReceivedData.substring(iBegin, iEnd);//without end symbol
        stData = stData.trim();

        //if pounds were detected:
        if (stData.endsWith("lb")) {
            // Every "lb" is removed and the number is converted at 0.453592 kg per pound with two
            // decimals, so "10.0lb" becomes "4.54kg". If the number does not parse, the text is
            // kept without "lb".
            stData = stData.replace("lb", "");
            ScannerHandler.gLogger.putt("pounds detected: %s\n", stData);
            float lbsFloat;
            try {
                lbsFloat = Float.valueOf(stData);
                stData = String.format("%.02fkg", lbsFloat * (float)0.453592);
                ScannerHandler.gLogger.putt("round weight in kg: %s\n", stData);
            } catch (NumberFormatException e) {
                ScannerHandler.gLogger.putt("float parse exception: %s\n", e.toString());
            }
        }
        //pad with spaces:
        int iSpaces = 7 - stData.length();
        // Spaces go between header and weight so the weight fills a 7-character field: "4.54kg"
        // gets one space, and a weight of 7 or more characters gets none.
        for (int i = 0; i < iSpaces; i++) {
            stStart += " ";
        }
        stData = stStart + stData + "\r";

        // bPacket is overwritten with the header, the padded weight and a CR, so the base parser
        // sees only the rebuilt line.
        bPacket.clear();
        bPacket.append(stData.getBytes(), 0, stData.length());
        res = super.parsePacket(bPacket);
        return res;
    }


}
