/*
 * Carries a list of on/off channel flags through an Android Parcel by packing them into one int
 * bit mask, where bit i holds channel i. writeToParcel writes the length and then the mask, and
 * the Parcel constructor reads them back in that same order.
 */
package com.ellevio.lib.dev.rfid.protocol.param;

import android.os.Parcel;
import android.os.Parcelable;

public class ILBTChannel implements Parcelable {

    /**
     * Stays null after the no-argument constructor, and both toString and writeToParcel iterate
     * it, so it must be filled first.
     */
    private boolean[] channels = null;

    public ILBTChannel() {
    }

    public ILBTChannel(Parcel in) {
        int count = in.readInt();
        int bits = in.readInt();

        channels = new boolean[count];

        for(int i=0;i<count;i++) {
            channels[i] = ((bits >> i) & 0x01) > 0;
        }
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();

        for (boolean flag : channels) {

            if (sb.length() > 0) {
                sb.append(", ");
            }

            sb.append(flag);
        }

        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        int bits = 0;

        for (int i=0;i<channels.length;i++) {

            if (i >= 32) {
                break;
            }

            // For example, flags {true, false, true} give a mask of 1 + 4 = 5, written after the
            // length 3.
            bits += channels[i] ? 1 << i : 0;
        }

        dest.writeInt(channels.length);
        dest.writeInt(bits);
    }

    public static final Creator<ILBTChannel> CREATOR = new Creator<ILBTChannel>() {
        @Override
        public ILBTChannel createFromParcel(Parcel in) {
            return new ILBTChannel(in);
        }

        @Override
        public ILBTChannel[] newArray(int size) {
            return new ILBTChannel[size];
        }
    };
}
