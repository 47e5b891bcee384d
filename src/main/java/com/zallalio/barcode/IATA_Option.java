/*
 * Holds two integer IATA_Option settings and converts them to and from a Parcel and XML.
 * writeToParcel and readFromParcel, reached through CREATOR, move the two ints in the same fixed
 * order. writeXml nests both under a KEY_BCR_IATAOPTION element, and readXml reads them back child
 * by child through readInt until that element's end tag.
 */
package com.zallalio.barcode;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.internal.util.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class IATA_Option implements Parcelable {
    /**
     * These starting values survive readXml whenever the XML lacks the matching entry.
     */
    public   int IATA_CD_Check = 0;
    public   int IATA_CD_Transmission = 1;

    public IATA_Option() {
    }

    public IATA_Option(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * IATA_CD_Check must be read before IATA_CD_Transmission, the order writeToParcel writes them,
     * because parcels carry no field names.
     */
    private void readFromParcel(Parcel parcel) {
        this.IATA_CD_Check = parcel.readInt();
        this.IATA_CD_Transmission = parcel.readInt();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.IATA_CD_Check);
        parcel.writeInt(this.IATA_CD_Transmission);
    }

    public static final Parcelable.Creator<IATA_Option> CREATOR
            = new Parcelable.Creator() {
        public IATA_Option createFromParcel(Parcel parcel) {
            return new IATA_Option(parcel);
        }

        public IATA_Option[] newArray(int i) {
            return new IATA_Option[i];
        }
    };

    public String toString() {
        // With defaults this yields " IATA_CD_Check: 0 IATA_CD_Transmission: 1" followed by a
        // newline.
        return  " IATA_CD_Check: " + this.IATA_CD_Check +
                " IATA_CD_Transmission: " + this.IATA_CD_Transmission +"\n";
    }

    public void writeXml(XmlSerializer out) {
        try {
            out.startTag(null, "KEY_BCR_IATAOPTION");
            XmlUtils.writeValueXml(this.IATA_CD_Check, "IATA_CD_Check", out);
            XmlUtils.writeValueXml(this.IATA_CD_Transmission, "IATA_CD_Transmission", out);
            out.endTag(null, "KEY_BCR_IATAOPTION");
        } catch (Throwable e) {
            // sneakyThrow's return value is never reached; the throw keyword here only tells the
            // compiler that this path ends.
            throw sneakyThrow(e);
        }
    }

    /**
     * Callers must advance the parser beyond the KEY_BCR_IATAOPTION start tag first, since readInt
     * treats any start tag as an element that has to close at once. Whitespace text between
     * children is passed over.
     */
    public void readXml(XmlPullParser in) throws IOException, XmlPullParserException {
        int type = in.getEventType();
        do {
            if (type == XmlPullParser.START_TAG) {
                readInt(in);
            } else if (type == XmlPullParser.END_TAG) {
                if (!in.getName().equals("KEY_BCR_IATAOPTION")) {
                    throw new XmlPullParserException("Expected KEY_BCR_IATAOPTION end tag at: " +
                            in.getName());
                }
                return;
            }
            type = in.next();
        } while (type != XmlPullParser.END_DOCUMENT);
        throw new XmlPullParserException(
                "Document ended before KEY_BCR_IATAOPTION end tag");
    }


    /**
     * Only elements named "int" whose name is IATA_CD_Check or IATA_CD_Transmission change state.
     * A missing value, or one that Integer.parseInt rejects, raises NumberFormatException.
     */
    private void readInt(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        String firstName = parser.getName();
        if (firstName.equals("int")) {
            String key = parser.getAttributeValue(null, "name");
            if (key.equals("IATA_CD_Check")) {
                String temp = parser.getAttributeValue(null, "value");
                this.IATA_CD_Check = Integer.parseInt(temp);
            } else if (key.equals("IATA_CD_Transmission")) {
                String temp = parser.getAttributeValue(null, "value");
                this.IATA_CD_Transmission = Integer.parseInt(temp);
            } else {
                throw new XmlPullParserException("Map value without name attribute: " +
                        parser.getName());
            }
        }
        // The element must close directly, without text or nested tags.
        int next;
        do {
            next = parser.next();
            if (next == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document in <" + firstName + ">");
            }
            if (next == XmlPullParser.END_TAG) {
                if (!parser.getName().equals(firstName)) {
                    throw new XmlPullParserException("Unexpected end tag in <" + firstName + ">: " +
                            parser.getName());
                }
                return;
            }
            if (next == XmlPullParser.TEXT) {
                throw new XmlPullParserException("Unexpected text in <" + firstName + ">: " +
                        parser.getName());
            }
        } while (next != XmlPullParser.START_TAG);
        throw new XmlPullParserException("Unexpected start tag in <" + firstName + ">: " +
                parser.getName());
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, and the cast is unchecked after
        // erasure, so the original throwable, checked or not, is thrown as is.
        throw (T) thrown;
    }
}
