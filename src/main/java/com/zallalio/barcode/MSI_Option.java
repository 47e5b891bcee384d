/*
 * Keeps two integer MSI_Option settings and moves them through a Parcel or an XML document.
 * CREATOR and writeToParcel form the Parcel path, and both are tied to one field order. writeXml
 * emits a KEY_BCR_MSIOPTION element with one XmlUtils entry per field. readXml loops over its
 * children, letting readInt assign each recognised int and check that it closes at once.
 */
package com.zallalio.barcode;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.internal.util.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MSI_Option implements Parcelable {
    /**
     * Starting values; readXml replaces them only for entries present in the XML.
     */
    public   int MSI_CD_Check = 1;
    public   int MSI_CD_Transmission = 1;

    public MSI_Option() {
    }

    public MSI_Option(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Same order as writeToParcel: MSI_CD_Check first, then MSI_CD_Transmission.
     */
    private void readFromParcel(Parcel parcel) {
        this.MSI_CD_Check = parcel.readInt();
        this.MSI_CD_Transmission = parcel.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors or other special objects are written, hence zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.MSI_CD_Check);
        parcel.writeInt(this.MSI_CD_Transmission);
    }

    public static final Parcelable.Creator<MSI_Option> CREATOR
            = new Parcelable.Creator() {
        public MSI_Option createFromParcel(Parcel parcel) {
            return new MSI_Option(parcel);
        }

        public MSI_Option[] newArray(int i) {
            return new MSI_Option[i];
        }
    };

    public String toString() {
        // A fresh instance prints " MSI_CD_Check: 1 MSI_CD_Transmission: 1" and a newline.
        return  " MSI_CD_Check: " + this.MSI_CD_Check +
                " MSI_CD_Transmission: " + this.MSI_CD_Transmission +"\n";
    }

    public void writeXml(XmlSerializer out) {
        try {
            // Serializer failures, checked or not, escape undeclared through sneakyThrow in the
            // catch below.
            out.startTag(null, "KEY_BCR_MSIOPTION");
            XmlUtils.writeValueXml(this.MSI_CD_Check, "MSI_CD_Check", out);
            XmlUtils.writeValueXml(this.MSI_CD_Transmission, "MSI_CD_Transmission", out);
            out.endTag(null, "KEY_BCR_MSIOPTION");
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Requires the parser to be past the KEY_BCR_MSIOPTION start tag. Each start tag met is handed
     * to readInt, and other events such as whitespace text are skipped.
     */
    public void readXml(XmlPullParser in) throws IOException, XmlPullParserException {
        int type = in.getEventType();
        do {
            if (type == XmlPullParser.START_TAG) {
                readInt(in);
            } else if (type == XmlPullParser.END_TAG) {
                // readInt has already consumed each child's end tag, so the first end tag reaching
                // this branch should be the container's.
                if (!in.getName().equals("KEY_BCR_MSIOPTION")) {
                    throw new XmlPullParserException("Expected KEY_BCR_MSIOPTION end tag at: " +
                            in.getName());
                }
                return;
            }
            type = in.next();
        } while (type != XmlPullParser.END_DOCUMENT);
        throw new XmlPullParserException(
                "Document ended before KEY_BCR_MSIOPTION end tag");
    }


    private void readInt(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        String firstName = parser.getName();
        if (firstName.equals("int")) {
            String key = parser.getAttributeValue(null, "name");
            if (key.equals("MSI_CD_Check")) {
                String temp = parser.getAttributeValue(null, "value");
                this.MSI_CD_Check = Integer.parseInt(temp);
            } else if (key.equals("MSI_CD_Transmission")) {
                String temp = parser.getAttributeValue(null, "value");
                this.MSI_CD_Transmission = Integer.parseInt(temp);
            } else {
                throw new XmlPullParserException("Map value without name attribute: " +
                        parser.getName());
            }
        }
        // The element must close directly, without text or nested tags.
        int next;
        // Because next() yields only start tags, end tags, text or end of document, the loop
        // decides on its first event: the element's own end tag returns, and anything else throws,
        // including a nested start tag once the loop exits.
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
