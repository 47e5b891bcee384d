// Stand-in for the Janam XG3 scanner service SDK (device.scanner): the last decode result.
package device.scanner;

public class DecodeResult {
    public String decodeValue = "";

    public void recycle() {
        decodeValue = "";
    }

    @Override
    public String toString() {
        return decodeValue;
    }
}
