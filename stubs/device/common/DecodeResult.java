// Stand-in for the Point Mobile scanner SDK (device.common): the last decode result.
package device.common;

public class DecodeResult {
    public String symName = "";
    public String decodeValue = "";

    @Override
    public String toString() {
        return decodeValue;
    }
}
