/*
 * Keeps the barcode reader's settings in public fields, sets them to factory defaults on
 * construction, and moves them between memory, an XML file and a Parcel. Saving goes from flush or
 * backup into writeToFile, which opens the file, has writeThisXml emit one element per setting
 * plus each option object's own section, then syncs and closes it. Loading goes from restore into
 * loadBCRConfig and readThisXml, which hands every start tag, by element name, to readInt,
 * readString, readIntArray, readByteArray or an option's readXml, and stops at the closing
 * BCRConfig tag. writeToParcel and CREATOR must agree on field order, and both readers fill arrays
 * that already exist, so the sizes set in resetFactory act as fixed limits.
 */
package com.zallalio.barcode;

import android.os.Environment;
import android.os.FileUtils;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemProperties;
import android.util.Log;
import android.util.Xml;

import com.android.internal.util.FastXmlSerializer;
import com.android.internal.util.XmlUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Every field is public and is written in place by resetFactory, restore and the XML readers
 * without synchronization; the nested classes below only hold int constants for those fields.
 */
public class BCRConfig implements Parcelable {
    private final static String TAG = "BCRConfig";
    /**
     * Computed once when the class loads, from the external storage root, so later changes to that
     * root are not seen; flush saves here.
     */
    public final static String BCRCONFIG_PATH = 
        Environment.getExternalStorageDirectory().getPath() + "/enterprise/bcrconfig.xml";
    /**
     * Values for mOutputMode; resetFactory picks 1, the keycode mode.
     */
    public static class BCROutputMode {
        public static final int BCR_OUTPUT_MODE_BUFFER = 0;
        public static final int BCR_OUTPUT_MODE_KEYCODE = 1;
        public static final int BCR_OUTPUT_MODE_CLIPBOARD = 2;
        public static final int BCR_OUTPUT_MODE_INTENT = 3;
    }
    
    /**
     * Values for mIntentMode; resetFactory picks INTENT_BROADCAST.
     */
    public static class BCRIntentMode {
        public static final int INTENT_START_ACTIVITY   = 0;
        public static final int INTENT_START_SERVICE     = 1;
        public static final int INTENT_BROADCAST         = 2;
    }
    
    /**
     * Values for mBuzzerVolume; the factory value 3 is the high level.
     */
    public static class BCRBuzzerVolume {
        public static final int BCR_BUZZER_MUTE           = 0;  
        public static final int BCR_BUZZER_VOLUME_LOW     = 1;  
        public static final int BCR_BUZZER_VOLUME_MIDDLE  = 2;
        public static final int BCR_BUZZER_VOLUME_HIGH    = 3;
    }
    
    /**
     * Values for mReadMode; the factory value is 0, single read.
     */
    public static class BCRReadMode {
        public static final int BCR_READMODE_SINGLE   = 0;  
        public static final int BCR_READMODE_MULTIPLE = 1;  
    }
    
    /**
     * Values for mReadTime, 0 to 9 plus 10 for indefinite; the factory value is 2.
     */
    public static class BCRReadTime {
        public static final int BCR_READ_TIME_0           = 0;
        public static final int BCR_READ_TIME_1           = 1;
        public static final int BCR_READ_TIME_2           = 2;
        public static final int BCR_READ_TIME_3           = 3;
        public static final int BCR_READ_TIME_4           = 4;
        public static final int BCR_READ_TIME_5           = 5;
        public static final int BCR_READ_TIME_6           = 6;
        public static final int BCR_READ_TIME_7           = 7;
        public static final int BCR_READ_TIME_8           = 8;
        public static final int BCR_READ_TIME_9           = 9;
        public static final int BCR_READ_TIME_INDEFINITE  = 10;
    }
    
    /**
     * Values for mFlag; the factory value is 0, positive.
     */
    public static class BCRFlag {
        public static final int BCR_BARCODE_POSITIVE   = 0;  
        public static final int BCR_BARCODE_NEGATIVE   = 1;  
        public static final int BCR_BARCODE_BOTH       = 2;  
    }
    
    /**
     * Values for mRedundancy, 0 to 8; the factory value is 1.
     */
    public static class BCRRedundancy {
        public static final int BCR_REDUNDANCY_0       = 0;
        public static final int BCR_REDUNDANCY_1       = 1;
        public static final int BCR_REDUNDANCY_2       = 2;
        public static final int BCR_REDUNDANCY_3       = 3;
        public static final int BCR_REDUNDANCY_4       = 4;
        public static final int BCR_REDUNDANCY_5       = 5;
        public static final int BCR_REDUNDANCY_6       = 6;
        public static final int BCR_REDUNDANCY_7       = 7;
        public static final int BCR_REDUNDANCY_8       = 8;
    }
    
    /**
     * Values for mMargin; the factory value 7 is the normal check.
     */
    public static class BCRMargin {
        public static final int BCR_MARGIN_CHECK_NO     = 0; 
        public static final int BCR_MARGIN_CHECK_1OF7   = 1;
        public static final int BCR_MARGIN_CHECK_2OF7   = 2;
        public static final int BCR_MARGIN_CHECK_3OF7   = 3;
        public static final int BCR_MARGIN_CHECK_4OF7   = 4;
        public static final int BCR_MARGIN_CHECK_5OF7   = 5;
        public static final int BCR_MARGIN_CHECK_6OF7   = 6;
        public static final int BCR_MARGIN_CHECK_NORMAL = 7;
    }
    
    /**
     * Values for mAngle; the factory value is NORMAL.
     */
    public static class BCRAngle {
        public static final int NORMAL = 0;
        public static final int NARROW = 1;
    }
    
    /**
     * Values for mEncodeType; the factory value is 0, UTF-8.
     */
    public static class BCREncodeType {
        public static final int BCR_ENCODE_TYPE_UTF8   = 0; 
        public static final int BCR_ENCODE_TYPE_GB2312 = 1;
        public static final int BCR_ENCODE_TYPE_AUTO   = 2;  
    }
    
    /**
     * Compared with the anydata.hw.2d system property in resetFactory, where only
     * BCR_MODULE_TYPE_MDL adds extra default code types.
     */
    public static class BCRModuleType {
        public static final int BCR_MODULE_TYPE_UNKNOWN = 0; 
        public static final int BCR_MODULE_TYPE_MDL     = 1;  
        public static final int BCR_MODULE_TYPE_MDI     = 2;  
    }

    /**
     * Non-negative values are indices into mReadableCode, whose length CODETYPE_MAX (49) covers
     * indices 0 to 48; CODE_UNKNOWN and the three UPC-E constants are negative and cannot index
     * that array.
     */
    public static class BCRCodeType {
        public static final int CODE_UNKNOWN = -1;
        public static final int CODETYPE_COUNT_1D = 41;
        public static final int CODETYPE_MAX = 49;
        public static final int CODE_UPC_A = 0;
        public static final int CODE_UPC_A_2 = 1;
        public static final int CODE_UPC_A_5 = 2;
        public static final int CODE_EAN = 3;
        public static final int CODE_EAN_2 = 4;
        public static final int CODE_EAN_5 = 5;
        public static final int CODE_CODE39 = 6;
        public static final int CODE_Tri_Optic = 7;
        public static final int CODE_CODABAR = 8;
        public static final int CODE_INDUSTRIAL_2OF5 = 9;
        public static final int CODE_INTERLEAVED_2OF5 = 10;
        public static final int CODE_SCODE = 11;
        public static final int CODE_MATRIX_2OF5 = 12;
        public static final int CODE_CHINESE_POST_MAT = 13;
        public static final int CODE_KOREAN_POSTAL_AU = 14;
        public static final int CODE_INTELLIGENT_MAIL = 15;
        public static final int CODE_POSTNET = 16;
        public static final int CODE_IATA = 17;
        public static final int CODE_MSI_PLESSEY = 18;
        public static final int CODE_TELEPEN = 19;
        public static final int CODE_UK_PLESSEY = 20;
        public static final int CODE_CODE128 = 21;
        public static final int CODE_CODE93 = 22;
        public static final int CODE_CODE11 = 23;
        public static final int CODE_GS1_DATABAR = 24;
        public static final int CODE_GS1_DATABAR_LIMITED = 25;
        public static final int CODE_GS1_DATABAR_EXPANDED = 26;
        public static final int CODE_EAN13 = 27;
        public static final int CODE_EAN13_2 = 28;
        public static final int CODE_EAN13_5 = 29;
        public static final int CODE_EAN8 = 30;
        public static final int CODE_EAN8_2 = 31;
        public static final int CODE_EAN8_5 = 32;
        public static final int CODE_GS1_128 = 33;
        public static final int CODE_JPN = 34;
        public static final int CODE_GS1_CC_A_B_C = 35;
        public static final int CODE_EAN13_CC_A_B = 36;
        public static final int CODE_UPCA_CC_A_B = 37;
        public static final int CODE_CODABLOCK_F = 38;
        public static final int CODE_PDF417 = 39;
        public static final int CODE_MICRO_PDF417 = 40;
        public static final int CODE_DATAMATRIX_ECC000_140 = 41;
        public static final int CODE_DATAMATRIX_ECC200 = 42;
        public static final int CODE_AZTEC = 43;
        public static final int CODE_AZTEC_RUNES = 44;
        public static final int CODE_HAN_XIN = 45;
        public static final int CODE_QR_CODE = 46;
        public static final int CODE_MICRO_QR_CODE = 47;
        public static final int CODE_MAXI_CODE = 48;
        public static final int CODE_UPC_E_5 = -2;
        public static final int CODE_UPC_E_2 = -3;
        public static final int CODE_UPC_E = -4;
    }

    /**
     * Row indices of mLength; CODE_MAX (25) is the row count, and each row is saved as
     * KEY_BCR_LENGTH followed by its index, 0 to 24.
     */
    public static class BCRCodeLengthType {
        public static final int CODE_RESET_SETTING = 0;
        public static final int CODE_CODE39 = 1;
        public static final int CODE_CODABAR = 2;
        public static final int CODE_INDUSTRIAL_2OF5 = 3;
        public static final int CODE_INTERLEAVED_2OF5 = 4;
        public static final int CODE_CODE93 = 5;
        public static final int CODE_CODE128 = 6;
        public static final int CODE_MSI_PLESSEY = 7;
        public static final int CODE_IATA = 8;
        public static final int CODE_PDF417 = 9;
        public static final int CODE_QR_CODE = 10;
        public static final int CODE_DATAMATRIX = 11;
        public static final int CODE_MAXI_CODE = 12;
        public static final int CODE_AZTEC = 13;
        public static final int CODE_MICRO_PDF417 = 14;
        public static final int CODE_GS1_DATABAR = 15;
        public static final int CODE_COMPOSITE = 16;
        public static final int CODE_EAN_128 = 17;
        public static final int CODE_SCODE = 18;
        public static final int CODE_UK_PLESSEY = 19;
        public static final int CODE_MATRIX_2OF5_AND_CHINESE_POST_MAT = 20;
        public static final int CODE_TELEPEN = 21;
        public static final int CODE_CODABLOCK_F = 22;
        public static final int CODE_CODE11 = 23;
        public static final int CODE_CHINESE_SENSIBLE = 24;
        public static final int CODE_MAX = 25;
    }

    /**
     * Column indices of every mLength row, so each row has MAX_LENGTH + 1 = 3 slots.
     */
    public static class BCRCodeLengthMode {
        public static final int FIX_LENGTH = 0;
        public static final int MINI_LENGTH = 1;
        public static final int MAX_LENGTH = 2;
    }
    
    /**
     * Length of both mPrefixByte and mSuffixByte; readByteArray rejects a saved array longer than
     * this.
     */
    public static final int MAX_PREFIX_SUFFIX = 4;
    //for string should not be to long
    public static final int MAX_LENGTH_CHAR = 8000;
    //set encode type
    public int mEncodeType;
    //set output mode
    public int mOutputMode;

    /**
     * One of the BCRIntentMode values, saved under INTENTMODE.
     */
    public int mIntentMode;
    //set buzzer volume
    public int mBuzzerVolume;
    //set read mode
    public int mReadMode;
    //set read time
    public int mReadTime;
    //set barcode type
    public int mFlag;
    //set redundancy
    public int mRedundancy;
    //set margin
    public int mMargin;
    //set Angle
    public int mAngle;
    //prefix
    public byte[] mPrefixByte;
    //suffix
    public byte[] mSuffixByte;
    //set code type
    public int[] mReadableCode;
    //set all readable
    public int mAllReadable;
    //set length for every code type
    public int[][] mLength;
    //set GS1 separator conversion
    public int mGS1Conversion;
    //UPC options
    public UPC_Option mUPCOption;
    //EAN options
    public EAN_Option mEANOption;
    //CODE39 options
    public CODE39_Option mCODE39Option;
    //CODABAR options
    public CODABAR_Option mCODABAROption;
    //CODE25S options
    public CODE25S_Option mCODE25SOption;
    //CODE128 options
    public CODE128_Option mCODE128Option;
    //IATA options
    public IATA_Option mIATAOption;
    //MSI options
    public MSI_Option mMSIOption;
    //UK options
    public UK_Option mUKOption;
    //TELEPEN options
    public TELEPEN_Option mTELEPENOption;
    //CODE11 options
    public CODE11_Option mCODE11Option;
    //KOREAN PA options
    public KOREANPA_Option mKOREANPAOption;
    //button key: left
    public int mTriggerKeyLeft;
    //button key: right
    public int mTriggerKeyRight;
    //notification mode
    public int mNotificationMode;
    //notification Uri
    public String mNotificationUri;
    /**
     * Saved under KEY_BCR_SHOW_ICON; the factory value is 1.
     */
    public int mShowIcon;
    /**
     * Saved as a string under KEY_BCR_INTENT_ACTION; readString replaces it with the element's
     * text, which may be empty.
     */
    public String mIntentAction;
    /**
     * Saved under KEY_BCR_INTENT_CATEGORY; empty by default.
     */
    public String mIntentCategory;
    /**
     * Saved under KEY_BCR_URI_CONTENT; the factory value is 1.
     */
    public int mHandleWithUriContent;
    /**
     * Arrays are concatenated in their default Object.toString form, not their contents, and every
     * option field is dereferenced, so each must be non-null when this runs.
     */
    @Override
    public String toString() {
        return " mEncodeType: " + mEncodeType + " mOutputMode: " + mOutputMode + " mReadMode: " + mReadMode + 
        " mReadTime: " + mReadTime + " mFlag: " + mFlag + " mRedundancy: " + mRedundancy + 
        " mMargin: " + mMargin + " mPrefix: " + mPrefixByte + " mSuffix: " + mSuffixByte + 
        " mReadableCode:" + mReadableCode + " mAllReadable:" + mAllReadable + " mLength:" + mLength + 
        " mGS1Conversion:" + mGS1Conversion + " mUPC:" + mUPCOption.toString() +
        " mEANOption:" + mEANOption.toString() + " mCODE39Option:" + mCODE39Option.toString() +
        " mCODABAROption:" + mCODABAROption.toString() + " mCODE25SOption:" + mCODE25SOption.toString() +
        " mCODE128Option:" + mCODE128Option.toString() + " mIATAOption:" + mIATAOption.toString() +
        " mMSIOption:" + mMSIOption.toString() + " mUKOption:" + mUKOption.toString() +
        " mTELEPENOption:" + mTELEPENOption.toString() + " mCODE11Option:" + mCODE11Option.toString() +
        " mKOREANPAOption:" + mKOREANPAOption.toString() + "\n";
    }
    /**
     * Every instance starts at factory values; readFromParcel depends on this because it reads
     * into the arrays allocated here.
     */
    public BCRConfig() {
        resetFactory();
    }
    /**
     * Replaces every array and option object with new ones, so references a caller took from the
     * old fields stop reflecting this instance.
     */
    public void resetFactory() {
        mEncodeType = 0;
        mOutputMode = 1;
        mIntentMode = BCRIntentMode.INTENT_BROADCAST;
        mBuzzerVolume = 3;
        mReadMode = 0;
        mReadTime = 2;
        mFlag = 0;
        mRedundancy = 1;
        mMargin = 7;
        mAngle = 0;
        mPrefixByte = new byte[MAX_PREFIX_SUFFIX];
        for(int i = 0; i < MAX_PREFIX_SUFFIX; i++) {
            mPrefixByte[i] = 0;
        }
        mSuffixByte = new byte[MAX_PREFIX_SUFFIX];
        for(int i = 0; i < MAX_PREFIX_SUFFIX; i++) {
            mSuffixByte[i] = 0;
        }
        // Only the first suffix byte is non-zero by default; the other three stay 0.
        mSuffixByte[0] = (byte)0x0d;
        
        // Sixteen code types are enabled below on every device; the other slots of the 49 stay 0.
        mReadableCode = new int[BCRCodeType.CODETYPE_MAX];
        for(int i = 0; i < BCRCodeType.CODETYPE_MAX; i++) {
            mReadableCode[i] = 0;
        }
        mReadableCode[BCRCodeType.CODE_UPC_A] = 1;
        mReadableCode[BCRCodeType.CODE_EAN] = 1;
        mReadableCode[BCRCodeType.CODE_CODE39] = 1;
        mReadableCode[BCRCodeType.CODE_Tri_Optic] = 1;
        mReadableCode[BCRCodeType.CODE_CODABAR] = 1;
        mReadableCode[BCRCodeType.CODE_INDUSTRIAL_2OF5] = 1;
        mReadableCode[BCRCodeType.CODE_INTERLEAVED_2OF5] = 1;
        mReadableCode[BCRCodeType.CODE_SCODE] = 1;
        mReadableCode[BCRCodeType.CODE_IATA] = 1;
        mReadableCode[BCRCodeType.CODE_MSI_PLESSEY] = 1;
        mReadableCode[BCRCodeType.CODE_TELEPEN] = 1;
        mReadableCode[BCRCodeType.CODE_UK_PLESSEY] = 1;
        mReadableCode[BCRCodeType.CODE_CODE128] = 1;
        mReadableCode[BCRCodeType.CODE_CODE93] = 1;
        mReadableCode[BCRCodeType.CODE_PDF417] = 1;
        mReadableCode[BCRCodeType.CODE_MICRO_PDF417] = 1;
        // SystemProperties.getInt falls back to the given default when the property is unset or
        // not a number, so that case counts as UNKNOWN. Example: a value of 1 enables five more
        // types, 21 in all, while 0 or 2 keeps the sixteen.
        int platformVer = SystemProperties.getInt("anydata.hw.2d", BCRModuleType.BCR_MODULE_TYPE_UNKNOWN);
        if (platformVer == BCRModuleType.BCR_MODULE_TYPE_MDL) {
            mReadableCode[BCRCodeType.CODE_DATAMATRIX_ECC200] = 1;
            mReadableCode[BCRCodeType.CODE_AZTEC] = 1;
            mReadableCode[BCRCodeType.CODE_QR_CODE] = 1;
            mReadableCode[BCRCodeType.CODE_MAXI_CODE] = 1;
            mReadableCode[BCRCodeType.CODE_MICRO_QR_CODE] = 1;
        }
            
	    mAllReadable = 0;
	    
	    // one slot per length mode: fix, mini and max length
	    mLength = new int[BCRCodeLengthType.CODE_MAX][BCRCodeLengthMode.MAX_LENGTH + 1];
	    for(int i = 0; i < BCRCodeLengthType.CODE_MAX; i++) {
	        for(int j = 0; j < BCRCodeLengthMode.MAX_LENGTH + 1; j++) {
	            mLength[i][j] = 0;
	        }
	    }
	    mGS1Conversion = 0;
	    
	    // Each option object takes its defaults from its own constructor.
	    mUPCOption = new UPC_Option();
	    mEANOption = new EAN_Option();
	    mCODE39Option = new CODE39_Option();
	    mCODABAROption = new CODABAR_Option();
	    mCODE25SOption = new CODE25S_Option();
	    mCODE128Option = new CODE128_Option();
	    mIATAOption = new IATA_Option();
	    mMSIOption = new MSI_Option();
	    mUKOption = new UK_Option();
	    mTELEPENOption = new TELEPEN_Option();
        mCODE11Option= new CODE11_Option();
        mKOREANPAOption = new KOREANPA_Option();
	    mTriggerKeyLeft = 1;
        mTriggerKeyRight = 1;
        mNotificationMode = 0;
        mNotificationUri = "";
        mShowIcon = 1;
        mIntentAction = "android.intent.action.bcr.newdata";
        mIntentCategory = "";
        mHandleWithUriContent = 1;
    }
    
   /**
    * Writes the current settings to the given path as XML; returns false when the file cannot be
    * created or written, while a RuntimeException from the writer reaches the caller.
    */
   public boolean backup(String name) {
       return writeToFile(name);
   }
   /**
    * Loads the given XML file into this instance in place; when it returns false, elements read
    * before the failure keep their new values, because each element is applied as soon as it is
    * read.
    */
   public boolean restore(String name) {
       return loadBCRConfig(name);
   }
   /**
    * Saves to BCRCONFIG_PATH, creating its directory when the first open fails.
    */
   public boolean flush() {
       return backup(BCRCONFIG_PATH);
   }
   /**
    * Opens the file at most twice: a FileNotFoundException on the first try is treated as a
    * missing parent directory, which is created before one retry. Returns true only after the XML
    * is written, synced and closed.
    */
   private boolean writeToFile(String name) {
       File mFile = null;
       FileOutputStream FileOutput;
       try {
           mFile = new File(name);
           FileOutput = new FileOutputStream(mFile);
       } catch (java.io.FileNotFoundException e) {
           // mkdirs also returns false when the directory already exists, so a first open that
           // failed for another reason ends here with false and no retry.
           if (!mFile.getParentFile().mkdirs()) {
               Log.e(TAG, "Couldn't create directory for file " + mFile);
               return false;
           }
           FileOutput = null;
       }
       // The stream is null here only after mkdirs has succeeded.
       if (FileOutput == null) {
           try {
               FileOutput = new FileOutputStream(mFile);
           } catch (java.io.FileNotFoundException e2) {
               Log.e(TAG, "Couldn't create file " + mFile, e2);
               FileOutput = null;
           }
       }
       if (FileOutput == null) {
           return false;
       }
       try {
           writeThisXml(FileOutput);
           // Syncs the descriptor before closing so the written bytes are forced to storage before
           // true is returned.
           FileUtils.sync(FileOutput);
           FileOutput.close();
           return true;
       } catch (RuntimeException e) {
           // Runtime exceptions pass straight to the caller and skip the file removal below.
           throw e;
       } catch (Exception e) {
           // IOException or XmlPullParserException, passed on unchecked by writeThisXml
           Log.w(TAG, "writeToFile: Got exception:", e);
       }

       // Removes a partially written file, so a later loadBCRConfig finds no file and returns
       // false rather than parsing a truncated one.
       if (mFile.exists() && !mFile.delete()) {
           Log.e(TAG, "Couldn't clean up partially-written file " + mFile);
       }
       return false;
   }
   /**
    * Writes one BCRConfig root element with the scalar and array settings first and the twelve
    * option sections last. readThisXml matches elements by tag and name attribute, not by
    * position, so the order is free, but each name must match a case in readInt, readString,
    * readIntArray or readByteArray or it is skipped on load. Checked exceptions leave unchecked
    * through sneakyThrow.
    */
   public void writeThisXml(OutputStream outf)  {
       try {
           XmlSerializer out = new FastXmlSerializer();
           out.setOutput(outf, "utf-8");
           out.startDocument(null, Boolean.valueOf(true));
           // Indentation only adds whitespace between elements; the array readers skip such text
           // events.
           out.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
           out.startTag(null, "BCRConfig");
           XmlUtils.writeValueXml(mEncodeType, "ENCODETYPE", out);
           XmlUtils.writeValueXml(mOutputMode, "OUTPUTMODE", out);
           XmlUtils.writeValueXml(mIntentMode, "INTENTMODE", out);
           XmlUtils.writeValueXml(mBuzzerVolume, "BUZZERVOLUME", out);
           XmlUtils.writeValueXml(mReadMode, "READMODE", out);
           XmlUtils.writeValueXml(mReadTime, "READTIME", out);
           XmlUtils.writeValueXml(mFlag, "FLAG", out);
           XmlUtils.writeValueXml(mRedundancy, "REDUNDANCY", out);
           XmlUtils.writeValueXml(mMargin, "MARGIN", out);
           XmlUtils.writeValueXml(mAngle, "ANGLE", out);
           writeByteArrayXml(mPrefixByte, "PREFIX_BYTE", out);
           writeByteArrayXml(mSuffixByte, "SUFFIX_BYTE", out);
           // Written as an int-array named KEY_READABLECODE, which readIntArray maps back onto the
           // same array.
           XmlUtils.writeValueXml(mReadableCode, "KEY_READABLECODE", out);
           XmlUtils.writeValueXml(mAllReadable, "KEY_ALLREADABLE", out);
           XmlUtils.writeValueXml(mNotificationMode, "NOTIFICATION_MODE", out);
           XmlUtils.writeValueXml(mNotificationUri, "NOTIFICATION_URI", out);
           XmlUtils.writeValueXml(mShowIcon, "KEY_BCR_SHOW_ICON", out);
           XmlUtils.writeValueXml(mTriggerKeyLeft, "KEY_BCR_KEY_LEFT", out);
           XmlUtils.writeValueXml(mTriggerKeyRight, "KEY_BCR_KEY_RIGHT", out);
           XmlUtils.writeValueXml(mIntentAction, "KEY_BCR_INTENT_ACTION", out);
           XmlUtils.writeValueXml(mIntentCategory, "KEY_BCR_INTENT_CATEGORY", out);
           XmlUtils.writeValueXml(mHandleWithUriContent, "KEY_BCR_URI_CONTENT", out);
           // The 25 rows are written as KEY_BCR_LENGTH0 through KEY_BCR_LENGTH24; readIntArray
           // parses the number after the prefix back into the row index.
           for(int i = 0; i < BCRCodeLengthType.CODE_MAX; i++) {
               XmlUtils.writeValueXml(mLength[i], "KEY_BCR_LENGTH" + i, out);
           }
           XmlUtils.writeValueXml(mGS1Conversion, "KEY_BCR_GS1CONVERSION", out);
           mUPCOption.writeXml(out);
           mEANOption.writeXml(out);
           mCODE39Option.writeXml(out);
           mCODABAROption.writeXml(out);
           mCODE25SOption.writeXml(out);
           mCODE128Option.writeXml(out);
           mIATAOption.writeXml(out);
           mMSIOption.writeXml(out);
           mUKOption.writeXml(out);
           mTELEPENOption.writeXml(out);
           mCODE11Option.writeXml(out);
           mKOREANPAOption.writeXml(out);
           out.endTag(null, "BCRConfig");
           out.endDocument();
       } catch (Throwable e) {
           throw sneakyThrow(e);
       }
   }

   // rethrows any throwable, checked ones included, without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
       // The cast to T is erased, so it cannot raise ClassCastException and the exact throwable is
       // thrown; the declared RuntimeException return lets callers write throw sneakyThrow(e), but
       // the method never returns.
       throw (T) thrown;
   }
   
   /**
    * Reads from the parser's current event until the closing BCRConfig tag. Each recognised start
    * tag is handed to a helper that leaves the parser on that element's end tag; other tags, such
    * as the root start tag, null elements and unknown names, are passed over. Reaching end of
    * document first raises XmlPullParserException, so an empty or truncated file fails.
    */
   public void readThisXml(InputStream ins) throws IOException, XmlPullParserException {
       XmlPullParser parser = Xml.newPullParser();
       parser.setInput(ins, null);
       int type = parser.getEventType();
       do {
           // getName is null on text and document events, but it is only compared inside the two
           // tag branches.
           String name = parser.getName();
           if (type == XmlPullParser.START_TAG) {
               if (name.equals("int")) {
                   readInt(parser);
               } else if (name.equals("string")) {
                   readString(parser);
               } else if (name.equals("int-array")) {
                   readIntArray(parser);
               } 
               else if (name.equals("byte-array")) {
                   readByteArray(parser);
               } 
               else if (name.equals("KEY_BCR_UPCOPTION")) {
                   // Steps past the option's own start tag so its readXml begins at the first
                   // event inside the section.
                   parser.next();
                   mUPCOption.readXml(parser);
               } else if (name.equals("KEY_BCR_EANOPTION")) {
                   parser.next();
                   mEANOption.readXml(parser);
               } else if (name.equals("KEY_BCR_CODE39OPTION")) {
                   parser.next();
                   mCODE39Option.readXml(parser);
               } else if (name.equals("KEY_BCR_CODABAROPTION")) {
                   parser.next();
                   mCODABAROption.readXml(parser);
               } else if (name.equals("KEY_BCR_CODE25SOPTION")) {
                   parser.next();
                   mCODE25SOption.readXml(parser);
               } else if (name.equals("KEY_BCR_CODE128OPTION")) {
                   parser.next();
                   mCODE128Option.readXml(parser);
               }  else if (name.equals("KEY_BCR_IATAOPTION")) {
                   parser.next();
                   mIATAOption.readXml(parser);
               } else if (name.equals("KEY_BCR_MSIOPTION")) {
                   parser.next();
                   mMSIOption.readXml(parser);
               } else if (name.equals("KEY_BCR_UKOPTION")) {
                   parser.next();
                   mUKOption.readXml(parser);
               } else if (name.equals("KEY_BCR_TELEPENOPTION")) {
                   parser.next();
                   mTELEPENOption.readXml(parser);
               } else if (name.equals("KEY_BCR_CODE11OPTION")) {
                   parser.next();
                   mCODE11Option.readXml(parser);
               } else if (name.equals("KEY_BCR_KOREANPAOPTION")) {
                   parser.next();
                   mKOREANPAOption.readXml(parser);
               }
           }  else if (type == XmlPullParser.END_TAG) {
               // This is the only normal exit from the loop.
               if (name.equals("BCRConfig")) {
                   Log.d(TAG, "read BCR object complete");
                   return;
               }
           }
           // The helpers return positioned on their element's end tag, so this step moves past it
           // and it is not handled twice.
           type = parser.next();
       } while (type != XmlPullParser.END_DOCUMENT);
       throw new XmlPullParserException("Unexpected end of document");
   }
   
   /**
    * Stores the value attribute of an int element in the field picked by its name attribute, then
    * requires the very next event to be that element's end tag. Example: an int element named
    * READTIME with value 5 sets mReadTime to 5. An unknown name is consumed without effect; a
    * missing name throws NullPointerException and a missing or bad value NumberFormatException,
    * and loadBCRConfig catches both.
    */
   private void readInt(XmlPullParser parser) throws IOException, XmlPullParserException {
       String elemName = parser.getName();
       // readThisXml calls this only for int tags, so the check always holds on that path.
       if(elemName.equals("int")) {
           if (parser.getAttributeValue(null, "name").equals("ENCODETYPE")) {
               mEncodeType = Integer.parseInt(parser.getAttributeValue(null, "value"));
           } else if (parser.getAttributeValue(null, "name").equals("OUTPUTMODE")) {
               mOutputMode = Integer.parseInt(parser.getAttributeValue(null, "value"));
           } else if (parser.getAttributeValue(null, "name").equals("INTENTMODE")) {
               mIntentMode = Integer.parseInt(parser.getAttributeValue(null, "value"));
           } else if (parser.getAttributeValue(null, "name").equals("BUZZERVOLUME")) {
               mBuzzerVolume = Integer.parseInt(parser.getAttributeValue(null, "value"));
           } else if (parser.getAttributeValue(null, "name").equals("READMODE")) {
               mReadMode = Integer.parseInt(parser.getAttributeValue(null, "value"));
           } else if (parser.getAttributeValue(null, "name").equals("READTIME")) {
               mReadTime = Integer.parseInt(parser.getAttributeValue(null, "value"));
           } else if (parser.getAttributeValue(null, "name").equals("FLAG")) {
               mFlag = Integer.parseInt(parser.getAttributeValue(null, "value"));
           } else if (parser.getAttributeValue(null, "name").equals("REDUNDANCY")) {
               mRedundancy = Integer.parseInt(parser.getAttributeValue(null, "value"));
           } else if (parser.getAttributeValue(null, "name").equals("MARGIN")) {
               mMargin = Integer.parseInt(parser.getAttributeValue(null, "value"));
           } else if (parser.getAttributeValue(null, "name").equals("KEY_ALLREADABLE")) {
               mAllReadable = Integer.parseInt(parser.getAttributeValue(null, "value"));
           } else if (parser.getAttributeValue(null, "name").equals("KEY_BCR_GS1CONVERSION")) {
               mGS1Conversion = Integer.parseInt(parser.getAttributeValue(null, "value"));
           } else if (parser.getAttributeValue(null, "name").equals("NOTIFICATION_MODE")) {
               mNotificationMode = Integer.parseInt(parser.getAttributeValue(null, "value"));
           } else if (parser.getAttributeValue(null, "name").equals("KEY_BCR_SHOW_ICON")) {
               mShowIcon = Integer.parseInt(parser.getAttributeValue(null, "value"));
           }  else if (parser.getAttributeValue(null, "name").equals("ANGLE")) {
               mAngle = Integer.parseInt(parser.getAttributeValue(null, "value"));
           }else if (parser.getAttributeValue(null, "name").equals("KEY_BCR_KEY_LEFT")) {
               mTriggerKeyLeft = Integer.parseInt(parser.getAttributeValue(null, "value"));
           }else if (parser.getAttributeValue(null, "name").equals("KEY_BCR_KEY_RIGHT")) {
               mTriggerKeyRight = Integer.parseInt(parser.getAttributeValue(null, "value"));
           }else if (parser.getAttributeValue(null, "name").equals("KEY_BCR_URI_CONTENT")) {
               mHandleWithUriContent = Integer.parseInt(parser.getAttributeValue(null, "value"));
           }
       }
       // Any text, including whitespace, or any child element inside the int element throws.
       while (true) {
           int eventType = parser.next();
           if (eventType == XmlPullParser.END_DOCUMENT) {
               throw new XmlPullParserException(
                       "Unexpected end of document in <" + elemName + ">");
           }
           if (eventType == XmlPullParser.END_TAG) {
               if (parser.getName().equals(elemName)) {
                   return;
               }
               throw new XmlPullParserException(
                       "Unexpected end tag in <" + elemName + ">: " + parser.getName());
           }
           if (eventType == XmlPullParser.TEXT) {
               throw new XmlPullParserException("Unexpected text in <" + elemName + ">: "
                       + parser.getName());
           }
           if (eventType == XmlPullParser.START_TAG) {
               throw new XmlPullParserException("Unexpected start tag in <" + elemName + ">: "
                       + parser.getName());
           }
       }
   }
   
   /**
    * Collects the text of a string element and, at its end tag, stores it in the field its name
    * attribute picks; unknown names are read and dropped. attrName is taken before advancing
    * because attributes are only readable on the start tag. An empty element stores an empty
    * string, and a missing name attribute throws NullPointerException at the end tag.
    */
   private void readString(XmlPullParser parser) throws IOException, XmlPullParserException {
       String attrName = parser.getAttributeValue(null, "name");
       String value = "";
       if(parser.getName().equals("string")) {
           while (true) {
               int eventType = parser.next();
               if (eventType == XmlPullParser.END_DOCUMENT) {
                   throw new XmlPullParserException(
                           "Unexpected end of document in <string>");
               }
               if (eventType == XmlPullParser.END_TAG) {
                   if (parser.getName().equals("string")) {
                       if (attrName.equals("NOTIFICATION_URI")) {
                           mNotificationUri = value;
                       } else if (attrName.equals("KEY_BCR_INTENT_ACTION")){
                           mIntentAction = value;
                       } else if (attrName.equals("KEY_BCR_INTENT_CATEGORY")){
                           mIntentCategory = value;
                       }
                       break;
                   }
                   throw new XmlPullParserException("Unexpected end tag in <string>: "
                           + parser.getName());
               } else if (eventType == XmlPullParser.TEXT) {
                   // Text may arrive in several events, so the pieces are appended rather than
                   // assigned.
                   value += parser.getText();
               } else if (eventType == XmlPullParser.START_TAG) {
                   throw new XmlPullParserException("Unexpected start tag in <string>: "
                           + parser.getName());
               }
           }
       }
   }
   
   /**
    * Reads an int-array element and copies its items into mReadableCode or one row of mLength,
    * chosen by the name attribute; any other name is still fully checked but its values are
    * dropped. Values are staged in a new array and copied only at the end tag, so a malformed
    * array leaves the target untouched.
    */
   private void readIntArray(XmlPullParser parser) throws IOException, XmlPullParserException {
       String attrName = parser.getAttributeValue(null, "name");
       int num;
       try {
           num = Integer.parseInt(parser.getAttributeValue(null, "num"));
       } catch (NullPointerException e) {
           throw new XmlPullParserException("Need num attribute in int-array");
       } catch (NumberFormatException e) {
           throw new XmlPullParserException("Not a number in num attribute in int-array");
       }

       int[] target = null;
       if ("KEY_READABLECODE".equals(attrName)) {
           target = mReadableCode;
       } else if (attrName != null && attrName.startsWith("KEY_BCR_LENGTH")) {
           int codeType;
           try {
               // The digits after the prefix pick the row: KEY_BCR_LENGTH7 gives row 7, while a
               // bare KEY_BCR_LENGTH leaves an empty string that fails to parse.
               codeType = Integer.parseInt(attrName.substring("KEY_BCR_LENGTH".length()));
           } catch (NumberFormatException e) {
               throw new XmlPullParserException("Not a number in codeType");
           }
           // Rows run from 0 to 24; a suffix such as -1 parses but is rejected here.
           if (codeType < 0 || codeType >= mLength.length) {
               throw new XmlPullParserException("codeType out of range: " + codeType);
           }
           target = mLength[codeType];
       }
       // num may be smaller than the target, and then only the first num slots are replaced:
       // KEY_READABLECODE with num 40 leaves indices 40 to 48 as they were.
       if (num < 0 || (target != null && num > target.length)) {
           throw new XmlPullParserException("Invalid num attribute in int-array: " + num);
       }

       // With no target, the items are still parsed to catch errors but not stored.
       int[] array = (target != null) ? new int[num] : null;
       int i = 0;
       
       // Moves off the int-array start tag; text events between items match neither branch and are
       // skipped.
       int eventType = parser.next();
       
       do {
           if (eventType == XmlPullParser.START_TAG) {
               if (parser.getName().equals("item")) {
                   // i counts closed item tags, so a start tag seen when i equals num is one item
                   // too many.
                   if (i >= num) {
                       throw new XmlPullParserException("Too many items in int-array");
                   }
                   int itemValue;
                   try {
                       itemValue = Integer.parseInt(parser.getAttributeValue(null, "value"));
                   } catch (NullPointerException e) {
                       throw new XmlPullParserException("Need value attribute in item");
                   } catch (NumberFormatException e) {
                       throw new XmlPullParserException("Not a number in value attribute in item");
                   }
                   if (array != null) {
                       array[i] = itemValue;
                   }
               } else {
                   throw new XmlPullParserException("Expected item tag at: " + parser.getName());
               }
           } else if (eventType == XmlPullParser.END_TAG) {
               if (parser.getName().equals("int-array")) {
                   if (target != null) {
                       // Copies all num slots even if fewer items arrived: num 3 with two items
                       // writes 0 into the third slot.
                       System.arraycopy(array, 0, target, 0, num);
                   }
                   return;
               } else if (parser.getName().equals("item")) {
                   i++;
               } else {
                   throw new XmlPullParserException("Expected int-array end tag at: " + parser.getName());
               }
           }
           eventType = parser.next();
       } while (eventType != XmlPullParser.END_DOCUMENT);

       throw new XmlPullParserException("Document ended before int-array end tag");
   }

    /**
     * Returns false without touching any field when the file is missing or unreadable. Otherwise
     * it parses the file through a 16 KiB buffer and returns true only if readThisXml reaches the
     * closing BCRConfig tag. Parse, I/O, number-format and null-pointer failures are logged and
     * give false; exceptions of other types propagate.
     */
    public boolean loadBCRConfig(String name) {
        boolean ret = false;
        File lFile = new File(name);
        // FileUtils.getFileStatus is gone from the platform; it told whether the file exists
        if (lFile.exists() &&
                lFile.canRead()) {
            try {
                BufferedInputStream lInputBufStream = new BufferedInputStream(
                    new FileInputStream(lFile),
                    16 * 1024);
                readThisXml(lInputBufStream);
                lInputBufStream.close();
                ret = true;
            } catch (XmlPullParserException e) {
                Log.w(TAG, "getBCRconfig", e);
            } catch (java.io.FileNotFoundException e) {
                Log.w(TAG, "getBCRconfig", e);
            } catch (IOException e) {
                Log.w(TAG, "getBCRconfig", e);
            } catch (NumberFormatException e) {
                // Raised from readInt when a value attribute is missing or not a number.
                Log.w(TAG, "getBCRconfig", e);
            } catch (NullPointerException e) {
                // Raised from readInt or readString when a name attribute is missing.
                Log.w(TAG, "getBCRconfig", e);
            }
        }
        return ret;
    }
    
    /**
     * Writes a byte array in the shape readByteArray expects: a byte-array element with name and
     * num attributes and one item element per byte. A null array becomes an empty null element
     * with no name, which readThisXml passes over, so the field keeps its current value on load.
     */
    public static final void writeByteArrayXml(byte[] val, String name,
                                               XmlSerializer out) throws IOException {
        if (val == null) {
            out.startTag(null, "null");
            out.endTag(null, "null");
            return;
        }

        out.startTag(null, "byte-array");
        if (name != null) {
            out.attribute(null, "name", name);
        }

        final int N = val.length;
        out.attribute(null, "num", Integer.toString(N));

        for (int i=0; i<N; i++) {
            out.startTag(null, "item");
            // Bytes are written as signed decimals: 0xF0 becomes -16, and readByteArray's cast
            // turns -16 back into 0xF0.
            out.attribute(null, "value", Integer.toString(val[i]));
            out.endTag(null, "item");
        }

        out.endTag(null, "byte-array");
    }
    
    /**
     * Mirrors readIntArray for byte-array elements, targeting mPrefixByte for PREFIX_BYTE and
     * mSuffixByte for SUFFIX_BYTE; other names are checked and dropped. Both targets are four
     * bytes long, so num above 4 throws, and num below 4 replaces only the leading bytes.
     */
    private void readByteArray(XmlPullParser parser) throws IOException, XmlPullParserException {
        String attrName = parser.getAttributeValue(null, "name");
        int num;
        try {
            num = Integer.parseInt(parser.getAttributeValue(null, "num"));
        } catch (NullPointerException e) {
            throw new XmlPullParserException("Need num attribute in byte-array");
        } catch (NumberFormatException e) {
            throw new XmlPullParserException("Not a number in num attribute in byte-array");
        }

        byte[] target = null;
        if ("PREFIX_BYTE".equals(attrName)) {
            target = mPrefixByte;
        } else if ("SUFFIX_BYTE".equals(attrName)) {
            target = mSuffixByte;
        }
        if (num < 0 || (target != null && num > target.length)) {
            throw new XmlPullParserException("Invalid num attribute in byte-array: " + num);
        }

        byte[] array = (target != null) ? new byte[num] : null;
        int i = 0;
        
        int eventType = parser.next();
        
        do {
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("item")) {
                    if (i >= num) {
                        throw new XmlPullParserException("Too many items in byte-array");
                    }
                    byte itemValue;
                    try {
                        // The cast keeps the low eight bits, so an out-of-range value such as 300
                        // is stored as 44.
                        itemValue = (byte)Integer.parseInt(parser.getAttributeValue(null, "value"));
                    } catch (NullPointerException e) {
                        throw new XmlPullParserException("Need value attribute in item");
                    } catch (NumberFormatException e) {
                        throw new XmlPullParserException("Not a number in value attribute in item");
                    }
                    if (array != null) {
                        array[i] = itemValue;
                    }
                } else {
                    throw new XmlPullParserException("Expected item tag at: " + parser.getName());
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("byte-array")) {
                    if (target != null) {
                        // As in readIntArray, slots that got no item are copied as 0.
                        System.arraycopy(array, 0, target, 0, num);
                    }
                    return;
                } else if (parser.getName().equals("item")) {
                    i++;
                } else {
                    throw new XmlPullParserException("Expected byte-array end tag at: " + parser.getName());
                }
            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);

        throw new XmlPullParserException("Document ended before byte-array end tag");
    }
    
    /**
     * 0 means the parcel carries no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel data is positional: readFromParcel must read these in exactly this order and with the
     * same types, so a field added here needs a matching read at the same place. Arrays are
     * written with their length, and the 25 mLength rows are written one by one.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mEncodeType);
        dest.writeInt(mOutputMode);
        dest.writeInt(mIntentMode);
        dest.writeInt(mBuzzerVolume);
        dest.writeInt(mReadMode);
        dest.writeInt(mReadTime);
        dest.writeInt(mFlag);
        dest.writeInt(mRedundancy);
        dest.writeInt(mMargin);
        dest.writeInt(mAngle);
        dest.writeByteArray(mPrefixByte);
        dest.writeByteArray(mSuffixByte);
        dest.writeIntArray(mReadableCode);
        dest.writeInt(mAllReadable);
        for(int i=0;i<BCRCodeLengthType.CODE_MAX;i++) {
            dest.writeIntArray(mLength[i]);
        }
        dest.writeInt(mGS1Conversion);
        // writeParcelable stores the object's class name first so that readParcelable can rebuild
        // the right type.
        dest.writeParcelable(mUPCOption, flags);
        dest.writeParcelable(mEANOption, flags);
        dest.writeParcelable(mCODE39Option, flags);
        dest.writeParcelable(mCODABAROption, flags);
        dest.writeParcelable(mCODE25SOption, flags);
        dest.writeParcelable(mCODE128Option, flags);
        dest.writeParcelable(mIATAOption, flags);
        dest.writeParcelable(mMSIOption, flags);
        dest.writeParcelable(mUKOption, flags);
        dest.writeParcelable(mTELEPENOption, flags);
        dest.writeParcelable(mCODE11Option, flags);
        dest.writeParcelable(mKOREANPAOption, flags);
        dest.writeInt(mTriggerKeyLeft);
        dest.writeInt(mTriggerKeyRight);
        dest.writeInt(mNotificationMode);
        dest.writeString(mNotificationUri);
        dest.writeInt(mShowIcon);
        dest.writeString(mIntentAction);
        dest.writeString(mIntentCategory);
        dest.writeInt(mHandleWithUriContent);
    }

    /**
     * Android finds this field by the name CREATOR to rebuild instances sent in a Parcel.
     */
    public static final Parcelable.Creator<BCRConfig> CREATOR
            = new Parcelable.Creator<BCRConfig>() {
        @Override
        public BCRConfig createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public BCRConfig[] newArray(int size) {
            return new BCRConfig[size];
        }

        // Starts from a factory-reset instance so the arrays exist, then fills them in place.
        // Parcel's readByteArray and readIntArray into an existing array require the stored length
        // to equal that array's length, so a sender whose arrays have other sizes cannot be read.
        // The option fields are replaced by the unparceled objects.
        public BCRConfig readFromParcel(Parcel in) {
            BCRConfig value = new BCRConfig();
            value.mEncodeType = in.readInt();
            value.mOutputMode = in.readInt();
            value.mIntentMode = in.readInt();
            value.mBuzzerVolume = in.readInt();
            value.mReadMode = in.readInt();
            value.mReadTime = in.readInt();
            value.mFlag = in.readInt();
            value.mRedundancy = in.readInt();
            value.mMargin = in.readInt();
            value.mAngle = in.readInt();
            // Four bytes are expected here, as allocated by resetFactory.
            in.readByteArray(value.mPrefixByte);
            in.readByteArray(value.mSuffixByte);
            in.readIntArray(value.mReadableCode);
            value.mAllReadable = in.readInt();
            for(int i = 0; i < BCRCodeLengthType.CODE_MAX; i++) {
                in.readIntArray(value.mLength[i]);
            }
            value.mGS1Conversion = in.readInt();
            // Each cast must match the option type written at the same position in writeToParcel.
            value.mUPCOption = (UPC_Option)in.readParcelable(null);
            value.mEANOption = (EAN_Option)in.readParcelable(null);
            value.mCODE39Option = (CODE39_Option)in.readParcelable(null);
            value.mCODABAROption = (CODABAR_Option)in.readParcelable(null);
            value.mCODE25SOption = (CODE25S_Option)in.readParcelable(null);
            value.mCODE128Option = (CODE128_Option)in.readParcelable(null);
            value.mIATAOption = (IATA_Option)in.readParcelable(null);
            value.mMSIOption = (MSI_Option)in.readParcelable(null);
            value.mUKOption = (UK_Option)in.readParcelable(null);
            value.mTELEPENOption = (TELEPEN_Option)in.readParcelable(null);
            value.mCODE11Option = (CODE11_Option)in.readParcelable(null);
            value.mKOREANPAOption = (KOREANPA_Option)in.readParcelable(null);
            value.mTriggerKeyLeft = in.readInt();
            value.mTriggerKeyRight = in.readInt();
            value.mNotificationMode = in.readInt();
            value.mNotificationUri = in.readString();
            value.mShowIcon = in.readInt();
            value.mIntentAction = in.readString();
            value.mIntentCategory = in.readString();
            value.mHandleWithUriContent = in.readInt();
            return value;
        }
    };
}
