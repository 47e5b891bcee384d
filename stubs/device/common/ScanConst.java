// Stand-in for the Point Mobile scanner SDK (device.common): constants.
package device.common;

public class ScanConst {
    // symbology ids the stand-in engine knows (the reader walks these fields)
    public static class SymbologyID {
    }
}
