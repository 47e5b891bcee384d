// Stand-in for the handheld serial-port SDK's helpers (cn.pda.serialport.Tools).
package cn.pda.serialport;

public class Tools {
    // bytes as ASCII text, stopping at the given length
    public static String arrayToAscii(byte[] data, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length && i < data.length; i++) {
            sb.append((char) (data[i] & 0xFF));
        }
        return sb.toString();
    }
}
