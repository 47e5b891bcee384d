/*
 * Forwards barcode-reader operations to the "bcr" system service and keeps the config stored by
 * that service in step with the commands sent to the reader. Most setters check their argument's
 * range, pick a command string from a BCRConstants table, and send it. If the reader returns 0 and
 * saveConfig is true, they send "Z2", fetch the config, change one field and write the whole
 * config back. BCRSetDefault and BCRRestoreSettings replay a full config through those same
 * setters with saveConfig cleared, then store the config once at the end. The module type read
 * from system properties decides which command tables and code indexes apply, and the trigger-key
 * handlers turn key events into press or release commands plus ordered broadcasts.
 */
package com.zallalio.barcode;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

/**
 * Client-side facade over the "bcr" system service. Setters return 0 on success, -1 when the
 * service cannot be reached or no command applies, -3 when an argument is out of range, and -4
 * when the reader accepted the command but storing the config failed. Getters return -1, false or
 * null when the config cannot be read.
 */
public class BCRManager {

	private static final String TAG = "BCRManager";

	protected static Context sContext;

	protected static IBarcodeReader sbcr;
	
	/**
	 * When false, the per-field setters still send their reader command but skip "Z2" and the
	 * config store. BCRSetDefault and BCRRestoreSettings clear it while replaying a config and set
	 * it back to true before their single final store. Because it is static, every caller of the
	 * singleton sees the same value during that window.
	 */
	private static boolean saveConfig = true;

	/**
	 * Created eagerly. The private constructor makes getDefault the only way to get an instance.
	 */
	private static final BCRManager sInstance = new BCRManager();

	private BCRManager() {
	}

	/** @hide */
	private IBarcodeReader getIBarcodeReader() {
		// The binder is looked up on every call instead of being cached. When no "bcr" service is
		// registered, the AIDL asInterface returns null, and the caller's method call then throws
		// the NullPointerException that each wrapper below turns into -1, false or null.
		return IBarcodeReader.Stub.asInterface(ServiceManager
				.getService("bcr"));
	}

	public static BCRManager getDefault() {
		return sInstance;
	}

	public int BCREnable() {
		// A RemoteException from the service and a missing service both collapse to -1, so callers
		// cannot tell the two apart.
		try {
			return getIBarcodeReader().BCREnable();
		} catch (RemoteException e) {
			return -1;
		} catch (NullPointerException e) {
			return -1;
		}
	}

	public int BCRDisable() {
		try {
			return getIBarcodeReader().BCRDisable();
		} catch (RemoteException e) {
			return -1;
		} catch (NullPointerException e) {
			return -1;
		}
	}

	public int BCRGetStatus() {
		try {
			return getIBarcodeReader().BCRGetStatus();
		} catch (RemoteException e) {
			return -1;
		} catch (NullPointerException e) {
			return -1;
		}
	}

	public int BCRSendCommand(String mString) {
		try {
			// The service's result is passed through unchanged. Every setter treats exactly 0 as
			// "reader accepted the command" and any other value as failure.
			return getIBarcodeReader().BCRSendCommandWithResult(mString);
		} catch (RemoteException e) {
			return -1;
		} catch (NullPointerException e) {
			return -1;
		}
	}

	// 1 = 1D module, 2 = 2D module, 0 = none
	public int BCRGetModuleType() {
		// Each property defaults to 0 when unset. The 2D check runs last, so it wins when both are
		// set: 1D=1 and 2D=1 gives 2.
		int mModuleType = 0;
		int mSupport1D = SystemProperties.getInt("anydata.hw.1d", 0);
		int mSupport2D = SystemProperties.getInt("anydata.hw.2d", 0);
		if (mSupport1D == 1) {
			mModuleType = 1;
		}
		if (mSupport2D == 1) {
			mModuleType = 2;
		}
		return mModuleType;
	}

	public String BCRGetFirmwareVersion() {
		String mFirmwareVersion = SystemProperties
				.get("anydata.bcr.firmware.version");
		// The version is cached in a system property. Only an empty or "unavailable" value
		// triggers a query to the service, and that answer is written back so later calls skip the
		// binder. On a binder failure, "" is returned and nothing is cached.
		if (mFirmwareVersion.equalsIgnoreCase("")
				|| mFirmwareVersion.equalsIgnoreCase("unavailable")) {
			try {
				mFirmwareVersion = getIBarcodeReader().BCRGetFirmwareVersion();
				SystemProperties.set("anydata.bcr.firmware.version",
						mFirmwareVersion);
			} catch (RemoteException e) {
				return "";
			} catch (NullPointerException e) {
				return "";
			}
		}
		return mFirmwareVersion;
	}

	public String BCRGetLibraryVersion() {
		return SystemProperties.get("anydata.bcr.lib.version");
	}

	public int BCRSetDefault() {
		int result = -1;
		// A fresh config reset to factory values. Its fields are replayed to the reader below and
		// then stored as the whole config.
		BCRConfig config = new BCRConfig();
		config.resetFactory();
		// Each module type has its own reset sequence, and each step runs only if the previous one
		// returned 0. On module type 0 no branch runs, result stays -1, and the method returns -1
		// with the stored config untouched.
		if (BCRGetModuleType() == 1) {
			result = BCRSendCommand("U2WCZXRY$26A$66A");
			if (result == 0) {
				result = BCRSendCommand("Z5");
			}
		} else if (BCRGetModuleType() == 2) {
			result = BCRSendCommand("U2WC[D1ZK6RY$26A$66A");
			if (result == 0) {
				result = BCRSendCommand("[EB7Q1");
			}
			if (result == 0) {
				result = BCRSendCommand("[XSC");
			}
		}
		if (result != 0) {
			return result;
		}
		// From here on, each setter only sends its command, so the stored config is not rewritten
		// once per field. Each step runs only while result is still 0.
		saveConfig = false;
		if (result == 0) {
			result = BCRSetReadMode(config.mReadMode);
		}
		if (result == 0) {
			result = BCRSetReadTimeOption(config.mReadTime);
		}
		if (result == 0) {
			result = BCRSetNegativeBarcode(config.mFlag);
		}
		if (result == 0) {
			result = BCRSetRedundancy(config.mRedundancy);
		}
		if (result == 0) {
			result = BCRSetMarginCheck(config.mMargin);
		}
		if (result == 0) {
			result = BCRSetAngle(config.mAngle);
		}
		if (result == 0) {
			// Besides sending the readable-code command, this recomputes mAllReadable in the local
			// factory config, so the final store below carries the derived value.
			BCRSetReadableCodeByConfig(config);
		}
		// Restored before the final store, so later single-setting calls persist again.
		saveConfig = true;
		if (result == 0) {
			BCRSendCommand("Z2");
			// The whole factory config replaces the stored one. This includes fields no reader
			// command touches, such as encode type, output mode, prefix/suffix bytes and intent
			// settings.
			return BCRSetConfig(config) ? 0 : -4;
		} else {
			return result;
		}
	}

	/**
	 * Config-only setter: no reader command and no range check. It stores even when saveConfig is
	 * false.
	 */
	public int BCRSetEncodeType(int mEncodeType) {
		BCRConfig config = BCRGetConfig();
		if (config == null)
			return -1;
		config.mEncodeType = mEncodeType;
		return BCRSetConfig(config) ? 0 : -4;
	}

	public int BCRGetEncodeType() {
		BCRConfig config = BCRGetConfig();
		if (config == null)
			return -1;
		return config.mEncodeType;
	}

	public int BCRSetOutputMode(int mOutputMode) {
		BCRConfig config = BCRGetConfig();
		if (config == null)
			return -1;
		config.mOutputMode = mOutputMode;
		return BCRSetConfig(config) ? 0 : -4;
	}

	public int BCRGetOutputMode() {
		BCRConfig config = BCRGetConfig();
		if (config == null)
			return -1;
		return config.mOutputMode;
	}

	/**
	 * "Z" and "Y" are the press and release commands. handleTriggerKeyPressed and
	 * handleTriggerKeyup send them for enabled trigger keys.
	 */
	public int BCRTriggerPress() {
		return BCRSendCommand("Z");
	}

	public int BCRTriggerRelease() {
		return BCRSendCommand("Y");
	}

	/**
	 * The "buzzer status" is the notification stream volume, passed through unchanged. Flags 0
	 * means no volume UI is shown. The result is always 0.
	 */
	public int BCRSetBuzzerStatus(Context context, int mBuzzerStatus) {
		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, mBuzzerStatus,
				0);
		return 0;
	}

	public int BCRGetBuzzerStatus(Context context) {
		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		return am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
	}

	/**
	 * Returns whatever byte array the service gives back, or null when the service call fails.
	 */
	public byte[] BCRReadBarcode() {
		byte[] mBarcode = null;
		try {
			mBarcode = getIBarcodeReader().BCRReadBarcode();
		} catch (RemoteException e) {
			mBarcode = null;
		} catch (NullPointerException e) {
			mBarcode = null;
		}
		return mBarcode;
	}

	public int BCRSetReadMode(int mReadMode) {
		// Checked first because the value is used directly as an index into the command tables,
		// which have two entries here.
		if (mReadMode < 0 || mReadMode > 1) {
			return -3;
		}
		int result = -1;
		// A 1D module uses the MDL2001 table and a 2D module the other one. With no known module,
		// result stays -1 and is returned without storing anything.
		if (BCRGetModuleType() == 1) {
			result = BCRSendCommand(BCRConstants.CMD_READMODE_MDL2001[mReadMode]);
		} else if (BCRGetModuleType() == 2) {
			result = BCRSendCommand(BCRConstants.CMD_READMODE[mReadMode]);
		}
		// The read-modify-write happens only after the reader accepted the command. If the config
		// fetch fails at that point, -1 is returned even though the reader has already changed.
		if (result == 0 && saveConfig) {
			BCRSendCommand("Z2");
			BCRConfig config = BCRGetConfig();
			if (config == null)
				return -1;
			config.mReadMode = mReadMode;
			return BCRSetConfig(config) ? 0 : -4;
		} else {
			return result;
		}
	}

	public int BCRGetReadMode() {
		BCRConfig config = BCRGetConfig();
		if (config == null)
			return -1;
		return config.mReadMode;
	}

	public int BCRSetReadTimeOption(int mReadTime) {
		// Valid values are 0 to 10, one entry per CMD_READTIME slot. The stored value is also read
		// by handleTriggerKeyup, which sends a trigger release only when it is 0.
		if (mReadTime < 0 || mReadTime > 10) {
			return -3;
		}
		int result = BCRSendCommand(BCRConstants.CMD_READTIME[mReadTime]);
		if (result == 0 && saveConfig) {
			BCRSendCommand("Z2");
			BCRConfig config = BCRGetConfig();
			if (config == null)
				return -1;
			config.mReadTime = mReadTime;
			return BCRSetConfig(config) ? 0 : -4;
		} else {
			return result;
		}
	}

	public int BCRGetReadTimeOption() {
		BCRConfig config = BCRGetConfig();
		if (config == null)
			return -1;
		return config.mReadTime;
	}

	public int BCRSetNegativeBarcode(int mFlag) {
		// Valid values are 0, 1 and 2, indexing CMD_FLAG.
		if (mFlag < 0 || mFlag > 2) {
			return -3;
		}
		int result = BCRSendCommand(BCRConstants.CMD_FLAG[mFlag]);
		if (result == 0 && saveConfig) {
			BCRSendCommand("Z2");
			BCRConfig config = BCRGetConfig();
			if (config == null)
				return -1;
			config.mFlag = mFlag;
			return BCRSetConfig(config) ? 0 : -4;
		} else {
			return result;
		}
	}

	public int BCRGetNegativeBarcode() {
		BCRConfig config = BCRGetConfig();
		if (config == null)
			return -1;
		return config.mFlag;
	}

	public int BCRSetRedundancy(int mRedundancy) {
		// Valid values are 0 to 8, indexing CMD_REDUNDANCY.
		if (mRedundancy < 0 || mRedundancy > 8) {
			return -3;
		}
		int result = BCRSendCommand(BCRConstants.CMD_REDUNDANCY[mRedundancy]);
		if (result == 0 && saveConfig) {
			BCRSendCommand("Z2");
			BCRConfig config = BCRGetConfig();
			if (config == null)
				return -1;
			config.mRedundancy = mRedundancy;
			return BCRSetConfig(config) ? 0 : -4;
		} else {
			return result;
		}
	}

	public int BCRGetRedundancy() {
		BCRConfig config = BCRGetConfig();
		if (config == null)
			return -1;
		return config.mRedundancy;
	}

	public int BCRSetMarginCheck(int mMargin) {
		// Valid values are 0 to 7, indexing CMD_MARGIN.
		if (mMargin < 0 || mMargin > 7) {
			return -3;
		}
		int result = BCRSendCommand(BCRConstants.CMD_MARGIN[mMargin]);
		if (result == 0 && saveConfig) {
			BCRSendCommand("Z2");
			BCRConfig config = BCRGetConfig();
			if (config == null)
				return -1;
			config.mMargin = mMargin;
			return BCRSetConfig(config) ? 0 : -4;
		} else {
			return result;
		}
	}

	public int BCRGetMarginCheck() {
		BCRConfig config = BCRGetConfig();
		if (config == null)
			return -1;
		return config.mMargin;
	}

	public int BCRSetAngle(int mAngle) {
		// On a 2D module the angle is neither sent nor stored, and 0 is returned. This lets the
		// chains in BCRSetDefault and BCRRestoreSettings continue past this step.
		if (BCRGetModuleType() == 2) {
			return 0;
		}
		if (mAngle < 0 || mAngle > 1) {
			return -3;
		}
		int result = BCRSendCommand(BCRConstants.CMD_ANGLE[mAngle]);
		if (result == 0 && saveConfig) {
			BCRSendCommand("Z2");
			BCRConfig config = BCRGetConfig();
			if (config == null)
				return -1;
			config.mAngle = mAngle;
			return BCRSetConfig(config) ? 0 : -4;
		} else {
			return result;
		}
	}

	public int BCRGetAngle() {
		BCRConfig config = BCRGetConfig();
		if (config == null)
			return -1;
		return config.mAngle;
	}

	public int BCRSetPrefixChar(byte[] mPrefixByte) {
		// A prefix of 0 to 4 bytes is accepted. Only the first length bytes of the stored prefix
		// are overwritten. For example, a stored {a,b,c,d} with input {x} becomes {x,b,c,d}, and
		// an empty array changes nothing but is still stored.
		if (mPrefixByte == null || mPrefixByte.length > 4) {
			return -3;
		}
		BCRConfig config = BCRGetConfig();
		if (config == null)
			return -1;
		System.arraycopy(mPrefixByte, 0, config.mPrefixByte, 0,
				mPrefixByte.length);
		// No reader command is sent. With saveConfig false, nothing happens and 0 is returned.
		if (saveConfig) {
			return BCRSetConfig(config) ? 0 : -4;
		}
		return 0;
	}

	public byte[] BCRGetPrefixChar() {
		BCRConfig config = BCRGetConfig();
		if (config == null)
			return null;
		// Returns the array held by the config fetched from the service.
		return config.mPrefixByte;
	}
	
	public int BCRSetSuffixChar(byte[] mSuffixByte){
		// Same rules as BCRSetPrefixChar: 0 to 4 bytes, overwriting only the leading bytes of the
		// stored suffix.
		if (mSuffixByte == null || mSuffixByte.length > 4) {
			return -3;
		}
		BCRConfig config = BCRGetConfig();
		if (config == null)
			return -1;
		System.arraycopy(mSuffixByte, 0, config.mSuffixByte, 0, mSuffixByte.length);
		if (saveConfig) {
			return BCRSetConfig(config) ? 0 : -4;
		}
		return 0;
	}
	
	public byte[] BCRGetSuffixChar(){
		BCRConfig config = BCRGetConfig();
		if (config == null)
			return null;
		return config.mSuffixByte;
	}

	public int BCRSetReadableCode(int code, boolean enabled) {
		// The values -4, -3 and -2 are accepted as aliases for indexes 0, 1 and 2. For example, -3
		// becomes 1 before the range check.
		if (code == -4) {
			code = 0;
		}
		if (code == -3) {
			code = 1;
		}
		if (code == -2) {
			code = 2;
		}
		if (code < 0 || code > 49) {
			return -3;
		}
		// the 1D module does not support these codes
		if (BCRGetModuleType() == 1
				&& (code >= 41 || code == 15
						|| code == 16 || code == 34)) {
			return -3;
		}
		StringBuilder command = new StringBuilder();
		BCRConfig config = BCRGetConfig();
		if (config == null)
			return -1;
		// The flag is changed in the fetched config before the command is built, so the command
		// below already reflects the new state.
		config.mReadableCode[code] = enabled ? 1 : 0;
		// A 2D module scans 49 code indexes and a 1D module only the first 41.
		int codeCount = 49;
		if (BCRGetModuleType() == 1)
			codeCount = 41;
		// The command starts with the same entry BCRSetAllReadable sends for false, then appends
		// the enable command for every code flagged in the config. The reader's whole set is
		// rewritten, not just the changed code. For example, flags set at 0 and 3 give
		// CMD_ALL_READABLE[1] + CMD_READABLE_ENABLE[0] + CMD_READABLE_ENABLE[3].
		command.append(BCRConstants.CMD_ALL_READABLE[1]);
		for (int i = 0; i < codeCount; i++) {
			if (config.mReadableCode[i] > 0) {
				if (BCRGetModuleType() == 1
						&& (i == 15
								|| i == 16 || i == 34)) {
					continue;
				}
				command.append(BCRConstants.CMD_READABLE_ENABLE[i]);
			}
		}
		int result = BCRSendCommand(command.toString());
		// Sent whether or not the command succeeded and regardless of saveConfig.
		BCRSendCommand("Z2");
		if (result == 0 && saveConfig) {
			// mAllReadable becomes 1 only when every scanned index is enabled, except 1, 2, 4, 5,
			// 28, 29, 31, 32 and 33 (and on 1D also 15, 16 and 34). A single disabled index such
			// as 0 makes it 0.
			boolean allreadable = true;
			for (int i = 0; i < codeCount; i++) {
				if ((i == 1 || i == 2 || i == 4 || i == 5 || i == 28 || i == 29
						|| i == 31 || i == 32 || i == 33)
						|| (BCRGetModuleType() == 1 && (i == 15
								|| i == 16 || i == 34))) {
					continue;
				}
				if (config.mReadableCode[i] <= 0) {
					allreadable = false;
					break;
				}
			}

			if (allreadable) {
				config.mAllReadable = 1;
			} else {
				config.mAllReadable = 0;
			}
			return BCRSetConfig(config) ? 0 : -4;
		} else {
			return result;
		}
	}

	/**
	 * Builds the same command as BCRSetReadableCode, but from the given config's existing flags
	 * without changing them. During a replay, when saveConfig is false, it only sends the command
	 * and updates the caller's mAllReadable. "Z2" and the store happen only when saveConfig is
	 * true.
	 */
	private int BCRSetReadableCodeByConfig(BCRConfig config) {
		if (config == null) {
			return -1;
		}
		StringBuilder command = new StringBuilder();
		int codeCount = 49;
		if (BCRGetModuleType() == 1)
			codeCount = 41;
		command.append(BCRConstants.CMD_ALL_READABLE[1]);
		for (int i = 0; i < codeCount; i++) {
			if (config.mReadableCode[i] > 0) {
				if (BCRGetModuleType() == 1
						&& (i == 15
								|| i == 16 || i == 34)) {
					continue;
				}
				command.append(BCRConstants.CMD_READABLE_ENABLE[i]);
			}
		}
		int result = BCRSendCommand(command.toString());
		if(result == 0) {
			boolean allreadable = true;
			for (int i = 0; i < codeCount; i++) {
				if ((i == 1 || i == 2 || i == 4 || i == 5 || i == 28 || i == 29
						|| i == 31 || i == 32 || i == 33)
						|| (BCRGetModuleType() == 1 && (i == 15
								|| i == 16 || i == 34))) {
					continue;
				}
				if (config.mReadableCode[i] <= 0) {
					allreadable = false;
					break;
				}
			}

			if (allreadable) {
				config.mAllReadable = 1;
			} else {
				config.mAllReadable = 0;
			}
			if (saveConfig) {
				BCRSendCommand("Z2");
				return BCRSetConfig(config) ? 0 : -4;
			}
		}
		return result;
	}

	/**
	 * Uses the same -4/-3/-2 aliases as the setter. Index 48 is the highest accepted, and codes
	 * excluded on a 1D module always read as false.
	 */
	public boolean BCRGetReadableCode(int code) {
		if (code == -4) {
			code = 0;
		}
		if (code == -3) {
			code = 1;
		}
		if (code == -2) {
			code = 2;
		}
		if (code < 0 || code >= 49) {
			return false;
		}
		if (BCRGetModuleType() == 1
				&& (code >= 41 || code == 15
						|| code == 16 || code == 34)) {
			return false;
		}
		BCRConfig config = BCRGetConfig();
		if (config == null)
			return false;
		if (config.mReadableCode[code] > 0) {
			return true;
		} else {
			return false;
		}
	}

	public int BCRSetAllReadable(boolean mAllReadable) {
		int result = -1;
		// True sends table entry 0 and false sends entry 1. The setters for individual readable
		// codes use entry 1 as the prefix of their rebuilt command.
		if (mAllReadable) {
			result = BCRSendCommand(BCRConstants.CMD_ALL_READABLE[0]);
		} else {
			result = BCRSendCommand(BCRConstants.CMD_ALL_READABLE[1]);
		}
		if (result == 0 && saveConfig) {
			BCRSendCommand("Z2");
			BCRConfig config = BCRGetConfig();
			if (config == null)
				return -1;
			config.mAllReadable = mAllReadable ? 1 : 0;
			// For "all", the stored flags are set to 1 everywhere except indexes 1, 2, 4, 5, 28,
			// 29, 31 and 32. On a 1D module, 15, 16, 34 and everything from 41 up are also
			// excluded, so those read back as 0.
			if (mAllReadable) {
				for (int i = 0; i < 49; i++) {
					if ((i == 1 || i == 2 || i == 4 || i == 5 || i == 28
							|| i == 29 || i == 31 || i == 32)
							|| (BCRGetModuleType() == 1 && (i >= 41 || i == 15
									|| i == 16 || i == 34))) {
						config.mReadableCode[i] = 0;
					} else {
						config.mReadableCode[i] = 1;
					}
				}
			} else {
				for (int i = 0; i < 49; i++) {
					config.mReadableCode[i] = 0;
				}
			}
			return BCRSetConfig(config) ? 0 : -4;
		} else {
			return result;
		}
	}

	public boolean BCRGetAllReadable() {
		BCRConfig config = BCRGetConfig();
		if (config == null)
			return false;
		if (config.mAllReadable > 0) {
			return true;
		} else {
			return false;
		}
	}

	public int BCRSetBarcodeLength(int index, int type, int length) {
		// Index is 0 to 24 into the per-code tables. Type 0 selects CMD_FIXED_LENGTH, 1 selects
		// CMD_MIN_LENGTH and 2 selects CMD_MAX_LENGTH. Length is 0 to 8000.
		if (index < 0 || index >= 25) {
			return -3;
		}
		if (type < 0 || type > 2) {
			return -3;
		}
		if (length < 0 || length > 8000) {
			return -3;
		}
		StringBuilder command = new StringBuilder();
		if (type == 0) {
			command.append(BCRConstants.CMD_FIXED_LENGTH[index]);
		} else if (type == 1) {
			command.append(BCRConstants.CMD_MIN_LENGTH[index]);
		} else if (type == 2) {
			command.append(BCRConstants.CMD_MAX_LENGTH[index]);
		}
		// the length is entered digit by digit
		if (length >= 0 && length < 10) {
			command.append(BCRConstants.NUM_INPUT[length]);
		} else if (length >= 10 && length < 100) {
			int num0 = length / 10;
			int num1 = length % 10;
			command.append(BCRConstants.NUM_INPUT[num0]);
			command.append(BCRConstants.NUM_INPUT[num1]);
		} else if (length >= 100 && length <= 999) {
			int num0 = length / 100;
			int num1 = (length % 100) / 10;
			int num2 = length % 10;
			command.append(BCRConstants.NUM_INPUT[num0]);
			command.append(BCRConstants.NUM_INPUT[num1]);
			command.append(BCRConstants.NUM_INPUT[num2]);
		} else if (length >= 1000 && length <= 8000) {
			int num0 = length / 1000;
			int num1 = (length % 1000) / 100;
			int num2 = (length % 100) / 10;
			int num3 = length % 10;
			command.append(BCRConstants.NUM_INPUT[num0]);
			command.append(BCRConstants.NUM_INPUT[num1]);
			command.append(BCRConstants.NUM_INPUT[num2]);
			command.append(BCRConstants.NUM_INPUT[num3]);
		}

		int result = BCRSendCommand(command.toString());
		if (result == 0 && saveConfig) {
			BCRSendCommand("Z2");
			BCRConfig config = BCRGetConfig();
			if (config == null)
				return -1;
			// Stored per code index and per type, so fixed, minimum and maximum lengths for one
			// code are kept separately.
			config.mLength[index][type] = length;
			return BCRSetConfig(config) ? 0 : -4;
		} else {
			return result;
		}
	}

	/**
	 * Rejects the same index and type ranges as the setter with -3, before any service call.
	 */
	public int BCRGetBarcodeLength(int index, int type) {
		if (index < 0 || index >= 25) {
			return -3;
		}
		if (type < 0 || type > 2) {
			return -3;
		}
		BCRConfig config = BCRGetConfig();
		if (config == null)
			return -1;
		return config.mLength[index][type];
	}

	public int BCRSetGS1Conversion(boolean mGS1Conversion) {
		int result = -1;
		if (mGS1Conversion) {
			// The table order is reversed from the boolean: true sends entry 1 and false sends
			// entry 0.
			result = BCRSendCommand(BCRConstants.CMD_GS1_CONVERSION[1]);
		} else {
			result = BCRSendCommand(BCRConstants.CMD_GS1_CONVERSION[0]);
		}
		if (result == 0 && saveConfig) {
			BCRSendCommand("Z2");
			BCRConfig config = BCRGetConfig();
			if (config == null)
				return -1;
			config.mGS1Conversion = mGS1Conversion ? 1 : 0;
			return BCRSetConfig(config) ? 0 : -4;
		} else {
			return result;
		}
	}

	public boolean BCRGetGS1Conversion() {
		BCRConfig config = BCRGetConfig();
		if (config == null)
			return false;
		return config.mGS1Conversion > 0 ? true : false;
	}

	public int BCRSetUPCOptions(UPC_Option mUPCOption) {
		if (mUPCOption == null) {
			return -3;
		}
		// Each option field indexes a command table, and the entries are concatenated so the
		// reader gets all sub-settings in one command. Only null is checked, so every field must
		// already be a valid index into its table.
		int result = BCRSendCommand(BCRConstants.CMD_UPC_A_LZ_TRANS[mUPCOption.UPC_A_LZ_CD_transmission]
				+ BCRConstants.CMD_UPC_E_LZ_TRANS[mUPCOption.UPC_E_LZ_CD_transmission]);
		if (result == 0 && saveConfig) {
			BCRSendCommand("Z2");
			BCRConfig config = BCRGetConfig();
			if (config == null)
				return -1;
			// The whole option object replaces the stored one in a single write.
			config.mUPCOption = mUPCOption;
			return BCRSetConfig(config) ? 0 : -4;
		} else {
			return result;
		}
	}

	public UPC_Option BCRGetUPCOptions() {
		BCRConfig config = BCRGetConfig();
		if (config == null)
			return null;
		return config.mUPCOption;
	}

	public int BCRSetEANOptions(EAN_Option mEANOption) {
		if (mEANOption == null) {
			return -3;
		}
		// Same pattern as the UPC options: one concatenated command for the EAN-8 and EAN-13
		// settings, then a single stored object.
		int result = BCRSendCommand(BCRConstants.CMD_EAN8_CD_TRANS[mEANOption.EAN8_CD_transmission]
				+ BCRConstants.CMD_EAN13_CD_TRANS[mEANOption.EAN13_CD_transmission]);
		if (result == 0 && saveConfig) {
			BCRSendCommand("Z2");
			BCRConfig config = BCRGetConfig();
			if (config == null)
				return -1;
			config.mEANOption = mEANOption;
			return BCRSetConfig(config) ? 0 : -4;
		} else {
			return result;
		}
	}

	public EAN_Option BCRGetEANOptions() {
		BCRConfig config = BCRGetConfig();
		if (config == null)
			return null;
		return config.mEANOption;
	}

	public int BCRSetCODE39Options(CODE39_Option mCODE39Option) {
		if (mCODE39Option == null) {
			return -3;
		}
		// Five CODE39 sub-settings are sent together. If the reader rejects the combined command,
		// none of them is stored.
		int result = BCRSendCommand(BCRConstants.CMD_CODE39_ASCII[mCODE39Option.CODE39_Full_ASCII_Conversion]
				+ BCRConstants.CMD_CODE39_CD_CHECK[mCODE39Option.CODE39_CD_Check]
				+ BCRConstants.CMD_CODE39_CD_TRANS[mCODE39Option.CODE39_CD_Transmission]
				+ BCRConstants.CMD_CODE39_STSP_TRANS[mCODE39Option.CODE39_STSP_Transmission]
				+ BCRConstants.CMD_CODE39_CONCATENATION[mCODE39Option.CODE39_Concatenation]);
		if (result == 0 && saveConfig) {
			BCRSendCommand("Z2");
			BCRConfig config = BCRGetConfig();
			if (config == null)
				return -1;
			config.mCODE39Option = mCODE39Option;
			return BCRSetConfig(config) ? 0 : -4;
		} else {
			return result;
		}
	}

	public CODE39_Option BCRGetCODE39Options() {
		BCRConfig config = BCRGetConfig();
		if (config == null)
			return null;
		return config.mCODE39Option;
	}

	public int BCRSetCODABAROptions(CODABAR_Option mCODABAROption) {
		if (mCODABAROption == null) {
			return -3;
		}
		// Four CODABAR sub-settings are combined into one command, and the object is stored only
		// when the reader returns 0.
		int result = BCRSendCommand(BCRConstants.CMD_CODABAR_ABC_CX_CONVERSION[mCODABAROption.CODABAR_ABCCX_Conversion]
				+ BCRConstants.CMD_CODABAR_CD_CHECK[mCODABAROption.CODABAR_CD_Check]
				+ BCRConstants.CMD_CODABAR_CD_TRANS[mCODABAROption.CODABAR_CD_Transmission]
				+ BCRConstants.CMD_CODABAR_STSP_TRANS[mCODABAROption.CODABAR_STSP_Transmission]);
		if (result == 0 && saveConfig) {
			BCRSendCommand("Z2");
			BCRConfig config = BCRGetConfig();
			if (config == null)
				return -1;
			config.mCODABAROption = mCODABAROption;
			return BCRSetConfig(config) ? 0 : -4;
		} else {
			return result;
		}
	}

	public CODABAR_Option BCRGetCODABAROptions() {
		BCRConfig config = BCRGetConfig();
		if (config == null)
			return null;
		return config.mCODABAROption;
	}

	public int BCRSet25SCODEOptions(CODE25S_Option mCODE25SOption) {
		if (mCODE25SOption == null) {
			return -3;
		}
		int result = BCRSendCommand(BCRConstants.CMD_CODE25S_CD_TRANS[mCODE25SOption.CODE25S_CD_Transmission]
				+ BCRConstants.CMD_CODE25S_CD_CHECK[mCODE25SOption.CODE25S_CD_Check]
				+ BCRConstants.CMD_CODE25S_SPACE_CHECK[mCODE25SOption.CODE25S_Space_Check]);
		if (result == 0 && saveConfig) {
			BCRSendCommand("Z2");
			BCRConfig config = BCRGetConfig();
			if (config == null)
				return -1;
			config.mCODE25SOption = mCODE25SOption;
			return BCRSetConfig(config) ? 0 : -4;
		} else {
			return result;
		}
	}

	public CODE25S_Option BCRGet25SCODEOptions() {
		BCRConfig config = BCRGetConfig();
		if (config == null)
			return null;
		return config.mCODE25SOption;
	}

	public int BCRSetCODE128Options(CODE128_Option mCODE128Option) {
		if (mCODE128Option == null) {
			return -3;
		}
		int result = BCRSendCommand(BCRConstants.CMD_CODE128_CONVERSION[mCODE128Option.CODE128_Conversion]
				+ BCRConstants.CMD_CODE128_CONCATENATION[mCODE128Option.CODE128_Concatenation]);
		if (result == 0 && saveConfig) {
			BCRSendCommand("Z2");
			BCRConfig config = BCRGetConfig();
			if (config == null)
				return -1;
			config.mCODE128Option = mCODE128Option;
			return BCRSetConfig(config) ? 0 : -4;
		} else {
			return result;
		}
	}

	public CODE128_Option BCRGetCODE128Options() {
		BCRConfig config = BCRGetConfig();
		if (config == null)
			return null;
		return config.mCODE128Option;
	}

	public int BCRSetIATAOptions(IATA_Option mIATAOption){
		if(mIATAOption == null){
			return -3;
		}
		int result = BCRSendCommand(BCRConstants.CMD_IATA_CD_CHECK[mIATAOption.IATA_CD_Check]
		                                                           +BCRConstants.CMD_IATA_CD_TRANS[mIATAOption.IATA_CD_Transmission]);
		if (result == 0 && saveConfig) {
			BCRSendCommand("Z2");
			BCRConfig config = BCRGetConfig();
			if (config == null)
				return -1;
			config.mIATAOption = mIATAOption;
			return BCRSetConfig(config) ? 0 : -4;
		} else {
			return result;
		}
	}
	
	public IATA_Option BCRGetIATAOptions(){
		BCRConfig config = BCRGetConfig();
		if (config == null)
			return null;
		return config.mIATAOption;
	}
	
	public int BCRSetMSIOptions(MSI_Option mMSIOption){
		if(mMSIOption == null){
			return -3;
		}
		int result = BCRSendCommand(BCRConstants.CMD_MSI_CD_CHECK[mMSIOption.MSI_CD_Check]
		                                                          + BCRConstants.CMD_MSI_CD_TRANS[mMSIOption.MSI_CD_Transmission]);
		if(result == 0 && saveConfig){
			BCRSendCommand("Z2");
			BCRConfig config = BCRGetConfig();
			if (config == null)
				return -1;
			config.mMSIOption = mMSIOption;
			return BCRSetConfig(config) ? 0 : -4;
		} else {
			return result;
		}
	}
	
	public MSI_Option BCRGetMSIOptions(){
		BCRConfig config = BCRGetConfig();
		if (config == null)
			return null;
		return config.mMSIOption;
	}
	
	public int BCRSetUKOptions(UK_Option mUKOption){
		if (mUKOption == null) {
			return -3;
		}
		int result = BCRSendCommand(""+BCRConstants.CMD_UK_CD_TRANS[mUKOption.UK_CD_transmission]);
		if (result == 0 && saveConfig) {
			BCRSendCommand("Z2");
			BCRConfig config = BCRGetConfig();
			if (config == null)
				return -1;
			config.mUKOption = mUKOption;
			return BCRSetConfig(config) ? 0 : -4;
		} else {
			return result;
		}
	}
	
	public UK_Option BCRGetUKOptions(){
		BCRConfig config = BCRGetConfig();
		if (config == null)
			return null;
		return config.mUKOption;
	}
	
	public int BCRSetTELEPENOptions(TELEPEN_Option mTELEPENOption){
		if(mTELEPENOption == null){
			return -3;
		}
		int result = BCRSendCommand(""+BCRConstants.CMD_TELEPEN_CONVERSION_MODE[mTELEPENOption.TELEPEN_Conversion]);
		if (result == 0 && saveConfig) {
			BCRSendCommand("Z2");
			BCRConfig config = BCRGetConfig();
			if (config == null)
				return -1;
			config.mTELEPENOption = mTELEPENOption;
			return BCRSetConfig(config) ? 0 : -4;
		} else {
			return result;
		}
	}
	
	public TELEPEN_Option BCRGetTELEPENOptions(){
		BCRConfig config = BCRGetConfig();
		if (config == null)
			return null;
		return config.mTELEPENOption;
	}
	
	public int BCRSetCODE11Options(CODE11_Option mCODE11Option){
		if(mCODE11Option == null){
			return -3;
		}
		int result = BCRSendCommand(BCRConstants.CMD_CODE11_CD_CHECK[mCODE11Option.CODE11_CD_Check]
				+ BCRConstants.CMD_CODE11_CD_TRANS[mCODE11Option.CODE11_CD_Transmission]);
		if (result == 0 && saveConfig) {
			BCRSendCommand("Z2");
			BCRConfig config = BCRGetConfig();
			if (config == null)
				return -1;
			config.mCODE11Option = mCODE11Option;
			return BCRSetConfig(config) ? 0 : -4;
		} else {
			return result;
		}
	}
	
	public CODE11_Option BCRGetCODE11Options(){
		BCRConfig config = BCRGetConfig();
		if (config == null)
			return null;
		return config.mCODE11Option;
	}
	
	public int BCRSetKOREANPAOptions(KOREANPA_Option mKOREANPAOption){
		if(mKOREANPAOption == null){
			return -3;
		}
		int result = BCRSendCommand(""+BCRConstants.CMD_KOREANPA_CD_TRANS[mKOREANPAOption.KOREANPA_CD_Transmission]);
		if (result == 0 && saveConfig) {
			BCRSendCommand("Z2");
			BCRConfig config = BCRGetConfig();
			if (config == null)
				return -1;
			config.mKOREANPAOption = mKOREANPAOption;
			return BCRSetConfig(config) ? 0 : -4;
		} else {
			return result;
		}
	}
	
	public KOREANPA_Option BCRGetKOREANPAOptions(){
		BCRConfig config = BCRGetConfig();
		if (config == null)
			return null;
		return config.mKOREANPAOption;
	}
	
	/**
	 * Writes the config currently held by the service to the given path. It returns false when the
	 * config cannot be fetched, otherwise whatever BCRConfig.backup reports.
	 */
	public boolean BCRBackupSettings(String mFilePath){
		BCRConfig config = BCRGetConfig();
		if (config == null)
			return false;
		return config.backup(mFilePath);
	}

	public boolean BCRRestoreSettings(String mFilePath){
		// The file is loaded into a fresh config before anything is sent, so an unreadable file
		// leaves both the reader and the stored config unchanged.
		BCRConfig config = new BCRConfig();
		if(!config.loadBCRConfig(mFilePath)){
			return false;
		}
		// This reset command is sent for every module type. The module-specific follow-up steps
		// run only if it returned 0.
		int result = BCRSendCommand("WCRY$26A$66A");
		if (BCRGetModuleType() == 1) {
			if(result == 0) {
				result = BCRSendCommand("Z5");
			}
		} else if (BCRGetModuleType() == 2) {
			if(result == 0) {
				result = BCRSendCommand("[EB7Q1");
			}
			if(result == 0) {
				result = BCRSendCommand("[XSC");
			}
		}
		// The loaded settings are replayed in a fixed order with storing suppressed. The first
		// setter that returns non-zero stops the remaining steps, because each later step requires
		// result 0.
		saveConfig = false;
		result = BCRSetReadMode(config.mReadMode);
		if (result == 0) {
			result = BCRSetReadTimeOption(config.mReadTime);
		}
		if (result == 0) {
			result = BCRSetNegativeBarcode(config.mFlag);
		}
		if (result == 0) {
			result = BCRSetRedundancy(config.mRedundancy);
		}
		if (result == 0) {
			result = BCRSetMarginCheck(config.mMargin);
		}
		if (result == 0) {
			result = BCRSetAngle(config.mAngle);
		}
		if (result == 0) {
			result = BCRSetReadableCodeByConfig(config);
		}
		if (result == 0) {
			result = BCRSetUPCOptions(config.mUPCOption);
		}
		if (result == 0) {
			result = BCRSetEANOptions(config.mEANOption);
		}
		if (result == 0) {
			result = BCRSetCODE39Options(config.mCODE39Option);
		}
		if (result == 0) {
			result = BCRSetCODABAROptions(config.mCODABAROption);
		}
		if (result == 0) {
			result = BCRSet25SCODEOptions(config.mCODE25SOption);
		}
		if (result == 0) {
			BCRSetCODE128Options(config.mCODE128Option);
		}
		if(result == 0){
			result = BCRSetIATAOptions(config.mIATAOption);
		}
		if(result == 0){
			result = BCRSetMSIOptions(config.mMSIOption);
		}
		if(result == 0){
			result = BCRSetUKOptions(config.mUKOption);
		}
		if(result == 0){
			result = BCRSetTELEPENOptions(config.mTELEPENOption);
		}
		if(result == 0){
			result = BCRSetCODE11Options(config.mCODE11Option);
		}
		if(result == 0){
			result = BCRSetKOREANPAOptions(config.mKOREANPAOption);
		}
		// Restored before the final store. On success, the whole loaded config is stored,
		// including fields no reader command sets, such as prefix/suffix bytes and intent
		// settings. Any failure returns false.
		saveConfig = true;
		if(result == 0) {
			BCRSendCommand("Z2");
			return BCRSetConfig(config);
		} else {
			return false;
		}
	}
	
	/**
	 * Config-only: both strings are stored as given, including null, and no reader command is
	 * sent.
	 */
	public int BCRSetIntentActionAndCategory(String mAction, String mCategory){
		BCRConfig config = BCRGetConfig();
		if (config == null)
			return -1;
		config.mIntentAction = mAction;
		config.mIntentCategory = mCategory;
		return BCRSetConfig(config) ? 0 : -4;
	}
	
	public String BCRGetIntentAction(){
		BCRConfig config = BCRGetConfig();
		if (config == null)
			return null;
		return config.mIntentAction;
	}
	
	public String BCRGetIntentCategory(){
		BCRConfig config = BCRGetConfig();
		if (config == null)
			return null;
		return config.mIntentCategory;
	}
	
	public int BCRSetIntentMode(int mode){
		BCRConfig config = BCRGetConfig();
		if (config == null)
			return -1;
		config.mIntentMode = mode;
		return BCRSetConfig(config) ? 0 : -4;
	}
	
	public int BCRGetIntentMode(){
		BCRConfig config = BCRGetConfig();
		if (config == null)
			return -1;
		return config.mIntentMode;
	}
	
	/**
	 * The single read path used by every getter and read-modify-write setter. It returns null on
	 * any binder failure or when no service is registered.
	 */
	public BCRConfig BCRGetConfig(){
		BCRConfig config = null;
		try {
			config = getIBarcodeReader().getBCRConfig();
		} catch (RemoteException e) {
			config = null;
		} catch (NullPointerException e) {
			config = null;
		}
		return config;
	}
	
	/**
	 * True only means the binder call did not throw. It says nothing about how the service handled
	 * the config.
	 */
	public boolean BCRSetConfig(BCRConfig config){
		try {
			getIBarcodeReader().setBCRConfig(config);
		} catch (RemoteException e) {
			return false;
		} catch (NullPointerException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * The command is matched case-insensitively and as a whole string against the module's
	 * blacklist. A blocked command, or any command on an unknown module type, is only logged and
	 * returns 0, the same value as a successful send.
	 */
	public int BCRSendCommandWithBlackList(String mCommand){
		boolean inBlackList = false;
		int type = BCRGetModuleType();
		if (type == 2) {
			for (int i = 0; i < BCRConstants.BLACKLIST_2D.length; i++) {
				if (mCommand.equalsIgnoreCase(BCRConstants.BLACKLIST_2D[i])) {
					inBlackList = true;
					break;
				}
			}
		} else if (type == 1) {
			for (int i = 0; i < BCRConstants.BLACKLIST_1D.length; i++) {
				if (mCommand.equalsIgnoreCase(BCRConstants.BLACKLIST_1D[i])) {
					inBlackList = true;
					break;
				}
			}
		} else {
			// no known module: nothing is sent
			inBlackList = true;
		}
		if (!inBlackList) {
			return BCRSendCommand(mCommand);
		} else {
			Log.d(TAG,
					"Command in blacklist,bcr type is :" + type);
		}
		return 0;
	}
	
	/**
	 * A non-empty URI stored in the config takes precedence. Otherwise the notification ringtones
	 * are scanned for the first title equal to "okbeep", ignoring case, and its id is appended to
	 * the internal audio content URI. null is returned when nothing matches, the cursor is empty,
	 * or the query throws SQLiteException.
	 */
	public Uri BCRGetNotificationUri(RingtoneManager mManager) {
		Uri notificationUri = null;
		BCRConfig config = BCRGetConfig();
		if (config == null)
			return null;
		String uri = config.mNotificationUri;
		if (!TextUtils.isEmpty(uri)) {
			return Uri.parse(uri);
		}
		try {
			mManager.setType(RingtoneManager.TYPE_NOTIFICATION);
			Cursor cursor = mManager.getCursor();
			if (cursor == null) {
				return null;
			} else {
				if (!cursor.moveToFirst()) {
					return null;
				}
				do {
					String name = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Audio.Media.TITLE));
					if (name.equalsIgnoreCase("okbeep")) {
						int ringId = cursor.getInt(cursor
								.getColumnIndex(MediaStore.Audio.Media._ID));
						notificationUri = Uri
								.withAppendedPath(
										MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
										ringId + "");
						break;
					}
				} while (cursor.moveToNext());
				cursor.close();
			}
		} catch (SQLiteException sqle) {
		}
		return notificationUri;
	}
	
	public int BCRSetHandleWithUriContent(boolean mHandleWithUriContent){
		BCRConfig config = BCRGetConfig();
		if (config == null)
			return -1;
		config.mHandleWithUriContent = mHandleWithUriContent ? 1 : 0;
		return BCRSetConfig(config) ? 0 : -4;
	}
	
	public boolean BCRGetHandleWithUriContent(){
		BCRConfig config = BCRGetConfig();
		if (config == null)
			return false;
		return config.mHandleWithUriContent != 0;
	}
	
	// key codes 102 and 103 are the left and right trigger keys
	public void handleTriggerKeyup(Context context, KeyEvent event){
			switch (event.getKeyCode()) {
				case 102: {
					BCRConfig config = BCRManager.getDefault().BCRGetConfig();
					if (config != null && config.mTriggerKeyLeft > 0 && BCRManager.getDefault().BCRGetReadTimeOption() == 0) {
						BCRManager.getDefault().BCRTriggerRelease();
					}
					Intent intent = new Intent("com.zallalio.hardware.intent.action.LEFT_SCAN");
					intent.putExtra(Intent.EXTRA_KEY_EVENT, event);
					context.sendOrderedBroadcast(intent, null);
				}
				break;
				case 103: {
					BCRConfig config = BCRManager.getDefault().BCRGetConfig();
					if (config != null && config.mTriggerKeyRight > 0 && BCRManager.getDefault().BCRGetReadTimeOption() == 0) {
						BCRManager.getDefault().BCRTriggerRelease();
					}
					Intent intent = new Intent("com.zallalio.hardware.intent.action.RIGHT_SCAN");
					intent.putExtra(Intent.EXTRA_KEY_EVENT, event);
					context.sendOrderedBroadcast(intent, null);
				}
				break;
			}
	}
	
	/**
	 * A short press sends no command and no broadcast.
	 */
	public void handleTriggerKeyShortPressed(Context context, KeyEvent event){
	}
	
	public void handleTriggerKeyLongPressed(Context context, KeyEvent event){
		// A long press only broadcasts, with a separate long-press action per side, and sends no
		// reader command.
		switch (event.getKeyCode()) {
			case 102: {
				Intent intent = new Intent("com.zallalio.hardware.intent.action.LEFT_SCAN_LONG_PRESS");
				intent.putExtra(Intent.EXTRA_KEY_EVENT, event);
				context.sendOrderedBroadcast(intent, null);
			}
			break;
			case 103: {
				Intent intent = new Intent("com.zallalio.hardware.intent.action.RIGHT_SCAN_LONG_PRESS");
				intent.putExtra(Intent.EXTRA_KEY_EVENT, event);
				context.sendOrderedBroadcast(intent, null);
			}
			break;
		}
	}
	
	public void handleTriggerKeyPressed(Context context, KeyEvent event){
		// On press, the trigger command is sent only when that side's trigger flag is set in the
		// stored config. The ordered broadcast is sent with no receiver permission whether or not
		// the config could be read.
		switch (event.getKeyCode()) {
		case 102: {
			BCRConfig config = BCRManager.getDefault().BCRGetConfig();
			if (config != null && config.mTriggerKeyLeft > 0) {
				BCRManager.getDefault().BCRTriggerPress();
			}
			Intent intent = new Intent("com.zallalio.hardware.intent.action.LEFT_SCAN");
			intent.putExtra(Intent.EXTRA_KEY_EVENT, event);
			context.sendOrderedBroadcast(intent, null);
		}
			break;
		case 103: {
			BCRConfig config = BCRManager.getDefault().BCRGetConfig();
			if (config != null && config.mTriggerKeyRight > 0) {
				BCRManager.getDefault().BCRTriggerPress();
			}
			Intent intent = new Intent("com.zallalio.hardware.intent.action.RIGHT_SCAN");
			intent.putExtra(Intent.EXTRA_KEY_EVENT, event);
			context.sendOrderedBroadcast(intent, null);
		}
			break;
		}
	}
	
	/**
	 * Forwards the raw bytes to the service and returns its result, or -1 when the call fails.
	 */
	public int BCRSimulateKeycode(byte[] data) {
		int result = -1;
		try {
				result = getIBarcodeReader().BCRSimulateKeycode(data);
		} catch (RemoteException e) {
				result = -1;
		} catch (NullPointerException e) {
				result = -1;
		}
		return result;
	}
}
