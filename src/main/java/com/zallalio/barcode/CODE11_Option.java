/*
 * Holds two integer Code 11 settings, with CODE11_CD_Check defaulting to 3 and
 * CODE11_CD_Transmission to 0, and carries them through a Parcel and through XML in the same
 * scheme CODABAR_Option uses. The Parcel write and read follow one field order. writeXml wraps
 * both values in KEY_BCR_CODE11OPTION, and readXml, started past that start tag, hands each entry
 * to readInt until the matching end tag.
 */
package com.zallalio.barcode;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.internal.util.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class CODE11_Option implements Parcelable {
	public int CODE11_CD_Check;
	public int CODE11_CD_Transmission;
	
	public CODE11_Option()
	{
		CODE11_CD_Check = 3;
		CODE11_CD_Transmission = 0;
	}
	
	public CODE11_Option(Parcel source)
	{
		readFromParcel(source);
	}
	
	/**
	 * Order must match writeToParcel, since Parcel values come back by position.
	 */
	private void readFromParcel(Parcel source) {
		CODE11_CD_Check = source.readInt();
		CODE11_CD_Transmission = source.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(CODE11_CD_Check);
		dest.writeInt(CODE11_CD_Transmission);
	}

	@Override
	public String toString() {
		return " CODE11_CD_Check: " + CODE11_CD_Check + 
				" CODE11_CD_Transmission: " + CODE11_CD_Transmission + "\n";
	}

    /**
     * Android finds this factory by the field name CREATOR when unparcelling.
     */
    public static final Parcelable.Creator<CODE11_Option> CREATOR = new Parcelable.Creator<CODE11_Option>() {
        @Override
        public CODE11_Option createFromParcel(Parcel source) {
            return new CODE11_Option(source);
        }

        @Override
        public CODE11_Option[] newArray(int size) {
            return new CODE11_Option[size];
        }
    };

    public void writeXml(XmlSerializer xmlSerializer)
    {
        try {
            xmlSerializer.startTag(null, "KEY_BCR_CODE11OPTION");

            XmlUtils.writeValueXml(CODE11_CD_Check, "CODE11_CD_Check", xmlSerializer);
            XmlUtils.writeValueXml(CODE11_CD_Transmission, "CODE11_CD_Transmission", xmlSerializer);

            xmlSerializer.endTag(null, "KEY_BCR_CODE11OPTION");
        } catch (Throwable t) {
            // rethrow throws t itself, so checked serializer exceptions leave writeXml without a
            // throws clause, and nothing is ever returned here.
            throw rethrow(t);
        }
    }

    /**
     * Fields without an entry keep their current values; if the parser is handed the
     * KEY_BCR_CODE11OPTION start tag itself, readInt throws on that tag's first child.
     */
    public void readXml(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException
    {
        int eventType = xmlPullParser.getEventType();
        do {
            if (eventType == XmlPullParser.START_TAG) {
                readInt(xmlPullParser);
            }
            else if (eventType == XmlPullParser.END_TAG) {
                if (xmlPullParser.getName().equals("KEY_BCR_CODE11OPTION")) {
                    return;
                }
                throw new XmlPullParserException("Expected KEY_BCR_CODE11OPTION end tag at: " + xmlPullParser.getName());
            }
            eventType = xmlPullParser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);

        throw new XmlPullParserException("Document ended before KEY_BCR_CODE11OPTION end tag");
    }

    /**
     * Sets the field named by the name attribute of an int element; any other name throws, and a
     * missing or non-numeric value throws NumberFormatException. It then requires the element's
     * own end tag next, rejecting text, a nested start tag or the end of the document.
     */
    private void readInt(XmlPullParser parser) throws IOException, XmlPullParserException {
        String name = parser.getName();

        if (name.equals("int")) {
            String enumName = parser.getAttributeValue(null, "name");
            if (enumName.equals("CODE11_CD_Check")) {
                CODE11_CD_Check = Integer.parseInt(parser.getAttributeValue(null, "value"));
            }
            else if (enumName.equals("CODE11_CD_Transmission")) {
                CODE11_CD_Transmission = Integer.parseInt(parser.getAttributeValue(null, "value"));
            }
            else {
                throw new XmlPullParserException("Map value without name attribute: " + parser.getName());
            }
        }

        int eventType;
        do {
            eventType = parser.next();
            if (eventType == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document in <" + name + ">");
            }

            if (eventType == XmlPullParser.END_TAG) {
                // A writeValueXml entry has no content, so its end tag is the first event after
                // the start tag.
                if (parser.getName().equals(name)) {
                    return;
                }
                else {
                    throw new XmlPullParserException("Unexpected end tag in <" + name + ">: " + parser.getName());
                }
            }
            else if (eventType == XmlPullParser.TEXT) {
                throw new XmlPullParserException("Unexpected text in <" + name + ">: " + parser.getName());
            }
        } while (eventType != XmlPullParser.START_TAG);
        throw new XmlPullParserException("Unexpected start tag in <" + name + ">: " + parser.getName());
    }

    // rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
