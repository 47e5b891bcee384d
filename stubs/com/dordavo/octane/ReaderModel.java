// Stand-in for the Octane SDK's reader model, looked up by the model code the reader reports
// (the SDK's own numbers are not known here: the constants are numbered in order).
package com.dordavo.octane;

public enum ReaderModel {
    Unknown,
    SpeedwayR120,
    SpeedwayR220,
    SpeedwayR420,
    XPortal,
    XArray,
    XArrayEAP,
    XArrayWM,
    XSpan;

    public static ReaderModel fromCode(int code) {
        for (ReaderModel m : values())
            if (m.ordinal() == code)
                return m;
        return Unknown;
    }

    public boolean supportsSpatial() {
        return this == XArray || this == XArrayEAP || this == XArrayWM || this == XSpan;
    }

    public boolean supportsPolarization() {
        return supportsSpatial();
    }
}
