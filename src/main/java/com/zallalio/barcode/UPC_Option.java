/*
 * Holds four integer UPC settings and copies them through a Parcel or a KEY_BCR_UPCOPTION XML
 * element. A fresh object starts with all fields 0 except UPC_E1_Conversion, which is 1.
 * writeToParcel and readFromParcel move the fields as ints in one fixed order. writeXml emits one
 * int child per field. readXml hands each start tag to readInt until the wrapper's end tag. A
 * field that no child names keeps whatever value it already had.
 */
package com.zallalio.barcode;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.internal.util.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class UPC_Option implements Parcelable {

	public int UPC_A_LZ_CD_transmission;
	public int UPC_E_LZ_CD_transmission;
	public int UPC_A_E_Conversion;
	public int UPC_E1_Conversion;

	public static final Parcelable.Creator<UPC_Option> CREATOR = new Parcelable.Creator() {
		public UPC_Option createFromParcel(Parcel in) {
			return new UPC_Option(in);
		}

		public UPC_Option[] newArray(int size) {
			return new UPC_Option[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	/**
	 * The four writes must stay in the same order as the reads in readFromParcel, since a Parcel
	 * carries no field names.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.UPC_A_LZ_CD_transmission);
		out.writeInt(this.UPC_E_LZ_CD_transmission);
		out.writeInt(this.UPC_A_E_Conversion);
		out.writeInt(this.UPC_E1_Conversion);
	}

	public UPC_Option() {
		this.UPC_A_LZ_CD_transmission = 0;
		this.UPC_E_LZ_CD_transmission = 0;
		this.UPC_A_E_Conversion = 0;
		this.UPC_E1_Conversion = 1;
	}

	public UPC_Option(Parcel in) {
		readFromParcel(in);
	}

	private void readFromParcel(Parcel in) {
		this.UPC_A_LZ_CD_transmission = in.readInt();
		this.UPC_E_LZ_CD_transmission = in.readInt();
		this.UPC_A_E_Conversion = in.readInt();
		this.UPC_E1_Conversion = in.readInt();
	}

	/**
	 * With the defaults, this yields " UPC_A_LZ_CD_transmission: 0 UPC_E_LZ_CD_transmission: 0
	 * UPC_A_E_Conversion: 0 UPC_E1_Conversion: 1" followed by a newline.
	 */
	public String toString() {
		return "" + " UPC_A_LZ_CD_transmission: " + this.UPC_A_LZ_CD_transmission + " UPC_E_LZ_CD_transmission: "
				+ this.UPC_E_LZ_CD_transmission + " UPC_A_E_Conversion: " + this.UPC_A_E_Conversion
				+ " UPC_E1_Conversion: " + this.UPC_E1_Conversion + "\n";
	}

	/**
	 * Children are written in field order, but readInt matches them by name, so their order does
	 * not matter when reading back.
	 */
	public void writeXml(XmlSerializer out) {
		try {
			out.startTag(null, "KEY_BCR_UPCOPTION");
			XmlUtils.writeValueXml(Integer.valueOf(this.UPC_A_LZ_CD_transmission), "UPC_A_LZ_CD_transmission", out);
			XmlUtils.writeValueXml(Integer.valueOf(this.UPC_E_LZ_CD_transmission), "UPC_E_LZ_CD_transmission", out);
			XmlUtils.writeValueXml(Integer.valueOf(this.UPC_A_E_Conversion), "UPC_A_E_Conversion", out);
			XmlUtils.writeValueXml(Integer.valueOf(this.UPC_E1_Conversion), "UPC_E1_Conversion", out);
			out.endTag(null, "KEY_BCR_UPCOPTION");
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Every start tag goes to readInt, including the wrapper's own if the parser sits on it. The
	 * loop ends only on the KEY_BCR_UPCOPTION end tag; any other end tag, or the document ending
	 * first, raises an exception.
	 */
	public void readXml(XmlPullParser parser) throws IOException, XmlPullParserException {
		int eventType = parser.getEventType();
		do {
			if (eventType == XmlPullParser.START_TAG) {
				readInt(parser);
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("KEY_BCR_UPCOPTION")) {
					return;
				}
				throw new XmlPullParserException(
						"Expected " + "KEY_BCR_UPCOPTION" + " end tag at: " + parser.getName());
			}
			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);

		throw new XmlPullParserException(
				"Document ended before " + "KEY_BCR_UPCOPTION" + " end tag");
	}

	/**
	 * Name matching is exact and case-sensitive. For example, name="UPC_E1_Conversion" with
	 * value="0" sets that field to 0, while name="upc_e1_conversion" raises an
	 * XmlPullParserException. A non-numeric value fails with a NumberFormatException.
	 */
	private void readInt(XmlPullParser parser) throws IOException, XmlPullParserException {
		String name = parser.getName();
		if (name.equals("int")) {
			String attr = parser.getAttributeValue(null, "name");
			if (attr.equals("UPC_A_LZ_CD_transmission")) {
				this.UPC_A_LZ_CD_transmission = Integer.parseInt(parser.getAttributeValue(null, "value"));
			} else if (attr.equals("UPC_E_LZ_CD_transmission")) {
				this.UPC_E_LZ_CD_transmission = Integer.parseInt(parser.getAttributeValue(null, "value"));
			} else if (attr.equals("UPC_A_E_Conversion")) {
				this.UPC_A_E_Conversion = Integer.parseInt(parser.getAttributeValue(null, "value"));
			} else if (attr.equals("UPC_E1_Conversion")) {
				this.UPC_E1_Conversion = Integer.parseInt(parser.getAttributeValue(null, "value"));
			} else {
				throw new XmlPullParserException("Map value without name attribute: " + parser.getName());
			}
		}

		// The element may contain nothing: text, a nested start tag, a different end tag or the
		// end of the document all raise an exception, and only its own end tag returns.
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
		// The cast to T is erased at runtime, so nothing is checked and the original throwable
		// propagates. The RuntimeException return type lets callers write throw sneakyThrow(t) so
		// the compiler sees that path end.
		throw (T) thrown;
	}
}
