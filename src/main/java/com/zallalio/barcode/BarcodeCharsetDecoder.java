/*
 * Turns barcode bytes into text, switching charset at each ECI marker, which is a backslash
 * followed by six ASCII digits. decode walks the buffer segment by segment: findNextEciPart finds
 * the next marker, and appendPartToStringBuilder decodes the bytes since the previous one. The
 * charset comes from getCharsetName, which uses CharacterSetECI for a marked segment and
 * StringUtils.guessEncoding for unmarked leading text. Each charset name used is recorded. Every
 * helper moves the buffer's position, so decode sets it again before each scan.
 */
package com.zallalio.barcode;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class BarcodeCharsetDecoder {

    String mDetectedCharsetName = "";
    int mNumberOfCharsets = 0;

    /**
     * Passes no charset list, so unmarked text is guessed with a null list.
     */
    public static final DecodeResult decode(ByteBuffer byteBuffer) {
        return decode(byteBuffer, null);
    }

    /**
     * Example: for the 11 bytes AB\000026CD, the marker ends at position 9 with ECI 26. AB (9 - 7
     * = 2 bytes from 0) is decoded by guessing, and CD (11 - 9 = 2 bytes from 9) with the charset
     * CharacterSetECI gives for 26.
     */
    public static DecodeResult decode(ByteBuffer byteBuffer, String[] ECIs) {
        StringBuilder stringBuilder = new StringBuilder();
        String encodings = "";

        ((Buffer) byteBuffer).rewind();

        // ECI -1 at position 0 stands for unmarked text before any marker, whose charset is
        // guessed.
        EciSearchResult preEciResult = new EciSearchResult(0, -1);
        EciSearchResult curEciResult = findNextEciPart(byteBuffer);

        if (curEciResult.eciValue == -1) {
            ((Buffer) byteBuffer).position(curEciResult.position);
            encodings = appendPartToStringBuilder(preEciResult, byteBuffer, byteBuffer.limit(), stringBuilder, encodings, ECIs);
            return new DecodeResult(stringBuilder.toString(), encodings);
        }

        // A marker is 7 bytes, so text before it ends at position - 7; a marker at byte 0 gives
        // position 7 and no leading part.
        if (curEciResult.position > 7) {
            encodings = appendPartToStringBuilder(preEciResult, byteBuffer, curEciResult.position - 7, stringBuilder, encodings, ECIs);
        }

        ((Buffer) byteBuffer).position(curEciResult.position);

        preEciResult = curEciResult;
        while (true) {
            curEciResult = findNextEciPart(byteBuffer);
            if (curEciResult.eciValue == -1) {
                encodings = appendPartToStringBuilder(preEciResult, byteBuffer, byteBuffer.limit() - preEciResult.position, stringBuilder, encodings, ECIs);
                break;
            }
            // A segment between markers starts just after the previous marker and stops before the
            // 7 bytes of the current one.
            encodings = appendPartToStringBuilder(preEciResult, byteBuffer,
                    curEciResult.position - 7 - preEciResult.position, stringBuilder, encodings, ECIs);
            ((Buffer) byteBuffer).position(curEciResult.position);
            preEciResult = curEciResult;

            // A marker ending exactly at the limit ends the loop without an empty trailing
            // segment.
            if (byteBuffer.position() == byteBuffer.limit())
                break;
        }
        return new DecodeResult(stringBuilder.toString(), encodings);
    }

    /**
     * limit is a byte count from the segment start, not an index; zero or less, as between two
     * adjacent markers, adds nothing. If Charset.forName rejects the name, it throws an
     * IllegalArgumentException subclass, so the segment is skipped and the position moved past it.
     */
    private static String appendPartToStringBuilder(EciSearchResult eciSearchResult, ByteBuffer byteBuffer, int limit,
                                                  StringBuilder stringBuilder, String encodings, String[] ECIs) {
        if (limit <= 0) {
            return encodings; // Return encodings unchanged if limit is invalid
        }

        ((Buffer) byteBuffer).position(eciSearchResult.position);
        try {
            String curCharsetName = getCharsetName(eciSearchResult, byteBuffer, limit, ECIs);
            if (curCharsetName != null) {
                Charset currentCharset = Charset.forName(curCharsetName);
                ((Buffer) byteBuffer).position(eciSearchResult.position);

                // The position was reset just above because getCharsetName may have read the
                // segment while guessing.
                byte[] bytes = new byte[limit];
                byteBuffer.get(bytes, 0, limit);
                String decodedPart = currentCharset.decode(ByteBuffer.wrap(bytes)).toString();

                stringBuilder.append(decodedPart);

                return addDetectedEncoding(encodings, curCharsetName); // Return the updated encodings
            }
        } catch (IllegalArgumentException e) {
            ((Buffer) byteBuffer).position(eciSearchResult.position + limit);
        }
        return encodings; // Return encodings unchanged if no charset is added
    }

    /**
     * Joins names with ';': an empty list plus X gives X, then plus Y gives X;Y. A name already
     * present is appended again.
     */
    private static String addDetectedEncoding(String encodings, String encoding) {
        if (encodings.isEmpty()) {
            encodings = encoding;
        } else {
            encodings += ";" + encoding;
        }
        return encodings;
    }

    /**
     * Returns null when CharacterSetECI has no entry for the value; the caller then drops that
     * segment and leaves encodings unchanged.
     */
    private static String getCharsetName(EciSearchResult eciSearchResult, ByteBuffer byteBuffer, int limit, String[] ECIs) {
        String curCharsetName = null;
        if (eciSearchResult.eciValue == -1) {
            // guesses over the bytes of this segment only
            byte[] part = new byte[limit];
            byteBuffer.get(part, 0, limit);
            curCharsetName = StringUtils.guessEncoding(part, ECIs);
        } else {
            CharacterSetECI characterSetECI = CharacterSetECI.getCharacterSetECIByValue(eciSearchResult.eciValue);
            if (characterSetECI != null) {
                curCharsetName = characterSetECI.name();
            }
        }
        return curCharsetName;
    }

    /**
     *
     * @param byteBuffer
     * @return position - Index in byte array just after the ECI part that was located
     *
     *  eciValue - > -1 if valid ECI part was found
     *              -1 if invalid ECI
     */
    private final static EciSearchResult findNextEciPart(ByteBuffer byteBuffer) {
        // A backslash without six digits after it is plain data, and scanning goes on from the
        // next byte. With no marker, the buffer is read to its limit.
        while (byteBuffer.remaining() > 0) {
            byte aByte = byteBuffer.get();
            if (aByte == '\\') {
                int position = byteBuffer.position();

                // an ECI part needs six digits after the backslash
                if (position + 6 <= byteBuffer.limit()
                        && Character.isDigit(byteBuffer.get(position)) && Character.isDigit(byteBuffer.get(position+1))
                        && Character.isDigit(byteBuffer.get(position+2)) && Character.isDigit(byteBuffer.get(position+3))
                        && Character.isDigit(byteBuffer.get(position+4)) && Character.isDigit(byteBuffer.get(position+5))) {
                    byte[] result = new byte[6];
                    byteBuffer.get(result, 0, result.length);
                    String eciString = new String(result);

                    // Six digits parse to 0 through 999999, so a real marker never collides with
                    // the -1 that means none was found.
                    int eciValue = Integer.parseInt(eciString);
                    return new EciSearchResult(position+6, eciValue);
                }
            }
        }
        return new EciSearchResult(byteBuffer.limit(), -1);
    }
}
