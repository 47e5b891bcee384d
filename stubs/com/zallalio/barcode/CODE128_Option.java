// Stand-in for the barcode SDK's CODE128_Option (com.zallalio.barcode): the Code 128 reader settings BCRManager
// sends and BCRConfig carries, across a Parcel or an XML element named KEY_BCR_CODE128OPTION.
package com.zallalio.barcode;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.internal.util.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class CODE128_Option implements Parcelable {
	public int CODE128_Conversion;
	public int CODE128_Concatenation;

	public CODE128_Option() {
	}

	public CODE128_Option(Parcel in) {
		CODE128_Conversion = in.readInt();
		CODE128_Concatenation = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(CODE128_Conversion);
		dest.writeInt(CODE128_Concatenation);
	}

	public static final Parcelable.Creator<CODE128_Option> CREATOR = new Parcelable.Creator<CODE128_Option>() {
		@Override
		public CODE128_Option createFromParcel(Parcel in) {
			return new CODE128_Option(in);
		}

		@Override
		public CODE128_Option[] newArray(int size) {
			return new CODE128_Option[size];
		}
	};

	@Override
	public String toString() {
		return " CODE128_Conversion: " + CODE128_Conversion + " CODE128_Concatenation: " + CODE128_Concatenation + "\n";
	}

	/** Writes each field as an int element named after the field. */
	public void writeXml(XmlSerializer out) {
		try {
			out.startTag(null, "KEY_BCR_CODE128OPTION");
			XmlUtils.writeValueXml(CODE128_Conversion, "CODE128_Conversion", out);
			XmlUtils.writeValueXml(CODE128_Concatenation, "CODE128_Concatenation", out);
			out.endTag(null, "KEY_BCR_CODE128OPTION");
		} catch (Throwable t) {
			// passed on unwrapped, as the other options do, so BCRConfig sees the IOException
			throw rethrow(t);
		}
	}

	/** Reads the int elements from the parser's current event up to the KEY_BCR_CODE128OPTION end tag. */
	public void readXml(XmlPullParser parser) throws IOException, XmlPullParserException {
		int eventType = parser.getEventType();
		do {
			if (eventType == XmlPullParser.START_TAG && parser.getName().equals("int")) {
				String name = parser.getAttributeValue(null, "name");
				int value = Integer.parseInt(parser.getAttributeValue(null, "value"));
				if ("CODE128_Conversion".equals(name)) {
					CODE128_Conversion = value;
				} else if ("CODE128_Concatenation".equals(name)) {
					CODE128_Concatenation = value;
				}
			} else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("KEY_BCR_CODE128OPTION")) {
				return;
			}
			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);
		throw new XmlPullParserException("Document ended before KEY_BCR_CODE128OPTION end tag");
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
