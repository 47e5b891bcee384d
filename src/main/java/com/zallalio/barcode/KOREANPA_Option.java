/*
 * Stores three integer KOREANPA_Option settings and serializes them both to an Android Parcel and
 * to XML. The Parcel path writes and reads the ints by position, and CREATOR rebuilds an instance
 * through the Parcel constructor. The XML path writes a KEY_BCR_KOREANPAOPTION element holding one
 * entry per field. readXml consumes its children one at a time through readInt and stops at the
 * container's end tag, leaving fields it does not find unchanged.
 */
package com.zallalio.barcode;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.internal.util.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class KOREANPA_Option implements Parcelable {
    /**
     * Defaults for a new instance; the Parcel constructor overwrites all three, while readXml
     * overwrites only those it finds.
     */
    public   int KOREANPA_CD_Transmission = 0;
    public   int KOREANPA_Transmit_Dash = 1;
    public   int KOREANPA_UpsideDown_Reading = 0;

    public KOREANPA_Option() {
    }

    public KOREANPA_Option(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * This is a positional read, so the sequence must stay identical to writeToParcel; a
     * misordered read would, for example, put the dash setting into KOREANPA_CD_Transmission.
     */
    private void readFromParcel(Parcel parcel) {
        this.KOREANPA_CD_Transmission = parcel.readInt();
        this.KOREANPA_Transmit_Dash = parcel.readInt();
        this.KOREANPA_UpsideDown_Reading = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.KOREANPA_CD_Transmission);
        parcel.writeInt(this.KOREANPA_Transmit_Dash);
        parcel.writeInt(this.KOREANPA_UpsideDown_Reading);
    }

    public static final Parcelable.Creator<KOREANPA_Option> CREATOR
            = new Parcelable.Creator() {
        public KOREANPA_Option createFromParcel(Parcel parcel) {
            return new KOREANPA_Option(parcel);
        }

        public KOREANPA_Option[] newArray(int i) {
            // Every slot of the returned array starts null.
            return new KOREANPA_Option[i];
        }
    };

    public String toString() {
        // Produces a single line, e.g. " KOREANPA_CD_Transmission: 0 KOREANPA_Transmit_Dash: 1
        // KOREANPA_UpsideDown_Reading: 0" plus a newline for a fresh instance.
        return  " KOREANPA_CD_Transmission: " + this.KOREANPA_CD_Transmission +
                " KOREANPA_Transmit_Dash: " + this.KOREANPA_Transmit_Dash +
                " KOREANPA_UpsideDown_Reading: " + this.KOREANPA_UpsideDown_Reading +"\n";
    }

    public void writeXml(XmlSerializer out) {
        try {
            out.startTag(null, "KEY_BCR_KOREANPAOPTION");
            XmlUtils.writeValueXml(this.KOREANPA_CD_Transmission, "KOREANPA_CD_Transmission", out);
            XmlUtils.writeValueXml(this.KOREANPA_Transmit_Dash, "KOREANPA_Transmit_Dash", out);
            XmlUtils.writeValueXml(this.KOREANPA_UpsideDown_Reading, "KOREANPA_UpsideDown_Reading", out);
            // The end tag name must equal the one readXml compares against, or reading fails with
            // "Expected KEY_BCR_KOREANPAOPTION end tag".
            out.endTag(null, "KEY_BCR_KOREANPAOPTION");
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Starts from the parser's current event, so it must be called after the
     * KEY_BCR_KOREANPAOPTION start tag has been consumed. Otherwise readInt sees that tag, expects
     * it to close immediately and throws on its first child. Returns with the parser on the
     * container's end tag.
     */
    public void readXml(XmlPullParser in) throws IOException, XmlPullParserException {
        int type = in.getEventType();
        do {
            if (type == XmlPullParser.START_TAG) {
                readInt(in);
            } else if (type == XmlPullParser.END_TAG) {
                if (!in.getName().equals("KEY_BCR_KOREANPAOPTION")) {
                    throw new XmlPullParserException("Expected KEY_BCR_KOREANPAOPTION end tag at: " +
                            in.getName());
                }
                return;
            }
            type = in.next();
        } while (type != XmlPullParser.END_DOCUMENT);
        // Hit when the document ends before the container closes, as with a truncated file.
        throw new XmlPullParserException(
                "Document ended before KEY_BCR_KOREANPAOPTION end tag");
    }


    /**
     * Reads the name and value attributes of an "int" element. A name matching none of the three
     * fields throws XmlPullParserException, and a missing name attribute throws
     * NullPointerException at key.equals.
     */
    private void readInt(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        String firstName = parser.getName();
        if (firstName.equals("int")) {
            String key = parser.getAttributeValue(null, "name");
            if (key.equals("KOREANPA_CD_Transmission")) {
                String temp = parser.getAttributeValue(null, "value");
                this.KOREANPA_CD_Transmission = Integer.parseInt(temp);
            } else if (key.equals("KOREANPA_Transmit_Dash")) {
                String temp = parser.getAttributeValue(null, "value");
                this.KOREANPA_Transmit_Dash = Integer.parseInt(temp);
            } else if (key.equals("KOREANPA_UpsideDown_Reading")) {
                String temp = parser.getAttributeValue(null, "value");
                this.KOREANPA_UpsideDown_Reading = Integer.parseInt(temp);
            } else {
                // One unknown entry rejects the entire block, so a field added to writeXml must
                // also be added here, or the class cannot read its own output.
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
        throw (T) thrown;
    }
}
