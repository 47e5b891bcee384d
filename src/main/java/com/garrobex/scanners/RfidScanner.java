/*
 * Holds RFID posting options and static converters that turn hex tag strings into the text that
 * gets posted. Each posting-format setter stores its format and derives a post flag, which is on
 * unless the format equals the first entry of DATA_POSTING_FORMAT_LIST. formatEPC_TID_CSNData and
 * formatUserData compare the format string with fixed entries of the format lists to pick a
 * converter, and fall back to decimal. formatEPC_TID_CSNData can also reverse byte order first.
 * Lower-level helpers convert between hex strings, byte arrays and characters, strip non-printable
 * bytes, classify a card from ATQA, SAK and UID, and send the write-return message.
 */
package com.garrobex.scanners;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import org.apache.http.util.ByteArrayBuffer;

public class RfidScanner extends Scanner
{
	protected boolean m_bConstantRead             = false;
	protected boolean m_bRssiPost                 = false;
	/**
	 * Starts on the second posting format entry, which matches m_bEpcPost being true, so EPC
	 * posting stays on until setEpcPostingFormat receives the first entry.
	 */
	protected String  m_strEpcPostingFormat       = Constants.DATA_POSTING_FORMAT_LIST[ 1 ];
	protected String  m_strTidPostingFormat       = "";
	protected String  m_strUTidUPostingFormat     = "";
	protected String  m_strUserDataPostingFormat  = "";
	protected String  m_strWriteIDFormat          = "";
	protected String  m_strDelimiter              = "";
	protected boolean m_bEpcPost                  = true;
	protected boolean m_bTidPost                  = false;
	protected boolean m_bUTidUPost                = false;
	protected boolean m_bUserDataPost             = false;
	protected boolean m_bUserDataReadCmd          = false;
	protected boolean m_isReadOnlyUserDataNDEF    = false;
	/**
	 * User data size in bytes; setUserDataSize replaces it and accepts a K suffix.
	 */
	protected int     m_iUserDataSize             = 64;
	protected int     m_iEpcOffset                = 0;
	
	
	//.............................. Methods .......................................................................................
	
	RfidScanner( String name, String address, ScannerCallbacks callbacks, int channel )
	{
		super( name, address, callbacks, channel );
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------
	
	public void setConstantRead( boolean constant_read )
	{
		m_bConstantRead = constant_read;
		ScannerHandler.gLogger.putt( "RfidScanner.setConstantRead: %s\n", constant_read ? "true" : "false" );
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------
	
	public void setRssiPost( boolean rssi_post )
	{
		m_bRssiPost = rssi_post;
		ScannerHandler.gLogger.putt( "RfidScanner.setRSSIpost: %s\n", rssi_post ? "true" : "false" );
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------
	
	public void setEpcPostingFormat( String epcPostingFormat )
	{
		ScannerHandler.gLogger.putt( "RfidScanner.setEpcPostingFormat: %s\n", epcPostingFormat );
		m_strEpcPostingFormat = epcPostingFormat;
		// Posting is switched off only by an exact, case-sensitive match with the first entry of
		// DATA_POSTING_FORMAT_LIST, and any other string switches it on. A null format is stored
		// first and then throws NullPointerException here.
		m_bEpcPost = ! m_strEpcPostingFormat.contentEquals( Constants.DATA_POSTING_FORMAT_LIST[ 0 ] );
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------
	
	public void setTidPostingFormat( String tidPostingFormat )
	{
		ScannerHandler.gLogger.putt( "RfidScanner.setTidPostingFormat: %s\n", tidPostingFormat );
		m_strTidPostingFormat = tidPostingFormat;
		// Same rule as the EPC flag: any format other than the first entry of
		// DATA_POSTING_FORMAT_LIST turns TID posting on.
		m_bTidPost = ! m_strTidPostingFormat.contentEquals( Constants.DATA_POSTING_FORMAT_LIST[ 0 ] );
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------
	
	public void setUTidUPostingFormat( String uTidUPostingFormat )
	{
		ScannerHandler.gLogger.putt( "RfidScanner.setUTidUPostingFormat: %s\n", uTidUPostingFormat );
		m_strUTidUPostingFormat = uTidUPostingFormat;
		// Same rule again, applied to the UTidU posting flag.
		m_bUTidUPost = ! m_strUTidUPostingFormat.contentEquals( Constants.DATA_POSTING_FORMAT_LIST[ 0 ] );
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------
	
	public void setUserDataPostingFormat( String userDataPostingFormat )
	{
		ScannerHandler.gLogger.putt( "RfidScanner.setUserDataPostingFormat: %s\n", userDataPostingFormat );
		m_strUserDataPostingFormat = userDataPostingFormat;
		// The flag is tested against the first entry of DATA_POSTING_FORMAT_LIST, the same list
		// the EPC flag uses, not against USER_DATA_POSTING_FORMAT_LIST.
		m_bUserDataPost = ! m_strUserDataPostingFormat.contentEquals( Constants.DATA_POSTING_FORMAT_LIST[ 0 ] );
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------
	
	public void setWriteIDFormat( String writeIdFormat )
	{
		ScannerHandler.gLogger.putt( "RfidScanner.setWriteIDFormat: %s\n", writeIdFormat );
		m_strWriteIDFormat = writeIdFormat;
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------
	
	public void setIsReadOnlyUserDataNDEF( boolean isReadOnlyUserDataNDEF )
	{
		ScannerHandler.gLogger.putt( "RfidScanner.setIsReadOnlyUserDataNDEF: %b\n", isReadOnlyUserDataNDEF );
		m_isReadOnlyUserDataNDEF = isReadOnlyUserDataNDEF;
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------
	
	public void setDelimiter( String delimiter )
	{
		ScannerHandler.gLogger.putt( "RfidScanner.setDelimiter: %s\n", delimiter );
		
		// Each keyword is checked case-insensitively in its own if. A string that matches none of
		// them leaves the previous delimiter in place, and a null argument throws
		// NullPointerException.
		if ( delimiter.equalsIgnoreCase( "space" ) )
			m_strDelimiter = " ";
		if ( delimiter.equalsIgnoreCase( "comma" ) )
			m_strDelimiter = ",";
		if ( delimiter.equalsIgnoreCase( "dot" ) )
			m_strDelimiter = ".";
		if ( delimiter.equalsIgnoreCase( "off" ) )
			m_strDelimiter = "";
		// The entry at index 4 of DATA_DELIMITER_NEWPOST is stored as it stands in the constant,
		// not mapped to another character.
		if ( delimiter.equalsIgnoreCase( Constants.DATA_DELIMITER_NEWPOST[ 4 ] ) )
			m_strDelimiter = Constants.DATA_DELIMITER_NEWPOST[ 4 ];
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------
	
	public void setPower( int p )
	{
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------
	
	public void setScanningTime( int t )
	{
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------
	
	public void setIntervalTime( int t )
	{
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------
	
	void setUserDataSize( String data_size )
	{
		ScannerHandler.gLogger.putt( "RfidScanner.setUserDataSize: %s\n", data_size );
		String number;
		int multiplier = 1;
		
		// A trailing K or k multiplies the number by 1024, so "2K" gives 2048 and "64" gives 64.
		if ( data_size.endsWith( "K" ) || data_size.endsWith( "k" ) )
		{
			number = data_size.substring( 0, data_size.length() - 1 );
			multiplier = 1024;
		}
		else
		{
			number = data_size;
		}
		
		// When the number part does not parse, as with "abc" or a bare "K", the exception is
		// swallowed and the earlier size stays.
		try
		{
			m_iUserDataSize = Integer.parseInt( number ) * multiplier;
			ScannerHandler.gLogger.putt( "user data size in bytes: %d\n", m_iUserDataSize );
		}
		catch ( NumberFormatException e )
		{
		}
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------
	
	public static String hexToGenProb1( String in )
	{
		// Reverses the characters within each four-character group. A null or one-character input
		// returns an empty string.
		String out = "";
		
		if ( (in != null) && (in.length() > 1) )
		{
			int i = 0;
			
			try
			{
				for ( i = 0; i < in.length(); i += 4 )
				{
					// The substring is five characters long, but only its first four are copied,
					// in reverse. Once fewer than five characters remain from i, the call throws
					// and the catch block handles the tail.
					String temp = in.substring( i, i + 5 );
					
					for ( int j = 0; j < 4; j++ )
					{
						out = out + temp.charAt( 3 - j );
					}
				}
			}
			catch ( IndexOutOfBoundsException x )
			{
				// The rest of the string from i is reversed as one group. For "ABCDEFGH", i=0
				// copies "DCBA" from "ABCDE", i=4 throws, and the tail "EFGH" becomes "HGFE",
				// giving "DCBAHGFE".
				if ( i < in.length() )
				{
					String temp = in.substring( i );
					
					for ( int j = 0; j < temp.length(); j++ )
					{
						out = out + temp.charAt( temp.length() - 1 - j );
					}
				}
			}
		}
		
		return out;
	}
	
	
	//-------------------------------------------------------------------------------------------------------------------------------
	public static final String genProb1ToHex( String tag )
	{
		return tag;
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------
	
	public static String formatEPC_TID_CSNData( String tagData, String dataFormat, String byteOrder )
	{
		String result = tagData;
		ScannerHandler.gLogger.putt( "formatEPC_TID_CSNData byte order: %s\n", byteOrder );
		ScannerHandler.gLogger.putt( "formatEPC_TID_CSNData converter: %s\n", dataFormat );
		
		// Byte order is reversed only when the string has an even length and byteOrder equals the
		// second entry of DATA_POSTING_BYTE_ORDER. An odd-length string keeps its order.
		if ( ((tagData.length() % 2) == 0) && byteOrder.contentEquals( Constants.DATA_POSTING_BYTE_ORDER[ 1 ] ) )
		{
			ScannerHandler.gLogger.putt( "change byte order to little endian\n" );
			result = "";
			
			// Walks backwards two characters at a time, so "A1B2C3" becomes "C3B2A1" while the two
			// digits inside each byte keep their order.
			for ( int i = tagData.length(); i > 0; i -= 2 )
			{
				result += tagData.substring( i - 2, i );
			}
			
			ScannerHandler.gLogger.putt( "change byte order to little endian rsult = %s\n", result );
		}
		
		// The second format entry leaves the hex as is, and entries 2, 5 and 6 select ASCII, ASCII
		// followed by group reversal, and hexToRFIDJournal2013. Every other format string falls
		// through to decimal conversion.
		if ( dataFormat.contentEquals( Constants.DATA_POSTING_FORMAT_LIST[ 1 ] ) )
		{
			ScannerHandler.gLogger.putt( "newPACS received HEX values\n" );
		}
		else
		{
			if ( dataFormat.contentEquals( Constants.DATA_POSTING_FORMAT_LIST[ 2 ] ) )
			{
				ScannerHandler.gLogger.putt( "try to convert ASCII\n" );
				String res = hexToAscii( result );
				result = new String( res );
			}
			else
			{
				if ( dataFormat.contentEquals( Constants.DATA_POSTING_FORMAT_LIST[ 5 ] ) )
				{
					ScannerHandler.gLogger.putt( "try to convert gen-prob1\n" );
					// The hex is first decoded to characters, and only then are those characters
					// reversed in groups of four by hexToGenProb1.
					String res = hexToGenProb1( hexToAscii( result ) );
					result = new String( res );
				}
				else
				{
					if ( dataFormat.contentEquals( Constants.DATA_POSTING_FORMAT_LIST[ 6 ] ) )
					{
						ScannerHandler.gLogger.putt( "try to convert RFID Journal 2013\n" );
						String res = hexToRFIDJournal2013( result );
						result = new String( res );
					}
					else
					{
						ScannerHandler.gLogger.putt( "try to convert ASCII to DEC\n" );
						result = hexToBigDec( result );
					}
				}
			}
		}
		
		ScannerHandler.gLogger.putt( "formatEPC_TID_CSNData result: %s\n", result );
		return result;
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------
	
	protected static String formatUserData( String tagData, String dataFormat )
	{
		String data = tagData;
		ScannerHandler.gLogger.putt( "selected converter: %s\n", dataFormat );
		
		// Entries 1, 2, 4 and 6 of USER_DATA_POSTING_FORMAT_LIST select hex, ASCII, NDEF
		// extraction and hexToRFIDJournal2013. Any other format is converted to decimal.
		if ( dataFormat.contentEquals( Constants.USER_DATA_POSTING_FORMAT_LIST[ 1 ] ) )
		{
			ScannerHandler.gLogger.putt( "newPACS received HEX values\n" );
		}
		else
		{
			if ( dataFormat.contentEquals( Constants.USER_DATA_POSTING_FORMAT_LIST[ 2 ] ) )
			{
				ScannerHandler.gLogger.putt( "try to convert ASCII\n" );
				String res = hexToAscii( data );
				data = new String( res );
			}
			else
			{
				if ( dataFormat.contentEquals( Constants.USER_DATA_POSTING_FORMAT_LIST[ 4 ] ) )
				{
					ScannerHandler.gLogger.putt( "try to get NDEF\n" );
					
					try
					{
						// BigInteger.toByteArray returns the minimal two's-complement form.
						// Leading zero bytes of the tag data are dropped, and a 0x00 byte is
						// prepended when the top bit is set, before the NDEF parser sees the
						// bytes.
						BigInteger u = new BigInteger( data, 16 );
						data = getNdefRecordsFromUserData( u.toByteArray() );
						
						// A null result from the NDEF lookup and unparseable hex both end as an
						// empty string, so this branch never returns null.
						if ( data != null )
						{
							ScannerHandler.gLogger.putt( "### found NDEF records  newPACS it ###\n" );
						}
						else
						{
							ScannerHandler.gLogger.putt( "###  NDEF records NOT found ###\n" );
							data = "";
						}
					}
					catch ( NumberFormatException e )
					{
						ScannerHandler.gLogger.putt( "formatUserData NumberFormatException %s\n", e.toString() );
						data = "";
					}
				}
				else if ( dataFormat.contentEquals( Constants.USER_DATA_POSTING_FORMAT_LIST[ 6 ] ) )
				{
					ScannerHandler.gLogger.putt( "try to convert RFID Journal 2013\n" );
					String res = hexToRFIDJournal2013( data );
					data = new String( res );
				}
				else
				{
					ScannerHandler.gLogger.putt( "try to convert ASCII to DEC\n" );
					data = hexToBigDec( data );
				}
			}
		}
		
		return data;
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------
	
	protected static String hexToAscii( String in )
	{
		// Decodes hex pairs into characters and stops at the first pair that is not hex or is 00,
		// so "414200" and "4142ZZ" both give "AB".
		ScannerHandler.gLogger.putt( "try to convert HEX to ASCII\n" );
		String out = new String( "" );
		if ( (in != null) && (in.length() > 1) )
		{
			byte bytes[] = in.getBytes(StandardCharsets.ISO_8859_1);
			int  x       = 0;
			// A leading DEL character (0x7F) is skipped, so pairing starts at the second
			// character.
			if ( (short) bytes[ 0 ] == 0x7F )
			{
				x++;
			}
			
			
			// The bound is the length minus one, so an odd trailing digit is never read.
			for ( int i = x; i < bytes.length - 1; i++ )
			{
				String  n  = in.substring( i, i + 2 );
				int     v  = 0;
				Integer iv = null;
				try
				{
					iv = Integer.decode( "0x" + n );
				}
				catch ( NumberFormatException ex )
				{
					ScannerHandler.gLogger.putt( "hexToAscii.NumberFormatException\n" );
				}
				
				if ( iv == null )
				{
					break;
				}
				
				else
				{
					v = iv.intValue();
					
					if ( v == 0 )
					{
						break;
					}
					
					i += 1; // step over the second hex digit of this byte
					// "%c" treats the int as a code point, so each byte value 0x01 to 0xFF becomes
					// the Unicode character with that number.
					out += String.format( "%c", v );
				}
			}
		}
		
		return out;
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------
	
	protected static String arrayToString( byte[] data, int len )
	{
		String str = new String( "" );
		// A len of -1 means the whole array. Any other len is used as given and must not exceed
		// data.length.
		int    k   = data.length;
		
		if ( len == -1 )
		{
			len = k;
		}
		
		for ( int i = 0; i < len; i++ )
		{
			// %02X prints a negative byte as its unsigned value, so (byte)0xFF becomes "FF".
			str += String.format( "%02X", data[ i ] );
		}
		
		return str;
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------
	
	protected static String hexToDec( String in )
	{
		// Turns each hex pair into its decimal value and joins the values with no separator, so
		// "0A10" gives "1016".
		String out = new String( "" );
		
		byte[] bytes = in.getBytes();
		
		for ( int i = 0; i < bytes.length - 1; i++ )
		{
			String  n  = in.substring( i, i + 2 );
			Integer iv = null;
			try
			{
				iv = Integer.decode( "0x" + n );
				int d = iv.intValue();
				out += String.format( "%d", d );
			}
			catch ( NumberFormatException ex )
			{
				// A bad pair clears everything gathered so far, but the loop keeps going, so
				// "ZZ0A" gives "10".
				out = "";
			}
			
			i += 1; // step over the second hex digit of this byte
		}
		
		return out;
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------
	
	protected static String hexToBigDec( String in )
	{
		BigInteger u;
		ScannerHandler.gLogger.putt( "hexToBigDec: \"%s\"\n", in );
		
		try
		{
			// The strip runs only when the string ends in CRLF, but replace then removes every
			// CRLF in it. For example, "FF\r\n" gives "255", and non-hex input gives "".
			if ( in.endsWith( "\r\n" ) )
			{
				u = new BigInteger( in.replace( "\r\n", "" ), 16 );
			}
			else
			{
				u = new BigInteger( in, 16 );
			}
			
			ScannerHandler.gLogger.putt( "hexToBigDec result: \"%s\"\n", u.toString() );
			return u.toString();
		}
		catch ( NumberFormatException e )
		{
			ScannerHandler.gLogger.putt( "unable to convert hex to DEC: %s\n", e.toString() );
			return "";
		}
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------
	
	protected static byte[] getBytesArrayPrintable( byte[] barray )
	{
		// Both passes use the same test: the first sizes the result array and the second copies
		// the kept bytes into it.
		int length = 0;

        /* --------------------
         * first count ASCII
         * -------------------- */
		for ( int i = 0; i < barray.length; i++ )
		{
			// Each byte is widened to an int code point. The test keeps every byte that is not an
			// ISO control character, plus CR and LF, so NUL, tab and 0x7F are dropped, while
			// negative bytes, which are not controls, are kept.
			if ( Character.isLetterOrDigit( barray[ i ] )
					
					|| !(Character.isISOControl( barray[ i ] ))
					|| (barray[ i ] == '\n')
					|| (barray[ i ] == '\r')
					)
			{
				length++;
			}
		}
		
		byte[] result_string = new byte[ length ];
		int    j             = 0;
		
		for ( int i = 0; i < barray.length; i++ )
		{
			if ( Character.isLetterOrDigit( barray[ i ] )
					|| !(Character.isISOControl( barray[ i ] ))
					|| (barray[ i ] == '\n')
					|| (barray[ i ] == '\r')
					)
			{
				result_string[ j++ ] = barray[ i ];
			}
		}
		
		return result_string;
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------
	
	public static String prepareUserDataSizeMsg( int userDataSize )
	{
		// Sizes of 8192 or more are shown in whole kilobytes using integer division: 8192 and 9000
		// both give "8 kbytes", and 1000 gives "1000 bytes".
		return userDataSize >= 8192 ?
				"" + (userDataSize / 1024) + " kbytes" :
				"" + userDataSize + " bytes";
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------
	
	public static String binToHex( byte[] bin_bytes )
	{
		// A null array gives "", and each byte becomes two uppercase hex digits.
		String out = new String( "" );
		if ( bin_bytes != null )
		{
			for ( int i = 0; i < bin_bytes.length; i++ )
			{
				out += String.format( "%02X", bin_bytes[ i ] );
			}
		}
		
		return out;
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------
	
	public static byte[] asciiToHex( String in )
	{
		ByteArrayBuffer buffer = new ByteArrayBuffer(1);
		
		// An odd-length string gets a leading 0, so "ABC" is read as "0ABC" and yields the bytes
		// 0x0A and 0xBC.
		if ( (in.length() % 2) == 1 )
		{
			in = "0" + in;
		}
        /* --------------------
         * not printable ASCII symbols will be removed
         * -------------------- */
		byte out[] = getBytesArrayPrintable( in.getBytes() );
		
		// The number of pairs comes from the filtered copy, but the pairs are read from the padded
		// string. Removed characters therefore shorten how much of the string is decoded rather
		// than being skipped inside it.
		for ( int i = 0; i < (out.length - 1); i++ )
		{
			String n = in.substring( i, i + 2 );
			
			try
			{ // dump bogus strings
				
				int iv = Integer.decode( "0x" + n );
				// ByteArrayBuffer.append(int) stores the value as a single byte. A pair that fails
				// to decode is logged and left out.
				buffer.append( iv );
				
			}
			catch ( NumberFormatException ex )
			{
				ScannerHandler.gLogger.putt( "can't convert block to int: %s\n", n );
			}
			
			i += 1; // step over the second hex digit of this byte
			
		}
		
		return buffer.toByteArray();
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------
	
	public static String hexToRFIDJournal2013( String in )
	{
		// Decodes hex pairs into characters, dropping the 02 and 1A markers and 00 bytes and
		// turning 14 into a comma. For example, "024142144 31A" without the space, that is
		// "0241421443" followed by "1A", gives "AB,C".
		ScannerHandler.gLogger.putt( "hexToRFIDJournal2013\n" );
		ScannerHandler.gLogger.putt( "data in Scanfob hex: %s\n", in );
		String out = new String( "" );
		if ( (in != null) && (in.length() > 1) )
		{
			byte bytes[] = in.getBytes();
			
			for ( int i = 0; i < bytes.length - 1; i++ )
			{
				String n = in.substring( i, i + 2 );
				int    v = 0;
				
				try
				{
					v = Integer.decode( "0x" + n );
				}
				catch ( NumberFormatException ex )
				{
					ScannerHandler.gLogger.putt( "Integer.decode NumberFormatException %s\n", ex.getMessage() );
					// Steps past the bad pair's second digit before continuing, so later pairs
					// stay aligned to even offsets.
					i += 1;
					continue;
				}
				
				ScannerHandler.gLogger.putt( "decoded value: %d\n", v );
				if ( v == 0x02 )
				{
					ScannerHandler.gLogger.putt( "start marker found\n" );
				}
				else if ( v == 0x1A )
				{
					ScannerHandler.gLogger.putt( "end marker found\n" );
				}
				else if ( v == 0x00 )
				{
					ScannerHandler.gLogger.putt( "null found, don't place it\n" );
				}
				else
				{
					if ( v == 0x14 )
					{
						// 0x2C is the comma character, so separators appear as commas in the
						// output.
						v = 0x2C;
						ScannerHandler.gLogger.putt( "separator found\n" );
					}
					out += String.format( "%c", v );
				}
				
				i += 1; // step over the second hex digit of this byte
			}
		}
		
		ScannerHandler.gLogger.putt( "data in ascii after decoding: %s\n", out );
		return out;
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------
	
	public final static String convertToScanfob( String byteOrder )
	{
		// Regroups the hex from its end in blocks of eight characters, so "0011223344556677" gives
		// "4455667700112233". A leftover block shorter than eight characters at the front is
		// dropped.
		String result = "";
		ScannerHandler.gLogger.putt( "convert to Scanfob format\n" );
		String data = "";
		for ( int i = byteOrder.length(); i > 0; i -= 2 )
		{
			
			// Prepending keeps the bytes inside each block in their original order, while the
			// blocks themselves come out last first. An odd length makes this substring throw once
			// i reaches 1.
			data = byteOrder.substring( i - 2, i ) + data;
			if ( data.length() == 8 )
			{
				result += data;
				data = "";
			}
		}
		
		return result;
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------
	
	public final static int getCardType( byte ATQA[], byte SAK, byte ATS[], byte UID[] )
	{
		// Returns 1, 2 or 3 for three exact combinations of ATQA, SAK and UID length, and 0
		// otherwise. ATQA must hold at least two bytes, a null UID gives 0, and SAK is masked with
		// 0xFF so it is compared as unsigned.
		if ( (ATQA[ 0 ] == (byte) 0x00)
				&& (ATQA[ 1 ] == (byte) 0x04)
				&& (((int) SAK & 0xFF) == 0x08)
				&& (UID != null)
				&& (UID.length == 4)
				)
		{
			return 1;
		}
		
		else if ( (ATQA[ 0 ] == (byte) 0x00)
				&& (ATQA[ 1 ] == (byte) 0x44)
				&& (((int) SAK & 0xFF) == 0x00)
				&& (UID != null)
				&& (UID.length == 7)
				)
		{
			return 2;
		}
		
		else if ( (ATQA[ 0 ] == (byte) 0x03)
				&& (ATQA[ 1 ] == (byte) 0x44)
				&& (((int) SAK & 0xFF) == 0x20)
				&& (UID != null)
				&& (UID.length == 7)
				)
		{
			return 3;
		}
		
		// unknown card type
		return 0;
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------
	
	
	public void writeNDEFMessage( String recordsText, byte[] writeBuffer, int sectorNumber )
	{
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------
	
	public void writeNDEFMessageWithReadCheck( String recordsText, byte[] writeBuffer, int sectorNumber )
	{
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------
	
	protected void WriteIdReturn()
	{
		// Posts MESSAGE_WRITE_EPC_RETURN through SendMessage with the argument -1 and a null
		// object.
		SendMessage( Constants.MESSAGE_WRITE_EPC_RETURN, -1, null );
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------
	
	public static byte[] hexStringToByteArray( String s )
	{
		// Takes two hex digits per byte, high digit first, so "1AFF" gives {0x1A, (byte)0xFF}. An
		// odd length throws when charAt runs past the end, and Character.digit yields -1 for a
		// non-hex character.
		int    len  = s.length();
		byte[] data = new byte[ len / 2 ];
		for ( int i = 0; i < len; i += 2 )
		{
			data[ i / 2 ] = (byte) ((Character.digit( s.charAt( i ), 16 ) << 4)
					+ Character.digit( s.charAt( i + 1 ), 16 ));
		}
		return data;
	}
}

//RfidScanner  ## END OF FILE ###################################################################
