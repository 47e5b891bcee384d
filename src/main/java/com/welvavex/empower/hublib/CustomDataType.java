/*
 * Lists three custom data kinds, each carrying an int value, and makes them Parcelable so they can
 * be sent through Android parcels.
 */
package com.welvavex.empower.hublib;

import android.os.Parcel;
import android.os.Parcelable;

public enum CustomDataType implements Parcelable {
    None (0),
    Text (1),
    Collection (2);

    public static final Parcelable.Creator<CustomDataType> CREATOR = new Parcelable.Creator<CustomDataType>() {
        @Override
        public CustomDataType createFromParcel(Parcel parcel) {
            return readFromParcel(parcel);
        }

        @Override
        public CustomDataType[] newArray(int size) {
            return newTypedArray(size);
        }

        public CustomDataType readFromParcel(Parcel parcel) {
            // Reads the constant back by ordinal, matching writeToParcel; an int outside 0 to 2
            // throws ArrayIndexOutOfBoundsException.
            return CustomDataType.values()[parcel.readInt()];
        }

        public CustomDataType[] newTypedArray(int size) {
            return new CustomDataType[size];
        }
    };

    public final int value;

    CustomDataType(int value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes the ordinal, not value. The two are equal today (0, 1, 2), but reordering the
        // constants would change what a written int decodes to.
        parcel.writeInt(this.ordinal());
    }
}
