// Stand-in for the Octane SDK's reader (RF) mode; the code is what is sent to the reader as its
// mode index (the SDK's own numbers are not known here: the constants are numbered in order).
package com.dordavo.octane;

public enum ReaderMode {
    MaxThroughput,
    Hybrid,
    DenseReaderM4,
    DenseReaderM8,
    MaxMiller,
    DenseReaderM4Two,
    AutoSetDenseReader,
    AutoSetDenseReaderDeepScan,
    AutoSetStaticFast,
    AutoSetStaticDRM;

    public int getCode() {
        return ordinal();
    }
}
