/*
 * Holds five integer Codabar settings and carries them between processes as a Parcel and to and
 * from XML. writeToParcel and readFromParcel share one field order, because Parcel values are read
 * back by position, and CREATOR rebuilds an object through the Parcel constructor. writeXml emits
 * a KEY_BCR_CODABAROPTION element with one XmlUtils.writeValueXml entry per field. readXml reads
 * such entries back by their name attribute until that element's end tag, with readInt consuming
 * each one.
 */
package com.zallalio.barcode;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.internal.util.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class CODABAR_Option implements Parcelable{
	public int CODABAR_ABCCX_Conversion;
	public int CODABAR_CD_Check;
	public int CODABAR_CD_Transmission;
	public int CODABAR_Space_Insertion;
	public int CODABAR_STSP_Transmission;
	
	/**
	 * Defaults are all 0 except CODABAR_CD_Transmission, which is 1.
	 */
	public CODABAR_Option()
	{
		CODABAR_ABCCX_Conversion = 0;
		CODABAR_CD_Check = 0;
		CODABAR_CD_Transmission = 1;
		CODABAR_Space_Insertion = 0;
		CODABAR_STSP_Transmission = 0;
	}
	
	public CODABAR_Option(Parcel source)
	{
		readFromParcel(source);
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes; changing the order on either side shifts
	 * every later value into the wrong field.
	 */
	private void readFromParcel(Parcel source) {
		CODABAR_ABCCX_Conversion = source.readInt();
		CODABAR_CD_Check = source.readInt();
		CODABAR_CD_Transmission = source.readInt();
		CODABAR_Space_Insertion = source.readInt();
		CODABAR_STSP_Transmission = source.readInt();
	}

	/**
	 * 0 states that the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(CODABAR_ABCCX_Conversion);
		dest.writeInt(CODABAR_CD_Check);
		dest.writeInt(CODABAR_CD_Transmission);
		dest.writeInt(CODABAR_Space_Insertion);
		dest.writeInt(CODABAR_STSP_Transmission);
	}

	@Override
	public String toString() {
		return " CODABAR_ABCCX_Conversion: " + CODABAR_ABCCX_Conversion + " CODABAR_CD_Check: " + CODABAR_CD_Check + 
				" CODABAR_CD_Transmission: " + CODABAR_CD_Transmission + " CODABAR_Space_Insertion: " + CODABAR_Space_Insertion +
				" CODABAR_STSP_Transmission: " + CODABAR_STSP_Transmission + "\n";
	}
	
    /**
     * Android looks up this field by the name CREATOR when unparcelling, so it must stay public
     * static and keep that name.
     */
    public static final Parcelable.Creator<CODABAR_Option> CREATOR = new Parcelable.Creator<CODABAR_Option>() {
        @Override
        public CODABAR_Option createFromParcel(Parcel source) {
            return new CODABAR_Option(source);
        }

        @Override
        public CODABAR_Option[] newArray(int size) {
            return new CODABAR_Option[size];
        }
    };

    public void writeXml(XmlSerializer xmlSerializer)
    {
        try {
            // The start and end tag names must match the name readXml checks for.
            xmlSerializer.startTag(null, "KEY_BCR_CODABAROPTION");

            XmlUtils.writeValueXml(CODABAR_ABCCX_Conversion, "CODABAR_ABCCX_Conversion", xmlSerializer);
            XmlUtils.writeValueXml(CODABAR_CD_Check, "CODABAR_CD_Check", xmlSerializer);
            XmlUtils.writeValueXml(CODABAR_CD_Transmission, "CODABAR_CD_Transmission", xmlSerializer);
            XmlUtils.writeValueXml(CODABAR_Space_Insertion, "CODABAR_Space_Insertion", xmlSerializer);
            XmlUtils.writeValueXml(CODABAR_STSP_Transmission, "CODABAR_STSP_Transmission", xmlSerializer);

            xmlSerializer.endTag(null, "KEY_BCR_CODABAROPTION");
        }
        catch (Throwable t) {
            // rethrow throws t itself, so the RuntimeException it declares is never returned; the
            // throw keyword only lets the compiler treat this as the end of the block.
            throw rethrow(t);
        }
    }

    /**
     * Call with the parser past the KEY_BCR_CODABAROPTION start tag: if given that tag, readInt
     * treats it as an entry and throws on its first child. Text between entries is skipped, and
     * fields without an entry keep their current values.
     */
    public void readXml(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException
    {
        int eventType = xmlPullParser.getEventType();
        do {
            if (eventType == XmlPullParser.START_TAG) {
                readInt(xmlPullParser);
            }
            else if (eventType == XmlPullParser.END_TAG) {
                // Because readInt consumes each entry's own end tag, the only end tag expected
                // here is the container's.
                if (xmlPullParser.getName().equals("KEY_BCR_CODABAROPTION")) {
                    return;
                }
                throw new XmlPullParserException("Expected KEY_BCR_CODABAROPTION end tag at: " + xmlPullParser.getName());
            }
            eventType = xmlPullParser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);

        throw new XmlPullParserException("Document ended before KEY_BCR_CODABAROPTION end tag");
    }

    /**
     * Only an element named int sets a field. An unknown name attribute throws, and
     * Integer.parseInt throws NumberFormatException for a missing or non-numeric value. A
     * writeValueXml entry has no content, so the next event is its own end tag and the method
     * returns there.
     */
    private void readInt(XmlPullParser parser) throws IOException, XmlPullParserException {
        String name = parser.getName();

        if (name.equals("int")) {
            String enumName = parser.getAttributeValue(null, "name");
            if (enumName.equals("CODABAR_ABCCX_Conversion")) {
                CODABAR_ABCCX_Conversion = Integer.parseInt(parser.getAttributeValue(null, "value"));
            }
            else if (enumName.equals("CODABAR_CD_Check")) {
                CODABAR_CD_Check = Integer.parseInt(parser.getAttributeValue(null, "value"));
            }
            else if (enumName.equals("CODABAR_CD_Transmission")) {
                CODABAR_CD_Transmission = Integer.parseInt(parser.getAttributeValue(null, "value"));
            }
            else if (enumName.equals("CODABAR_Space_Insertion")) {
                CODABAR_Space_Insertion = Integer.parseInt(parser.getAttributeValue(null, "value"));
            }
            else if (enumName.equals("CODABAR_STSP_Transmission")) {
                CODABAR_STSP_Transmission = Integer.parseInt(parser.getAttributeValue(null, "value"));
            }
            else {
                throw new XmlPullParserException("Map value without name attribute: " + parser.getName());
            }
        }

        int eventType;
        // Text or a nested start tag inside an entry throws, as does the document ending first.
        do {
            eventType = parser.next();
            if (eventType == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document in <" + name + ">");
            }

            if (eventType == XmlPullParser.END_TAG) {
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
