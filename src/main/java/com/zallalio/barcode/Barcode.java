/*
 * Holds one scanned barcode: a numeric symbology ID, the payload bytes, and the text decoded from
 * them along with the names of the charsets used. fromRawData splits an incoming frame into a
 * 9-byte header and a payload. getCodeOpticonID maps the header's first byte to an ID that
 * getIDString can name. The payload is wrapped in the prefix and suffix bytes reported by
 * BCRManager.getDefault(), passed to BarcodeCharsetDecoder, and the result is stored through
 * setEncodingsAndDecodedString. A frame without a valid header is taken whole as payload, keeps
 * the previous ID, and sends two commands through BCRManager on a new thread.
 */
package com.zallalio.barcode;

import android.os.SystemProperties;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.regex.Pattern;

public class Barcode {
	private final static String TAG = "Barcode";
	// header pattern: [a-zA-Z\d](:)[\d]{6}(:)
	private final static Pattern HEADER_PATTERN = Pattern.compile("[a-zA-Z\\d](:)[\\d]{6}(:)");
	int mID;                     // TYPE of barcode
	byte[] mData;
	String mEncodings;           // encoding concatenations of detected charsets, separated with ;
	String mDecodedString;       // the decoded string appended from individual charsets

	/**
	 * The default ID of -1 has no case in getIDString, so it reports CODE_UNKNOWN; the 10240-byte
	 * buffer stays zero-filled until fromRawData replaces it.
	 */
	public Barcode()
	{
		mID = -1;
		mData = new byte[10240];
	}
	/**
	 * Copies data so later writes to the caller's array do not reach mData; a null array throws
	 * NullPointerException on data.length.
	 */
	public Barcode(int id, byte[] data)
	{
		mID = id;
		mData = new byte[data.length];
		System.arraycopy(data, 0, mData, 0, data.length);
	}

	public void setEncodingsAndDecodedString(String encodings, String decodedString) {
		mEncodings = encodings;
		mDecodedString = decodedString;
	}
	
	public int getID()
	{
		return mID;
	}
	/**
	 * Has a case for every ID getCodeOpticonID can return except -1, so any unmapped header byte,
	 * like the default ID, ends as CODE_UNKNOWN.
	 */
	public String getIDString()
	{
		switch (mID)
		{
			case -4: return "CODE_UPC_E";
			case -3: return "CODE_UPC_E_2";
			case -2: return "CODE_UPC_E_5";
			case 0: return "CODE_UPC_A";
			case 1: return "CODE_UPC_A_2";
			case 2: return "CODE_UPC_A_5";
			case 6: return "CODE_CODE39";
			case 8: return "CODE_CODABAR";
			case 9: return "CODE_INDUSTRIAL_2OF5";
			case 10: return "CODE_INTERLEAVED_2OF5";
			case 11: return "CODE_SCODE";
			case 12: return "CODE_MATRIX_2OF5";
			case 13: return "CODE_CHINESE_POST_MAT";
			case 14: return "CODE_KOREAN_POSTAL_AU";
			case 15: return "CODE_INTELLIGENT_MAIL";
			case 16: return "CODE_POSTNET";
			case 17: return "CODE_IATA";
			case 18: return "CODE_MSI_PLESSEY";
			case 19: return "CODE_TELEPEN";
			case 20: return "CODE_UK_PLESSEY";
			case 21: return "CODE_CODE128";
			case 22: return "CODE_CODE93";
			case 23: return "CODE_CODE11";
			case 24: return "CODE_GS1_DATABAR";
			case 27: return "CODE_EAN13";
			case 28: return "CODE_EAN13_2";
			case 29: return "CODE_EAN13_5";
			case 30: return "CODE_EAN8";
			case 31: return "CODE_EAN8_2";
			case 32: return "CODE_EAN8_5";
			case 38: return "CODE_CODABLOCK_F";
			case 39: return "CODE_PDF417";
			case 40: return "CODE_MICRO_PDF417";
			case 42: return "CODE_DATAMATRIX_ECC200";
			case 43: return "CODE_AZTEC";
			case 45: return "CODE_HAN_XIN";
			case 46: return "CODE_QR_CODE";
			case 47: return "CODE_MICRO_QR_CODE";
			case 48: return "CODE_MAXI_CODE";
		}
		
		return "CODE_UNKNOWN";    // Unknown barcode ID
	}
	
	public byte[] getData()
	{
		return mData;
	}
	
	public String getEncoding()
    {
        return mEncodings;
    }

	public String getDecodedString()
    {
        return mDecodedString;
    }

	/**
	 * Null or empty input only logs and leaves every field unchanged. A lost header leaves mID as
	 * it was, so the ID of an earlier scan, or -1, remains.
	 */
	public void fromRawData(byte[] data)
	{
		boolean bHeaderLost = false;
		if(data!=null && data.length>0)
		{
			//check if header exist
			if(data.length<9)
			{
				Log.d(TAG,"data length less than 9 bytes,header lost.");
				bHeaderLost = true;
			}
			else
			{
				// The first 9 bytes must look like T:000012: to count as a header: one letter or
				// digit, a colon, six digits, a colon.
				byte[] header = new byte[9];
				System.arraycopy(data,0,header,0,header.length);
				String strHeader = new String(header);
				if(HEADER_PATTERN.matcher(new String(header)).matches()==false)
				{
					Log.d(TAG,"header lost with not pattered header.header is :"+strHeader);
					bHeaderLost = true;
				}
			}
			if(bHeaderLost)
			{
				// send the commands on a background thread
				(new Thread() {
					@Override
                    public void run() {
						// Runs on the new thread; start() returns at once, so parsing goes on
						// without waiting, and the two commands are sent in this order.
						BCRManager.getDefault().BCRSendCommand("WCRY$26A$66A");
						BCRManager.getDefault().BCRSendCommand("Z2");
					}
				}).start();
			}

			if(!bHeaderLost)
			{
				// For the header T:000012: the ID becomes 21, which getIDString names
				// CODE_CODE128.
				mID = getCodeOpticonID(data[0]);
			}

			// Payload length excludes the header: a 20-byte frame gives 11 payload bytes, or all
			// 20 when the header is lost.
			int dataLength = data.length-9;
			if(bHeaderLost)
			{
				dataLength = data.length;
			}		
			byte[] suffixChars = BCRManager.getDefault().BCRGetSuffixChar();
			byte[] prefixChars = BCRManager.getDefault().BCRGetPrefixChar();
			int prefixLengthValid = prefixChars!=null?4:0;
			int suffixLengthValid = suffixChars!=null?4:0;
			// Prefix and suffix each count up to 4 bytes, stopping at the first zero; a null array
			// counts as 0.
			if(suffixChars!=null)
			{
				for(int i=0;i<4;++i)
				{
					if(suffixChars[i]==0)
					{
						suffixLengthValid = i;
						break;
					}
				}
			}
			if(prefixChars!=null)
			{
				for(int i=0;i<4;++i)
				{
					if(prefixChars[i]==0)
					{
						prefixLengthValid = i;
						break;
					}
				}
			}
			// Layout is prefix, payload, suffix: with a 2-byte prefix, 11 payload bytes and a
			// 1-byte suffix, mData is 14 bytes, with the payload starting at index 2 and the
			// suffix at 13.
			mData = new byte[dataLength+prefixLengthValid+suffixLengthValid];
			if(prefixLengthValid>0)
			{
				System.arraycopy(prefixChars,0,mData,0,prefixLengthValid);
			}
			if(dataLength>0)
			{
				if(bHeaderLost)
					System.arraycopy(data,0,mData,prefixLengthValid,dataLength);
				else
					System.arraycopy(data,9,mData,prefixLengthValid,dataLength);
			}
			boolean removeLastChar = false;
			if(suffixLengthValid>0)
			{
				System.arraycopy(suffixChars,0,mData,prefixLengthValid+dataLength,suffixLengthValid);
				// In output mode 1 with the system property anydata.bcr.simulatekeycode false, a
				// last counted suffix byte that is a carriage return, space or tab is left out of
				// the decoded text only; mData keeps it.
				if(BCRManager.getDefault().BCRGetOutputMode() == 1
				&&!SystemProperties.getBoolean("anydata.bcr.simulatekeycode",false))
				{
					if(suffixChars[suffixLengthValid-1]=='\r'||suffixChars[suffixLengthValid-1]==' '||suffixChars[suffixLengthValid-1]=='\t')
					{
						removeLastChar = true;
					}
				}
			}
			// An empty payload skips decoding, so mEncodings and mDecodedString keep whatever they
			// held before, even when a prefix or suffix was copied.
			if(dataLength>0)
			{
				byte[] barcodecontent = new byte[removeLastChar?(mData.length-1):(mData.length)];
				System.arraycopy(mData,0,barcodecontent,0,removeLastChar?(mData.length-1):(mData.length));
				DecodeResult decodeResult;
				// ID 45 (CODE_HAN_XIN) is always decoded as GB18030. Otherwise, encode type 0
				// passes no charset list, 1 passes GB18030, and any other value passes AUTO; the
				// decoder uses this list only for segments without an ECI marker.
				if(mID == 45) { // API ID for Han Xin Code
					String[] ECIs = {"GB18030"};
					decodeResult = BarcodeCharsetDecoder.decode(ByteBuffer.wrap(barcodecontent), ECIs);
				} else if (BCRManager.getDefault().BCRGetEncodeType()==0) {
					decodeResult = BarcodeCharsetDecoder.decode(ByteBuffer.wrap(barcodecontent));
				} else if (BCRManager.getDefault().BCRGetEncodeType()==1) {
					String[] ECIs = {"GB18030"};
					decodeResult = BarcodeCharsetDecoder.decode(ByteBuffer.wrap(barcodecontent), ECIs);
				} else {
					String[] ECIs = {"AUTO"};
					decodeResult = BarcodeCharsetDecoder.decode(ByteBuffer.wrap(barcodecontent), ECIs);
				}
				setEncodingsAndDecodedString(decodeResult.encodings, decodeResult.decodedString);
				Log.d(TAG,mEncodings +":"+mDecodedString);

			}
		}
		else
		{
			Log.d(TAG,"data is null or invalid length");
		}
		
	}
	
	/**
	 * Several bytes share one ID: 'R', 'S' and 'f' all give 8, and 'V' and 'W' give 6. Any byte
	 * not listed returns -1.
	 */
	static public int getCodeOpticonID(byte identifier)
	{
		int id = -1;
		
		switch (identifier) {
		case '0':
			id = 15;
			break;
		case '3':
			id = 16;
			break;
		case 'Z':
			id = 18;
			break;
		case 'j':
			id = 47;
			break;
		case 'o':
			id = 43;
			break;
		case 'y':
			id = 24;
			break;
		case 'A':
			id = 30;
			break;
		case 'B':
			id = 27;
			break;
		case 'C':
			id = 0;
			break;
		case 'D':
			id = -4;
			break;
		case 'E':
			id = 38;
			break;
		case 'F':
			id = 1;
			break;
		case 'G':
			id = 2;
			break;
		case 'H':
			id = -3;
			break;
		case 'I':
			id = -2;
			break;
		case 'J':
			id = 31;
			break;
		case 'K':
			id = 32;
			break;
		case 'L':
			id = 28;
			break;
		case 'M':
			id = 29;
			break;
		case 'N':
			id = 10;
			break;
		case 'O':
			id = 9;
			break;
		case 'P':
			id = 17;
			break;
		case 'Q':
			id = 12;
			break;
		case 'R':
		case 'S':
			id = 8;// codabar
			break;
		case 'T':
			id = 21;
			break;
		case 'U':
			id = 22;
			break;
		case 'V':
		case 'W':
			id = 6;
			break;
		case 'a':
			id = 20;
			break;
		case 'b':
			id = 23;
			break;
		case 'c':
			id = 14;
			break;
		case 'd':
			id = 19;
			break;
		case 'e':
			id = 45;
			break;
		case 'f':
			id = 8;// codabar
			break;
		case 'g':
			id = 11;
			break;
		case 'r':
			id = 39;
			break;
		case 's':
			id = 40;
			break;
		case 't':
			id = 42;
			break;
		case 'u':
			id = 46;
			break;
		case 'v':
			id = 48;
			break;
		case 'w':
			id = 13;
			break;
		}
		return id;
	}

}
