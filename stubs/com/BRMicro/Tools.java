// Stand-in for the SG8108's device helper library (com.BRMicro.Tools).
package com.BRMicro;

public class Tools {
    // first length bytes as upper-case hex
    public static String a(byte[] data, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(String.format("%02X", data[i]));
        }
        return sb.toString();
    }
}
