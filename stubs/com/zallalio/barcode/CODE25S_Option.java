// Stand-in for the barcode SDK's CODE25S_Option (com.zallalio.barcode): the Code 2 of 5 (S-Code) reader settings BCRManager
// sends and BCRConfig carries, across a Parcel or an XML element named KEY_BCR_CODE25SOPTION.
package com.zallalio.barcode;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.internal.util.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class CODE25S_Option implements Parcelable {
	public int CODE25S_CD_Transmission;
	public int CODE25S_CD_Check;
	public int CODE25S_Space_Check;

	public CODE25S_Option() {
	}

	public CODE25S_Option(Parcel in) {
		CODE25S_CD_Transmission = in.readInt();
		CODE25S_CD_Check = in.readInt();
		CODE25S_Space_Check = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(CODE25S_CD_Transmission);
		dest.writeInt(CODE25S_CD_Check);
		dest.writeInt(CODE25S_Space_Check);
	}

	public static final Parcelable.Creator<CODE25S_Option> CREATOR = new Parcelable.Creator<CODE25S_Option>() {
		@Override
		public CODE25S_Option createFromParcel(Parcel in) {
			return new CODE25S_Option(in);
		}

		@Override
		public CODE25S_Option[] newArray(int size) {
			return new CODE25S_Option[size];
		}
	};

	@Override
	public String toString() {
		return " CODE25S_CD_Transmission: " + CODE25S_CD_Transmission + " CODE25S_CD_Check: " + CODE25S_CD_Check + " CODE25S_Space_Check: " + CODE25S_Space_Check + "\n";
	}

	/** Writes each field as an int element named after the field. */
	public void writeXml(XmlSerializer out) {
		try {
			out.startTag(null, "KEY_BCR_CODE25SOPTION");
			XmlUtils.writeValueXml(CODE25S_CD_Transmission, "CODE25S_CD_Transmission", out);
			XmlUtils.writeValueXml(CODE25S_CD_Check, "CODE25S_CD_Check", out);
			XmlUtils.writeValueXml(CODE25S_Space_Check, "CODE25S_Space_Check", out);
			out.endTag(null, "KEY_BCR_CODE25SOPTION");
		} catch (Throwable t) {
			// passed on unwrapped, as the other options do, so BCRConfig sees the IOException
			throw rethrow(t);
		}
	}

	/** Reads the int elements from the parser's current event up to the KEY_BCR_CODE25SOPTION end tag. */
	public void readXml(XmlPullParser parser) throws IOException, XmlPullParserException {
		int eventType = parser.getEventType();
		do {
			if (eventType == XmlPullParser.START_TAG && parser.getName().equals("int")) {
				String name = parser.getAttributeValue(null, "name");
				int value = Integer.parseInt(parser.getAttributeValue(null, "value"));
				if ("CODE25S_CD_Transmission".equals(name)) {
					CODE25S_CD_Transmission = value;
				} else if ("CODE25S_CD_Check".equals(name)) {
					CODE25S_CD_Check = value;
				} else if ("CODE25S_Space_Check".equals(name)) {
					CODE25S_Space_Check = value;
				}
			} else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("KEY_BCR_CODE25SOPTION")) {
				return;
			}
			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);
		throw new XmlPullParserException("Document ended before KEY_BCR_CODE25SOPTION end tag");
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
