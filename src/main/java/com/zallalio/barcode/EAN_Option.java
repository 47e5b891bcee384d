/*
 * Keeps seven integer settings and carries them across processes as a Parcel or stores them as
 * XML. Parcel transfer pairs writeToParcel with CREATOR, whose constructor calls readFromParcel,
 * so both sides must walk the fields in one order. writeXml wraps the fields in a
 * KEY_BCR_EANOPTION element via XmlUtils. readXml walks that element's children and passes each
 * start tag to readInt, which sets the matching field. Fields absent from the XML keep their
 * current values.
 */
package com.zallalio.barcode;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.internal.util.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class EAN_Option implements Parcelable {
    /**
     * A no-argument instance keeps these starting values until readXml or a caller overwrites
     * them; the Parcel constructor replaces all seven.
     */
    public   int EAN8_CD_transmission = 1;
    public   int EAN13_CD_transmission = 1;
    public   int EAN_ISBN_Conversion = 0;
    public   int EAN_ISSN_Conversion = 0;
    public   int EAN_ISMN_Conversion = 0;
    public   int EAN13_Forced_AddOn1 = 0;
    public   int EAN13_Forced_AddOn2 = 0;

    public EAN_Option() {
    }

    public EAN_Option(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * The order must mirror writeToParcel exactly: a parcel holds bare ints without names, so
     * swapping two reads silently puts values into the wrong fields.
     */
    private void readFromParcel(Parcel parcel) {
        this.EAN8_CD_transmission = parcel.readInt();
        this.EAN13_CD_transmission = parcel.readInt();
        this.EAN_ISBN_Conversion = parcel.readInt();
        this.EAN_ISSN_Conversion = parcel.readInt();
        this.EAN_ISMN_Conversion = parcel.readInt();
        this.EAN13_Forced_AddOn1 = parcel.readInt();
        this.EAN13_Forced_AddOn2 = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A field appended here needs its read appended at the same position in readFromParcel, or
        // every later field shifts by one.
        parcel.writeInt(this.EAN8_CD_transmission);
        parcel.writeInt(this.EAN13_CD_transmission);
        parcel.writeInt(this.EAN_ISBN_Conversion);
        parcel.writeInt(this.EAN_ISSN_Conversion);
        parcel.writeInt(this.EAN_ISMN_Conversion);
        parcel.writeInt(this.EAN13_Forced_AddOn1);
        parcel.writeInt(this.EAN13_Forced_AddOn2);
    }

    public static final Parcelable.Creator<EAN_Option> CREATOR
            = new Parcelable.Creator() {
        public EAN_Option createFromParcel(Parcel parcel) {
            return new EAN_Option(parcel);
        }

        public EAN_Option[] newArray(int i) {
            return new EAN_Option[i];
        }
    };

    public String toString() {
        // Each label gets a leading space and the line ends in a newline; defaults yield "
        // EAN8_CD_transmission: 1 EAN13_CD_transmission: 1 EAN_ISBN_Conversion: 0 ..." and so on.
        return  " EAN8_CD_transmission: " + this.EAN8_CD_transmission +
                " EAN13_CD_transmission: " + this.EAN13_CD_transmission +
                " EAN_ISBN_Conversion: " + this.EAN_ISBN_Conversion +
                " EAN_ISSN_Conversion: " + this.EAN_ISSN_Conversion +
                " EAN_ISMN_Conversion: " + this.EAN_ISMN_Conversion +
                " EAN13_Forced_AddOn1: " + this.EAN13_Forced_AddOn1 +
                " EAN13_Forced_AddOn2: " + this.EAN13_Forced_AddOn2 +"\n";
    }

    public void writeXml(XmlSerializer out) {
        // Any Throwable, including an IOException from the serializer, leaves through sneakyThrow
        // unchanged, so callers can receive a checked exception this method does not declare.
        try {
            out.startTag(null, "KEY_BCR_EANOPTION");
            XmlUtils.writeValueXml(this.EAN8_CD_transmission, "EAN8_CD_transmission", out);
            XmlUtils.writeValueXml(this.EAN13_CD_transmission, "EAN13_CD_transmission", out);
            XmlUtils.writeValueXml(this.EAN_ISBN_Conversion, "EAN_ISBN_Conversion", out);
            XmlUtils.writeValueXml(this.EAN_ISSN_Conversion, "EAN_ISSN_Conversion", out);
            XmlUtils.writeValueXml(this.EAN_ISMN_Conversion, "EAN_ISMN_Conversion", out);
            XmlUtils.writeValueXml(this.EAN13_Forced_AddOn1, "EAN13_Forced_AddOn1", out);
            XmlUtils.writeValueXml(this.EAN13_Forced_AddOn2, "EAN13_Forced_AddOn2", out);
            out.endTag(null, "KEY_BCR_EANOPTION");
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * The parser must already be past the KEY_BCR_EANOPTION start tag, for example on its first
     * child. If it sits on that tag, readInt takes the container for a leaf element, meets the
     * first child and throws. Text between children is skipped, and on success the parser is left
     * on the container's end tag.
     */
    public void readXml(XmlPullParser in) throws IOException, XmlPullParserException {
        int type = in.getEventType();
        do {
            if (type == XmlPullParser.START_TAG) {
                readInt(in);
            } else if (type == XmlPullParser.END_TAG) {
                if (!in.getName().equals("KEY_BCR_EANOPTION")) {
                    throw new XmlPullParserException("Expected KEY_BCR_EANOPTION end tag at: " +
                            in.getName());
                }
                return;
            }
            type = in.next();
        } while (type != XmlPullParser.END_DOCUMENT);
        throw new XmlPullParserException(
                "Document ended before KEY_BCR_EANOPTION end tag");
    }


    /**
     * An element such as <int name="EAN13_Forced_AddOn1" value="2"/> sets EAN13_Forced_AddOn1 to
     * 2; elements not named "int" set nothing but must still be empty. A missing name attribute
     * leaves key null, so equals throws NullPointerException. A missing or non-numeric value makes
     * Integer.parseInt throw NumberFormatException.
     */
    private void readInt(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        String firstName = parser.getName();
        if (firstName.equals("int")) {
            String key = parser.getAttributeValue(null, "name");
            if (key.equals("EAN8_CD_transmission")) {
                String temp = parser.getAttributeValue(null, "value");
                this.EAN8_CD_transmission = Integer.parseInt(temp);
            } else if (key.equals("EAN13_CD_transmission")) {
                String temp = parser.getAttributeValue(null, "value");
                this.EAN13_CD_transmission = Integer.parseInt(temp);
            } else if (key.equals("EAN_ISBN_Conversion")) {
                String temp = parser.getAttributeValue(null, "value");
                this.EAN_ISBN_Conversion = Integer.parseInt(temp);
            } else if (key.equals("EAN_ISSN_Conversion")) {
                String temp = parser.getAttributeValue(null, "value");
                this.EAN_ISSN_Conversion = Integer.parseInt(temp);
            } else if (key.equals("EAN_ISMN_Conversion")) {
                String temp = parser.getAttributeValue(null, "value");
                this.EAN_ISMN_Conversion = Integer.parseInt(temp);
            } else if (key.equals("EAN13_Forced_AddOn1")) {
                String temp = parser.getAttributeValue(null, "value");
                this.EAN13_Forced_AddOn1 = Integer.parseInt(temp);
            } else if (key.equals("EAN13_Forced_AddOn2")) {
                String temp = parser.getAttributeValue(null, "value");
                this.EAN13_Forced_AddOn2 = Integer.parseInt(temp);
            } else {
                // An int element that names none of the seven fields aborts the whole read here.
                throw new XmlPullParserException("Map value without name attribute: " +
                        parser.getName());
            }
        }
        // The element must close directly, without text or nested tags.
        int next;
        // XmlPullParser.next only reports start tags, end tags, text and end of document, so this
        // loop settles on its first pass: a matching end tag returns and every other event throws.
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
