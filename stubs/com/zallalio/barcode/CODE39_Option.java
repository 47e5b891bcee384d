// Stand-in for the barcode SDK's CODE39_Option (com.zallalio.barcode): the Code 39 reader settings BCRManager
// sends and BCRConfig carries, across a Parcel or an XML element named KEY_BCR_CODE39OPTION.
package com.zallalio.barcode;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.internal.util.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class CODE39_Option implements Parcelable {
	public int CODE39_Full_ASCII_Conversion;
	public int CODE39_CD_Check;
	public int CODE39_CD_Transmission;
	public int CODE39_STSP_Transmission;
	public int CODE39_Concatenation;

	public CODE39_Option() {
	}

	public CODE39_Option(Parcel in) {
		CODE39_Full_ASCII_Conversion = in.readInt();
		CODE39_CD_Check = in.readInt();
		CODE39_CD_Transmission = in.readInt();
		CODE39_STSP_Transmission = in.readInt();
		CODE39_Concatenation = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(CODE39_Full_ASCII_Conversion);
		dest.writeInt(CODE39_CD_Check);
		dest.writeInt(CODE39_CD_Transmission);
		dest.writeInt(CODE39_STSP_Transmission);
		dest.writeInt(CODE39_Concatenation);
	}

	public static final Parcelable.Creator<CODE39_Option> CREATOR = new Parcelable.Creator<CODE39_Option>() {
		@Override
		public CODE39_Option createFromParcel(Parcel in) {
			return new CODE39_Option(in);
		}

		@Override
		public CODE39_Option[] newArray(int size) {
			return new CODE39_Option[size];
		}
	};

	@Override
	public String toString() {
		return " CODE39_Full_ASCII_Conversion: " + CODE39_Full_ASCII_Conversion + " CODE39_CD_Check: " + CODE39_CD_Check + " CODE39_CD_Transmission: " + CODE39_CD_Transmission + " CODE39_STSP_Transmission: " + CODE39_STSP_Transmission + " CODE39_Concatenation: " + CODE39_Concatenation + "\n";
	}

	/** Writes each field as an int element named after the field. */
	public void writeXml(XmlSerializer out) {
		try {
			out.startTag(null, "KEY_BCR_CODE39OPTION");
			XmlUtils.writeValueXml(CODE39_Full_ASCII_Conversion, "CODE39_Full_ASCII_Conversion", out);
			XmlUtils.writeValueXml(CODE39_CD_Check, "CODE39_CD_Check", out);
			XmlUtils.writeValueXml(CODE39_CD_Transmission, "CODE39_CD_Transmission", out);
			XmlUtils.writeValueXml(CODE39_STSP_Transmission, "CODE39_STSP_Transmission", out);
			XmlUtils.writeValueXml(CODE39_Concatenation, "CODE39_Concatenation", out);
			out.endTag(null, "KEY_BCR_CODE39OPTION");
		} catch (Throwable t) {
			// passed on unwrapped, as the other options do, so BCRConfig sees the IOException
			throw rethrow(t);
		}
	}

	/** Reads the int elements from the parser's current event up to the KEY_BCR_CODE39OPTION end tag. */
	public void readXml(XmlPullParser parser) throws IOException, XmlPullParserException {
		int eventType = parser.getEventType();
		do {
			if (eventType == XmlPullParser.START_TAG && parser.getName().equals("int")) {
				String name = parser.getAttributeValue(null, "name");
				int value = Integer.parseInt(parser.getAttributeValue(null, "value"));
				if ("CODE39_Full_ASCII_Conversion".equals(name)) {
					CODE39_Full_ASCII_Conversion = value;
				} else if ("CODE39_CD_Check".equals(name)) {
					CODE39_CD_Check = value;
				} else if ("CODE39_CD_Transmission".equals(name)) {
					CODE39_CD_Transmission = value;
				} else if ("CODE39_STSP_Transmission".equals(name)) {
					CODE39_STSP_Transmission = value;
				} else if ("CODE39_Concatenation".equals(name)) {
					CODE39_Concatenation = value;
				}
			} else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("KEY_BCR_CODE39OPTION")) {
				return;
			}
			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);
		throw new XmlPullParserException("Document ended before KEY_BCR_CODE39OPTION end tag");
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
