/*
 * Holds one integer TELEPEN setting and copies it through a Parcel or an XML element. The Parcel
 * path writes and reads the field as a single int. The XML path wraps it in a
 * KEY_BCR_TELEPENOPTION element holding an int child, whose name attribute picks the field and
 * whose value attribute holds the number. readXml walks parser events up to that wrapper's end tag
 * and hands each start tag to readInt, which assigns the field and then requires the child to
 * close at once.
 */
package com.zallalio.barcode;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.internal.util.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class TELEPEN_Option implements Parcelable {

	public int TELEPEN_Conversion;

	/**
	 * Parcel rebuilds instances through the Parcel constructor; newArray returns an array of nulls
	 * of the given size.
	 */
	public static final Parcelable.Creator<TELEPEN_Option> CREATOR = new Parcelable.Creator() {
		public TELEPEN_Option createFromParcel(Parcel in) {
			return new TELEPEN_Option(in);
		}

		public TELEPEN_Option[] newArray(int size) {
			return new TELEPEN_Option[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	/**
	 * Exactly one int is written, so readFromParcel must read exactly one int back to stay aligned
	 * with the stream.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.TELEPEN_Conversion);
	}

	public TELEPEN_Option() {
		this.TELEPEN_Conversion = 0;
	}

	public TELEPEN_Option(Parcel in) {
		readFromParcel(in);
	}

	private void readFromParcel(Parcel in) {
		this.TELEPEN_Conversion = in.readInt();
	}

	public String toString() {
		return "" + " TELEPEN_Conversion: " + this.TELEPEN_Conversion + "\n";
	}

	/**
	 * Any exception from the serializer, including a checked IOException, is rethrown unchanged
	 * through sneakyThrow, so callers can receive it although none is declared.
	 */
	public void writeXml(XmlSerializer out) {
		try {
			out.startTag(null, "KEY_BCR_TELEPENOPTION");
			XmlUtils.writeValueXml(Integer.valueOf(this.TELEPEN_Conversion), "TELEPEN_Conversion", out);
			out.endTag(null, "KEY_BCR_TELEPENOPTION");
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Starts at the parser's current event, so text between children is skipped here; a different
	 * end tag, or reaching the end of the document first, raises an exception.
	 */
	public void readXml(XmlPullParser parser) throws IOException, XmlPullParserException {
		int eventType = parser.getEventType();
		do {
			if (eventType == XmlPullParser.START_TAG) {
				readInt(parser);
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("KEY_BCR_TELEPENOPTION")) {
					return;
				}
				throw new XmlPullParserException(
						"Expected " + "KEY_BCR_TELEPENOPTION" + " end tag at: " + parser.getName());
			}
			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);

		throw new XmlPullParserException(
				"Document ended before " + "KEY_BCR_TELEPENOPTION" + " end tag");
	}

	/**
	 * A start tag not named int sets nothing. An int without a name attribute fails with a
	 * NullPointerException, and a missing or non-numeric value fails with a NumberFormatException.
	 */
	private void readInt(XmlPullParser parser) throws IOException, XmlPullParserException {
		String name = parser.getName();
		if (name.equals("int")) {
			String attr = parser.getAttributeValue(null, "name");
			if (attr.equals("TELEPEN_Conversion")) {
				this.TELEPEN_Conversion = Integer.parseInt(parser.getAttributeValue(null, "value"));
			} else {
				throw new XmlPullParserException("Map value without name attribute: " + parser.getName());
			}
		}

		int eventType;
		do {
			eventType = parser.next();
			if (eventType == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("Unexpected end of document in " + "<" + name + ">");
			}

			if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals(name)) {
					return;
				}
				throw new XmlPullParserException(
						"Unexpected end tag in " + "<" + name + ">" + ": " + parser.getName());
			}
			if (eventType == XmlPullParser.TEXT) {
				throw new XmlPullParserException("Unexpected text in " + "<" + name + ">" + ": " + parser.getName());
			}
		} while (eventType != XmlPullParser.START_TAG);

		throw new XmlPullParserException("Unexpected start tag in " + "<" + name + ">" + ": " + parser.getName());
	}

	// Rethrows any throwable, checked or not, without wrapping it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
