/*
 * Holds three integer UK settings and copies them through a Parcel or a KEY_BCR_UKOPTION XML
 * element. writeToParcel and readFromParcel move the fields as ints in one fixed order. writeXml
 * emits one int child per field, keyed by the field's name. readXml loops over parser events and
 * passes each start tag to readInt, which sets the matching field, until the wrapper's end tag
 * closes the element.
 */
package com.zallalio.barcode;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.internal.util.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class UK_Option implements Parcelable {

	public int UK_CD_transmission;
	public int UK_Space_Insertion;
	public int UK_X_Conversion;

	public static final Parcelable.Creator<UK_Option> CREATOR = new Parcelable.Creator() {
		public UK_Option createFromParcel(Parcel in) {
			return new UK_Option(in);
		}

		public UK_Option[] newArray(int size) {
			return new UK_Option[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	/**
	 * The order UK_CD_transmission, UK_Space_Insertion, UK_X_Conversion must match readFromParcel;
	 * swapping two writes would silently swap the values on the receiving side.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.UK_CD_transmission);
		out.writeInt(this.UK_Space_Insertion);
		out.writeInt(this.UK_X_Conversion);
	}

	/**
	 * Defaults are 1, 0 and 0; after readXml, a field keeps its default when no int child names
	 * it.
	 */
	public UK_Option() {
		this.UK_CD_transmission = 1;
		this.UK_Space_Insertion = 0;
		this.UK_X_Conversion = 0;
	}

	public UK_Option(Parcel in) {
		readFromParcel(in);
	}

	private void readFromParcel(Parcel in) {
		this.UK_CD_transmission = in.readInt();
		this.UK_Space_Insertion = in.readInt();
		this.UK_X_Conversion = in.readInt();
	}

	public String toString() {
		return "" + " UK_CD_transmission: " + this.UK_CD_transmission + " UK_Space_Insertion: "
				+ this.UK_Space_Insertion + " UK_X_Conversion: " + this.UK_X_Conversion + "\n";
	}

	public void writeXml(XmlSerializer out) {
		try {
			out.startTag(null, "KEY_BCR_UKOPTION");
			XmlUtils.writeValueXml(Integer.valueOf(this.UK_CD_transmission), "UK_CD_transmission", out);
			XmlUtils.writeValueXml(Integer.valueOf(this.UK_Space_Insertion), "UK_Space_Insertion", out);
			XmlUtils.writeValueXml(Integer.valueOf(this.UK_X_Conversion), "UK_X_Conversion", out);
			out.endTag(null, "KEY_BCR_UKOPTION");
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Example: for <KEY_BCR_UKOPTION><int name="UK_X_Conversion" value="2"/></KEY_BCR_UKOPTION>
	 * with the parser on the int tag, readInt sets UK_X_Conversion to 2 and consumes its end tag,
	 * then the wrapper's end tag returns; the other two fields are unchanged.
	 */
	public void readXml(XmlPullParser parser) throws IOException, XmlPullParserException {
		int eventType = parser.getEventType();
		do {
			if (eventType == XmlPullParser.START_TAG) {
				readInt(parser);
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("KEY_BCR_UKOPTION")) {
					return;
				}
				throw new XmlPullParserException(
						"Expected " + "KEY_BCR_UKOPTION" + " end tag at: " + parser.getName());
			}
			eventType = parser.next();
		} while (eventType != XmlPullParser.END_DOCUMENT);

		throw new XmlPullParserException(
				"Document ended before " + "KEY_BCR_UKOPTION" + " end tag");
	}

	/**
	 * Each recognised name sets only its own field, so a repeated name leaves the last value. An
	 * unrecognised name raises an XmlPullParserException, and a missing name attribute fails with
	 * a NullPointerException.
	 */
	private void readInt(XmlPullParser parser) throws IOException, XmlPullParserException {
		String name = parser.getName();
		if (name.equals("int")) {
			String attr = parser.getAttributeValue(null, "name");
			if (attr.equals("UK_CD_transmission")) {
				this.UK_CD_transmission = Integer.parseInt(parser.getAttributeValue(null, "value"));
			} else if (attr.equals("UK_Space_Insertion")) {
				this.UK_Space_Insertion = Integer.parseInt(parser.getAttributeValue(null, "value"));
			} else if (attr.equals("UK_X_Conversion")) {
				this.UK_X_Conversion = Integer.parseInt(parser.getAttributeValue(null, "value"));
			} else {
				throw new XmlPullParserException("Map value without name attribute: " + parser.getName());
			}
		}

		// After the start tag, the next event must be this element's own end tag. Text (including
		// whitespace), another start tag, a different end tag or the end of the document all raise
		// an exception.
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
